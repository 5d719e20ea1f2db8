/*
 * Builds the request parameter maps for the app's server calls. Each builder starts from
 * getParamsMap of the base class and adds its own named fields. Most builders take a ready-made
 * sign value from the caller. getVLesson computes its own sign through getVlessonSign and
 * initSign, which sort the name=value pairs and hash them with a fixed key appended. The
 * test-related builders carry uid and token instead of a sign.
 */
package com.teltalia.xxwkt.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 接口对应的参数
 */
public class ParamsMapUtil extends BaseParamsMapUtil {
	/**
	 * Returns the base parameters only, with no endpoint-specific fields.
	 */
	public static Map<String, String> getFind(Context context) {
		return getParamsMap(context);
	}
	public static Map<String, String> getVideo(Context context,String aid,String sign) {
		Map<String, String> map = getParamsMap(context);
		map.put("aid", aid);
		map.put("sign", sign);
		return map;
	}
	public static Map<String, String> getHList(Context context,String lasttime,String sign) {
		Map<String, String> map = getParamsMap(context);
		map.put("lasttime", lasttime);
		map.put("sign", sign);
		return map;
	}
	public static Map<String, String> getUserInfo(Context context,String userid,String sign) {
		Map<String, String> map = getParamsMap(context);
		map.put("userid", userid);
		map.put("sign", sign);
		return map;
	}
	//公开课
		public static Map<String, String> getVLesson(Context context,String userid,String startpage,String endpage,String lasttime,String maxrank) {
			// Unlike the other builders here, the sign is computed from the same five values just
			// put into the map.
			Map<String, String> map = getParamsMap(context);
			map.put("userid", userid);
			map.put("startpage", startpage);
			map.put("endpage", endpage);
			map.put("lasttime", lasttime);
			map.put("maxrank", maxrank);
			// If hashing fails the sign is null, and null is what gets stored under "sign".
			String sign=getVlessonSign(userid, startpage, endpage, lasttime, maxrank);
			System.out.println("sign=::::::::::::::::::::::::::::::::::::::::::"+sign);
			map.put("sign", sign);
			return map;
		}
		/**
		 * Each entry is one "name=value" pair; order here does not matter because initSign sorts
		 * them.
		 */
		public static String getVlessonSign(String userid,String startpage,String endpage,String lasttime,String maxrank) {
			List<String> list = new ArrayList<String>();
			list.add("userid=" + userid);
			list.add("startpage=" + startpage);
			list.add("endpage=" + endpage);
			list.add("lasttime=" + lasttime);
			list.add("maxrank=" + maxrank);
			return initSign( list);
		}
	
	public static Map<String, String> getMessage(Context context,String userid,String sign) {
		Map<String, String> map = getParamsMap(context);
		map.put("userid", userid);
		map.put("sign", sign);
		return map;
	}
	public static Map<String, String> getPush(Context context,String userid,String sign) {
		Map<String, String> map = getParamsMap(context);
		map.put("userid", userid);
		map.put("sign", sign);
		return map;
	}
	public static Map<String, String> getMyArticle(Context context,String userid,String startpage,String endpage,String lasttime,String maxrank,String sign) {
		Map<String, String> map = getParamsMap(context);
		map.put("userid", userid);
		map.put("startpage", startpage);
		map.put("endpage", endpage);
		map.put("lasttime", lasttime);
		map.put("maxrank", maxrank);
		map.put("sign", sign);
		return map;
	}
	public static Map<String, String> getDetail(Context context,String aid,String sign) {
		Map<String, String> map = getParamsMap(context);
		map.put("aid", aid);
		map.put("sign", sign);
		return map;
	}
	/**
	 * Example: the five pairs from getVlessonSign sort to endpage, lasttime, maxrank, startpage,
	 * userid. Joined, they give "endpage=..&lasttime=..&maxrank=..&startpage=..&userid=..&key=..",
	 * whose MD5 is returned.
	 */
	public static String initSign(List<String> list) {
		// Sorts the caller's list in place. Entries are compared as whole strings, so a shared
		// prefix such as "page" versus "pagesize" orders by the characters that follow it.
		Collections.sort(list);
		StringBuilder sb = new StringBuilder();
		for (String str : list) {
			// Every pair, the last one included, gets a trailing "&", so the key is appended with
			// no extra separator.
			sb.append(str).append("&");
		}
		String sign = sb.toString().concat("key=111111111111111111");// 加入程序默认的key，作为验证
		try {
			sign = MD5Util.getMD5Str(sign);// 签名算法为MD5
		} catch (Exception e1) {
			e1.printStackTrace();
			// The failure is logged and null returned, so callers must handle a null sign.
			sign = null;
		}
		return sign;
	}
	
