/*
 * Robolectric tests of the download manager and the screens built on it: the downloads screen's
 * two tabs, the old lesson player, the video and slide players, and restoring the download list.
 * setUp takes the app's DownloadManager from DownloadService; tests queue downloads on it with add
 * or addPptDownload against stub-server URLs and then drive the screens. getDownloadInfo(n)
 * indices follow the order in which a test adds downloads. Rows are found by their title among the
 * list's laid-out children, so a row that is scrolled off the screen reads as null.
 */
package com.teltalia.xxwkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.teltalia.xxwkt.activity.DownloadActivity;
import com.teltalia.xxwkt.activity.PptPlayActivity;
import com.teltalia.xxwkt.activity.VideoPlayActivity;
import com.teltalia.xxwkt.activity.VideoPlayActivity2;
import com.teltalia.xxwkt.db.dao.CollectionDao;
import com.teltalia.xxwkt.db.dao.HistoryDao;
import com.teltalia.xxwkt.domain.DownloadInfo;
import com.teltalia.xxwkt.serivce.DownloadService;
import com.teltalia.xxwkt.utils.Constants;
import com.teltalia.xxwkt.utils.DownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Map;

import stub.StubServer;

/** Issue 6: the downloads screen, its two tabs and the old lesson player's video download. */
public class DownloadTest extends AppTestBase {

	/**
	 * getDownloadInfo(n) indices on it follow the order in which the test added downloads.
	 */
	private DownloadManager manager;

	@Before
	public void setUp() {
		manager = DownloadService.getDownloadManager(app);
		// Constants.DIR_VIDEO is fixed once per JVM: no video left over from another test
		File[] old = new File(Constants.DIR_VIDEO).listFiles();
		// listFiles returns null while the video folder does not exist yet; only files directly in
		// the folder are deleted.
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		// ICU loads its data on first use, seconds under Robolectric: not while a download runs
		Formatter.formatFileSize(app, 1);
	}

	@Test
	public void downloadingTabShowsStopsResumesRetriesDeletesAndMovesFinished() throws Exception {
		// ShadowStatFs uses 4096-byte blocks: 4000000 blocks make the 16.38 GB total and 1000000
		// free blocks make 4.10 GB, so used to free is 3000000 to 1000000, the weight ratio of 3
		// asserted below.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 4000000, 1000000, 1000000);
		Activity home = open(login("zhangsan", "123456"));
		home.findViewById(R.id.rb_vip).performClick();
		settle(200);
		home.findViewById(R.id.rb_download).performClick();
		// The screen's intent is captured here but opened only after the three downloads are
		// queued.
		Intent intent = nextStarted(home);
		add("605", "健康险第一讲");
		add("999", "已下架的课"); // not on the server
		add("607", "终身寿险讲解");
		DownloadActivity screen = open(intent);

		assertEquals("总空间16.38 GB/剩余4.10 GB", text(screen.getWindow().getDecorView(), R.id.tv_space));
		float used = ((LinearLayout.LayoutParams) screen.findViewById(R.id.space_used).getLayoutParams()).weight;
		float avail = ((LinearLayout.LayoutParams) screen.findViewById(R.id.space_avail).getLayoutParams()).weight;
		assertEquals(3f, used / avail, 0.001f);

		final ListView list = list(screen);
		waitFor(() -> progress(row(list, "健康险第一讲")) > 0
				&& ((ImageView) row(list, "健康险第一讲").findViewById(R.id.downloading_imageview)).getDrawable() != null);
		View a = row(list, "健康险第一讲");
		assertEquals("下载中", text(a, R.id.downloading_state));
		// The stub video is 65536 bytes, which formatFileSize shows as 65.54 kB.
		assertEquals("/65.54 kB", text(a, R.id.downloading_total));
		assertTrue(text(a, R.id.downloading_speed).endsWith("/S"));

		a.findViewById(R.id.downloading_stop).performClick();
		waitFor(() -> "已暂停".equals(text(row(list, "健康险第一讲"), R.id.downloading_state)));
		// A paused download keeps the state CANCELLED in the manager.
		assertEquals(HttpHandler.State.CANCELLED, manager.getDownloadInfo(0).getState());

		waitFor(() -> "下载失败".equals(text(row(list, "已下架的课"), R.id.downloading_state)));
		row(list, "已下架的课").findViewById(R.id.downloading_stop).performClick();
		// Clicking stop on a failed row retries it: a second request for its video, and FAILURE
		// again.
		waitFor(() -> hits("/files/video/999.mp4") == 2 && manager.getDownloadInfo(1).getState() == HttpHandler.State.FAILURE);

		waitFor(() -> progress(row(list, "终身寿险讲解")) > 0);
		File c = new File(manager.getDownloadInfo(2).getFileSavePath());
		row(list, "终身寿险讲解").findViewById(R.id.downloading_delete).performClick();
		confirm("您确定删除么?");
		// Deleting the row also deletes its partial file, and the list drops to the two downloads
		// left.
		waitFor(() -> !c.exists());
		assertNull(row(list, "终身寿险讲解"));
		assertEquals(2, manager.getDownloadInfoListCount());

		// the saved bytes are marked: a resume that goes on from them keeps the mark
		File saved = new File(manager.getDownloadInfo(0).getFileSavePath());
		try (RandomAccessFile part = new RandomAccessFile(saved, "rw")) {
			// Overwrites the first eight bytes of the partial file with zeros before the resume.
			part.write(new byte[8]);
		}
		row(list, "健康险第一讲").findViewById(R.id.downloading_stop).performClick();
		// A finished download leaves the downloading list and shows a success toast.
		waitFor(() -> row(list, "健康险第一讲") == null);
		assertEquals("健康险第一讲下载成功!", lastToast());
		assertEquals(65536, saved.length());
		try (RandomAccessFile done = new RandomAccessFile(saved, "r")) {
			assertEquals(0L, done.readLong());
		}

		screen.findViewById(R.id.tv_downloaded).performClick();
		// The downloaded tab fills its list after the switch, so settle gives it time before the
		// rows are read.
		settle(200);
		assertEquals("65.54 kB", text(row(list(screen), "健康险第一讲"), R.id.downloaded_total));
	}

