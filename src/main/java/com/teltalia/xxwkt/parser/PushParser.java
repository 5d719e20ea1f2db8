/*
 * Maps a JSON string onto a Push using the inherited Gson, with no checks.
 */
package com.teltalia.xxwkt.parser;

import com.teltalia.xxwkt.domain.Push;
import com.teltalia.xxwkt.net.BaseParser;

public class PushParser extends BaseParser<Push> {

	@Override
	public Push parseJSON(String str) {
		return gson.fromJson(str, Push.class);
	}

}
