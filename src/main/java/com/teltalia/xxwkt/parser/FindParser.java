/*
 * Deserializes JSON into a Find, using a Gson built on each call rather than the inherited field.
 */
package com.teltalia.xxwkt.parser;

import com.google.gson.Gson;
import com.teltalia.xxwkt.domain.Find;
import com.teltalia.xxwkt.net.BaseParser;

public class FindParser extends BaseParser<Find> {

	@Override
	public Find parseJSON(String str) {
		Gson gson=new Gson();
		return gson.fromJson(str, Find.class);
	}

}