	@Test
	public void downloadedTabOpensVideoAndSlidesAndDeletes() throws Exception {
		// Slide URLs are joined with '#'; the downloaded row then counts four pictures.
		String pics = img("ppt-603-1") + "#" + img("ppt-603-2") + "#" + img("ppt-603-3") + "#" + img("ppt-603-4");
		assertTrue(manager.addPptDownload("寿险课件", pics, "2"));
		add("601", "第一讲 寿险是什么");
		// The slides take index 0 and the video index 1; the test waits for the video to finish.
		waitFor(() -> manager.getDownloadInfo(1).getState() == HttpHandler.State.SUCCESS);
		String path = manager.getDownloadInfo(1).getFileSavePath();
		DownloadActivity screen = open(DownloadActivity.class);
		screen.findViewById(R.id.tv_downloaded).performClick();
		settle(200);
		ListView list = list(screen);
		assertEquals("4张", text(row(list, "寿险课件"), R.id.downloaded_total));
		assertEquals("65.54 kB", text(row(list, "第一讲 寿险是什么"), R.id.downloaded_total));

		click(list, "第一讲 寿险是什么");
		Intent video = nextStarted(screen);
		assertEquals(path, video.getStringExtra("filePath"));
		// Registers a 60-second media item for the file, so the shadow MediaPlayer can play this
		// source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
		VideoPlayActivity2 player = open(video);
		surfaceCreated(player);
		// The player is a private field, read by reflection.
		assertTrue(field(player, "player", com.teltalia.xxwkt.utils.MyPlayer.class).isPlaying());

		click(list, "寿险课件");
		PptPlayActivity slides = open(nextStarted(screen));
		// The slide viewer starts on the first of the four pictures.
		assertEquals("1/4", text(slides.getWindow().getDecorView(), R.id.tv_page));

		row(list, "第一讲 寿险是什么").findViewById(R.id.downloaded_delete).performClick();
		confirm("您确定删除么?");
		assertEquals("删除成功~", lastToast());
		waitFor(() -> !new File(path).exists());
		row(list, "寿险课件").findViewById(R.id.downloaded_delete).performClick();
		confirm("您确定删除么?");
		settle(100);
		// After both deletes the screen list and the manager are both empty.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, manager.getDownloadInfoListCount());
	}

	@Test
	public void oldLessonPlayerPlaysEpisodesAsksAndDownloads() throws Exception {
		login("zhangsan", "123456");
		String first = video("601"), second = video("604");
		// Both episodes' URLs need media info before the player can set either as its source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// as RecoFragment starts it
		VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class,
				new Intent(app, VideoPlayActivity.class).putExtra("aid", "501")).setup().get();
		View root = player.getWindow().getDecorView();
		final ListView episodes = (ListView) player.findViewById(R.id.lv_selection);
		waitFor(() -> episodes.getAdapter() != null);
		assertEquals("第一讲 寿险是什么", text(root, R.id.video_titile));
		assertEquals("主讲人:王老师", text(root, R.id.video_author));
		assertEquals("2集全", text(root, R.id.selection_count));
		// Loading article 501 records its first episode, 601, in the history.
		assertTrue(new HistoryDao(app).contains("601"));
		surfaceCreated(player);
		player.findViewById(R.id.video_play).performClick();
		// The play button sets the first episode as the media player's data source.
		assertEquals(DataSource.toDataSource(first), dataSource(player));
		assertTrue(field(player, "player", com.teltalia.xxwkt.utils.MyPlayer.class).isPlaying());

