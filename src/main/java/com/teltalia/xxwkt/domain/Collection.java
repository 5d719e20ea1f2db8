/*
 * Holds one saved item as plain public fields: numeric id and type, and strings for the title,
 * image, link, times, category, aid, author and download address. It is Serializable with a fixed
 * serialVersionUID of 1L.
 */
package com.teltalia.xxwkt.domain;

import java.io.Serializable;

public class Collection implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;
	public int type;
	public String title;
	public String imageurl;
	public String url;
	public String time;
	public String category;
	public String updatetime;
	public String aid;

	public String author;//作者
	public String downurl;//下载地址
	
	@Override
	public String toString() {
		// The text covers id, type, title, imageurl, url, time and aid; category, updatetime,
		// author and downurl are left out.
		return "Collection [id=" + id + ", type=" + type + ", title=" + title
				+ ", imageurl=" + imageurl + ", url=" + url + ", time=" + time
				+ ",aid=" + aid + "]";
	}

}
