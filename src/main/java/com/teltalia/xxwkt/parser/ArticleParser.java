/*
 * Maps a JSON string onto an ArticleDetail with the inherited Gson; malformed JSON throws out of
 * parseJSON.
 */
package com.teltalia.xxwkt.parser;

import com.teltalia.xxwkt.domain.ArticleDetail;
import com.teltalia.xxwkt.net.BaseParser;

public class ArticleParser extends BaseParser<ArticleDetail> {

	@Override
	public ArticleDetail parseJSON(String str) {
		return gson.fromJson(str, ArticleDetail.class);
	}

}
