/*
 * Prints the raw string to standard output, then deserializes it into a TestSimulateInfo with the
 * inherited Gson.
 */
package com.teltalia.xxwkt.parser;

import com.teltalia.xxwkt.domain.TestSimulateInfo;
import com.teltalia.xxwkt.net.BaseParser;

public class TestSimulateInfoParser extends BaseParser<TestSimulateInfo> {

	@Override
	public TestSimulateInfo parseJSON(String str) {
		System.out.println("str:" + str);
		return gson.fromJson(str, TestSimulateInfo.class);
	}

}
