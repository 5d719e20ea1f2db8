/*
 * Holds a list response: result and desc status strings, a bid, a lasttime and a list of article
 * entries, each a record of public string fields with no behavior.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class Article {

	public String result;
	public String desc;
	public String bid;
	public String lasttime;
	public List<ArticleItem> list;

	/**
	 * ArticleItem is a non-static inner class, so creating one needs an enclosing Article
	 * instance.
	 */
	public class ArticleItem {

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
	}
}
