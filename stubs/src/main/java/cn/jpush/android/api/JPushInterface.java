// Stand-in for the JPush SDK (cn.jpush.android.api), written from the app's callers; no push service is rebuilt.
package cn.jpush.android.api;

import android.content.Context;

/**
 * JPushReceiver 读的广播 action 和 extra 键, 以及页面统计(不做事)
 */
public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
