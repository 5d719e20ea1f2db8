/*
 * Robolectric tests that drive the browsing screens through their views against the stub server,
 * and check the views' texts, the intents started, the history and favourite stores, and the
 * requests the server records. Most tests log in, open MainActivity on one tab through tab(), wait
 * for asynchronous loads with waitFor, and act and read with click, list and texts. Tests that
 * change the stub server's data reset it in a finally block, because that state is shared with
 * later tests.
 */
package com.teltalia.xxwkt;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltalia.xxwkt.activity.ArticleDetailActivity;
import com.teltalia.xxwkt.activity.FindActivity;
import com.teltalia.xxwkt.activity.FindActivity3;
import com.teltalia.xxwkt.activity.MainActivity;
import com.teltalia.xxwkt.activity.SearchActivity;
import com.teltalia.xxwkt.activity.VLessonDetailActivity;
import com.teltalia.xxwkt.adapter.VLessonAdapter;
import com.teltalia.xxwkt.adapter.VLessonAdapter2;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseFragment;
import com.teltalia.xxwkt.db.dao.CollectionDao;
import com.teltalia.xxwkt.db.dao.HistoryDao;
import com.teltalia.xxwkt.domain.Collection;
import com.teltalia.xxwkt.domain.VLesson;
import com.teltalia.xxwkt.view.pullrefreshview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.StubServer;

/** The browsing tabs (recommend, find, lessons) from the home screen after login, and the lesson page. */
public class BrowseTest extends AppTestBase {

	/**
	 * Set by tab() or by the logged-out test; assertStarted passes it to nextStarted when it reads
	 * the next started intent.
	 */
	private Activity main;

