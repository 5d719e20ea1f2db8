/*
 * Deserializes JSON into a VLesson, using a Gson created on every call rather than the inherited
 * field.
 */
package com.teltalia.xxwkt.parser;

import com.google.gson.Gson;
import com.teltalia.xxwkt.domain.VLesson;
import com.teltalia.xxwkt.net.BaseParser;

public class VLessonParser extends BaseParser<VLesson> {

	@Override
	public VLesson parseJSON(String str) {
		Gson gson=new Gson();
		return gson.fromJson(str, VLesson.class);
	}

}
