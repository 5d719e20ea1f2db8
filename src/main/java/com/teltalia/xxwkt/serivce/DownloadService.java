/*
 * Creates one DownloadManager on the first call and returns that same instance afterwards.
 */
package com.teltalia.xxwkt.serivce;

import android.content.Context;

import com.teltalia.xxwkt.utils.DownloadManager;

/**
 * 持有进程内唯一的下载管理器(普通类, 不是 Service)
 */
public class DownloadService {

	private static DownloadManager downloadManager;

	/**
	 * synchronized, so two threads calling at once cannot both see null and build two managers.
	 */
	public static synchronized DownloadManager getDownloadManager(Context context) {
		if (downloadManager == null) {
			// The application context outlives any Activity, so the long-lived manager does not
			// keep the calling screen alive.
			downloadManager = new DownloadManager(context.getApplicationContext());
		}
		return downloadManager;
	}
}
