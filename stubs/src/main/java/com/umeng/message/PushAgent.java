// Stand-in for the Umeng push SDK (com.umeng.message), written from the app's callers; no push service is rebuilt.
package com.umeng.message;

import android.content.Context;

/**
 * 只保存设置给它的处理器, 不连接推送服务
 */
public class PushAgent {

	private static PushAgent instance;

	private UmengNotificationClickHandler notificationClickHandler;
	private UmengMessageHandler messageHandler;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	/**
	 * Empty in this stub, so no push registration happens, unlike the Umeng SDK, where enable
	 * starts registering the device for pushes.
	 */
	public void enable() {
	}

	public void onAppStart() {
	}

	public void addAlias(String alias, String type) {
	}

	public void addExclusiveAlias(String alias, String type) {
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		this.notificationClickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return notificationClickHandler;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		this.messageHandler = handler;
	}

	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}
}
