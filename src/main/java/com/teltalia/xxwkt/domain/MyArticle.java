/*
 * Holds a list response of articles. Each MyArticleItem also holds an alist of AListItem records.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class MyArticle {

	public String result;
	public String desc;
	public String lasttime;
	public List<MyArticleItem> list;

	public class MyArticleItem {

		public String aid;
		public String bid;
		public String title;
		public String htmlurl;
		public String desc;
		public String picurl;
		public String updatetime;
		public String rank;
		public String flag;
		/**
		 * Each alist entry is a media reference of mid, murl, mtype and mpic.
		 */
		public List<AListItem> alist;
		public String author;

		public class AListItem {

			public String mid;
			public String murl;
			public String mtype;
			public String mpic;
		}

	}

}
