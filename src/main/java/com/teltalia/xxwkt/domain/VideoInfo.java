/*
 * Plain holder pairing a last-time stamp and result with a list of id and download-URL items.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class VideoInfo {
	public String lasttime ;
	public String desc ;
	public List<VideoInfoItem> list ;
	public String result ;
	
	public class VideoInfoItem {
		public String aid ;
		public String downurl ;
	}
}
