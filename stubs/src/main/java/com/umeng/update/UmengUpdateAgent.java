// Stand-in for the Umeng update SDK (com.umeng.update), written from the app's callers.
package com.umeng.update;

import android.content.Context;

/**
 * 什么也不做: 应用自己用 mgr/version 检查版本
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
