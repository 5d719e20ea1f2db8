/*
 * Holds one paper with its questions, and each question has a list of options.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class TestQuestion {

	public String pid;
	public String title;
	public String ptype;
	public String etime;
	public List<TestQuestionItem> questions;

	public class TestQuestionItem {

		public String qid;
		public String qtitle;
		public String qclass;
		public String qtype;
		public String opcount;
		public String anlyse;
		public List<OptionsItem> options;

		/**
		 * QuestionItem.setAnswerAndOptionsString reads these: it joins the answer strings and
		 * treats an iscorrect of "Y" as a correct option.
		 */
		public class OptionsItem {

			public String lable;
			public String answer;
			public String iscorrect;
		}
	}
}
