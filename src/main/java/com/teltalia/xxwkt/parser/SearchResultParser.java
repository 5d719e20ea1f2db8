/*
 * Deserializes a JSON string into a SearchResult through the inherited Gson; malformed JSON throws
 * to the caller.
 */
package com.teltalia.xxwkt.parser;

import com.teltalia.xxwkt.domain.SearchResult;
import com.teltalia.xxwkt.net.BaseParser;

public class SearchResultParser extends BaseParser<SearchResult> {

	@Override
	public SearchResult parseJSON(String str) {
		return gson.fromJson(str, SearchResult.class);
	}

}
