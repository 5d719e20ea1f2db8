/*
 * Holds a list response of status strings, a lasttime and a list of entries. Each entry pairs
 * title, link and picture fields with mtype, flag and author strings.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class Att {

	public String result;
	public String desc;
	public String lasttime;
	public List<AttItem> list;

	public class AttItem {

		public String aid;
		public String bid;
		public String title;
		public String htmlurl;
		public String desc;
		public String picurl;
		public String updatetime;
		public String rank;
		public String flag;
		public String mtype;
		public String author;
	}
}
