/*
 * Plain record for one entry in the download list, written to and read from JSON by
 * DownloadManager. Every field has a plain getter and setter and there is no other logic.
 */
package com.teltalia.xxwkt.domain;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * 一条下载记录; type "1" 视频, 其他为 PPT(picUrl 用 # 连接)。handler 不保存
 */
public class DownloadInfo {

	/**
	 * transient keeps Gson from writing it, so a record read back from disk has a null handler
	 * until a download is started again.
	 */
	private transient HttpHandler<File> handler;
	private HttpHandler.State state;
	private String downloadUrl;
	private String fileName;
	private String fileSavePath;
	/**
	 * progress and fileLength hold bytes so far and total bytes as reported by
	 * ManagerCallBack.onLoading; PPT records leave both at 0.
	 */
	private long progress;
	private long fileLength;
	private String mpic;
	private String type;
	private String picUrl;
	/**
	 * Passed to the download call as its resume flag, both when the download is first added and in
	 * resumeDownload.
	 */
	private boolean autoResume;

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public String getMpic() {
		return mpic;
	}

	public void setMpic(String mpic) {
		this.mpic = mpic;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}
}
