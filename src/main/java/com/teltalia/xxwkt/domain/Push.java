/*
 * Holds one pushed item, with type and category both defaulting to 2.
 */
package com.teltalia.xxwkt.domain;

public class Push {

	public int id;
	public int type = 2;
	public String title;
	public String imageurl;
	public String url;
	public String time;
	public int category = 2;
	@Override
	public String toString() {
		// Omits category, so two items that differ only in category print the same.
		return "Push [id=" + id + ", type=" + type + ", title=" + title
				+ ", imageurl=" + imageurl + ", url=" + url + ", time=" + time
				+ "]";
	}

}
