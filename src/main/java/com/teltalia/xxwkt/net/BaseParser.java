/*
 * Base for the JSON parsers: each subclass turns a string into its T.
 */
package com.teltalia.xxwkt.net;

import com.google.gson.Gson;

public abstract class BaseParser<T> {

	public Gson gson=new Gson();
	
	public abstract T parseJSON(String str);
}
