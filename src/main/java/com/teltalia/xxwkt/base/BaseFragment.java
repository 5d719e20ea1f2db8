/*
 * Fragment counterpart of the activity base. onCreate captures the host activity along with
 * MyApp's pool and preferences, onCreateView builds the view and runs the init hooks, and
 * onActivityCreated then calls initBanner and initData(Bundle). getDataServer either queues a
 * MyRunnable whose result comes back through BaseHandler to a DataCallBack, or, when
 * vo.isSaveLocal is set, first delivers data synchronously and then refreshes from the network
 * when the cache file is stale or a refresh is forced. Failures show a toast and notify the
 * optional onloadComplete.
 */
package com.teltalia.xxwkt.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.net.HttpClientUtils;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.net.ThreadPoolManager;
import com.teltalia.xxwkt.utils.Constants;
import com.teltalia.xxwkt.utils.NetUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {

	public Context context;
	public Activity activity;
	public View view;
	protected ProgressDialog progressDialog;
	protected ThreadPoolManager instance;
	public SharedPreferences sp;
	public SharedPreferences.Editor edit;
	public boolean isGet=true;
	public OnLoadComplete onloadComplete;
	public void setOnloadComplete(OnLoadComplete onloadComplete) {
		this.onloadComplete = onloadComplete;
	}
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
			// Unlike the activity handler there is no LOCAL_SUCCESS case, so that code only closes
			// the dialog here.
			switch (msg.what) {
			case Constants.SUCCESS:
				if (dataCallback != null && msg.obj != null) {
					dataCallback.processData(msg.obj);
				} else {
					MyApp.myApp.showToast("网络开小差了，请稍后再试");
					if(onloadComplete!=null){
						onloadComplete.onTimeOut();
					}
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

	protected class MyRunnable implements Runnable {

		protected RequestVo vo;
		protected BaseHandler handler;

		public MyRunnable(RequestVo vo, BaseHandler base) {
			this.vo = vo;
			this.handler = base;
		}

		@Override
		public void run() {
			Message msg = Message.obtain();
			try {
				// Uses the context captured in onCreate, which is the host activity.
				if (NetUtil.hasConnectedNetwork(context)) {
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
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fields are captured before super.onCreate; getActivity already returns the host because
		// onCreate follows attachment.
		context=this.getActivity();
		activity=(Activity) context;
		instance=MyApp.myApp.instance;
		sp=MyApp.myApp.sp;
		edit= MyApp.myApp.edit;

		// The styled dialog needs the host activity as its context, so it is built once that is
		// known.
		progressDialog = new ProgressDialog(context,R.style.Progressdialog);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is stored before the other hooks run, so they can find child views
		// through it.
		view=initView(inflater);
		initListener();
		initRequestVo();
		initDataCallBack();
		initData();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after the host activity's onCreate, so initBanner and initData(Bundle) can rely on
		// a fully created host.
		initBanner() ;
		initData(savedInstanceState);
		super.onActivityCreated(savedInstanceState);
	}
	public abstract View initView(LayoutInflater inflater);
	public abstract void initBanner();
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
	 * 加载数据的方法
	 */
	public abstract void initData(Bundle savedInstanceState);
	protected void showProgressDialog() {
		if(!activity.isFinishing() && progressDialog ==null){
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.setMessage(getString(R.string.LoadContent));
		progressDialog.show();
	}

	protected void closeProgressDialog() {
		// Also skips dismissal when the host is null or finishing.
		if (progressDialog != null && progressDialog.isShowing()&& activity!=null && !activity.isFinishing()) {
			progressDialog.dismiss();
		}
	}
	protected void showProgressDialog(String str) {
		if(!activity.isFinishing() && progressDialog ==null){
			progressDialog = new ProgressDialog(context);
		}
		if(!progressDialog.isShowing()) {
			progressDialog.setMessage(str);
			progressDialog.show();
		}

	}
	protected void getDataServer(RequestVo vo,DataCallBack<?> dataCallback) {
		BaseHandler basehandler =new BaseHandler(dataCallback);
		Runnable runnable;
		// Without isSaveLocal the request always goes straight to the network.
		if(!vo.isSaveLocal){
			runnable =new MyRunnable(vo, basehandler);
			if(vo.isShowDialog()){
				//显示dialog
				showProgressDialog();
			}
			instance.addTask(runnable);
		}else{
			// Unless a refresh is forced, data is first delivered synchronously through loadlocal
			// with isSaveLocal still true, so the screen fills before any network call.
			if(!vo.isRefresh){
				loadlocal(vo, dataCallback);
			}
			// 缓存超过5分钟或强制刷新时重新请求
			File file = new File(NetUtil.initFilePath(vo));
			// 300000 ms is five minutes. A file last modified 6 minutes ago gives 360000 > 300000
			// and triggers a request, while one modified 2 minutes ago (120000) does not. A
			// missing file reports lastModified 0, so it always triggers a request.
			if(System.currentTimeMillis() - file.lastModified() > 300000L || vo.isRefresh){
				runnable =new MyRunnable(vo, basehandler);
				// Cleared before queuing, so the runnable and any later call with the same vo take
				// the plain network path.
				vo.isSaveLocal=false;
				if(vo.isShowDialog()){

					showProgressDialog();
				}
				instance.addTask(runnable);
			}
		}
	}
	/**
	 * Runs on the calling thread. A null result or an exception means the callback is not called,
	 * and the exception is only printed.
	 */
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
	public interface OnLoadComplete{
		// 加载失败
		public void onConnectFailed();
		// 加载超时
		public void onTimeOut();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Every fragment subclass reports under this same fixed page name, while the activity base
		// uses each class's own name.
		MobclickAgent.onPageStart("MainScreen"); //统计页面
	}

	/** 
	 * 在此处完成页面的结束统计。 
	 */
	@Override
	public void onPause() {

		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
}
