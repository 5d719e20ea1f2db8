/*
 * Holds one media entry of strings plus nested cljson and pljson records, each a desc and a
 * seconds string. It has the same shape as ArticleMList.
 */
package com.teltalia.xxwkt.domain;

public class PPTMList {

	public String mid;
	public String bid;
	public String title;
	public String htmlurl;
	public String murl;
	public String pages;
	public String desc;
	public String picurl;
	public String updatetime;
	public String rank;
	public String mtype;
	public Cljson cljson;
	public Pljson pljson;
	public String seconds;
	public String flag;

	public class Cljson {
		public String desc;
		public String seconds;
	}

	public class Pljson {
		public String desc;
		public String seconds;
	}

}
