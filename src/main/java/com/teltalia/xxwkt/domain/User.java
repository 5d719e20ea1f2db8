/*
 * Holds a user response whose list entries carry profile strings such as nickname, mobile, email,
 * minutes, picurl and realname.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class User {

	public String result;
	public String desc;
	public String lasttime;
	public List<Info> list;

	public class Info {

		public String nickname;
		public String mobile;
		public String email;
		public String minutes;
		public String picurl;
		public String realname;
	}
}
