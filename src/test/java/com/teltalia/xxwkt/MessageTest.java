/*
 * Exercises message arrival and delivery: the message screen fetching from the stub server, Umeng
 * handlers called directly, JPush intents broadcast to the app, the alarm service's scheduled
 * checks, and an uncaught exception reaching the crash log. Stored pushes are read through
 * PushDao, where getMessage holds course pushes and getPush holds notices. Started screens come
 * from the application shadow. Lessons opened from a push are checked by their htmlurl extra and
 * by the VLessonItem left in MyApp.myApp.object. The text, screen and clickRow helpers come from
 * MeTest.
 */
package com.teltalia.xxwkt;

import static com.teltalia.xxwkt.MeTest.clickRow;
import static com.teltalia.xxwkt.MeTest.screen;
import static com.teltalia.xxwkt.MeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.teltalia.xxwkt.activity.MessageActivity;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.db.dao.PushDao;
import com.teltalia.xxwkt.domain.VLesson;
import com.teltalia.xxwkt.serivce.AlermService;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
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
		// Both casts assume the wrapper is the container's first child and the list is the
		// wrapper's first child.
		View shown = ((ViewGroup) messages.findViewById(R.id.frag_message)).getChildAt(0);
		return (ListView) ((ViewGroup) shown).getChildAt(0);
	}

	private static UMessage umeng(String title, String type, String url) {
		UMessage msg = new UMessage();
		msg.title = title;
		msg.custom = "查看";
		// The handlers read type and url from extra: type "2" is stored as a notice in the push
		// list, while "1" or no type is stored as a course message.
		msg.extra.put("type", type);
		msg.extra.put("url", url);
		return msg;
	}

	private static Intent jpush(String action, String extra, String alert) {
		// Either value may be null; the extra carries the JSON payload and the alert carries the
		// notification text.
		return new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extra).putExtra(JPushInterface.EXTRA_ALERT, alert);
	}

	private static String lessonTitle() {
		// Throws if no lesson has been opened, because object would not be a VLessonItem.
		return ((VLesson.VLessonItem) MyApp.myApp.object).title;
	}

	@Test
	public void messagesTabListsTheServersMessagesStoresLasttimeAndOpensThem() throws Exception {
		login("zhangsan", "123456");
		Activity messages = open(new Intent(app, MessageActivity.class));
		// The fetch is asynchronous, so the test waits for an adapter and then reads the list
		// again.
		waitFor(() -> list(messages).getAdapter() != null);
		ListView lv = list(messages);
		assertEquals("1001", StubServer.state().lastHit("msglist").params.get("userid"));
		assertEquals(3, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("课件更新", text(row, R.id.tv_message_title));
		assertEquals("寿险课件已更新，共4页。", text(row, R.id.tv_message_content));
		assertEquals("2015-07-09 09:30:00", text(row, R.id.tv_message_time));
		// lasttime is the newest message time with its punctuation removed: "2015-07-09 09:30:00"
		// becomes "20150709093000".
		assertEquals("20150709093000", MyApp.myApp.sp.getString("lasttime", null));

		Intent ppt = clickRow(messages, lv, 0);
		// Screen and extras are joined into one string so a failure shows both at once.
		assertEquals("PptPlayActivity 603", screen(ppt) + " " + ppt.getStringExtra("aid"));
		Intent article = clickRow(messages, lv, 1);
		assertEquals("ArticleDetailActivity 501 新课程上线",
				screen(article) + " " + article.getStringExtra("aid") + " " + article.getStringExtra("title"));
	}

	@Test
	public void umengPushIsStoredAndItsClickOpensThePushTab() throws Exception {
		PushAgent agent = PushAgent.getInstance(app);
		agent.getMessageHandler().dealWithNotificationMessage(app, umeng("系统维护通知", "2", null));
		// A type "2" click starts MessageActivity with push set to true, which opens the push tab.
		agent.getNotificationClickHandler().dealWithCustomAction(app, umeng("系统维护通知", "2", null));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("MessageActivity", screen(started));
		assertTrue(started.getBooleanExtra("push", false));

		Activity messages = open(started);
		assertEquals(View.VISIBLE, messages.findViewById(R.id.view_push).getVisibility());
		ListView lv = list(messages);
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("系统维护通知", text(row, R.id.tv_push_title));
		// The push time is taken at arrival, so only its format is checked.
		assertTrue(text(row, R.id.tv_push_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		messages.findViewById(R.id.message).performClick();
		assertEquals(View.INVISIBLE, messages.findViewById(R.id.view_push).getVisibility());
	}

	@Test
	public void umengCoursePushIsStoredAsAMessageAndOpensTheLesson() throws Exception {
		String url = StubServer.base() + "/files/page/lesson-701.html";
		PushAgent agent = PushAgent.getInstance(app);
		agent.getMessageHandler().dealWithNotificationMessage(app, umeng("新课上线", null, url));
		agent.getMessageHandler().dealWithNotificationMessage(app, umeng("微课推荐", "1", url));
		PushDao dao = new PushDao(app);
		// Newest first: the course push handled second is at index 0, whether its type was "1" or
		// absent.
		assertEquals("微课推荐 新课上线", dao.getMessage().get(0).title + " " + dao.getMessage().get(1).title);
		assertEquals(url, dao.getMessage().get(0).url);
		assertTrue(dao.getPush().isEmpty());

		agent.getNotificationClickHandler().dealWithCustomAction(app, umeng("微课推荐", "1", url));
		agent.getNotificationClickHandler().openActivity(app, umeng("微课推荐", "1", url));
		// One start per handler; both the custom action and openActivity must open the same
		// lesson.
		for (int i = 0; i < 2; i++) {
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals("VLessonDetailActivity " + url, screen(started) + " " + started.getStringExtra("htmlurl"));
			assertEquals("微课推荐", lessonTitle());
		}
	}

	@Test
	public void jpushBroadcastsStoreAndOpen() throws Exception {
		String url = StubServer.base() + "/files/page/lesson-702.html";
		String course = "{\"type\":1,\"title\":\"微课推荐\",\"url\":\"" + url + "\"}";
		String notice = "{\"type\":2}";
		// The course payload's alert is "a", but the stored title comes from the JSON title.
		app.sendBroadcast(jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, course, "a"));
		app.sendBroadcast(jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, notice, "放假通知"));
		settle(100);
		PushDao dao = new PushDao(app);
		assertEquals("微课推荐 " + url, dao.getMessage().get(0).title + " " + dao.getMessage().get(0).url);
		assertEquals("放假通知", dao.getPush().get(0).title);

		// The opened broadcast carries no alert, so the lesson is found from the JSON url alone.
		app.sendBroadcast(jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, course, null));
		settle(100);
		Intent lesson = shadowOf(app).getNextStartedActivity();
		assertEquals("VLessonDetailActivity " + url, screen(lesson) + " " + lesson.getStringExtra("htmlurl"));
		assertEquals("微课推荐", lessonTitle());
		app.sendBroadcast(jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, notice, "放假通知"));
		settle(100);
		Intent pushTab = shadowOf(app).getNextStartedActivity();
		assertEquals("MessageActivity", screen(pushTab));
		assertTrue(pushTab.getBooleanExtra("push", false));
	}

	@Test
	public void appAndBootStartTheAlarmAndNetworkServices() throws Exception {
		List<String> started = new ArrayList<String>();
		Intent service;
		// Drains every service started since the app came up; order is not checked.
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			started.add(screen(service));
		}
		assertTrue(started.contains("NetworkStateService"));
		assertTrue(started.contains("AlermService"));

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle(100);
		// The boot broadcast must start the alarm service again.
		assertEquals("AlermService", screen(shadowOf(app).getNextStartedService()));
	}

	@Test
	public void alarmServiceSetsTheTwoDailyChecks() throws Exception {
		Robolectric.buildService(AlermService.class).create();
		List<String> alarms = new ArrayList<String>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.triggerAtTime);
			// Each alarm is formatted as hour:minute, interval, wake-up type and target; 86400000
			// ms is 24 hours, and hours are not zero-padded, so 8:30 stays short.
			alarms.add(at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE) + " " + alarm.interval + " "
					+ (alarm.type == AlarmManager.RTC_WAKEUP) + " " + screen(shadowOf(alarm.operation).getSavedIntent()));
		}
		// Sorting as strings puts "17:30" before "8:30", because '1' comes before '8'.
		alarms.sort(null);
		assertEquals("[17:30 86400000 true RequestAlermReceiver, 8:30 86400000 true RequestAlermReceiver]",
				alarms.toString());
	}

	@Test
	public void scheduledCheckNotifiesOnlyWhenLasttimeChanges() throws Exception {
		login("zhangsan", "123456");
		Robolectric.buildService(AlermService.class).create();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first check runs with no stored lasttime, so the fetched messages raise a
		// notification and lasttime is stored.
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification notice = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("您有新的消息，点击查看~", notice.tickerText.toString());
		assertEquals("MessageActivity", screen(shadowOf(notice.contentIntent).getSavedIntent()));
		assertEquals("1001", StubServer.state().lastHit("msglist").params.get("userid"));
		assertEquals("20150709093000", MyApp.myApp.sp.getString("lasttime", null));

		nm.cancelAll();
		// The request count is taken so the wait below detects the second check's request; after
		// settle, no notification may appear, because lasttime is unchanged.
		int asked = StubServer.state().hits.size();
		alarms.fireAlarm(alarms.getScheduledAlarms().get(1));
		waitFor(() -> StubServer.state().hits.size() > asked);
		settle(300);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void crashHandlerWritesTheDeviceAndStackTraceToLogTxt() throws Exception {
		// The exception is not caught on the thread, so it reaches the app's default handler.
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		thread.start();
		thread.join();
		// The log is read as UTF-8 from log.txt in external storage.
		String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "log.txt").toPath()), "UTF-8");
		assertTrue(log.contains("MODEL--"));
		assertTrue(log.contains("java.lang.IllegalStateException: boom"));
		// The handler must also kill its own process, which ShadowProcess records.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** A click opens the message clicked, also when no message arrived since the app started. */
	@Test
	public void umengClicksOpenTheClickedMessage() throws Exception {
		String url = StubServer.base() + "/files/page/lesson-701.html";
		PushAgent agent = PushAgent.getInstance(app);
		// The click comes before any message has been handled and must still open the lesson.
		agent.getNotificationClickHandler().dealWithCustomAction(app, umeng("微课推荐", "1", url));
		Intent lesson = shadowOf(app).getNextStartedActivity();
		assertEquals("VLessonDetailActivity " + url, screen(lesson) + " " + lesson.getStringExtra("htmlurl"));
		assertEquals("微课推荐", lessonTitle());

		agent.getMessageHandler().dealWithNotificationMessage(app, umeng("系统维护通知", "2", null));
		// After a notice arrives, a click must open the clicked message itself, with its own
		// title.
		agent.getNotificationClickHandler().dealWithCustomAction(app, umeng("新课上线", null, url));
		assertEquals("VLessonDetailActivity", screen(shadowOf(app).getNextStartedActivity()));
		assertEquals("新课上线", lessonTitle());
		agent.getNotificationClickHandler().openActivity(app, umeng("微课推荐", "1", url));
		assertEquals(url, shadowOf(app).getNextStartedActivity().getStringExtra("htmlurl"));
		assertEquals("微课推荐", lessonTitle());
	}

	/** A JPush notification without its JSON extra is stored and opens by its alert alone. */
	@Test
	public void jpushWithoutItsExtraIsStoredAndOpens() throws Exception {
		// Only the alert is set; the JSON extra is missing.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_ALERT, "放假通知"));
		settle(100);
		assertEquals("放假通知", new PushDao(app).getPush().get(0).title);
		// An opened broadcast with no extras at all still opens the push tab.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
		settle(100);
		Intent pushTab = shadowOf(app).getNextStartedActivity();
		assertEquals("MessageActivity", screen(pushTab));
		assertTrue(pushTab.getBooleanExtra("push", false));
	}
}
