/*
 * Holds a response that lists papers, each made of a pid, title, ptype, updatetime and sortrank.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

/**
 * 试题列表
 * 
 */
public class TestPaper {

	public String result;
	public String desc;
	public List<TestPaperItem> list;

	public class TestPaperItem {

		public String pid;
		public String title;
		public String ptype;
		public String updatetime;
		public String sortrank;
	}
}
