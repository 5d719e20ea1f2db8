/*
 * Holds a response that lists entries, each with tid, rank, nickname, mobile, email and area
 * strings.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

/**
 * 教师列表信息
 *
 */
public class TeaList {

	public String result;
	public String desc;
	public List<TeaListItem> list;

	public class TeaListItem {

		public String tid;
		public String rank;
		public String nickname;
		public String mobile;
		public String email;
		public String area;
	}
}
