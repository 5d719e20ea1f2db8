/*
 * Holds a detail response keyed by aid, with a list of items.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class PPTDetail {
	public String result;
	public String desc;
	public String lasttime;
	public String aid;
	public List<PPTDetailItem> list;

	public class PPTDetailItem {

		public String aid;
		public String bid;
		public String title;
		public String htmlurl;
		public String desc;
		public String picurl;
		public String updatetime;
		public String rank;
		public String mlist;
		public String flag;
		/**
		 * These Pljson and Cljson carry desc and page, whereas the records of the same names in
		 * PPTMList and ArticleMList carry seconds.
		 */
		public Pljson pljson;
		public Cljson cljson;

		public class Pljson {
			public String desc;
			public String page;
		}

		public class Cljson {
			public String desc;
			public String page;
		}
	}
}
