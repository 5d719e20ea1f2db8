/*
 * Deserializes a JSON string into a BaseBean through the shared Gson field, with no extra
 * handling.
 */
package com.teltalia.xxwkt.parser;

import com.teltalia.xxwkt.domain.BaseBean;
import com.teltalia.xxwkt.net.BaseParser;

public class BaseBeanParser extends BaseParser<BaseBean> {

	@Override
	public BaseBean parseJSON(String str) {
		return gson.fromJson(str, BaseBean.class);
	}

}
