/*
 * Holds a response for one cid that lists entries, each with lid, page, rank and desc strings.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class PPTTable {

	public String result;
	public String desc;
	public String cid;
	public List<PPTTableItem> list;

	public class PPTTableItem {

		public String lid;
		public String page;
		public String rank;
		public String desc;
	}
}
