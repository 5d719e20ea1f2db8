/*
 * Holds a response that lists categories, each with cid, title, intro, iconurl, sortrank and
 * itemnum strings.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

/**
 * 试卷类别
 * 
 */
public class TestCategory {

	public String result;
	public String desc;
	public List<CategoryItem> list;

	public class CategoryItem {

		public String cid;
		public String title;
		public String intro;
		public String iconurl;
		public String sortrank;
		public String itemnum;
	}
}
