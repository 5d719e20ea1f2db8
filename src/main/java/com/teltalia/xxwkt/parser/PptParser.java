/*
 * Maps a JSON string onto a PPT using the inherited Gson, with no checks.
 */
package com.teltalia.xxwkt.parser;

import com.teltalia.xxwkt.domain.PPT;
import com.teltalia.xxwkt.net.BaseParser;

public class PptParser extends BaseParser<PPT> {

	@Override
	public PPT parseJSON(String str) {
		return gson.fromJson(str, PPT.class);
	}

}
