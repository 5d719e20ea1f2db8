/*
 * Starts AlermService on each broadcast it receives; onReceive never checks the intent's action,
 * so any delivered broadcast starts the service.
 */
package com.teltalia.xxwkt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltalia.xxwkt.serivce.AlermService;

public class BootCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, AlermService.class));
	}
}
