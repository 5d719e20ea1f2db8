/*
 * Tests article pages, both video players, the slide viewer and search against StubServer. Before
 * each test, videos() registers durations for videos 601 and 604 with ShadowMediaPlayer and sets a
 * create listener that stores every new MediaPlayer in media, so assertions look at the newest
 * player. Screens are opened with the intents their callers send, and the helpers tap rows, start
 * downloads and set the network to Wi-Fi. Tests that change StubServer's replies reset its state
 * in a finally block.
 */
package com.teltalia.xxwkt;

import static com.teltalia.xxwkt.BrowseTest.assertFavouriteToggles;
import static com.teltalia.xxwkt.BrowseTest.assertHistory;
import static com.teltalia.xxwkt.BrowseTest.click;
import static com.teltalia.xxwkt.BrowseTest.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltalia.xxwkt.activity.ArticleDetailActivity;
import com.teltalia.xxwkt.activity.PptPlayActivity;
import com.teltalia.xxwkt.activity.SearchActivity;
import com.teltalia.xxwkt.activity.VideoPlayActivity;
import com.teltalia.xxwkt.activity.VideoPlayActivity2;
import com.teltalia.xxwkt.domain.SearchResult;
import com.teltalia.xxwkt.serivce.DownloadService;
import com.teltalia.xxwkt.utils.DownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/** Article pages, the video player, the slide viewer and search, against the stand-in server. */
public class PlayTest extends AppTestBase {

	/**
	 * Replaced by the create listener each time a player is made; tests compare references to tell
	 * that a new player was created.
	 */
	private MediaPlayer media;

