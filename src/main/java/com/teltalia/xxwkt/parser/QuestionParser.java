/*
 * Deserializes a JSON string into a Question through the inherited Gson, with no extra handling.
 */
package com.teltalia.xxwkt.parser;

import com.teltalia.xxwkt.domain.Question;
import com.teltalia.xxwkt.net.BaseParser;

public class QuestionParser extends BaseParser<Question> {

	@Override
	public Question parseJSON(String str) {
		return gson.fromJson(str, Question.class);
	}

}
