/*
 * Parses a JSON string into a new ExuserAuth, the same class that does the parsing.
 */
package com.teltalia.xxwkt.parser;

import com.teltalia.xxwkt.net.BaseParser;

public class ExuserAuth extends BaseParser<ExuserAuth> {

	@Override
	public ExuserAuth parseJSON(String str) {
		return gson.fromJson(str, ExuserAuth.class);
	}

}
