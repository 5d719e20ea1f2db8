// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers; not the library's code.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "xUtils";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, String.valueOf(msg), tr);
	}
}
