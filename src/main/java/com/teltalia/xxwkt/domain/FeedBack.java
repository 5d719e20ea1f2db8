/*
 * Holds only the result and desc strings of a reply.
 */
package com.teltalia.xxwkt.domain;

public class FeedBack {

	public String result;
	public String desc;
}
