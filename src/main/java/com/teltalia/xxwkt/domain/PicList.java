/*
 * Holds a list response for one bid, with entries of id, title, link, picture, time, rank and flag
 * strings.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class PicList {

	public String result;
	public String desc;
	public String bid;
	public String lasttime;
	public List<PicListItem> list;

	public class PicListItem {

		public String aid;
		public String bid;
		public String title;
		public String htmlurl;
		public String desc;
		public String picurl;
		public String updatetime;
		public String rank;
		public String flag;
	}
}