	public static Map<String, String> getLogin(Context context,String userid,String pwd,String versionid,String sign){
		Map<String ,String > map =getParamsMap(context);
		map.put("userid", userid);
		map.put("pwd", pwd);
		map.put("versionid", versionid);
		map.put("sign",sign);
		return map;
	}
	/**
	 * Unlike getLogin, no sign is sent; the fields are type and deviceid.
	 */
	public static Map<String, String> getNewerLogin(Context context,String userid,String pwd,String type,String deviceid){
		Map<String ,String > map =getParamsMap(context);
		map.put("userid", userid);
		map.put("pwd", pwd);
		map.put("type", type);
		map.put("deviceid",deviceid);
		return map;
	}
	  public static Map<String,String> getExameLogin(Context context,String id_code,String password){
		   Map <String ,String > map=getParamsMap(context);
		   map.put("id_code", id_code);
		   map.put("password", password);
		   return  map;
	}
	public static Map<String, String> getQuestion(Context context,String userid,String contentid) {
		Map<String, String> map = getParamsMap(context);
		map.put("userid", userid);
		map.put("contentid", contentid);
		return map;
	}
	public static Map<String, String> getAnswer(Context context,String userid,String answer,String contentid) {
		Map<String, String> map = getParamsMap(context);
		map.put("userid", userid);
		map.put("answer", answer);
		map.put("contentid", contentid);
		return map;
	}
	/**
	 * 查询关键字搜索的内容
	 */
	public static Map<String, String> getSearch(Context context,String userid,String wd,String startpage,String pagesize) {
		// Paging here uses startpage with pagesize, not the startpage/endpage pair of the lesson
		// and article builders.
		Map<String, String> map = getParamsMap(context);
		map.put("userid", userid);
		map.put("wd", wd);
		map.put("startpage", startpage);
		map.put("pagesize", pagesize);
		return map;
	}
	public static Map<String, String> getPpt(Context context,String cid,String sign) {
		Map<String, String> map = getParamsMap(context);
		map.put("cid", cid);
		map.put("sign", sign);
		return map;
	}
	/**
	 * Overload of the two-argument getVideo that also sends "sa".
	 */
	public static Map<String, String> getVideo(Context context,String aid,String sa,String sign) {
		Map<String, String> map = getParamsMap(context);
		map.put("aid", aid);
		map.put("sa", sa);
		map.put("sign", sign);
		return map;
	}
	public static Map<String, String> getVersionInfo(Context context,String chid,String clttp,String key) {
		Map<String, String> map = getParamsMap(context);
		map.put("chid", chid);
		map.put("clttp",clttp);
		map.put("key", key);
		return map;
	}
	/* 在线测试相关 */
	public static Map<String, String> getBaseMap(Context context,String uid,String token) {
		// Base parameters plus uid and token; the other test builders repeat this pair with their
		// own extra fields.
		Map<String, String> map = getParamsMap(context);
		map.put("uid", uid);
		map.put("token", token);
		return map;
	}
	public static Map<String, String> getTestSubmit(Context context,String uid,String token,String scores,String exresult) {
		Map<String, String> map = getParamsMap(context);
		map.put("uid", uid);
		map.put("token", token);
		map.put("scores", scores);
		map.put("exresult", exresult);
		return map;
	}
	public static Map<String, String> getTestPaper(Context context,String uid,String eid,String token) {
		Map<String, String> map = getParamsMap(context);
		map.put("uid", uid);
		map.put("eid", eid);
		map.put("token", token);
		// A fresh random float in [0, 1) is added on each call, so two maps built with the same
		// arguments still differ in this entry.
		map.put("fuck",String.valueOf(new Random().nextFloat()));
		return map;
	}
	public static Map<String, String> getTestSimulatePage(Context context,String uid,String pid,String token) {
		Map<String, String> map = getParamsMap(context);
		map.put("uid", uid);
		map.put("pid", pid);
		map.put("token", token);
		return map;
	}
	public static Map<String, String> getCategoryItem(Context context,String uid,String cid,String token) {
		Map<String, String> map = getParamsMap(context);
		map.put("uid", uid);
		map.put("cid", cid);
		map.put("token", token);
		return map;
	}
	public static Map<String, String> getTestLogin(Context context,String userName,String password) {
		Map<String, String> map = getParamsMap(context);
		map.put("userName", userName);
		map.put("password", password);
		return map;
	}
	public static Map<String, String> getExuserAuth(Context context,String uid,String idcode,String token) {
		Map<String, String> map = getParamsMap(context);
		map.put("uid", uid);
		map.put("idcode", idcode);
		map.put("token", token);
		return map;
	}
	public static Map<String, String> getDeviceInfo(Context context,String userid,String deviceid,String token) {
		Map<String, String> map = getParamsMap(context);
		map.put("userid", userid);
		map.put("deviceid", deviceid);
		map.put("token", token);
		return map;
	}
	
	public static Map<String, String> getNewerUserInfo(Context context,String userid,String type) {
		Map<String, String> map = getParamsMap(context);
		map.put("userid", userid);
		map.put("type", type);
		return map;
	}
	
}
