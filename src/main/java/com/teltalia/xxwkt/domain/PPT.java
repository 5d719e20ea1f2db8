/*
 * Holds a list response of entries, each only an aid, desc, rank and picurl.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class PPT {

	public String result;
	public String desc;
	public String lasttime;
	public List<PptItem> list;

	public class PptItem {

		public String aid;
		public String desc;
		public String rank;
		public String picurl;
	}
}
