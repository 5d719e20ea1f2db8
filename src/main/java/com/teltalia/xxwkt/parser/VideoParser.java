/*
 * Maps a JSON string onto a VideoInfo using the inherited Gson, with no checks of its own.
 */
package com.teltalia.xxwkt.parser;

import com.teltalia.xxwkt.domain.VideoInfo;
import com.teltalia.xxwkt.net.BaseParser;

public class VideoParser extends BaseParser<VideoInfo> {

	@Override
	public VideoInfo parseJSON(String str) {
		return gson.fromJson(str, VideoInfo.class);
	}

}
