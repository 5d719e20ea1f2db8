/*
 * Holds a response that lists messages, each with id, userid, category, content, sendtime and
 * attachment strings.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class Message {

	public String result;
	public String desc;
	public List<MessageItem> list;

	public class MessageItem {

		public String id;
		public String userid;
		public String category;
		public String content;
		public String sendtime;
		public String shorttitle;
		public String attapic;
		public String attaid;
		public String ctype;

	}
}
