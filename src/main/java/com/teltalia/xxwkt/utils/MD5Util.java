package com.teltalia.xxwkt.utils;

import java.security.MessageDigest;

public class MD5Util {

	/**
	 * UTF-8 字节的 MD5, 32 位小写十六进制
	 */
	public static String getMD5Str(String str) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
