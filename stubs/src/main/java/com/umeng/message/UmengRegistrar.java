// Stand-in for the Umeng push SDK (com.umeng.message), written from the app's callers; no push service is rebuilt.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	// 没有注册过推送服务, 返回空串
	public static String getRegistrationId(Context context) {
		return "";
	}
}
