/*
 * Hands https GET and POST requests for a RequestVo straight to NetUtil, returning its result and
 * passing its exceptions on unchanged.
 */
package com.teltalia.xxwkt.net;

import com.teltalia.xxwkt.utils.NetUtil;

/**
 * https 请求: 和 NetUtil 同一个实现(HttpURLConnection 两种协议都支持)
 */
public class HttpClientUtils {

	public static Object doHttpsGetVo(RequestVo vo) throws Exception {
		return NetUtil.get(vo);
	}

	public static Object doHttpsPostVo(RequestVo vo) throws Exception {
		return NetUtil.post(vo);
	}
}
