/*
 * Holds a list response for one bid. Each MListItem carries its own nested plist of PListItem
 * records, so the data is two levels deep.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class MList {

	public String result;
	public String desc;
	public String bid;
	public String lasttime;
	public List<MListItem> list;

	public class MListItem {

		public String aid;
		public String bid;
		public String title;
		public String htmlurl;
		public String desc;
		public String picurl;
		public String updatetime;
		public String rank;
		/**
		 * PListItem is nested inside MListItem, so each instance needs an enclosing MListItem.
		 */
		public List<PListItem> plist;
		public String mtype;
		public String flag;
		public String vurl;

		public class PListItem {

			public String aid;
			public String bid;
			public String title;
			public String desc;
			public String picurl;
			public String updatetime;
			public String rank;
			public String flag;
		}
	}
}
