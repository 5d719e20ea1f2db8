/*
 * Holds a three-string reply: result, auth and desc, with no nesting.
 */
package com.teltalia.xxwkt.domain;

public class ExuserAuth {

	public String result;
	public String auth;
	public String desc;
}
