/*
 * Maps a JSON string onto a Login using the inherited Gson, with no checks.
 */
package com.teltalia.xxwkt.parser;

import com.teltalia.xxwkt.domain.Login;
import com.teltalia.xxwkt.net.BaseParser;

public class LoginParser extends BaseParser<Login> {

	@Override
	public Login parseJSON(String str) {
		return gson.fromJson(str, Login.class);
	}

}
