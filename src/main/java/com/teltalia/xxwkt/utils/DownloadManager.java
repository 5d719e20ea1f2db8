/*
 * Keeps an in-memory list of DownloadInfo records and rewrites the whole list to download.json
 * after every change. Video downloads run through xUtils HttpUtils.download with a ManagerCallBack
 * that updates the record's state and progress, saves the list, and then passes each event on to
 * the screen's own callback. PPT entries are recorded as finished at once and carry no handler.
 * Callers read records by index, and these are the same objects the callbacks update, so they
 * always see the latest saved state.
 */
package com.teltalia.xxwkt.utils;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.teltalia.xxwkt.domain.DownloadInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载列表(视频和 PPT), 存在应用 files 目录的 download.json 里, 重启后还在。
 * 状态变化时发 "refresh" 广播。通过 DownloadService.getDownloadManager 取得。
 */
public class DownloadManager {

	private static final String FILE_NAME = "download.json";

	private final Context context;
	private List<DownloadInfo> downloadInfoList;
	private HttpUtils http = new HttpUtils();
	private Gson gson = new Gson();

	public DownloadManager(Context context) {
		this.context = context;
		downloadInfoList = new ArrayList<DownloadInfo>();
		// The saved list is read once here; if parsing throws, the assignment never happens and
		// the empty list made just above is kept.
		File file = new File(context.getFilesDir(), FILE_NAME);
		if (file.exists()) {
			try {
				Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
				downloadInfoList = gson.fromJson(reader, new TypeToken<List<DownloadInfo>>() {
				}.getType());
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 上次没下完的已经不在下载了, 算作暂停
		for (DownloadInfo info : downloadInfoList) {
			// Handlers are transient and never saved, so after a reload no record has a running
			// download; states that implied one become CANCELLED, which resumeDownload can
			// restart.
			HttpHandler.State state = info.getState();
			if (state == HttpHandler.State.WAITING || state == HttpHandler.State.STARTED || state == HttpHandler.State.LOADING) {
				info.setState(HttpHandler.State.CANCELLED);
			}
		}
	}

	public int getDownloadInfoListCount() {
		return downloadInfoList.size();
	}

	public DownloadInfo getDownloadInfo(int index) {
		return downloadInfoList.get(index);
	}

	/**
	 * 下载视频到 target(type "1")
	 */
	public void addNewDownload(String url, String fileName, String target, String mpic, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callback) throws DbException {
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setDownloadUrl(url);
		downloadInfo.setFileName(fileName);
		downloadInfo.setFileSavePath(target);
		downloadInfo.setMpic(mpic);
		downloadInfo.setType("1");
		downloadInfo.setAutoResume(autoResume);
		// ManagerCallBack wraps the caller's callback so the record is updated before the screen
		// hears of each event; the returned handler is kept for stopDownload and removeDownload.
		HttpHandler<File> handler = http.download(url, target, autoResume, new ManagerCallBack(downloadInfo, callback));
		downloadInfo.setHandler(handler);
		// The record starts with whatever state the new handler reports, and no other record is
		// checked for the same name.
		downloadInfo.setState(handler.getState());
		downloadInfoList.add(downloadInfo);
		save();
	}

	/**
	 * 记录一个 PPT(图片已在图片缓存里), 直接是 SUCCESS; 同名的已存在时返回 false
	 */
	public boolean addPptDownload(String name, String picUrls, String type) throws DbException {
		// Compares against every record, videos included, by fileName, so an existing video named
		// "a" blocks a PPT named "a"; name must not be null because equals is called on it.
		for (DownloadInfo info : downloadInfoList) {
			if (name.equals(info.getFileName())) {
				return false;
			}
		}
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setFileName(name);
		downloadInfo.setPicUrl(picUrls);
		downloadInfo.setType(type);
		downloadInfo.setState(HttpHandler.State.SUCCESS);
		downloadInfoList.add(downloadInfo);
		save();
		return true;
	}

	public void stopDownload(DownloadInfo downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		// PPT records and records reloaded from disk have no handler, so for them only the state
		// changes.
		if (handler != null) {
			handler.cancel();
		}
		changeState(downloadInfo, HttpHandler.State.CANCELLED);
	}

	/**
	 * 继续下载(autoResume 的接着已存的字节, 否则从头开始)
	 */
	public void resumeDownload(DownloadInfo downloadInfo, RequestCallBack<File> callback) throws DbException {
		// Starts a fresh handler from the saved url and path each time, with the same autoResume
		// flag the record was created with.
		HttpHandler<File> handler = http.download(downloadInfo.getDownloadUrl(), downloadInfo.getFileSavePath(),
				downloadInfo.isAutoResume(), new ManagerCallBack(downloadInfo, callback));
		downloadInfo.setHandler(handler);
		changeState(downloadInfo, handler.getState());
	}

	public void removeDownload(DownloadInfo downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		if (handler != null) {
			handler.cancel();
		}
		// The handler is cancelled before the record leaves the list; the downloaded file itself
		// stays on disk.
		downloadInfoList.remove(downloadInfo);
		save();
	}

	public void removePpt(DownloadInfo downloadInfo) throws DbException {
		// PPT records never get a handler, so there is nothing to cancel before removal.
		downloadInfoList.remove(downloadInfo);
		save();
	}

	// 保存状态, 状态变了就发 refresh 广播
	private void changeState(DownloadInfo downloadInfo, HttpHandler.State state) throws DbException {
		HttpHandler.State old = downloadInfo.getState();
		downloadInfo.setState(state);
		save();
		// Example: going from STARTED to LOADING on the first onLoading sends one refresh, while
		// later LOADING ticks keep saving progress but send nothing more.
		if (old != state) {
			context.sendBroadcast(new Intent("refresh"));
		}
	}

	private void save() throws DbException {
		try {
			// The whole file is rewritten each time, so it always holds the full current list; any
			// IO or encoding failure is rethrown as DbException to the caller.
			FileOutputStream fos = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME));
			fos.write(gson.toJson(downloadInfoList).getBytes("UTF-8"));
			fos.close();
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/**
	 * 更新下载记录后转给 baseCallBack(界面); userTag 存在 baseCallBack 上
	 */
	public class ManagerCallBack extends RequestCallBack<File> {
		private DownloadInfo downloadInfo;
		private RequestCallBack<File> baseCallBack;

		private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		@Override
		public void setUserTag(Object userTag) {
			// With no screen callback the tag is dropped.
			if (baseCallBack == null) {
				return;
			}
			baseCallBack.setUserTag(userTag);
		}

		/**
		 * Save failures are printed and swallowed so the screen callback below is still called.
		 */
		private void update(HttpHandler.State state) {
			try {
				changeState(downloadInfo, state);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStart() {
			// Each callback updates and saves the record first, then forwards to baseCallBack if
			// there is one, so the screen sees the new state when it is notified.
			update(HttpHandler.State.STARTED);
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// total and current are stored before the state change, so the save inside update
			// writes the new progress too.
			downloadInfo.setFileLength(total);
			downloadInfo.setProgress(current);
			update(HttpHandler.State.LOADING);
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			update(HttpHandler.State.SUCCESS);
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			update(HttpHandler.State.FAILURE);
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}

		@Override
		public void onCancelled() {
			update(HttpHandler.State.CANCELLED);
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}
	}
}
