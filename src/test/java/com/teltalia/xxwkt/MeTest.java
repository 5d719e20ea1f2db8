/*
 * Drives the home screen's profile tab, the favourites, history and my-articles screens under
 * Robolectric against the stub server. Tests seed history and favourites through the DAOs, then
 * check the lists, the screens started and the stored login keys. openMe builds MainActivity from
 * the intent that login returns. showMe then clicks rb_vip and keeps the VIPFragment2 view in the
 * shared me field, so every helper that reads me must run after showMe. row builds entries whose
 * URLs point at the stub server, and clickRow pairs an item click with the next started intent so
 * assertLesson and assertArticle can tell which detail screen a row chose.
 */
package com.teltalia.xxwkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalia.xxwkt.activity.CollectionActivity;
import com.teltalia.xxwkt.activity.MainActivity;
import com.teltalia.xxwkt.activity.MyArticleActivity;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.db.MyHistoryOpenHelper;
import com.teltalia.xxwkt.db.dao.CollectionDao;
import com.teltalia.xxwkt.db.dao.HistoryDao;
import com.teltalia.xxwkt.domain.Collection;
import com.teltalia.xxwkt.domain.VLesson;
import com.teltalia.xxwkt.fragment.VIPFragment2;
import com.teltalia.xxwkt.view.pullrefreshview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/** The 我的 tab, favourites, history and my articles. */
public class MeTest extends AppTestBase {

	/**
	 * Controller of the home activity; showMe and the pause/resume cycles that force reloads all
	 * go through it.
	 */
	private ActivityController<MainActivity> host;
	/**
	 * Root view of the VIPFragment2 found by showMe; it stays null until showMe finds one, and
	 * every findViewById on it would then throw.
	 */
	private View me;

	/** Logs in as zhangsan and shows the 我的 tab of the home screen. */
	private void openMe() throws Exception {
		// setup runs the activity through create, start and resume, so the tab bar exists before
		// showMe clicks it.
		host = Robolectric.buildActivity(MainActivity.class, login("zhangsan", "123456")).setup();
		showMe();
	}

