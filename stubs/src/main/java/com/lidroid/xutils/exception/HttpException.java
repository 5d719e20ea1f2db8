// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers; not the library's code.
package com.lidroid.xutils.exception;

/**
 * 下载失败时交给 RequestCallBack.onFailure 的异常
 */
public class HttpException extends Exception {

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
