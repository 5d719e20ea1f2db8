/*
 * Maps a JSON string onto a VersionInfo using the inherited Gson; malformed input throws to the
 * caller.
 */
package com.teltalia.xxwkt.parser;

import com.teltalia.xxwkt.domain.VersionInfo;
import com.teltalia.xxwkt.net.BaseParser;

public class VersionInfoParser extends BaseParser<VersionInfo> {

	@Override
	public VersionInfo parseJSON(String str) {
		return gson.fromJson(str, VersionInfo.class);
	}

}
