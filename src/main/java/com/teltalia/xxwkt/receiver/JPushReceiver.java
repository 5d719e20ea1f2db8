/*
 * Routes JPush broadcasts. Each call parses the extra into a Push, stamps the time and fills in a
 * missing title. It then branches on the action: registration does nothing, a custom message is
 * only printed, a received notification is stored, and an opened notification starts a screen.
 * Push type 1 picks the lesson path in both of the last two branches.
 */
package com.teltalia.xxwkt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.teltalia.xxwkt.activity.MessageActivity;
import com.teltalia.xxwkt.activity.VLessonDetailActivity;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.db.dao.PushDao;
import com.teltalia.xxwkt.domain.Push;
import com.teltalia.xxwkt.domain.VLesson;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Handles JPush broadcasts. The extra payload is parsed before the action check, so an extra that
 * is present must parse; a broadcast without one (or without any extras) gets an empty Push, a
 * type 2 notice titled by its alert.
 */
public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			// A new DAO is built from the given context on every broadcast, so no call depends on
			// an earlier one.
			dao = new PushDao(context);
			Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
			Log.d(TAG, "onReceive - " + intent.getAction());
			// 针对某一类用户才有的额外信息。
			String str = bundle.getString(JPushInterface.EXTRA_EXTRA);// 额外数据
			Gson gson = new Gson();
			push= gson.fromJson(str, Push.class);
			if (push == null) {
				push = new Push();
			}
			// The receipt time replaces any time sent in the extra; the pattern gives a two-digit
			// year and minute precision.
			push.time=format.format(new Date());
			if (push.title == null) {
				String title = bundle.getString(JPushInterface.EXTRA_ALERT);// 通知内容
				push.title = title;
			}
			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent
					.getAction())) {

			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
					.getAction())) {
				String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);// 消息内容
				System.out.println("收到了自定义消息。消息内容是：" + message);

			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
					.getAction())) {
				System.out.println("收到了通知");
				// type=1:课程通知消息---其他:消息中心
				if (push.type == 1) {
					push.type = 1;
					dao.addMessage(push);
				} else {
					dao.addPush(push);
				}
			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
					.getAction())) {
				System.out.println("用户点击打开了通知");
				// 用户点击打开了通知
				if (push.type == 1) {
					Intent detailIntent = new Intent(context,
							VLessonDetailActivity.class);
					detailIntent.putExtra("htmlurl", push.url);
					// The detail screen gets only the title, through the shared MyApp.myApp.object
					// set before the activity starts; the URL goes as the htmlurl extra.
					VLesson.VLessonItem info = new VLesson().new VLessonItem();
					info.title = push.title;
					MyApp.myApp.object = info;
					detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(detailIntent);
				} else {
					Intent messageIntent = new Intent(context,MessageActivity.class);
					messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					messageIntent.putExtra("push", true);
					context.startActivity(messageIntent);
				}
			} else {
				Log.d(TAG, "Unhandled intent - " + intent.getAction());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private PushDao dao;
	private Push push;
	private SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
}
