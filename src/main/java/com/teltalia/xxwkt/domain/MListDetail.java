/*
 * Holds a response for one pptid that lists items, each with text, picture, picid, mlist and flag
 * strings.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class MListDetail {

	public String result;
	public String desc;
	public String pptid;
	public String lasttime;
	public List<MListDetailItem> list;

	public class MListDetailItem {

		public String bid;
		public String title;
		public String htmlurl;
		public String desc;
		public String picurl;
		public String updatetime;
		public String rank;
		public String picid;
		public String mlist;
		public String flag;
	}
}
