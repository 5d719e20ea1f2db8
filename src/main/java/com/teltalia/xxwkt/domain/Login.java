/*
 * Holds a Serializable login reply. Besides result and desc it carries three lists: userinfo with
 * userid and type, update with version, url and flag, and list with the profile entries. Every
 * nested class is also Serializable with serialVersionUID 1L.
 */
package com.teltalia.xxwkt.domain;

import java.io.Serializable;
import java.util.List;

public class Login implements Serializable {

	private static final long serialVersionUID = 1L;
	public String result;
	public String desc;
	/**
	 * userinfo and update are lists, even when a reply holds one entry.
	 */
	public List<UserInfo> userinfo;
	public List<Update> update;
	public List<LoginInfo> list;

	public class UserInfo implements Serializable {

		private static final long serialVersionUID = 1L;
		public String userid;
		public String type;
	}

	public class Update implements Serializable {

		private static final long serialVersionUID = 1L;
		public String version;
		public String url;
		public String flag;
	}

	/**
	 * Holds both realname and real_name as separate fields; each is filled on its own.
	 */
	public class LoginInfo implements Serializable {

		private static final long serialVersionUID = 1L;
		public String nickname;
		public String mobile;
		public String email;
		public String minutes;
		public String picurl;
		public String realname;
		public String id_code; 
		public String real_name;
		public String person_id; 
	}
}
