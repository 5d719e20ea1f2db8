package com.teltalia.xxwkt.domain;

/**
 * 所有接口返回的默认字段
 *
 */
public class BaseBean {
	/**
	 * None of the other classes here extend this; they declare the same pair themselves.
	 */
	public String result; // 返回接口值
	public String desc; // 返回接口值的描述
}
