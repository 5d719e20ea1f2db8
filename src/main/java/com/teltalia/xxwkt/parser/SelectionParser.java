/*
 * Deserializes a JSON string into a Selection through the inherited Gson, with no extra handling.
 */
package com.teltalia.xxwkt.parser;

import com.teltalia.xxwkt.domain.Selection;
import com.teltalia.xxwkt.net.BaseParser;

public class SelectionParser extends BaseParser<Selection> {

	@Override
	public Selection parseJSON(String str) {
		return gson.fromJson(str, Selection.class);
	}

}
