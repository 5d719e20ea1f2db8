/*
 * Deserializes a JSON string into an ExecNum through the inherited Gson field, with no extra
 * handling.
 */
package com.teltalia.xxwkt.parser;

import com.teltalia.xxwkt.domain.ExecNum;
import com.teltalia.xxwkt.net.BaseParser;

public class ExecNumParser extends BaseParser<ExecNum> {

	@Override
	public ExecNum parseJSON(String str) {
		return gson.fromJson(str, ExecNum.class);
	}

}
