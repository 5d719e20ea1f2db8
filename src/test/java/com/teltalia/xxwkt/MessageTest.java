package com.teltalia.xxwkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalia.xxwkt.activity.ArticleDetailActivity;
import com.teltalia.xxwkt.activity.MessageActivity;
import com.teltalia.xxwkt.activity.PptPlayActivity;
import com.teltalia.xxwkt.activity.VLessonDetailActivity;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.db.dao.PushDao;
import com.teltalia.xxwkt.domain.Push;
import com.teltalia.xxwkt.domain.VLesson;
import com.teltalia.xxwkt.serivce.AlermService;
import com.teltalia.xxwkt.serivce.NetworkStateService;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import stub.StubServer;

/** Messages and pushes, the scheduled message check, the crash log and the network watch. */
public class MessageTest extends AppTestBase {

	/** The list of the tab shown (a fragment's view sits inside the support library's wrapper). */
	private static ListView list(Activity messages) {
		View shown = ((ViewGroup) messages.findViewById(R.id.frag_message)).getChildAt(0);
		return (ListView) ((ViewGroup) shown).getChildAt(0);
	}

	private static String rowText(ListView lv, int position, int id) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	private static Intent clickRow(Activity activity, ListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
		return nextStarted(activity);
	}

	private static UMessage umeng(String title, String type, String url) {
		UMessage msg = new UMessage();
		msg.title = title;
		if (type != null) {
			msg.extra.put("type", type);
		}
		if (url != null) {
			msg.extra.put("url", url);
		}
		return msg;
	}

	private static UMessage custom() {
		UMessage msg = new UMessage();
		msg.custom = "查看";
		return msg;
	}

	private static List<String> titles(List<Push> pushes) {
		List<String> titles = new ArrayList<String>();
		for (Push p : pushes) {
			titles.add(p.title);
		}
		return titles;
	}

	@Test
	public void messagesTabListsTheServersMessagesStoresLasttimeAndOpensThem() throws Exception {
		login("zhangsan", "123456");
		final Activity messages = open(new Intent(app, MessageActivity.class));
		waitFor(() -> list(messages).getAdapter() != null);
		ListView lv = list(messages);
		assertEquals("1001", StubServer.state().lastHit("msglist").params.get("userid"));
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("课件更新", rowText(lv, 0, R.id.tv_message_title));
		assertEquals("寿险课件已更新，共4页。", rowText(lv, 0, R.id.tv_message_content));
		assertEquals("2015-07-09 09:30:00", rowText(lv, 0, R.id.tv_message_time));
		assertEquals("20150709093000", MyApp.myApp.sp.getString("lasttime", null));

		Intent ppt = clickRow(messages, lv, 0);
		assertEquals(PptPlayActivity.class.getName(), ppt.getComponent().getClassName());
		assertEquals("603", ppt.getStringExtra("aid"));
		Intent article = clickRow(messages, lv, 1);
		assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("501", article.getStringExtra("aid"));
		assertEquals("新课程上线", article.getStringExtra("title"));
	}

