/*
 * Plain data holder for one video entry and its media items, with public fields set and read
 * directly and every value kept as a string.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class Video {
	public String aid ;
	public String ctitle ;
	public String picurl ;
	public String desc ;
	public String desc2 ;
	public String result ;
	public String clicks ;
	public String category ;
	public String htmlurl ;
	public List<VideoItem> list ;
	
	public class VideoItem {
		public String mid ;
		public String mtype ;
		public String murl ;
	}
}
