/*
 * Deserializes JSON into an HList, using a Gson created on each call instead of the inherited one.
 */
package com.teltalia.xxwkt.parser;

import com.google.gson.Gson;
import com.teltalia.xxwkt.domain.HList;
import com.teltalia.xxwkt.net.BaseParser;

public class HListParser extends BaseParser<HList> {

	@Override
	public HList parseJSON(String str) {
		Gson gson=new Gson();
		return gson.fromJson(str, HList.class);
	}

}
