/*
 * Holds a response for one cid that lists entries of lid, seconds, rank and desc.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class Plab {

	public String result;
	public String desc;
	public String cid;
	public List<PlabItem> list;

	public class PlabItem {

		public String lid;
		public String seconds;
		public String rank;
		public String desc;
	}
}