	private void showMe() throws Exception {
		// Clicking the rb_vip button switches tabs; settle(200) gives the switch time to attach
		// the fragment before the manager is searched.
		host.get().findViewById(R.id.rb_vip).performClick();
		settle(200);
		// Other fragments, such as the previous tab, are skipped; if several VIPFragment2
		// instances were attached, the last one listed wins.
		for (Fragment f : host.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof VIPFragment2) {
				me = f.getView();
			}
		}
	}

	/**
	 * Shared with MessageTest by static import; it throws if the id is absent or is not a
	 * TextView.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the Bitmap object itself, so tests can use assertSame to check that the tab shows
	 * exactly MyApp.myApp.headBitmap; the cast fails if the image is not a BitmapDrawable.
	 */
	private Object head() {
		return ((BitmapDrawable) ((ImageView) me.findViewById(R.id.iv_head)).getDrawable()).getBitmap();
	}

	private static Collection row(String aid, int type, String title, String time) {
		Collection c = new Collection();
		c.aid = aid;
		c.type = type;
		c.title = title;
		c.time = time;
		// URLs are keyed by aid: aid 701 gives base + "/files/page/lesson-701.html", which is the
		// htmlurl that assertLesson later expects back.
		c.url = StubServer.base() + "/files/page/lesson-" + aid + ".html";
		c.imageurl = StubServer.base() + "/files/img/" + aid + ".png";
		return c;
	}

	/** The simple class name of the component an intent starts. */
	static String screen(Intent intent) {
		// Throws if the intent has no explicit component;
		// "com.teltalia.xxwkt.activity.LoginActivity" yields "LoginActivity", and a name without a
		// dot is returned whole because lastIndexOf gives -1.
		String name = intent.getComponent().getClassName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	static Intent clickRow(Activity activity, ListView lv, int position) {
		// A freshly built row view is passed as the clicked view, with id 0; the result is
		// whatever nextStarted reports for the activity, which may be null if the click starts
		// nothing.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
		return nextStarted(activity);
	}

	private static void assertLesson(Intent intent, String aid, String title) {
		assertEquals("VLessonDetailActivity", screen(intent));
		// A lesson is identified twice: by the htmlurl extra and by the VLessonItem the app leaves
		// in MyApp.myApp.object, whose aid and title must match the row.
		assertEquals(StubServer.base() + "/files/page/lesson-" + aid + ".html", intent.getStringExtra("htmlurl"));
		VLesson.VLessonItem item = (VLesson.VLessonItem) MyApp.myApp.object;
		assertEquals(aid, item.aid);
		assertEquals(title, item.title);
	}

	private static void assertArticle(Intent intent, String aid, String flag) {
		assertEquals("ArticleDetailActivity", screen(intent));
		// flag is expected as "1" from favourites and my articles, and null from the history
		// screen.
		assertEquals(aid, intent.getStringExtra("aid"));
		assertEquals(flag, intent.getStringExtra("flag"));
	}

	/** The pull header's last-updated line. */
	private static String label(ViewGroup ptr) {
		// Assumes the pull header is the first child of the view and that its second child is the
		// text line; a layout change there breaks this helper.
		ViewGroup header = (ViewGroup) ptr.getChildAt(0);
		return ((TextView) header.getChildAt(1)).getText().toString();
	}

	@Test
	public void meTabShowsTheUserAndOpensEachEntry() throws Exception {
		host = Robolectric.buildActivity(MainActivity.class, login("zhangsan", "123456")).setup();
		// Waits for the head bitmap first so that the tab shows the loaded one, and takes the
		// userinfo count before showMe so the later wait detects a request made by the tab itself.
		waitFor(() -> MyApp.myApp.headBitmap != null);
		int asked = hits("userinfo");
		showMe();
		assertEquals("张三", text(me, R.id.tv_name));
		assertSame(MyApp.myApp.headBitmap, head());
		waitFor(() -> hits("userinfo") > asked);
		assertEquals("zhangsan", StubServer.state().lastHit("userinfo").params.get("userid"));

		// each entry opens its screen, and can be tapped again (the group re-checks its hidden button)
		int[] entries = { R.id.rb_history, R.id.rb_mine, R.id.rb_message, R.id.rb_collection, R.id.rb_download,
				R.id.rb_history, R.id.banner_right };
		// screens[i] must match entries[i]; rb_history appears twice to prove that a second tap
		// still starts its screen.
		String[] screens = { "HistoryActivity", "MyArticleActivity", "MessageActivity", "CollectionActivity",
				"DownloadActivity", "HistoryActivity", "SearchActivity" };
		for (int i = 0; i < entries.length; i++) {
			me.findViewById(entries[i]).performClick();
			assertEquals(screens[i], screen(nextStarted(host.get())));
		}
	}

	@Test
	public void recentHistoryReloadsOnBroadcastAndReturnAndRowsOpen() throws Exception {
		openMe();
		ListView lv = (ListView) me.findViewById(R.id.vip_lv_history);
		// Empty before any DAO insert.
		assertEquals(0, lv.getAdapter().getCount());
		HistoryDao dao = new HistoryDao(app);
		dao.Add(row("701", 1, "微课一", "2015-07-08 10:00:00"));
		// The update broadcast alone must reload the recent list; settle(100) lets the receiver
		// run before the count is read.
		app.sendBroadcast(new Intent("com.teltalia.xxwkt.update"));
		settle(100);
		assertEquals(1, lv.getAdapter().getCount());
		dao.Add(row("504", 2, "新规速读", "2015-07-09 10:00:00"));
		// The second row is added without a broadcast, so only the pause/resume cycle can make it
		// appear.
		host.pause().resume();
		assertEquals(2, lv.getAdapter().getCount());

		// Row 0 is the later-added, later-timed 504 article, and row 1 is the 701 lesson.
		assertArticle(clickRow(host.get(), lv, 0), "504", "1");
		assertLesson(clickRow(host.get(), lv, 1), "701", "微课一");
	}

	@Test
	public void nameOpensLoginAndTheReturnedLoginUpdatesNameHeadAndKeys() throws Exception {
		openMe();
		// Both the head image and the name start LoginActivity for a result; each start is taken
		// from the shadow in turn.
		ShadowActivity shadow = shadowOf(host.get());
		me.findViewById(R.id.iv_head).performClick();
		assertEquals("LoginActivity", screen(shadow.getNextStartedActivityForResult().intent));
		me.findViewById(R.id.tv_name).performClick();
		ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
		assertEquals("LoginActivity", screen(forResult.intent));

		Activity login = open(forResult.intent);
		shadowOf(login).setCallingActivity(host.get().getComponentName());
		((TextView) login.findViewById(R.id.et_username)).setText("lisi");
		((TextView) login.findViewById(R.id.et_password)).setText("654321");
		// The loop runs until nextStarted returns null, so the assertNull below sees only starts
		// caused by the login click.
		while (nextStarted(login) != null) {
			// the two LoginActivity starts above
		}
		login.findViewById(R.id.login_btn).performClick();
		// Login completes asynchronously, so the test waits for the screen to finish before
		// reading its result.
		waitFor(login::isFinishing);
		assertNull("the home screen under it stays the only one", nextStarted(login));
		// Clearing the head bitmap before the result is delivered makes the later wait prove that
		// the result started a fresh head load.
		MyApp.myApp.headBitmap = null;
		// The result is handed to the home activity's shadow by hand, using the code and intent
		// the login screen set.
		shadow.receiveResult(forResult.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

		assertEquals("小李", text(me, R.id.tv_name));
		// The second account's server record supplies userid 1002, its display name and a head
		// image URL, which replace the stored keys.
		assertEquals("1002", MyApp.myApp.sp.getString("userid", null));
		assertEquals("小李", MyApp.myApp.sp.getString("username", null));
		assertEquals(StubServer.base() + "/files/img/head-1002.png", MyApp.myApp.sp.getString("picurl", null));
		waitFor(() -> MyApp.myApp.headBitmap != null);
		assertSame(MyApp.myApp.headBitmap, head());
	}

	@Test
	public void withoutRealNameTheUserNameShowsAndExitClearsTheLoginKeys() throws Exception {
		Intent main = login("zhangsan", "123456");
		// realname is blanked after login but before the activity is built, so the tab falls back
		// to showing the login name.
		MyApp.myApp.realname = "";
		host = Robolectric.buildActivity(MainActivity.class, main).setup();
		showMe();
		assertEquals("zhangsan", text(me, R.id.tv_name));
		me.findViewById(R.id.tv_exit).performClick();
		Intent started = nextStarted(host.get());
		assertEquals("LoginActivity", screen(started));
		// The default is true, so this passes only when the extra is present and false.
		assertFalse(started.getBooleanExtra("first", true));
		assertNull(MyApp.myApp.sp.getString("userid", null));
		assertNull(MyApp.myApp.sp.getString("username", null));
		assertNull(MyApp.myApp.sp.getString("picurl", null));
		assertTrue(host.get().isFinishing());
	}

	@Test
	public void favouritesShowTheStoredRowsReloadOnReturnOpenAndClear() throws Exception {
		CollectionDao dao = new CollectionDao(app);
		dao.Add(row("701", 1, "微课一", "2015-07-08 10:00:00"));
		ActivityController<CollectionActivity> fav = Robolectric.buildActivity(CollectionActivity.class,
				new Intent(app, CollectionActivity.class).putExtra("flag", true)).setup();
		ListView lv = (ListView) fav.get().findViewById(R.id.lv_collection);
		// Added after setup, so the second row appears only through the pause/resume reload.
		dao.Add(row("504", 2, "新规速读", "2015-07-09 10:00:00"));
		fav.pause().resume();
		assertEquals(2, lv.getAdapter().getCount());
		// Position 1 is the 701 lesson because 504 sorts first; its time "2015-07-08 10:00:00"
		// shows as the date part alone, and type 1 shows as 微课堂.
		View lesson = lv.getAdapter().getView(1, null, lv);
		assertEquals("微课一", text(lesson, R.id.item_collection_title));
		assertEquals("2015-07-08", text(lesson, R.id.item_collection_time));
		assertEquals("微课堂", text(lesson, R.id.item_collection_type));
		final ImageView picture = (ImageView) lesson.findViewById(R.id.item_collection_iv);
		// The row picture loads asynchronously from imageurl, hence the wait.
		waitFor(() -> picture.getDrawable() != null);

		assertArticle(clickRow(fav.get(), lv, 0), "504", "1");
		assertLesson(clickRow(fav.get(), lv, 1), "701", "微课一");

		fav.get().findViewById(R.id.tv_delete).performClick();
		// The clear button opens a confirmation dialog; its positive button empties the list at
		// once, with no settle needed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您确定清除么?", text(dialog.getWindow().getDecorView(), R.id.tv_dialog_message));
		dialog.findViewById(R.id.btn_dialog_pos).performClick();
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals("清除成功~", lastToast());
	}

	@Test
	public void historyRowsOpenAndClearingEmptiesTheMeTabToo() throws Exception {
		HistoryDao dao = new HistoryDao(app);
		dao.Add(row("701", 1, "微课一", "2015-07-08 10:00:00"));
		// A type 0 row sorts first by its later time and opens as an article without a flag.
		dao.Add(row("502", 0, "健康险要点", "2015-07-09 10:00:00"));
		openMe();
		ListView recent = (ListView) me.findViewById(R.id.vip_lv_history);
		assertEquals(2, recent.getAdapter().getCount());
		me.findViewById(R.id.rb_history).performClick();
		Activity history = open(nextStarted(host.get()));
		ListView lv = (ListView) history.findViewById(R.id.lv_history);
		assertEquals("健康险要点", text(lv.getAdapter().getView(0, null, lv), R.id.item_collection_title));
		assertArticle(clickRow(history, lv, 0), "502", null);
		assertLesson(clickRow(history, lv, 1), "701", "微课一");

		history.findViewById(R.id.tv_delete).performClick();
		// The negative button must leave both rows in place.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_neg).performClick();
		assertEquals(2, lv.getAdapter().getCount());
		history.findViewById(R.id.tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_pos).performClick();
		// settle(100) lets the clearing reach the profile tab's recent list, which must empty too.
		settle(100);
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(0, recent.getAdapter().getCount());
	}

	@Test
	public void myArticlesAreFetchedSavedRefreshedAndOpen() throws Exception {
		openMe();
		me.findViewById(R.id.rb_mine).performClick();
		Intent intent = nextStarted(host.get());
		// The count is taken after the click but before the activity opens, so asked + 1 means
		// exactly one request on opening.
		int asked = hits("myarticlelist");
		Activity mine = open(intent);
		final ListView lv = ((PullToRefreshListView) mine.findViewById(R.id.ptrlv)).getRefreshableView();
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(asked + 1, hits("myarticlelist"));
		assertEquals("1001", StubServer.state().lastHit("myarticlelist").params.get("userid"));
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("监管新规解读", text(lv.getAdapter().getView(1, null, lv), R.id.item_lesson_title));
		// The header line holds a minute-precision timestamp, for example 最后更新：2015-07-09 10:00.
		assertTrue(label((ViewGroup) mine.findViewById(R.id.ptrlv)).matches("最后更新：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertArticle(clickRow(mine, lv, 1), "504", "1");

		// a second visit shows the saved list without asking the server; pull-down asks again
		Activity again = open(intent);
		final PullToRefreshListView ptr = (PullToRefreshListView) again.findViewById(R.id.ptrlv);
		waitFor(() -> ptr.getRefreshableView().getAdapter() != null);
		assertEquals(asked + 1, hits("myarticlelist"));
		// Only the pull-down asks the server again, which the success toast and asked + 2 confirm.
		pullDown(ptr);
		waitFor(() -> "刷新成功~".equals(lastToast()));
		assertEquals(asked + 2, hits("myarticlelist"));
	}

	@Test
	public void myArticlesWithoutAStoredUserAskToLogIn() throws Exception {
		int asked = hits("myarticlelist");
		// No login in this test, so no user is stored and no request must be sent.
		open(MyArticleActivity.class);
		settle(300);
		assertEquals("请先登录~", lastToast());
		assertEquals(asked, hits("myarticlelist"));
	}

	/** Issue 16: a refresh that fails after the list was shown leaves the rows opening their own articles. */
	@Test
	public void myArticlesOpenAfterAFailedRefresh() throws Exception {
		login("zhangsan", "123456");
		MyArticleActivity mine = open(MyArticleActivity.class);
		final PullToRefreshListView ptrlv = (PullToRefreshListView) mine.findViewById(R.id.ptrlv);
		final ListView lv = ptrlv.getRefreshableView();
		waitFor(() -> lv.getAdapter() != null);
		try {
			// Makes the stub answer myarticlelist with result '0'; the finally block resets the
			// stub so other tests get normal replies.
			PlayTest.reply("myarticlelist", "{'result':'0','desc':''}");
			pullDown(ptrlv);
			waitFor(() -> "内容读取中...".equals(lastToast()));
			// After the failed refresh, row 0 must still open article 501 with flag "1".
			assertArticle(clickRow(mine, lv, 0), "501", "1");
		} finally {
			StubServer.state().reset();
		}
	}

	@Test
	public void theHistoryHelperDeletesItsOwnDatabase() throws Exception {
		new HistoryDao(app).Add(row("701", 1, "微课一", "2015-07-08 10:00:00"));
		// deleteDatabase must report success, and a new DAO must then read no rows.
		assertTrue(new MyHistoryOpenHelper(app).deleteDatabase(app));
		assertTrue(new HistoryDao(app).getAll().isEmpty());
	}
}
