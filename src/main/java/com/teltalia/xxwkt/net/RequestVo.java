/*
 * Carries everything one request needs: url, Context, optional parameters, optional parser, and
 * flags for method, https, local cache, refresh and dialog. Callers set the public flags after
 * construction, while showDialog is read and written through accessors.
 */
package com.teltalia.xxwkt.net;

import android.content.Context;

import java.util.Map;

/**
 * 一次请求: 地址、参数、解析器和请求方式
 */
public class RequestVo {

	public String requestUrl;
	public Context context;
	// 可以为 null
	public Map<String, String> requestDataMap;
	// 为 null 时返回原始字符串
	public BaseParser<?> jsonParser;
	// 默认 GET
	public boolean isGet = true;
	public boolean isHttps = false;
	// 是否先读本地缓存
	public boolean isSaveLocal = false;
	// 下拉刷新
	public boolean isRefresh = false;
	/**
	 * Defaults to true, so a dialog is requested unless setShowDialog(false) is called.
	 */
	private boolean showDialog = true;

	public RequestVo(String requestUrl, Context context, Map<String, String> requestDataMap, BaseParser<?> jsonParser) {
		this.requestUrl = requestUrl;
		this.context = context;
		this.requestDataMap = requestDataMap;
		this.jsonParser = jsonParser;
	}

	public boolean isShowDialog() {
		return showDialog;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}
}
