// Stand-in for the Umeng push SDK (com.umeng.message), written from the app's callers; no push service is rebuilt.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 一条推送消息
 */
public class UMessage {

	public String custom;
	public String title;
	public Map<String, String> extra = new HashMap<String, String>();
}
