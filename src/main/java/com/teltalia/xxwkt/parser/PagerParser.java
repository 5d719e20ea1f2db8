/*
 * Maps a JSON string onto a Pager using the inherited Gson, with no checks.
 */
package com.teltalia.xxwkt.parser;

import com.teltalia.xxwkt.domain.Pager;
import com.teltalia.xxwkt.net.BaseParser;

public class PagerParser extends BaseParser<Pager> {

	@Override
	public Pager parseJSON(String str) {
		return gson.fromJson(str, Pager.class);
	}

}
