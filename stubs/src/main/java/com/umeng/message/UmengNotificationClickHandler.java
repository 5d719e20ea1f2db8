// Stand-in for the Umeng push SDK (com.umeng.message), written from the app's callers; no push service is rebuilt.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * 点击通知时调用; 默认什么也不做
 */
public class UmengNotificationClickHandler {

	public void dealWithCustomAction(Context context, UMessage msg) {
	}

	public void openActivity(Context context, UMessage msg) {
	}
}
