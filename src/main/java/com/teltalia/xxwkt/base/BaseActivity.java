/*
 * Base for screens that load server data. onCreate takes the task pool and shared preferences from
 * MyApp, sets up the image loader helpers, then calls the five abstract init hooks in a fixed
 * order. A subclass builds a RequestVo and calls getDataServer, which queues a MyRunnable on the
 * pool. The runnable picks GET or POST over HTTP or HTTPS and posts a status Message to a
 * BaseHandler. The handler closes the loading dialog, then either passes the result to the
 * DataCallBack or shows a toast and notifies onloadComplete, while onResume and onPause report
 * page statistics.
 */
package com.teltalia.xxwkt.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.net.HttpClientUtils;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.net.ThreadPoolManager;
import com.teltalia.xxwkt.utils.Constants;
import com.teltalia.xxwkt.utils.MyImageLoadingListener;
import com.teltalia.xxwkt.utils.NetUtil;
import com.teltalia.xxwkt.utils.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity基类
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	protected Context context;
	protected ProgressDialog progressDialog;
	protected ThreadPoolManager instance;
	public SharedPreferences sp;
	public SharedPreferences.Editor edit;
	public DisplayImageOptions  options;
	public ImageLoader loader;
	public MyImageLoadingListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The pool, preferences and editor are app-wide objects held by MyApp, so every subclass
		// writes through the same editor.
		instance=MyApp.myApp.instance;
		sp=MyApp.myApp.sp;
		edit =MyApp.myApp.edit;
		context = this;
		//将当前的activity加入集合
		MyApp.myApp.addActivity(this);
		// Title removal has to happen before any content is set, which is why it precedes
		// initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置默认的背景 , 然后自定义每个activity的背景,可以优化UI的渲染过程
		getWindow().setBackgroundDrawable(null);
		//默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Created eagerly with the app's dialog style, so the null checks in showProgressDialog
		// normally go straight to showing this instance. The cancel listener does nothing, so
		// cancelling hides the dialog but leaves a queued request running.
		progressDialog = new ProgressDialog(this,R.style.Progressdialog);
		 progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
 
		    @Override
		    public void onCancel(DialogInterface dialog) {
		    }
		});
		loader=ImageLoader.getInstance();
		options = Options.getListOptions();
		listener=new MyImageLoadingListener();
		// Hooks run in this order: views, then listeners, then request objects and callbacks, with
		// initData last so it can use all of them.
		initView();
		initListener();
		initRequestVo();
		initDataCallBack();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a loading dialog still showing would leak its window
		closeProgressDialog();
		//将当前的activity销毁，则集合中删除当前activity的引用
		MyApp.myApp.removeActivity(this);

	}  

	/**
	 * 初始化系统控制
	 */
	protected abstract void initView();
	/**
	 * 设置各个控件的监听事件方法
	 */
	protected abstract void initListener();
	/**
	 * 初始化请求路径和参数的方法
	 */
	protected abstract void initRequestVo();
	/**
	 * 根据不同的路径加载不同数据的方法的方法
	 */
	protected abstract void initDataCallBack();
	/**
	 * 加载数据的方法
	 */
	protected abstract void initData();
	/**
	 * Reuses the existing dialog; a new default-styled one is built only if the field is null and
	 * the activity is not finishing.
	 */
	protected void showProgressDialog() {
		if(!isFinishing() && progressDialog ==null){
			progressDialog = new ProgressDialog(this);
		}

		progressDialog.setMessage(getString(R.string.LoadContent));
		progressDialog.show();

	}

	protected void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Unlike the no-argument form, this skips setMessage and show when the dialog is already
	 * visible, so repeated calls keep the first message.
	 */
	protected void showProgressDialog(String str) {
		if(!isFinishing() && progressDialog == null){
			progressDialog = new ProgressDialog(this);
		}
		if(!progressDialog.isShowing()) {
			progressDialog.setMessage(str);
			progressDialog.show();
		}

	}

	/**
	 * The handler is created on the calling thread and binds to that thread's Looper, so calling
	 * this from the UI thread makes dialog dismissal and the callback run there.
	 */
	protected void getDataServer(RequestVo vo,DataCallBack<?> dataCallback) throws Exception{
		BaseHandler basehandler =new BaseHandler(dataCallback);
		Runnable runnable;
		runnable =new MyRunnable(vo, basehandler);
		if(vo.isShowDialog()){
			//显示dialog
		 showProgressDialog();
		}
		instance.addTask(runnable);
	}
	private void loadlocal(RequestVo vo,DataCallBack dataCallback) {
		try {
			Object object=null;
			if(vo.isGet){
				object = NetUtil.get(vo);
			}else{
				object = NetUtil.post(vo);
			}
			if(object!=null){
				dataCallback.processData(object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * sp保存String
	 * @param key
	 * @param value
	 */
	protected void editPutString(String key,String value){
		edit.putString(key, value);
		// commit writes synchronously and its boolean result is ignored.
		edit.commit();
	}
	/**
	 * sp保存Boolean
	 * @param key
	 * @param value
	 */
	protected void editPutBoolean(String key,Boolean value){
		edit.putBoolean(key, value);
		edit.commit();
	}
	/**
	 * Receives the raw object from NetUtil or HttpClientUtils; the type argument is not checked
	 * because BaseHandler stores a raw DataCallBack.
	 */
	public interface DataCallBack<T> {
		public void processData(T object);
	}
	protected class BaseHandler extends Handler {
		private DataCallBack dataCallback;

		public BaseHandler(DataCallBack<?> dataCallback) {
			this.dataCallback = dataCallback;
		}

		@Override
		public void handleMessage(Message msg) {
			closeProgressDialog();
			// Codes come from MyRunnable: SUCCESS with the response, 0 when no network is
			// connected, FAILED when the request threw. LOCAL_SUCCESS falls through to the SUCCESS
			// handling, and any other code only closes the dialog.
			switch (msg.what) {
			case Constants.LOCAL_SUCCESS:
			case Constants.SUCCESS:
					// A SUCCESS message whose obj is null, meaning the request returned nothing,
					// is treated as a timeout: onTimeOut first, then the toast.
					if (dataCallback != null && msg.obj != null) {
						dataCallback.processData(msg.obj);
					} else {
						if(onloadComplete!=null){
							onloadComplete.onTimeOut();
						}
						MyApp.myApp.showToast("网络开小差了，请稍后再试");

					}
				break;
			case 0://没有网络
				MyApp.myApp.showToast("网络开小差了，请稍后再试");
				if(onloadComplete!=null){
					onloadComplete.onConnectFailed();
				}

				break;
			case Constants.FAILED://请求出错
				MyApp.myApp.showToast("网络开小差了，请稍后再试");
				if(onloadComplete!=null){
					onloadComplete.onConnectFailed();
				}
				break;
			}
		}
	}
	protected class MyRunnable implements Runnable{

		protected RequestVo vo;
		protected BaseHandler handler;
		public MyRunnable(RequestVo vo, BaseHandler base){
			this.vo=vo;
			this.handler=base;
		}
		@Override
		public void run() {
			// what is set on every path before sending, so the handler always sees SUCCESS, 0 or
			// FAILED.
			Message msg = Message.obtain();
			try {
				// Checked on the worker thread before each request; a disconnected device skips
				// the call entirely.
				if (NetUtil.hasConnectedNetwork(BaseActivity.this)) {
					Object object = null;
					if (vo.isGet) {
						if(vo.isHttps){
							object = HttpClientUtils.doHttpsGetVo(vo);
						}else{
							object  = NetUtil.get(vo);
						}
					} else {
						if(vo.isHttps){
							object = HttpClientUtils.doHttpsPostVo(vo);
						}else{
							object  = NetUtil.post(vo);
						}
					}
					msg.obj = object;
					msg.what = Constants.SUCCESS;
				} else {
					msg.what = 0;
				}
			} catch (Exception e) {
				msg.what = Constants.FAILED;
				e.printStackTrace();
			}
			// The exception path also reaches this send, so the dialog gets closed whether or not
			// the request succeeded.
			handler.sendMessage(msg);
		}

	}
	public interface OnLoadComplete{
		// 加载失败
		public void onConnectFailed();
		
		// 加载超时
		public void onTimeOut();
	}
	/**
	 * Optional; when null, failures only show the toast.
	 */
	public OnLoadComplete onloadComplete;
	public void setOnloadComplete(OnLoadComplete onloadComplete) {
		this.onloadComplete = onloadComplete;
	}
	@Override
	public void onResume() {
	    super.onResume();

	    // 页面统计，类名为页面名称
	    MobclickAgent.onPageStart(getClass().getSimpleName());	
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    
	    // Ends the page with the same simple class name used in onResume, so the start and end
	    // events pair up.
	    MobclickAgent.onPageEnd(getClass().getSimpleName()); 
	    MobclickAgent.onPause(this);
	}
}
