/*
 * Holds a response that lists entries under one parentid, each a cid, name and rank.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class PointCList {

	public String result;
	public String desc;
	public String parentid;
	public List<PointCListItem> list;

	public class PointCListItem {
		public String cid;
		public String name;
		public String rank;
	}

}
