/*
 * Holds a list response with two lists. The main list holds ListItem entries. The adlist holds
 * AddListItem entries, which have the same fields plus a shorttitle.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class HList {

	public String result;
	public String desc;
	public String lasttime;
	public List<ListItem> list;
	/**
	 * Kept apart from list; its entries add shorttitle to the fields of ListItem.
	 */
	public List<AddListItem> adlist;

	public class ListItem {

		public String aid;
		public String cid;
		public String title;
		public String htmlurl;
		public String desc;
		public String picurl;
		public String updatetime;
		public String rank;
		public String flag;
		public String author;
	}

	public class AddListItem {

		public String aid;
		public String cid;
		public String title;
		public String htmlurl;
		public String desc;
		public String picurl;
		public String updatetime;
		public String rank;
		public String flag;
		public String shorttitle;
		public String author; // 作者
	}
}
