/*
 * Holds a reply of result and desc plus one path string.
 */
package com.teltalia.xxwkt.domain;

public class Pager {

	public String result;
	public String desc;
	public String path;
}
