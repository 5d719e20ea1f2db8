// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers; not the library's code.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.teltalia.xxwkt.utils.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一次下载: 在线程池里把 url 存到 target, 回调和状态变化都在主线程;
 * autoResume 时用 Range 接着 target 已有的字节下载(服务器回 206 时追加, 回 200 时从头写)
 */
public class HttpHandler<T> implements Runnable {

	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	// 进度回调的最小间隔(毫秒)
	private static final long RATE = 1000;

	private final String url;
	private final String target;
	private final boolean autoResume;
	private final RequestCallBack<T> callBack;
	private volatile State state = State.WAITING;
	private volatile boolean cancelled;

	public HttpHandler(String url, String target, boolean autoResume, RequestCallBack<T> callBack) {
		this.url = url;
		this.target = target;
		this.autoResume = autoResume;
		this.callBack = callBack;
	}

	public State getState() {
		return state;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callBack;
	}

	/**
	 * 取消后只再回调 onCancelled
	 */
	public void cancel() {
		// Only sets a flag that run checks before starting and between reads, so a blocked connect
		// or read goes on until it returns, unlike xUtils, which also aborts the underlying
		// request on cancel.
		cancelled = true;
		state = State.CANCELLED;
	}

	@Override
	public void run() {
		if (cancelled) {
			post(State.CANCELLED, 0, 0, null, null);
			return;
		}
		post(State.STARTED, 0, 0, null, null);
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(NetUtil.rewrite(url)).openConnection();
			conn.setConnectTimeout(NetUtil.TIMEOUT);
			conn.setReadTimeout(NetUtil.TIMEOUT);
			File file = new File(target);
			long current = autoResume && file.exists() ? file.length() : 0;
			if (current > 0) {
				conn.setRequestProperty("Range", "bytes=" + current + "-");
			}
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				throw new HttpException("HTTP " + code);
			}
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				current = 0;
			}
			long total = current + conn.getContentLength();
			file.getParentFile().mkdirs();
			in = conn.getInputStream();
			out = new FileOutputStream(file, current > 0);
			byte[] buf = new byte[8192];
			long last = 0;
			int len;
			while ((len = in.read(buf)) != -1) {
				if (cancelled) {
					post(State.CANCELLED, 0, 0, null, null);
					return;
				}
				out.write(buf, 0, len);
				current += len;
				long now = System.currentTimeMillis();
				// The interval is the fixed RATE of one second in this stub, unlike xUtils, which
				// takes it from the rate set on the RequestCallBack.
				if (now - last >= RATE) {
					last = now;
					post(State.LOADING, total, current, null, null);
				}
			}
			out.close();
			out = null;
			post(State.LOADING, total, current, null, null);
			post(State.SUCCESS, total, current, file, null);
		} catch (Exception e) {
			if (cancelled) {
				post(State.CANCELLED, 0, 0, null, null);
			} else {
				post(State.FAILURE, 0, 0, null, e instanceof HttpException ? (HttpException) e : new HttpException(e));
			}
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// 在主线程先改状态再回调
	private void post(final State newState, final long total, final long current, final Object result, final HttpException error) {
		MAIN.post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				if (cancelled && newState != State.CANCELLED) {
					return;
				}
				state = newState;
				switch (newState) {
				case STARTED:
					callBack.onStart();
					break;
				case LOADING:
					callBack.onLoading(total, current, false);
					break;
				case SUCCESS:
					callBack.onSuccess(new ResponseInfo<T>((T) result));
					break;
				case FAILURE:
					callBack.onFailure(error, error.getMessage());
					break;
				case CANCELLED:
					callBack.onCancelled();
					break;
				default:
					break;
				}
			}
		});
	}
}
