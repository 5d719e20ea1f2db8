/*
 * Holds a list response of messages. Next to the fields in Message, each entry adds aid, title and
 * mtype.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class MyMessage {

	public String result;
	public String desc;
	public String lasttime;
	public List<MessageItem> list;

	public class MessageItem {

		public String id;
		public String aid;
		public String userid;
		public String title;
		public String category;
		public String content;
		public String sendtime;
		public String shorttitle;
		public String attapic;
		public String attaid;
		public String mtype;
		public String ctype;
	}
}
