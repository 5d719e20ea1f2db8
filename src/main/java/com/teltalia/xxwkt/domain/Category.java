/*
 * Holds a response that lists categories under one parentid, each a cid, cname and rank.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class Category {

	public String result;
	public String desc;
	public String parentid;
	public List<CategoryItem> list;

	public class CategoryItem {

		public String cid;
		public String cname;
		public String rank;
	}
}
