/*
 * Deletes a download record's saved file when run on a worker thread.
 */
package com.teltalia.xxwkt.thread;

import com.teltalia.xxwkt.domain.DownloadInfo;

import java.io.File;

/**
 * 在后台删除下载的文件
 */
public class DeleteRunnable implements Runnable {

	private DownloadInfo downloadInfo;

	public DeleteRunnable(DownloadInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
	}

	@Override
	public void run() {
		// The boolean result of delete() is ignored, so a file that is already gone is passed over
		// silently; the path must be non-null, since new File(null) throws NullPointerException.
		new File(downloadInfo.getFileSavePath()).delete();
	}
}
