/*
 * Deserializes a JSON string into a Response through the inherited Gson, with no extra handling.
 */
package com.teltalia.xxwkt.parser;

import com.teltalia.xxwkt.domain.Response;
import com.teltalia.xxwkt.net.BaseParser;

public class ResponseParser extends BaseParser<Response> {

	@Override
	public Response parseJSON(String str) {
		return gson.fromJson(str, Response.class);
	}

}
