/*
 * Holds a response that lists entries of snake_case fields such as content_id, user_id, answer and
 * attribute pairs.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class Question {

	public String result;
	public String desc;
	public List<QuestionItem> list;

	public class QuestionItem {

		public String content_id;
		public String user_id;
		public String answer;
		public String attr_name;
		public String crt_time;
		public String attr_value;
	}
}