	/** The server's videos 601 and 604 play for 2 minutes in a 320x240 picture. */
	@Before
	public void videos() {
		// MediaInfo takes a duration of 120000 ms, which shows as "02:00", and a preparation delay
		// of 100 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video("601")), new ShadowMediaPlayer.MediaInfo(120000, 100));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video("604")), new ShadowMediaPlayer.MediaInfo(120000, 100));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// The shadow's video size fields are set reflectively, so each new player reports a
			// 320x240 picture.
			ReflectionHelpers.setField(shadow, "videoWidth", 320);
			ReflectionHelpers.setField(shadow, "videoHeight", 240);
			media = player;
		});
	}

	@Test
	public void articleListsItemsRecordsFavouritesAndOpensThem() throws Exception {
		final ArticleDetailActivity page = openArticle();
		assertEquals("寿险产品入门", ((TextView) page.findViewById(R.id.banner_title)).getText().toString());
		final AdapterView<?> items = (AdapterView<?>) page.findViewById(R.id.lv_selection);
		// The adapter is set only after the article loads asynchronously.
		waitFor(() -> items.getAdapter() != null);
		// Rows alternate between a title and its type label.
		assertEquals(asList("第一讲 寿险是什么", "视频", "寿险课件", "PPT", "第二讲 寿险的种类", "视频"), texts(items));
		waitFor(() -> ((ImageView) page.findViewById(R.id.iv_pic)).getDrawable() != null);
		assertHistory("501", 0);
		assertFavouriteToggles(page.findViewById(R.id.iv_collection), "501");

		click(items, 0);
		Intent video = nextStarted(page);
		assertEquals(VideoPlayActivity2.class.getName(), video.getComponent().getClassName());
		// Row 0 starts VideoPlayActivity2 with the video's URL as playurl, and row 1 passes slide
		// set 603 as aid.
		assertEquals(video("601"), video.getStringExtra("playurl"));
		click(items, 1);
		Intent slides = nextStarted(page);
		assertEquals("603", slides.getStringExtra("aid"));
		PptPlayActivity ppt = open(slides);
		final TextView number = (TextView) ppt.findViewById(R.id.tv_page);
		waitFor(() -> "1/4".equals(number.getText().toString()));
		final ViewPager pager = (ViewPager) ppt.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
		// setCurrentItem updates the page number synchronously, so no wait is needed.
		pager.setCurrentItem(3);
		assertEquals("4/4", number.getText().toString());
	}

	/** Item 602 (no slides) precedes slide set 603 in article 501: the stored set must be 603. */
	@Test
	public void slideDownloadStoresTheRowsSetOnce() throws Exception {
		final AdapterView<?> items = (AdapterView<?>) openArticle().findViewById(R.id.lv_selection);
		waitFor(() -> items.getAdapter() != null);
		// Row 1 is slide set 603, so the stored entry gets its title and four picture URLs joined
		// by "#". The second tap is refused and the count stays at 1.
		download(items, 1, R.id.iv_selection_download, "已添加到下载目录");
		DownloadManager stored = DownloadService.getDownloadManager(app);
		assertEquals("寿险课件", stored.getDownloadInfo(0).getFileName());
		assertEquals(4, stored.getDownloadInfo(0).getPicUrl().split("#").length);
		download(items, 1, R.id.iv_selection_download, "已添加到下载目录，无须重复添加");
		assertEquals(1, stored.getDownloadInfoListCount());
	}

	@Test
	public void videoPlaysPausesShowsTimesSeeksAndLeavesFullScreenAtTheEnd() throws Exception {
		// Wi-Fi is set first so that the player streams without asking.
		wifi();
		final VideoPlayActivity2 player = openVideo(stream());
		assertEquals("02:00", ((TextView) player.findViewById(R.id.video_total)).getText().toString());
		waitFor(() -> !"00:00".equals(((TextView) player.findViewById(R.id.video_current)).getText().toString()));

		View play = player.findViewById(R.id.video_play);
		// The play button toggles between pause and play.
		play.performClick();
		assertFalse(media.isPlaying());
		play.performClick();
		assertTrue(media.isPlaying());

		// Full screen requests landscape orientation.
		player.findViewById(R.id.scale).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
		SeekBar seekbar = (SeekBar) player.findViewById(R.id.seekbar);
		// Setting the progress to the last step and then ending tracking acts like a finished
		// drag, and seeks to near the 120000 ms end.
		seekbar.setProgress(seekbar.getMax() - 1);
		shadowOf(seekbar).getOnSeekBarChangeListener().onStopTrackingTouch(seekbar);
		waitFor(() -> media.getCurrentPosition() > 110000);
		// the end of the video brings the screen back upright
		waitFor(() -> player.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/** Both players pause when their screen is left, and stay paused. */
	@Test
	public void leavingAPlayerLeavesTheVideoPaused() throws Exception {
		wifi();
		// ResultDetail is an inner class; result_seconds "0" starts playback from the beginning.
		SearchResult.ResultDetail found = new SearchResult().new ResultDetail();
		found.playurl = video("604");
		found.result_seconds = "0";
		pausedWhenLeft(VideoPlayActivity2.class, stream());
		pausedWhenLeft(VideoPlayActivity.class, new Intent().putExtra("search", found));
	}

	private <T extends Activity> void pausedWhenLeft(Class<T> player, Intent intent) throws Exception {
		// setup() runs create, start and resume; the test then waits for playback after the
		// surface is reported created.
		ActivityController<T> screen = Robolectric.buildActivity(player, intent.setClass(app, player)).setup();
		surfaceCreated(screen.get());
		waitFor(() -> media.isPlaying());
		screen.pause();
		assertFalse(media.isPlaying());
	}

	/** Off Wi-Fi the player asks first: confirm streams, cancel closes the screen. */
	@Test
	public void offWifiThePlayerAsksFirst() throws Exception {
		// No wifi() call here, so the player asks first. After 300 ms nothing is playing until the
		// dialog's positive button is pressed.
		Activity player = open(stream());
		surfaceCreated(player);
		settle(300);
		assertFalse(media.isPlaying());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_pos).performClick();
		waitFor(() -> media.isPlaying());

		// A second player gets the same question; the negative button finishes the screen.
		player = open(stream());
		surfaceCreated(player);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).toString().contains("现在不是Wifi网络"));
		dialog.findViewById(R.id.btn_dialog_neg).performClick();
		assertTrue(player.isFinishing());
	}

	@Test
	public void searchListsResultsOpensThemAtTheirPlaceAndDownloadsSlides() throws Exception {
		wifi();
		SearchActivity search = search("寿险");
		final TextView count = (TextView) search.findViewById(R.id.tv_result);
		waitFor(() -> count.getVisibility() == View.VISIBLE);
		assertEquals("共搜到4个学习资料", count.getText().toString());
		AdapterView<?> results = (AdapterView<?>) search.findViewById(R.id.lv_search_result);
		assertEquals("寿险课件 第3页 寿险的种类", texts(results).get(2));

		// Row 1 opens the slide viewer at page 3, which is pager index 2.
		click(results, 1);
		Intent intent = nextStarted(search);
		assertEquals(PptPlayActivity.class.getName(), intent.getComponent().getClassName());
		final PptPlayActivity ppt = open(intent);
		waitFor(() -> "3/4".equals(((TextView) ppt.findViewById(R.id.tv_page)).getText().toString()));
		assertEquals(2, ((ViewPager) ppt.findViewById(R.id.viewpager)).getCurrentItem());

		click(results, 2);
		openVideo(nextStarted(search));
		// Row 2 opens the video 90 s in; dividing the position by 1000 drops the milliseconds.
		assertEquals(90, media.getCurrentPosition() / 1000);

		// The same result downloaded twice gets the duplicate message the second time.
		download(results, 0, R.id.iv_search_download, "已添加到下载目录");
		download(results, 0, R.id.iv_search_download, "已添加到下载目录，无须重复添加");
		assertEquals("寿险课件 第1页 寿险的定义", DownloadService.getDownloadManager(app).getDownloadInfo(0).getFileName());
	}

	@Test
	public void searchNeedsAKeywordAndSaysWhenNothingMatches() throws Exception {
		// An empty keyword is refused with a toast. A keyword with no matches waits for the
		// not-found toast.
		search("");
		assertEquals("搜索关键字不能为空", lastToast());
		search("精算");
		waitFor(() -> "没有找到相应记录".equals(lastToast()));
	}

	/** As the home grid opens article 501. */
	private ArticleDetailActivity openArticle() throws Exception {
		return open(new Intent(app, ArticleDetailActivity.class).putExtra("aid", "501").putExtra("title", "寿险产品入门"));
	}

	private SearchActivity search(String keyword) throws Exception {
		SearchActivity search = open(SearchActivity.class);
		((EditText) search.findViewById(R.id.et_search)).setText(keyword);
		search.findViewById(R.id.iv_search).performClick();
		return search;
	}

	/** Taps a row's download button and waits for what it says. */
	private static void download(AdapterView<?> list, int position, int button, String said) throws Exception {
		// The button is tapped on a fresh row view from the adapter, so the row need not be on
		// screen.
		list.getAdapter().getView(position, null, list).findViewById(button).performClick();
		waitFor(() -> said.equals(lastToast()));
	}

	private VideoPlayActivity2 openVideo(Intent intent) throws Exception {
		VideoPlayActivity2 player = open(intent);
		surfaceCreated(player);
		waitFor(() -> media != null && media.isPlaying());
		return player;
	}

	private void wifi() {
		// Reports a connected Wi-Fi network as the active one.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** As the article page opens its video 604. */
	private Intent stream() {
		return new Intent(app, VideoPlayActivity2.class).putExtra("playurl", video("604"));
	}

	private static String video(String aid) {
		return StubServer.base() + "/files/video/" + aid + ".mp4";
	}

	/** Issue 16: a search or slide list that succeeds empty finds nothing and downloads nothing, in search and article. */
	@Test
	public void emptySearchAndEmptySlideListsSayNothingWasFound() throws Exception {
		// Search results and the article load with the normal replies before the endpoints are
		// made to reply empty.
		SearchActivity search = search("寿险");
		final TextView count = (TextView) search.findViewById(R.id.tv_result);
		waitFor(() -> count.getVisibility() == View.VISIBLE);
		final AdapterView<?> items = (AdapterView<?>) openArticle().findViewById(R.id.lv_selection);
		waitFor(() -> items.getAdapter() != null);
		try {
			// With plist returning an empty list, both downloads fail. The toasts are reset in
			// between so the second wait cannot pass on the first failure's toast.
			reply("plist", "{'result':'1','desc':'','list':[]}");
			download((AdapterView<?>) search.findViewById(R.id.lv_search_result), 0, R.id.iv_search_download, "下载失败");
			org.robolectric.shadows.ShadowToast.reset();
			download(items, 1, R.id.iv_selection_download, "下载失败");
			assertEquals(0, DownloadService.getDownloadManager(app).getDownloadInfoListCount());
			// Searching again with an empty slist shows the not-found toast, but leaves the
			// earlier count text unchanged.
			reply("slist", "{'result':'1','desc':'','list':[]}");
			search.findViewById(R.id.iv_search).performClick();
			waitFor(() -> "没有找到相应记录".equals(lastToast()));
			assertEquals("共搜到4个学习资料", count.getText().toString());
		} finally {
			// Reset in finally so that later tests get the default replies even if an assertion
			// fails.
			StubServer.state().reset();
		}
	}

	/** Issue 16: the old player opened from a search result (no collection) ignores collect, and plays again after a pause. */
	@Test
	public void oldPlayerFromASearchResultResumesAfterAPause() throws Exception {
		wifi();
		SearchResult.ResultDetail found = new SearchResult().new ResultDetail();
		found.playurl = video("604");
		found.result_seconds = "0";
		ActivityController<VideoPlayActivity> screen = Robolectric.buildActivity(VideoPlayActivity.class,
				new Intent(app, VideoPlayActivity.class).putExtra("search", found)).setup();
		surfaceCreated(screen.get());
		waitFor(() -> media.isPlaying() && media.getCurrentPosition() > 0);
		View collect = screen.get().findViewById(R.id.video_collection);
		// Tapping collect on a player opened from a search result leaves the button unselected.
		collect.performClick();
		assertFalse(collect.isSelected());
		// After a full pause, stop, restart, start and resume and a new surface, a different
		// MediaPlayer must be created and playing.
		MediaPlayer first = media;
		screen.pause().stop().restart().start().resume();
		surfaceCreated(screen.get());
		waitFor(() -> media != first && media.isPlaying());
	}

	/** Makes the stand-in server answer the endpoint with this reply until its state is reset. */
	static void reply(String key, String json) {
		// Overrides are kept under "replies" in StubServer's state data; the object is created on
		// first use.
		com.google.gson.JsonObject data = StubServer.state().data;
		if (!data.has("replies")) {
			data.add("replies", new com.google.gson.JsonObject());
		}
		// parseString is lenient, so the single-quoted JSON the tests pass is accepted.
		data.getAsJsonObject("replies").add(key, com.google.gson.JsonParser.parseString(json));
	}

	/** A closed player stops its timer thread. */
	@Test
	public void closingAPlayerStopsItsTimer() throws Exception {
		wifi();
		// Counts Timer threads before the player opens. One more is expected while playing, and
		// the count must return once back is pressed and the screen is destroyed.
		long timers = timers();
		ActivityController<VideoPlayActivity2> screen = Robolectric.buildActivity(VideoPlayActivity2.class, stream()).setup();
		surfaceCreated(screen.get());
		waitFor(() -> media.isPlaying());
		assertEquals(timers + 1, timers());
		screen.get().findViewById(R.id.iv_back).performClick();
		screen.pause().stop().destroy();
		waitFor(() -> timers() == timers);
	}

	private static long timers() {
		// Matched by class name, because java.util.TimerThread is not public.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getClass().getName().equals("java.util.TimerThread")).count();
	}

	/** In full screen a swipe up over half the picture (which sits below the window top) raises the volume by half its range. */
	@Test
	public void volumeSwipeFollowsTheFinger() throws Exception {
		wifi();
		VideoPlayActivity2 player = openVideo(stream());
		player.findViewById(R.id.scale).performClick();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		View surface = player.findViewById(R.id.sv_video);
		int[] at = new int[2];
		surface.getLocationInWindow(at);
		// The surface must sit below the window top, so the test uses window coordinates and not
		// the surface's own.
		assertTrue(at[1] > 0);
		// The swipe starts at the horizontal centre, 60% down the surface, and moves up by half
		// the surface height.
		float x = at[0] + surface.getWidth() / 2f, y = at[1] + surface.getHeight() * 0.6f;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// All three events share down time t and are 10 ms apart; the move and up events use
			// the raised y.
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], x, i == 0 ? y : y - surface.getHeight() / 2f, 0);
			player.dispatchTouchEvent(e);
			e.recycle();
		}
		// Half the range is integer division: if max were 15, the volume would go from 2 to 2 + 7
		// = 9.
		assertEquals(2 + max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
