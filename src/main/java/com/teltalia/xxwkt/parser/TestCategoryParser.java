/*
 * Deserializes a JSON string into a TestCategory through the inherited Gson; malformed JSON throws
 * to the caller.
 */
package com.teltalia.xxwkt.parser;

import com.teltalia.xxwkt.domain.TestCategory;
import com.teltalia.xxwkt.net.BaseParser;

public class TestCategoryParser extends BaseParser<TestCategory> {

	@Override
	public TestCategory parseJSON(String str) {
		return gson.fromJson(str, TestCategory.class);
	}

}
