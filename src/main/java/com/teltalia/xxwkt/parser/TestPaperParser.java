/*
 * Deserializes a JSON string into a TestPaper through the inherited Gson, with no extra handling.
 */
package com.teltalia.xxwkt.parser;

import com.teltalia.xxwkt.domain.TestPaper;
import com.teltalia.xxwkt.net.BaseParser;

public class TestPaperParser extends BaseParser<TestPaper> {

	@Override
	public TestPaper parseJSON(String str) {
		return gson.fromJson(str, TestPaper.class);
	}

}
