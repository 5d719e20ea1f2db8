package com.teltalia.xxwkt.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.teltalia.xxwkt.net.RequestVo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求: GET/POST, 本地缓存, 解析
 */
public class NetUtil {

	// 连接和读取超时(毫秒)
	public static final int TIMEOUT = 10000;

	public static Object get(RequestVo vo) throws Exception {
		return request(vo, true);
	}

	public static Object post(RequestVo vo) throws Exception {
		return request(vo, false);
	}

	/**
	 * isSaveLocal 且不是刷新: 有缓存文件就解析它, 不走网络; 没有文件时主线程返回 null, 其他线程走网络。
	 * 每次网络请求成功后都把返回内容写入 initFilePath(vo)。
	 */
	private static Object request(RequestVo vo, boolean isGet) throws Exception {
		File file = new File(initFilePath(vo));
		if (vo.isSaveLocal && !vo.isRefresh) {
			if (file.exists()) {
				return parse(vo, new String(read(new FileInputStream(file)), "UTF-8"));
			}
			if (Looper.myLooper() == Looper.getMainLooper()) {
				return null;
			}
		}
		String query = buildQuery(vo.requestDataMap);
		HttpURLConnection conn;
		if (isGet) {
			conn = open(appendQuery(vo.requestUrl, query));
		} else {
			conn = open(vo.requestUrl);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(query.getBytes("UTF-8"));
			out.close();
		}
		try {
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + " " + vo.requestUrl);
			}
			byte[] body = read(conn.getInputStream());
			// 写缓存
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(body);
			fos.close();
			return parse(vo, new String(body, "UTF-8"));
		} finally {
			conn.disconnect();
		}
	}

	private static Object parse(RequestVo vo, String body) {
		if (vo.jsonParser == null) {
			return body;
		}
		return vo.jsonParser.parseJSON(body);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(rewrite(url)).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		try {
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
		return bos.toByteArray();
	}

	// k=v&k=v, UTF-8 编码; 值为 null 时发空串
	private static String buildQuery(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return sb.toString();
	}

	// 以?结尾直接拼, 已有?用&接, 否则加?
	private static String appendQuery(String url, String query) {
		if (query.length() == 0) {
			return url;
		}
		if (url.endsWith("?")) {
			return url + query;
		}
		if (url.contains("?")) {
			return url + "&" + query;
		}
		return url + "?" + query;
	}

	/**
	 * 设置了系统属性 xxwkt.server(如 http://127.0.0.1:8080)时, 把 url 的协议+主机[:端口]换成它, 保留路径和参数
	 */
	public static String rewrite(String url) {
		String server = System.getProperty("xxwkt.server");
		if (server == null) {
			return url;
		}
		int index = url.indexOf('/', url.indexOf("://") + 3);
		return index < 0 ? server : server + url.substring(index);
	}

	/**
	 * 缓存文件: 应用缓存目录下 net/ 里, 文件名为 url 和参数的 MD5
	 */
	public static String initFilePath(RequestVo vo) {
		String key = vo.requestUrl + (vo.requestDataMap == null ? "" : vo.requestDataMap.toString());
		File dir = new File(vo.context.getCacheDir(), "net");
		return new File(dir, MD5Util.getMD5Str(key) + ".json").getAbsolutePath();
	}

	public static boolean hasConnectedNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
