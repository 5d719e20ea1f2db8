/*
 * Holds a course response with two separate lists, list and alist, whose entries have different
 * shapes.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class Selection {

	public String result;
	public String desc;
	public String lasttime;
	public List<SelectionDetail> list;//课程列表
	public List<RelativeDetail> alist;//相关推荐列表

	public class SelectionDetail {

		public String aid;
		public String bid;
		public String title;
		public String htmlurl;
		public String desc;
		public String picurl;
		public String updatetime;
		public String rank;
		public String flag;
		public String playurl;
		public String downurl;
		public String author;
	}
	/**
	 * Uses m-prefixed fields such as mtitle and mauthor rather than the names used in
	 * SelectionDetail.
	 */
	public class RelativeDetail{
		public String mid;
		public String mtitle;
		public String murl;
		public String mtype;
		public String marea;
		public String mauthor;
		public String mpic;
		public String mdownurl;//下载地址
	}
}
