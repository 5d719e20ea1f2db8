/*
 * Plain holder for the details of one entry, exposing every value, including flag and rank, as a
 * public string field.
 */
package com.teltalia.xxwkt.domain;

public class VideoDetail {
	public String aid ;
	public String bid ;
	public String title ;
	public String desc ;
	public String updatetime ;
	public String lasttime ;
	public String picurl ;
	public String mlist ;
	public String flag ;
	public String htmlurl ;
	public String rank ;
	public String desc2 ;
	public String result ;
}
