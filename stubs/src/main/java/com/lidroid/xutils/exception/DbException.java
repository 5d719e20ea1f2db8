// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers; not the library's code.
package com.lidroid.xutils.exception;

/**
 * 下载记录保存失败时抛出(受检异常)
 */
public class DbException extends Exception {

	public DbException(Throwable cause) {
		super(cause);
	}
}