		// Picking the second row switches the source, the title and the history entry to episode
		// 604.
		episodes.performItemClick(null, 1, 1);
		assertEquals(DataSource.toDataSource(second), dataSource(player));
		assertEquals("第二讲 寿险的种类", text(root, R.id.video_titile));
		assertTrue(new HistoryDao(app).contains("604"));
		player.findViewById(R.id.video_collection).performClick();
		assertTrue(new CollectionDao(app).contains("604"));
		assertEquals("收藏成功！", lastToast());

		player.findViewById(R.id.ll_question).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog question = ShadowDialog.getLatestDialog();
		assertEquals("《第二讲 寿险的种类》对您有帮助吗?", text(question.getWindow().getDecorView(), R.id.tv_question));
		question.findViewById(R.id.rb_no).performClick();
		question.findViewById(R.id.bt_commit).performClick();
		waitFor(() -> !StubServer.state().answers.isEmpty());
		// The newest answer is read, since earlier ones may remain on the server.
		Map<String, String> answer = StubServer.state().answers.get(StubServer.state().answers.size() - 1);
		assertEquals("0", answer.get("answer"));
		assertEquals("604", answer.get("contentid"));
		assertEquals("problem", StubServer.state().lastHit("problem").key);

		// The player queues the current episode's video; the file name comes from its title, so
		// the finished file sits at DIR_VIDEO plus the title plus ".mp4".
		player.findViewById(R.id.ll_download).performClick();
		assertEquals("已添加到下载目录", lastToast());
		DownloadActivity screen = open(DownloadActivity.class);
		final ListView downloading = list(screen);
		assertNotNull(row(downloading, "第二讲 寿险的种类"));
		waitFor(() -> row(downloading, "第二讲 寿险的种类") == null);
		screen.findViewById(R.id.tv_downloaded).performClick();
		settle(200);
		assertNotNull(row(list(screen), "第二讲 寿险的种类"));
		assertEquals(65536, new File(Constants.DIR_VIDEO + "第二讲 寿险的种类.mp4").length());
	}

	@Test
	public void downloadListSurvivesRestartWithUnfinishedOnesPaused() throws Exception {
		assertTrue(manager.addPptDownload("寿险课件", img("ppt-603-1") + "#" + img("ppt-603-2"), "2"));
		add("601", "已下完");
		waitFor(() -> manager.getDownloadInfo(1).getState() == HttpHandler.State.SUCCESS);
		add("604", "没下完");
		waitFor(() -> manager.getDownloadInfo(2).getProgress() > 0);

		// A second manager built on the same app reads back the stored list.
		DownloadManager restarted = new DownloadManager(app);
		assertEquals(3, restarted.getDownloadInfoListCount());
		DownloadInfo ppt = restarted.getDownloadInfo(0), done = restarted.getDownloadInfo(1), paused = restarted.getDownloadInfo(2);
		assertEquals(2, ppt.getPicUrl().split("#").length);
		assertEquals(HttpHandler.State.SUCCESS, ppt.getState());
		assertEquals(HttpHandler.State.SUCCESS, done.getState());
		assertEquals(65536, done.getFileLength());
		assertEquals("1", done.getType());
		// A download that was unfinished comes back as CANCELLED, that is paused, and keeps its
		// progress and save path.
		assertEquals(HttpHandler.State.CANCELLED, paused.getState());
		assertTrue(paused.getProgress() > 0);
		assertEquals(manager.getDownloadInfo(2).getFileSavePath(), paused.getFileSavePath());
	}

	@Test
	public void oldLessonPlayerWithoutArticleOrLoginOrWithFileAlreadyThere() throws Exception {
		VideoPlayActivity missing = Robolectric.buildActivity(VideoPlayActivity.class,
				new Intent(app, VideoPlayActivity.class).putExtra("aid", "599")).setup().get();
		// For an unknown article the player shows the reading toast.
		waitFor(() -> "内容读取中...".equals(lastToast()));
		missing.findViewById(R.id.ll_download).performClick();
		// With no article loaded, the download button adds nothing.
		assertEquals(0, manager.getDownloadInfoListCount());
		missing.findViewById(R.id.ll_question).performClick();
		assertEquals("请先登录~", lastToast());

		new File(Constants.DIR_VIDEO).mkdirs();
		// An empty file with the episode's title in the video folder makes the player refuse to
		// add that download again.
		new File(Constants.DIR_VIDEO + "第一讲 寿险是什么.mp4").createNewFile();
		VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class,
				new Intent(app, VideoPlayActivity.class).putExtra("aid", "501")).setup().get();
		waitFor(() -> ((ListView) player.findViewById(R.id.lv_selection)).getAdapter() != null);
		player.findViewById(R.id.ll_download).performClick();
		assertEquals("已添加到下载目录，无须重复添加", lastToast());
		assertEquals(0, manager.getDownloadInfoListCount());
	}

	// ---- helpers

	private void add(String aid, String title) throws Exception {
		// For example add("605", "健康险第一讲") downloads /files/video/605.mp4 from the stub server to
		// DIR_VIDEO + "健康险第一讲.mp4", with item-605.png as its image.
		manager.addNewDownload(video(aid), title, Constants.DIR_VIDEO + title + ".mp4", img("item-" + aid), true, false, null);
	}

	private static String video(String aid) {
		return StubServer.base() + "/files/video/" + aid + ".mp4";
	}

	private static String img(String name) {
		return StubServer.base() + "/files/img/" + name + ".png";
	}

	/** The list the shown tab's fragment puts in frag_download. */
	private static ListView list(Activity screen) {
		// The fragment's root is the first child of frag_download and its list is that root's
		// first child; another layout breaks the casts.
		return (ListView) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.frag_download)).getChildAt(0)).getChildAt(0);
	}

	/** The shown row whose title (downloading_title or downloaded_title) is the given text, or null. */
	private static View row(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// The downloading row's title is tried first and then the downloaded row's; a row with
			// neither title throws NullPointerException.
			TextView t = (TextView) row.findViewById(R.id.downloading_title);
			t = t != null ? t : (TextView) row.findViewById(R.id.downloaded_title);
			if (title.equals(t.getText().toString())) {
				return row;
			}
		}
		return null;
	}

	private static void click(ListView list, String title) {
		View row = row(list, title);
		// The position comes from the laid-out row and the id from the list, as a real tap passes
		// them.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	private static int progress(View row) {
		// A missing row counts as 0, so a waitFor on progress keeps polling until the row appears.
		return row == null ? 0 : ((ProgressBar) row.findViewById(R.id.progress)).getProgress();
	}

	private static String text(View root, int id) {
		// A null root gives null, so checks such as "x".equals(text(...)) fail quietly and do not
		// throw.
		return root == null ? null : ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Presses the positive button of the MyDialog that asks the given question. */
	private static void confirm(String message) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(message, text(dialog.getWindow().getDecorView(), R.id.tv_dialog_message));
		dialog.findViewById(R.id.btn_dialog_pos).performClick();
	}

	private static DataSource dataSource(Activity player) throws Exception {
		return shadowOf(field(player, "player", com.teltalia.xxwkt.utils.MyPlayer.class).mediaPlayer).getDataSource();
	}

	private static <T> T field(Object owner, String name, Class<T> type) throws Exception {
		// getDeclaredField looks only at the runtime class itself, not at its superclasses;
		// type.cast throws if the value has another type.
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return type.cast(f.get(owner));
	}

	/** The last download finishes while its row is below the screen; scrolling to it drops it. */
	@Test
	public void aDownloadFinishedOffScreenLeavesTheListWhenScrolledTo() throws Exception {
		// Downloads 980 to 989 take indices 0 to 9 and fail; the video that succeeds is index 10.
		for (int i = 0; i < 10; i++) {
			add("98" + i, "已下架的课" + i); // not on the server: they fail and stay
		}
		add("605", "健康险第一讲");
		DownloadActivity screen = open(DownloadActivity.class);
		final ListView list = list(screen);
		waitFor(() -> manager.getDownloadInfo(10).getState() == HttpHandler.State.SUCCESS);
		// When the download finishes, its row is below the visible rows, so it is not a laid-out
		// child.
		assertNull(row(list, "健康险第一讲"));
		list.setSelection(10);
		// Scrolling to position 10 lays out the finished row, and the list then drops it, leaving
		// the ten failed ones.
		waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals("健康险第一讲下载成功!", lastToast());
	}
}
