/*
 * Maps a JSON string onto a MyArticle using the inherited Gson, with no checks of its own.
 */
package com.teltalia.xxwkt.parser;

import com.teltalia.xxwkt.domain.MyArticle;
import com.teltalia.xxwkt.net.BaseParser;

public class MyArticleParser extends BaseParser<MyArticle> {

	@Override
	public MyArticle parseJSON(String str) {
		return gson.fromJson(str, MyArticle.class);
	}

}
