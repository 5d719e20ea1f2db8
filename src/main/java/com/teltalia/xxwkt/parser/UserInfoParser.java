/*
 * Turns the userinfo JSON text into a User with the gson instance inherited from BaseParser.
 */
package com.teltalia.xxwkt.parser;

import com.teltalia.xxwkt.domain.User;
import com.teltalia.xxwkt.net.BaseParser;

/**
 * userinfo 接口的返回
 */
public class UserInfoParser extends BaseParser<User> {

	@Override
	public User parseJSON(String str) {
		return gson.fromJson(str, User.class);
	}

}
