/*
 * Holds a response for one cid that lists entries, each with lid, seconds, rank and desc strings.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class Clab {

	public String result;
	public String desc;
	public String cid;
	public List<ClabItem> list;

	public class ClabItem {

		public String lid;
		public String seconds;
		public String rank;
		public String desc;
	}
}