	@Test
	public void recommendTabFillsAdvancesRefreshesAndOpens() throws Exception {
		View tab = tab(R.id.rb_reco);
		// The grid has no adapter until the articles arrive, so the count is read only after
		// waitFor sees one.
		final AdapterView<?> grid = (AdapterView<?>) tab.findViewById(R.id.gv_home_view);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(8, grid.getAdapter().getCount());
		assertTrue(texts(grid).contains("健康险要点"));
		LinearLayout dots = (LinearLayout) tab.findViewById(R.id.ll_container);
		TextView title = (TextView) tab.findViewById(R.id.tv_atitle);
		// Three dots means three ads in the banner, and the title shows the ad on the current
		// page.
		assertEquals(3, dots.getChildCount());
		assertEquals("寿险入门", title.getText().toString());
		// the banner moves on by itself (every 5 s)
		final ViewPager pager = (ViewPager) tab.findViewById(R.id.viewpager);
		final int first = pager.getCurrentItem();
		// waitFor keeps polling until the pager has moved exactly one page from where it started.
		waitFor(() -> pager.getCurrentItem() == first + 1);
		assertEquals("健康险要点", title.getText().toString());
		// After one page the second dot is enabled and the first is not, so the dots follow the
		// page.
		assertTrue(dots.getChildAt(1).isEnabled());
		assertFalse(dots.getChildAt(0).isEnabled());

		// A pull on the scroll view reloads the home data; the title goes back to the first ad
		// once the success toast shows.
		pullDown(tab.findViewById(R.id.scrollview2));
		waitFor(() -> "刷新成功~".equals(lastToast()));
		assertEquals("寿险入门", title.getText().toString());

		// The second grid item opens the article page with aid 502.
		click(grid, 1);
		assertStarted(ArticleDetailActivity.class, "502");
		((View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).performClick();
		assertStarted(ArticleDetailActivity.class, "501");
		tab.findViewById(R.id.banner_right).performClick();
		// The search button starts SearchActivity with no aid extra, which getStringExtra reads as
		// null.
		assertStarted(SearchActivity.class, null);
	}

	@Test
	public void findTabDrillsDownAndBackUp() throws Exception {
		// list() unwraps the pull-to-refresh container to the ListView that holds the adapter.
		final AdapterView<?> blocks = list(tab(R.id.rb_find).findViewById(R.id.lv_find));
		waitFor(() -> blocks.getAdapter() != null);
		assertEquals(asList("产品知识", "法规制度", "营销技巧"), texts(blocks));
		click(blocks, 0);
		// open() launches the intent that the first block started, so the test goes on in
		// FindActivity for block 10.
		FindActivity find = open(assertStarted(FindActivity.class, "10"));
		TextView title = (TextView) find.findViewById(R.id.banner_title);
		// The indicator's first child is the row of tab views, so child i is the i-th tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) find.findViewById(R.id.indicator)).getChildAt(0);
		final ViewPager pages = (ViewPager) find.findViewById(R.id.pager);
		assertEquals(asList("寿险", "健康险"), texts(tabs));
		waitFor(() -> texts(pages).contains("健康险要点"));

		// a tab without children stays; one with children drills down
		tabs.getChildAt(1).performClick();
		// The second tab has no child blocks, so the tab row is unchanged after it is clicked.
		assertEquals(asList("寿险", "健康险"), texts(tabs));
		tabs.getChildAt(0).performClick();
		// Clicking a tab with children puts its name in the title and swaps the tab row for its
		// children.
		assertEquals("寿险", title.getText().toString());
		assertEquals(asList("定期寿险", "终身寿险"), texts(tabs));
		waitFor(() -> texts(pages).contains("寿险产品入门") && texts(pages).contains("终身寿险解析"));
		// instantiateItem returns the fragment for page 0; its view is a pull-to-refresh list
		// whose first row opens article 501.
		click(list(((BaseFragment) pages.getAdapter().instantiateItem(pages, 0)).view), 0);
		assertStarted(ArticleDetailActivity.class, "501");

		// The first back climbs one level and restores the block's title and tabs; the second
		// back, at the top, finishes the activity.
		find.onBackPressed();
		assertEquals("产品知识", title.getText().toString());
		assertEquals(asList("寿险", "健康险"), texts(tabs));
		find.onBackPressed();
		assertTrue(find.isFinishing());

		// a block without children shows its articles at once
		click(blocks, 2);
		// Block 30 has no children, so FindActivity3 starts instead of FindActivity.
		FindActivity3 leaf = open(assertStarted(FindActivity3.class, "30"));
		final View frame = leaf.findViewById(R.id.framelayout);
		waitFor(() -> texts(frame).contains("电话营销技巧"));
		assertTrue(texts(frame).contains("客户拜访礼仪"));
	}

	@Test
	public void classTabListsSwitchesRefreshesAndOpensLesson() throws Exception {
		View tab = tab(R.id.rb_class);
		final AdapterView<?> lessons = list(tab.findViewById(R.id.lv_class));
		waitFor(() -> lessons.getAdapter() != null);
		// VLessonAdapter is the default adapter, with five lessons from the stub data.
		assertTrue(lessons.getAdapter() instanceof VLessonAdapter);
		assertEquals(5, lessons.getAdapter().getCount());
		View banner = tab.findViewById(R.id.banner_class);
		// The banner works as a toggle: the first click selects it and switches to
		// VLessonAdapter2, and the second click switches back.
		banner.performClick();
		assertTrue(banner.isSelected());
		assertTrue(lessons.getAdapter() instanceof VLessonAdapter2);
		banner.performClick();
		assertTrue(lessons.getAdapter() instanceof VLessonAdapter);

		pullDown(tab.findViewById(R.id.lv_class));
		waitFor(() -> "刷新成功~".equals(lastToast()));

		click(lessons, 0);
		// The lesson page gets no aid extra: its URL travels in htmlurl and the item itself in
		// MyApp.myApp.object.
		Intent intent = assertStarted(VLessonDetailActivity.class, null);
		assertEquals(lesson(), intent.getStringExtra("htmlurl"));
		assertEquals("701", ((VLesson.VLessonItem) MyApp.myApp.object).aid);
	}

	@Test
	public void lessonPageLoadsRecordsFavouritesAndAsks() throws Exception {
		login("zhangsan", "123456");
		VLessonDetailActivity page = openLesson("701", "微课：保险的起源");
		// The shadow WebView records the URL loaded last, which must be the lesson page's URL.
		assertEquals(lesson(), shadowOf((WebView) page.findViewById(R.id.vlesson_webview)).getLastLoadedUrl());
		assertHistory("701", 1);
		assertFavouriteToggles(page.findViewById(R.id.banner_right), "701");

		// Clearing the answers first means the entry waited for below can only come from this
		// dialog.
		StubServer.state().answers.clear();
		page.findViewById(R.id.iv_question).performClick();
		// The dialog's content appears asynchronously, so the wait is for a dialog that already
		// has its question view.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_question) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("本课内容是否有用?", ((TextView) dialog.findViewById(R.id.tv_question)).getText().toString());
		dialog.findViewById(R.id.rb_no).performClick();
		dialog.findViewById(R.id.bt_commit).performClick();
		waitFor(() -> !StubServer.state().answers.isEmpty());
		Map<String, String> answer = StubServer.state().answers.get(0);
		// Choosing rb_no posts answer "0" with the lesson's content id and the user id.
		assertEquals(asList("0", "701", "1001"), asList(answer.get("answer"), answer.get("contentid"), answer.get("userid")));
	}

	/** A logged-out user gets no lessons; a lesson from a push (title only) still opens, keyed by its page. */
	@Test
	public void loggedOutAndPushedLesson() throws Exception {
		main = open(MainActivity.class);
		main.findViewById(R.id.rb_class).performClick();
		settle(100);
		// Without a login the class tab shows a toast and loads no lessons.
		assertTrue(ShadowToast.showedToast("请先登录~"));

		// A null aid stands for a pushed lesson: history and favourites then key it by its page
		// URL, as the next asserts check.
		VLessonDetailActivity page = openLesson(null, "推送的微课");
		assertEquals("推送的微课", ((TextView) page.findViewById(R.id.banner_title)).getText().toString());
		assertHistory(lesson(), 1);
		page.findViewById(R.id.banner_right).performClick();
		assertTrue(new CollectionDao(app).contains(lesson()));
		page.findViewById(R.id.iv_question).performClick();
		// Asking a question still needs a login, so only the toast appears.
		assertEquals("请先登录~", lastToast());
	}

	/** Opens the lesson page as ClassFragment does: the item in MyApp.object, its page in htmlurl. */
	private VLessonDetailActivity openLesson(String aid, String title) throws Exception {
		// VLessonItem is an inner class, so it is created through an outer VLesson instance.
		VLesson.VLessonItem item = new VLesson().new VLessonItem();
		item.aid = aid;
		item.title = title;
		// Set before open() so that the activity finds the item when it is created.
		MyApp.myApp.object = item;
		return open(new Intent(app, VLessonDetailActivity.class).putExtra("htmlurl", lesson()));
	}

	private static String lesson() {
		// The same URL serves as htmlurl and, for items with no aid, as the history and favourite
		// key.
		return StubServer.base() + "/files/page/lesson-701.html";
	}

	/** MainActivity after logging in, on the tab of the given radio button; returns the tab's view. */
	private View tab(int radio) throws Exception {
		// Every call logs in afresh and replaces main with the new MainActivity.
		main = open(login("zhangsan", "123456"));
		main.findViewById(radio).performClick();
		// The tab switch and its first layout run on the looper, so settle gives them time before
		// the frame is read.
		settle(100);
		ViewGroup frame = (ViewGroup) main.findViewById(R.id.frame_content);
		// The shown tab is the first child of frame_content that is VISIBLE; the other tabs' views
		// are still present but not visible.
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
				return frame.getChildAt(i);
			}
		}
		throw new AssertionError("no tab shown");
	}

	private Intent assertStarted(Class<?> cls, String aid) {
		// The intent comes from nextStarted, so each call reads the next intent in start order.
		Intent intent = nextStarted(main);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// A null aid asserts that the intent has no aid extra at all.
		assertEquals(aid, intent.getStringExtra("aid"));
		return intent;
	}

	private static AdapterView<?> list(View pullToRefresh) {
		// The cast fails with ClassCastException if the view is not a PullToRefreshListView.
		return ((PullToRefreshListView) pullToRefresh).getRefreshableView();
	}

	/** The newest history row is this page, of this type. */
	static void assertHistory(String aid, int type) {
		// get(0) is taken as the newest row; an empty history throws IndexOutOfBoundsException
		// here.
		Collection row = new HistoryDao(MyApp.myApp).getAll().get(0);
		assertEquals(aid, row.aid);
		assertEquals(type, row.type);
	}

	/** The favourite button stores the page (CollectionDao), then takes it out again. */
	static void assertFavouriteToggles(View button, String aid) {
		// The first click must store the page and the second must remove it, each with its own
		// toast, so the test ends with the page no longer stored.
		button.performClick();
		assertEquals("收藏成功！", lastToast());
		assertTrue(new CollectionDao(MyApp.myApp).contains(aid));
		button.performClick();
		assertEquals("取消收藏成功！", lastToast());
		assertFalse(new CollectionDao(MyApp.myApp).contains(aid));
	}

	/** A tap on a row, with the id its adapter gives, as the list does. */
	static void click(AdapterView<?> list, int position) {
		// The row view is built fresh from the adapter with no convert view, so a position that is
		// not laid out can still be clicked; for example click(grid, 1) passes the adapter's id
		// for position 1.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** The texts of the shown text views under the view, in order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A view that is GONE or INVISIBLE hides its whole subtree, even if its children are set
		// VISIBLE.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// Empty texts are skipped, so blank placeholder labels do not show up in the asserted
		// lists.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		// Children are read depth-first in child order, so a layout with a visible "A" and a gone
		// "B" gives ["A"].
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	/** Issue 16: a level shown from its first page (down from tab 0, back by either button) takes the next tab picked. */
	@Test
	public void findTabPickedAfterALevelChangeAtTheFirstPageDrillsDown() throws Exception {
		// Gives block 112 a child, so that a tab at the second level has children to drill into;
		// the finally block undoes it.
		StubServer.state().data.getAsJsonArray("blocks").add(com.google.gson.JsonParser.parseString(
				"{'id':'1121','parentid':'112','name':'分红终身寿险','desc':''}"));
		try {
			final AdapterView<?> blocks = list(tab(R.id.rb_find).findViewById(R.id.lv_find));
			waitFor(() -> blocks.getAdapter() != null);
			click(blocks, 0);
			FindActivity find = open(assertStarted(FindActivity.class, "10"));
			TextView title = (TextView) find.findViewById(R.id.banner_title);
			ViewGroup tabs = (ViewGroup) ((ViewGroup) find.findViewById(R.id.indicator)).getChildAt(0);
			// Clicking the second tab at the top level leaves it as it is, and then the first tab
			// drills down.
			tabs.getChildAt(1).performClick();
			tabs.getChildAt(0).performClick();
			assertEquals("寿险", title.getText().toString());
			// At the second level the second tab now drills down, because of the added child
			// block.
			tabs.getChildAt(1).performClick();
			assertEquals("终身寿险", title.getText().toString());
			// The title bar's back button climbs one level, as the hardware back does below.
			find.findViewById(R.id.banner_back).performClick();
			assertEquals("寿险", title.getText().toString());
			tabs.getChildAt(1).performClick();
			assertEquals("终身寿险", title.getText().toString());
			find.onBackPressed();
			// After either kind of back, the next tab picked must still drill down, not leave the
			// level as it is.
			tabs.getChildAt(1).performClick();
			assertEquals("终身寿险", title.getText().toString());
			// the pages' requests come back within this test
			waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
		} finally {
			StubServer.state().reset();
		}
	}

	/** Issue 16: the page's full-screen video view goes when the page leaves full screen. */
	@Test
	public void lessonVideoViewGoesWhenFullScreenEnds() throws Exception {
		VLessonDetailActivity page = openLesson("701", "微课：保险的起源");
		WebView web = (WebView) page.findViewById(R.id.vlesson_webview);
		// The WebChromeClient the activity set on its WebView, taken from the shadow so that full
		// screen can be entered and left by hand.
		android.webkit.WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		ViewGroup video = (ViewGroup) page.findViewById(R.id.video);
		// Two rounds check that the video frame can take a custom view again after one was
		// removed.
		for (int i = 0; i < 2; i++) {
			chrome.onShowCustomView(new View(page), () -> { });
			assertEquals(1, video.getChildCount());
			chrome.onHideCustomView();
			assertEquals(0, video.getChildCount());
			// When full screen ends, the custom view leaves the frame and the WebView is visible
			// again.
			assertEquals(View.VISIBLE, web.getVisibility());
		}
	}

	/**
	 * An answer other than "1" ends the pull on the home, find and lesson tabs; the home banner
	 * takes fewer ads, then none.
	 */
	@Test
	public void pullsEndOnOtherAnswersAndTheBannerTakesFewerOrNoAds() throws Exception {
		// Reset first, so the ad and article data do not carry changes from an earlier test.
		StubServer.state().reset();
		try {
			View home = tab(R.id.rb_reco);
			final ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
			final LinearLayout dots = (LinearLayout) home.findViewById(R.id.ll_container);
			waitFor(() -> dots.getChildCount() == 3);
			// Leaves the pager on the third ad, beyond the single ad that remains after the first
			// pull.
			pager.setCurrentItem(pager.getCurrentItem() + 2, false); // swiped on to the third ad
			com.google.gson.JsonArray articles = StubServer.state().data.getAsJsonArray("articles");
			// With ads = 1, "ad" is removed from every article from index 1 on, so one ad remains:
			// one dot and the first ad's title; with ads = 0 it is removed from all of them, so
			// there are no dots, no pages and an empty title.
			for (int ads = 1; ads >= 0; ads--) {
				for (int i = ads; i < articles.size(); i++) {
					articles.get(i).getAsJsonObject().remove("ad");
				}
				final int left = ads;
				// pull waits for one more hlist request and then for the dot count to reach the
				// number of ads left.
				pull(home.findViewById(R.id.scrollview2), "hlist", () -> dots.getChildCount() == left);
				assertEquals(ads == 0, pager.getAdapter().getCount() == 0);
				assertEquals(ads == 1 ? "寿险入门" : "", ((TextView) home.findViewById(R.id.tv_atitle)).getText().toString());
			}
			// An empty article list makes the server answer something other than "1", which must
			// still end the pull.
			StubServer.state().data.add("articles", new com.google.gson.JsonArray());
			assertPullEnds(home.findViewById(R.id.scrollview2), "hlist");

			View find = tab(R.id.rb_find);
			waitFor(() -> list(find.findViewById(R.id.lv_find)).getAdapter() != null);
			// The same check runs on the find tab against its blocklist request.
			StubServer.state().data.add("blocks", new com.google.gson.JsonArray());
			assertPullEnds(find.findViewById(R.id.lv_find), "blocklist");

			View lessons = tab(R.id.rb_class);
			waitFor(() -> list(lessons.findViewById(R.id.lv_class)).getAdapter() != null);
			// Emptying the accounts makes the lesson list request answer something other than "1".
			StubServer.state().data.add("accounts", new com.google.gson.JsonArray());
			assertPullEnds(lessons.findViewById(R.id.lv_class), "vlessionlist");
		} finally {
			StubServer.state().reset();
		}
	}

	/** The pull header stops after a "内容读取中..." answer, and the next pull asks again. */
	private static void assertPullEnds(View pullToRefresh, String key) throws Exception {
		pull(pullToRefresh, key, () -> "内容读取中...".equals(lastToast()));
		// The header must no longer show its refreshing text once the answer is handled.
		assertFalse(texts(pullToRefresh).contains("正在刷新..."));
		// The second pull only has to reach the server again, which shows that the first one was
		// ended.
		pull(pullToRefresh, key, () -> true);
	}

	private static void pull(View pullToRefresh, String key, java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Hits are counted before the pull, so the wait is for exactly one new request for this
		// key.
		int before = hits(key);
		// Clearing the toasts means lastToast can only show one that this pull produced.
		ShadowToast.reset();
		pullDown(pullToRefresh);
		waitFor(() -> hits(key) == before + 1);
		waitFor(done);
	}

	/** A category page turned with the screen asks for its own board again. */
	@Test
	public void aCategoryPageKeepsItsBoardWhenRecreated() throws Exception {
		StubServer.state().reset();
		final AdapterView<?> blocks = list(tab(R.id.rb_find).findViewById(R.id.lv_find));
		waitFor(() -> blocks.getAdapter() != null);
		click(blocks, 2);
		// Built through a controller so the activity can be recreated as on a screen turn.
		org.robolectric.android.controller.ActivityController<FindActivity3> leaf = org.robolectric.Robolectric
				.buildActivity(FindActivity3.class, assertStarted(FindActivity3.class, "30")).setup();
		// One mlist request before recreation; waiting for three afterwards covers the requests
		// that recreation adds.
		waitFor(() -> hits("mlist") == 1);
		leaf.recreate();
		final View frame = leaf.get().findViewById(R.id.framelayout);
		waitFor(() -> texts(frame).contains("电话营销技巧") && hits("mlist") == 3);
		// The hits list is iterated while its lock is held, since the stub server may record hits
		// from another thread during the loop.
		synchronized (StubServer.state().hits) {
			for (StubServer.Hit hit : StubServer.state().hits) {
				// Every mlist request, both before and after recreation, must carry block 30 as
				// bid.
				assertTrue(!hit.key.equals("mlist") || "30".equals(hit.params.get("bid")));
			}
		}
	}
}
