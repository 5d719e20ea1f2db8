/*
 * Registers a connectivity receiver while the service runs and logs whether a connected network
 * exists each time connectivity changes. The service supports starting only, not binding.
 */
package com.teltalia.xxwkt.serivce;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;

import com.teltalia.xxwkt.utils.NetUtil;

/**
 * 网络状态监听服务: 活着时监听网络变化, 在日志里记下是否有网
 */
public class NetworkStateService extends Service {
	private static final String TAG = "NetworkStateService";

	/**
	 * Built with the service instance, so the same object is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "网络连接: " + NetUtil.hasConnectedNetwork(context));
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service only runs when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		// Unregister before super.onDestroy so the receiver does not outlive the service.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
