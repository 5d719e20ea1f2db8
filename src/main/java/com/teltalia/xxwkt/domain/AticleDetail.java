/*
 * Holds a detail response keyed by aid, with status strings, a lasttime and a list of items. Each
 * item carries an aurl string alongside the title, picture and update fields.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class AticleDetail {

	public String result;
	public String desc;
	public String aid;
	public String lasttime;
	public List<ArticleDetailItem> list;

	public class ArticleDetailItem {

		public String aid;
		public String bid;
		public String title;
		public String htmlurl;
		public String desc;
		public String picurl;
		public String updatetime;
		public String rank;
		public String aurl;
		public String mtype;
		public String flag;
	}
}
