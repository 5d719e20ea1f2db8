package com.teltalia.xxwkt.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * 手机内部存储大小(字节)
 */
public class SystemInfoUtil {

	public static long getTotalInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return (long) stat.getBlockSize() * stat.getBlockCount();
	}

	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return (long) stat.getBlockSize() * stat.getAvailableBlocks();
	}
}
