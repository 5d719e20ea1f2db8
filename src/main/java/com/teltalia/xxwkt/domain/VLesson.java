/*
 * Holds a response for one userid that lists entries. Each entry has title, link, picture, time
 * and rank strings plus otitle, attpath and author.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class VLesson {

	public String result;
	public String desc;
	public String userid;
	public String lasttime;
	public List<VLessonItem> list;

	public class VLessonItem {

		public String aid;
		public String cid;
		public String title;
		public String htmlurl;
		public String flag;
		public String updatetime;
		public String otitle;
		public String desc;
		public String rank;
		public String picurl;
		public String attpath;
		public String author;
	}
}
