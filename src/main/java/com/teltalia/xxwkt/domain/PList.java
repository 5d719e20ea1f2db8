/*
 * Holds a response for one cid that lists entries of pid, cname, rank and desc.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class PList {

	public String result;
	public String desc;
	public String cid;
	public List<PListItem> list;

	public class PListItem {

		public String pid;
		public String cname;
		public String rank;
		public String desc;
	}

}
