/*
 * Holds a response that lists entries, each made of a cid, title and totalnum string.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class ExecNum {

	public String result;
	public String desc;
	public List<ExecNumItem> list;

	public class ExecNumItem {

		public String cid;
		public String title;
		public String totalnum;
	}
}
