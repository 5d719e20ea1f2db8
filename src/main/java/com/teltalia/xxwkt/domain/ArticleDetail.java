/*
 * Holds a detail response as status strings, a lasttime and a list of items. Besides text and
 * picture fields, each item carries flvurl, playurl and downurl link strings and an author.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class ArticleDetail {

	public String result;
	public String desc;
	public String lasttime;
	public List<ArticleDetailItem> list;

	/**
	 * Non-static inner class: an instance is tied to an enclosing ArticleDetail.
	 */
	public class ArticleDetailItem {

		public String aid;
		public String bid;
		public String title;
		public String desc;
		public String picurl;
		public String updatetime;
		public String rank;
		public String flvurl;
		public String playurl;
		public String downurl;
		public String mtype;
		public String flag;
		public String area;
		public String shorttitle;
		public String covpath;
		public String author;

	}
}