	@Test
	public void umengPushIsStoredAndItsClickOpensThePushTab() throws Exception {
		PushAgent agent = PushAgent.getInstance(app);
		agent.getMessageHandler().dealWithNotificationMessage(app, umeng("系统维护通知", "2", null));
		agent.getNotificationClickHandler().dealWithCustomAction(app, custom());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("push", false));
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		Activity messages = open(started);
		assertEquals(View.VISIBLE, messages.findViewById(R.id.view_push).getVisibility());
		ListView lv = list(messages);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("系统维护通知", rowText(lv, 0, R.id.tv_push_title));
		assertTrue(rowText(lv, 0, R.id.tv_push_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		messages.findViewById(R.id.message).performClick();
		assertEquals(View.VISIBLE, messages.findViewById(R.id.view_message).getVisibility());
		assertEquals(View.INVISIBLE, messages.findViewById(R.id.view_push).getVisibility());
	}

	@Test
	public void umengCoursePushIsStoredAsAMessageAndOpensTheLesson() throws Exception {
		String url = StubServer.base() + "/files/page/lesson-701.html";
		PushAgent agent = PushAgent.getInstance(app);
		agent.getMessageHandler().dealWithNotificationMessage(app, umeng("新课上线", null, url));
		agent.getMessageHandler().dealWithNotificationMessage(app, umeng("微课推荐", "1", url));
		PushDao dao = new PushDao(app);
		assertEquals(url, dao.getMessage().get(0).url);
		assertEquals(java.util.Arrays.asList("微课推荐", "新课上线"), titles(dao.getMessage()));
		assertTrue(dao.getPush().isEmpty());

		agent.getNotificationClickHandler().dealWithCustomAction(app, custom());
		agent.getNotificationClickHandler().openActivity(app, custom());
		for (int i = 0; i < 2; i++) {
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(VLessonDetailActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(url, started.getStringExtra("htmlurl"));
			assertEquals("微课推荐", ((VLesson.VLessonItem) MyApp.myApp.object).title);
		}
	}

	private static Intent jpush(String action, String extra, String alert) {
		return new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extra).putExtra(JPushInterface.EXTRA_ALERT, alert);
	}

	@Test
	public void jpushBroadcastsStoreAndOpen() throws Exception {
		String url = StubServer.base() + "/files/page/lesson-702.html";
		String course = "{\"type\":1,\"title\":\"微课推荐\",\"url\":\"" + url + "\"}";
		String notice = "{\"type\":2}";
		app.sendBroadcast(jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, course, "a"));
		app.sendBroadcast(jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, notice, "放假通知"));
		settle(100);
		PushDao dao = new PushDao(app);
		assertEquals(url, dao.getMessage().get(0).url);
		assertEquals("微课推荐", dao.getMessage().get(0).title);
		assertEquals("放假通知", dao.getPush().get(0).title);

		app.sendBroadcast(jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, course, null));
		settle(100);
		Intent lesson = shadowOf(app).getNextStartedActivity();
		assertEquals(VLessonDetailActivity.class.getName(), lesson.getComponent().getClassName());
		assertEquals(url, lesson.getStringExtra("htmlurl"));
		assertEquals("微课推荐", ((VLesson.VLessonItem) MyApp.myApp.object).title);
		app.sendBroadcast(jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, notice, "放假通知"));
		settle(100);
		Intent pushTab = shadowOf(app).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), pushTab.getComponent().getClassName());
		assertTrue(pushTab.getBooleanExtra("push", false));
	}

	@Test
	public void appAndBootStartTheAlarmAndNetworkServices() throws Exception {
		List<String> started = new ArrayList<String>();
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			started.add(service.getComponent().getClassName());
		}
		assertTrue(started.contains(NetworkStateService.class.getName()));
		assertTrue(started.contains(AlermService.class.getName()));

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle(100);
		assertEquals(AlermService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void alarmServiceSetsTheTwoDailyChecks() throws Exception {
		Robolectric.buildService(AlermService.class).create();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(2, scheduled.size());
		List<String> times = new ArrayList<String>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
			assertEquals(24 * 60 * 60 * 1000L, alarm.interval);
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.triggerAtTime);
			times.add(at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
			assertEquals("com.teltalia.xxwkt.receiver.RequestAlermReceiver",
					shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		}
		assertTrue(times.contains("8:30"));
		assertTrue(times.contains("17:30"));
	}

	@Test
	public void scheduledCheckNotifiesOnlyWhenLasttimeChanges() throws Exception {
		login("zhangsan", "123456");
		Robolectric.buildService(AlermService.class).create();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification notice = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("您有新的消息，点击查看~", notice.tickerText.toString());
		assertEquals(MessageActivity.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("20150709093000", MyApp.myApp.sp.getString("lasttime", null));

		nm.cancelAll();
		final int asked = StubServer.state().hits.size();
		alarms.fireAlarm(alarms.getScheduledAlarms().get(1));
		waitFor(() -> StubServer.state().hits.size() > asked);
		settle(300);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void crashHandlerWritesTheDeviceAndStackTraceToLogTxt() throws Exception {
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		thread.start();
		thread.join();
		File log = new File(Environment.getExternalStorageDirectory(), "log.txt");
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("MODEL--"));
		assertTrue(text.contains("java.lang.IllegalStateException: boom"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void networkStateServiceFollowsTheNetwork() throws Exception {
		Robolectric.buildService(NetworkStateService.class).create();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle(50);
		assertFalse(NetworkStateService.connected);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle(50);
		assertTrue(NetworkStateService.connected);
	}
}
