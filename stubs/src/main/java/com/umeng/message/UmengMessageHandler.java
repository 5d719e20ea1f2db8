// Stand-in for the Umeng push SDK (com.umeng.message), written from the app's callers; no push service is rebuilt.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * 收到通知消息时调用; 默认什么也不做
 */
public class UmengMessageHandler {

	public void dealWithNotificationMessage(Context context, UMessage msg) {
	}
}
