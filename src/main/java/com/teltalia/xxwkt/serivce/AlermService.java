/*
 * When the service is created, it schedules two repeating RTC_WAKEUP alarms, at 8:30 and 17:30
 * local time on the current day. Each alarm repeats every 24 hours and broadcasts to
 * RequestAlermReceiver through its own PendingIntent. The service supports starting only, not
 * binding.
 */
package com.teltalia.xxwkt.serivce;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.teltalia.xxwkt.receiver.RequestAlermReceiver;

import java.util.Calendar;

public class AlermService extends Service {
	private AlarmManager am;
	private static final int REQUEST_CODE = 0;// 请求码
	/**
	 * 86,400,000 ms, which still fits in an int.
	 */
	private static final int INTERVAL = 24 * 60 * 60 * 1000;// 时间间隔（24*60*60*1000）即24小时间隔
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("开启服务");
		Intent intent = new Intent(this, RequestAlermReceiver.class);
		
		// Request codes 0 and 1 keep the two PendingIntents distinct; with one code, the second
		// setRepeating would replace the first alarm.
		PendingIntent sender = PendingIntent.getBroadcast(this, REQUEST_CODE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);//两个时间段应设定不同的请求码
		
		
		//闹钟的第二个时间段
		PendingIntent	sender2=PendingIntent.getBroadcast(this, REQUEST_CODE+1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		
		// 1.闹铃1：上午八点半
		Calendar calendar = Calendar.getInstance();
		// Only the time of day changes, so if 8:30 has already passed today, the trigger lies in
		// the past and AlarmManager fires it at once.
		calendar.set(Calendar.HOUR_OF_DAY, 8);
		calendar.set(Calendar.MINUTE, 30);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// 2.闹铃2：下午5点半
		Calendar calendar2 = Calendar.getInstance();
		calendar2.set(Calendar.HOUR_OF_DAY, 17);
		calendar2.set(Calendar.MINUTE, 30);
		calendar2.set(Calendar.SECOND, 0);
		calendar2.set(Calendar.MILLISECOND, 0);
		
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				INTERVAL, sender);
		
		
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar2.getTimeInMillis(),
				INTERVAL, sender2);

	}
}
