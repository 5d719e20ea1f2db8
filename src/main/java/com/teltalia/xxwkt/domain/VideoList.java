/*
 * Plain holder for a list of entries plus its last time, bid and result; VideoListItem is a
 * non-static inner class, so each item needs an enclosing VideoList.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class VideoList {
	public String lasttime ;
	public String desc ;
	public String bid ;
	public String result ;
	public List<VideoListItem> list ;
	
	public class VideoListItem {
		public String aid ;
		public String bid ;
		public String title ;
		public String updatetime ;
		public String desc ;
		public String picurl ;
		public String mlist ;
		public String flag ;
		public String htmlurl ;
		public String rank ;
	}
}
