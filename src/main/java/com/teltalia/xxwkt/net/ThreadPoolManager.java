/*
 * Eager singleton built when the class loads. addTask hands each Runnable to a cached pool, which
 * reuses idle threads and creates a new one whenever all are busy.
 */
package com.teltalia.xxwkt.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 进程内唯一的线程池; 不限线程数, 轮播的循环任务不会占住网络请求
 */
public class ThreadPoolManager {

	private static ThreadPoolManager instance = new ThreadPoolManager();
	private ExecutorService service = Executors.newCachedThreadPool();

	private ThreadPoolManager() {
	}

	public static ThreadPoolManager getInstance() {
		return instance;
	}

	public void addTask(Runnable runnable) {
		service.execute(runnable);
	}
}
