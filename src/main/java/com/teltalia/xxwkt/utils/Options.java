package com.teltalia.xxwkt.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片显示参数: 内存和磁盘都缓存(离线看 PPT 靠磁盘缓存)
 */
public class Options {

	private static DisplayImageOptions listOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	public static DisplayImageOptions getListOptions() {
		return listOptions;
	}
}
