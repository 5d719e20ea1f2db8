/*
 * Holds a flat detail reply. It has two description fields, desc and desc2, and no nested list.
 */
package com.teltalia.xxwkt.domain;

public class PicDetail {

	public String result;
	public String desc;
	public String desc2;
	public String aid;
	public String bid;
	public String title;
	public String htmlurl;
	public String picurl;
	public String updatetime;
	public String rank;
	public String flag;
	public String lasttime;
	public String mlist;
}
