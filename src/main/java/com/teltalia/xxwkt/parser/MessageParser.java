/*
 * Maps a JSON string onto a MyMessage using the inherited Gson, with no extra checks.
 */
package com.teltalia.xxwkt.parser;

import com.teltalia.xxwkt.domain.MyMessage;
import com.teltalia.xxwkt.net.BaseParser;

public class MessageParser extends BaseParser<MyMessage> {

	@Override
	public MyMessage parseJSON(String str) {
		return gson.fromJson(str, MyMessage.class);
	}

}
