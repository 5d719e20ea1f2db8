package com.teltalia.xxwkt.serivce;

import android.content.Context;

import com.teltalia.xxwkt.utils.DownloadManager;

/**
 * 持有进程内唯一的下载管理器(普通类, 不是 Service)
 */
public class DownloadService {

	private static DownloadManager downloadManager;

	public static synchronized DownloadManager getDownloadManager(Context context) {
		Context appContext = context.getApplicationContext();
		// 换了 Application(如每个测试一个)时重新创建
		if (downloadManager == null || downloadManager.context != appContext) {
			downloadManager = new DownloadManager(appContext);
		}
		return downloadManager;
	}
}
