/*
 * Holds a search response whose list entries are Serializable ResultDetail records. SearchResult
 * itself does not implement Serializable. Each entry carries text, link, play, download, priority,
 * rown and result_seconds strings.
 */
package com.teltalia.xxwkt.domain;

import java.io.Serializable;
import java.util.List;

public class SearchResult {

	public String result;
	public String desc;
	public String lasttime;
	public List<ResultDetail> list;

	/**
	 * Serializable on its own, but as a non-static inner class it also holds a reference to its
	 * enclosing SearchResult.
	 */
	public class ResultDetail implements Serializable {
		private static final long serialVersionUID = 1L;
		public String aid;
		public String cid;
		public String title;
		public String htmlurl;
		public String desc;
		public String picurl;
		public String priority;
		public String rown;
		public String result_seconds;
		public String rank;
		public String flag;
		public String playurl;
		public String mtype;
		public String downurl;
		public String author;
	}
}
