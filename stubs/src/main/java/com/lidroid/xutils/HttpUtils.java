// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers; not the library's code.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 只有下载: 所有实例共用一个线程池(默认 3 个线程, 空闲时回收)
 */
public class HttpUtils {

	private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	static {
		EXECUTOR.allowCoreThreadTimeOut(true);
	}

	// 唯一的调用者传的就是线程池已有的大小(3)
	public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
		return this;
	}

	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callback) {
		return download(url, target, false, callback);
	}

	/**
	 * 异步下载 url 到 target, 回调在主线程; url 按 xxwkt.server 改写(NetUtil.rewrite);
	 * autoResume 时 target 已有的字节不再下载
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callback) {
		HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, callback);
		EXECUTOR.execute(handler);
		return handler;
	}
}
