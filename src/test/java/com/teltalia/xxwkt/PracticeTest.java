package com.teltalia.xxwkt;

import static com.teltalia.xxwkt.ExamTest.answer;
import static com.teltalia.xxwkt.ExamTest.dialogText;
import static com.teltalia.xxwkt.ExamTest.page;
import static com.teltalia.xxwkt.ExamTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.teltalia.xxwkt.activity.PracticeResultActivity;
import com.teltalia.xxwkt.activity.TestCollectionActivity;
import com.teltalia.xxwkt.activity.TestOnlyActivity;
import com.teltalia.xxwkt.activity.TestingActivity2;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.db.dao.QuestionCollectionDao;
import com.teltalia.xxwkt.db.dao.QuestionErrorDao;
import com.teltalia.xxwkt.db.dao.QuestionExecDao;
import com.teltalia.xxwkt.domain.QuestionItem;
import com.teltalia.xxwkt.domain.TestQuestion;
import com.teltalia.xxwkt.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import stub.StubServer;

/** Practice, category practice, the error book and the question favourites (issue 7). */
public class PracticeTest extends AppTestBase {

	private ActivityController<TestOnlyActivity> host;
	private Activity home;

	@Before
	public void loginExamUser() throws Exception {
		StubServer.state().reset();
		host = Robolectric.buildActivity(TestOnlyActivity.class, login("kaoshi01", "888888")).setup();
		home = host.get();
		waitFor(() -> MyApp.myApp.sp.getString("categoryinfo", null) != null);
	}

	@Test
	public void orderPracticeStoresItsBankOnceMarksAtOnceAndKeepsThePlace() throws Exception {
		home.findViewById(R.id.ll_order_practice).performClick();
		Intent intent = waitForStart(home);
		assertEquals(2, intent.getIntExtra("mode", -1));
		assertEquals("顺序练习", intent.getStringExtra("title"));
		assertEquals(15, new QuestionExecDao(app).getAll(0).size());

		ActivityController<TestingActivity2> run = start(intent);
		Activity practice = run.get();
		answer(practice, 0, false);
		assertEquals("1/15", text(practice, R.id.tv_progress));
		assertEquals("1", text(practice, R.id.tv_wrong_num));
		assertEquals(R.drawable.btn_wrong, shadowOf(((ImageView) page(practice, 0).findViewById(R.id.iv_option_b)).getDrawable()).getCreatedFromResId());
		assertEquals("[10001]", qids(new QuestionErrorDao(app).getAll()));
		practice.findViewById(R.id.tv_next).performClick();
		answer(practice, 1, true);
		assertEquals("3/15", text(practice, R.id.tv_progress));
		assertEquals("1", text(practice, R.id.tv_right_num));
		run.pause().stop().destroy();

		host.pause().resume();
		assertEquals("2", text(home, R.id.tv_order_num));
		assertEquals("1", text(home, R.id.tv_error_count));
		assertEquals("0", text(home, R.id.tv_collection_count));
		home.findViewById(R.id.ll_order_practice).performClick();
		Activity again = start(waitForStart(home)).get();
		assertEquals(1, hits("odlist"));
		assertEquals("3/15", text(again, R.id.tv_progress));
		assertEquals("1", text(again, R.id.tv_wrong_num));
	}

	@Test
	public void categoryPracticeFetchesEachCategoryOnceAndAnEmptyOneSaysSo() throws Exception {
		ListView categories = categories();
		assertEquals(3, categories.getCount());
		View row = categories.getAdapter().getView(1, null, categories);
		assertEquals("保险原理", ((TextView) row.findViewById(R.id.tv_category_name)).getText().toString());
		assertEquals("5", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());

		Intent intent = click(categories, 1);
		assertEquals("102", StubServer.state().lastHit("spclist").params.get("cid"));
		assertEquals("102", intent.getStringExtra("qClass"));
		assertEquals("专项练习#保险原理", intent.getStringExtra("title"));
		assertEquals(5, new QuestionExecDao(app).getCategoryAll(2, "102").size());
		for (QuestionItem q : MyApp.myApp.qLists) {
			assertEquals("102", q.getQclass());
		}

		assertNotNull(click(categories, 1));
		assertEquals(1, hits("spclist"));
		// a category stored empty
		MyApp.myApp.sp.edit().putBoolean("isExists2103", true).commit();
		categories.performItemClick(null, 2, categories.getItemIdAtPosition(2));
		assertEquals("当前试题为空", lastToast());
		assertNull(nextStarted((Activity) categories.getContext()));
	}

	@Test
	public void answeringTheLastOpenQuestionSumsUpOnceAndOffersReviewAndRestart() throws Exception {
		ListView categories = categories();
		Activity practice = start(click(categories, 0)).get(); // 法律法规: 10001..10005
		practice.findViewById(R.id.tv_next).performClick();
		answer(practice, 1, false);
		practice.findViewById(R.id.tv_next).performClick();
		for (int i = 2; i < 5; i++) {
			answer(practice, i, true);
		}
		for (int i = 0; i < 4; i++) {
			practice.findViewById(R.id.tv_preious).performClick();
		}
		assertEquals("1/5", text(practice, R.id.tv_progress));
		answer(practice, 0, true);
		Intent summary = nextStarted(practice);
		assertEquals(PracticeResultActivity.class.getName(), summary.getComponent().getClassName());
		assertNull("the summary opens once", nextStarted(practice));

		Activity result = open(summary);
		assertTrue(text(result, R.id.tv_all_num).contains("5"));
		assertTrue(text(result, R.id.tv_correct_num).contains("4"));
		assertTrue(text(result, R.id.tv_error_num).contains("1"));
		result.findViewById(R.id.check_error).performClick();
		Intent review = nextStarted(result);
		assertEquals(5, review.getIntExtra("mode", -1));
		assertEquals("查看错题", review.getStringExtra("title"));
		assertEquals("[10002]", qids(MyApp.myApp.qLists));

		result.findViewById(R.id.again).performClick();
		Intent restart = nextStarted(result);
		assertEquals(2, restart.getIntExtra("mode", -1));
		assertEquals("101", restart.getStringExtra("qClass"));
		assertEquals(0, new QuestionExecDao(app).getDoneCount(2));
		assertEquals(0, MyApp.myApp.sp.getInt("category101", -1));
		assertTrue(result.isFinishing());
	}

	@Test
	public void wrongAnswersFillTheErrorBookByCategoryAndDeleteRemovesThem() throws Exception {
		home.findViewById(R.id.ll_order_practice).performClick();
		ActivityController<TestingActivity2> run = start(waitForStart(home));
		answer(run.get(), 0, false); // 10001, 法律法规
		for (int i = 0; i < 5; i++) {
			run.get().findViewById(R.id.tv_next).performClick();
		}
		answer(run.get(), 5, false); // 10006, 保险原理
		run.pause().stop().destroy();

		home.findViewById(R.id.ll_errors).performClick();
		Intent intent = nextStarted(home);
		ActivityController<TestCollectionActivity> book = Robolectric.buildActivity(TestCollectionActivity.class, intent).setup();
		ListView rows = (ListView) book.get().findViewById(R.id.category_listview);
		assertEquals("2", text(book.get(), R.id.tv_num_all));
		assertEquals("[1, 1, 0]", counts(rows).toString());

		rows.performItemClick(null, 3, 0);
		assertEquals("当前错题为空", dialogText());
		rows.performItemClick(null, 2, 0);
		Intent row = nextStarted(book.get());
		assertEquals(3, row.getIntExtra("mode", -1));
		assertEquals("102", row.getStringExtra("qClass"));
		Activity review = start(row).get();
		assertEquals("[10006]", qids(MyApp.myApp.qLists));
		review.findViewById(R.id.tv_delete).performClick();
		assertTrue(review.isFinishing());
		assertEquals("[10001]", qids(new QuestionErrorDao(app).getAll()));
		book.pause().resume();
		assertEquals("1", text(book.get(), R.id.tv_num_all));
		assertEquals("[1, 0, 0]", counts(rows).toString());
	}

	@Test
	public void theFavouriteToggleAddsAndRemovesAndTheFavouritesListThem() throws Exception {
		home.findViewById(R.id.ll_random_practice).performClick();
		ActivityController<TestingActivity2> run = start(waitForStart(home));
		TextView toggle = (TextView) run.get().findViewById(R.id.tv_collection);
		String first = MyApp.myApp.qLists.get(0).getQid();
		toggle.performClick();
		assertEquals("收藏成功", lastToast());
		assertEquals("取消收藏", toggle.getText().toString());
		toggle.performClick();
		assertEquals("取消收藏成功", lastToast());
		assertEquals("[]", qids(new QuestionCollectionDao(app).getAll()));
		toggle.performClick();
		assertEquals("[" + first + "]", qids(new QuestionCollectionDao(app).getAll()));
		run.pause().stop().destroy();
		host.pause().resume();
		assertEquals("1", text(home, R.id.tv_collection_count));

		home.findViewById(R.id.ll_collections).performClick();
		Activity favourites = open(nextStarted(home));
		assertEquals("1", text(favourites, R.id.tv_num_all));
		ListView rows = (ListView) favourites.findViewById(R.id.category_listview);
		rows.performItemClick(null, 0, 0);
		Intent all = nextStarted(favourites);
		assertEquals(4, all.getIntExtra("mode", -1));
		assertEquals("我的收藏", all.getStringExtra("title"));
		assertEquals("[" + first + "]", qids(MyApp.myApp.qLists));
	}

	// ---- helpers

	/** Starts a question screen and lets its delayed move to the saved place run. */
	private static ActivityController<TestingActivity2> start(Intent intent) {
		ActivityController<TestingActivity2> run = Robolectric.buildActivity(TestingActivity2.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return run;
	}

	/** Opens the category screen from the practice tab and waits for its rows. */
	private ListView categories() throws Exception {
		home.findViewById(R.id.ll_cate_practice).performClick();
		final ListView list = (ListView) open(nextStarted(home)).findViewById(R.id.category_listview);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** Clicks a row as the list does (with the adapter's row id) and waits for the screen it opens. */
	private static Intent click(ListView list, int position) throws Exception {
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		return waitForStart((Activity) list.getContext());
	}

	private static String qids(List<QuestionItem> items) {
		return items.stream().map(QuestionItem::getQid).collect(Collectors.toList()).toString();
	}

	/** The count shown on each category row, below the header. */
	private static List<String> counts(ListView rows) {
		List<String> counts = new ArrayList<String>();
		for (int i = 1; i < rows.getAdapter().getCount(); i++) {
			counts.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_num)).getText().toString());
		}
		return counts;
	}

	@Test
	public void theErrorBookOpensWhenAQuestionsCategoryIsGoneOrNoCategoriesAreStored() throws Exception {
		home.findViewById(R.id.ll_order_practice).performClick();
		ActivityController<TestingActivity2> run = start(waitForStart(home));
		answer(run.get(), 0, false); // 10001, 法律法规 (101)
		run.pause().stop().destroy();

		// the server's categories change: 法律法规 is gone
		StubServer.state().data.getAsJsonArray("categories").remove(0);
		Activity again = open(new Intent(app, TestOnlyActivity.class).putExtra("last", true));
		waitFor(() -> !MyApp.myApp.sp.getString("categoryinfo", "").contains("~101"));
		again.findViewById(R.id.ll_errors).performClick();
		Activity book = open(nextStarted(again));
		assertEquals("1", text(book, R.id.tv_num_all));
		assertEquals("[0, 0]", counts((ListView) book.findViewById(R.id.category_listview)).toString());

		// no category list stored: the category request fails on a first start
		StubServer.state().data.add("categories", new JsonArray());
		MyApp.myApp.sp.edit().remove("categoryinfo").commit();
		int asked = hits("classlist");
		Activity first = open(new Intent(app, TestOnlyActivity.class).putExtra("last", true));
		waitFor(() -> hits("classlist") > asked);
		settle(200);
		first.findViewById(R.id.ll_errors).performClick();
		Activity bare = open(nextStarted(first));
		assertEquals("分类信息获取失败~", lastToast());
		assertEquals("1", text(bare, R.id.tv_num_all));
		ListView rows = (ListView) bare.findViewById(R.id.category_listview);
		assertEquals(1, rows.getAdapter().getCount());
		rows.performItemClick(null, 0, 0);
		assertEquals("[10001]", qids(MyApp.myApp.qLists));
	}

	/** Order practice with no bank on the server: the loading dialog closes and nothing opens. */
	@Test
	public void anAnswerOtherThanSuccessClosesTheLoadingDialog() throws Exception {
		try {
			StubServer.state().data.add("questions", new com.google.gson.JsonArray());
			home.findViewById(R.id.ll_order_practice).performClick();
			final android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			waitFor(() -> hits("odlist") == 1 && !loading.isShowing());
			assertNull(nextStarted(home));
		} finally {
			StubServer.state().reset();
		}
	}

	/** Turning the exam-only home keeps no pages of the old one in the screen's manager. */
	@Test
	public void aTurnedHomeKeepsOnlyItsOwnPages() throws Exception {
		for (int i = 0; i < 2; i++) {
			host.recreate();
			settle(300);
		}
		List<String> added = new ArrayList<String>();
		for (android.support.v4.app.Fragment f : host.get().getSupportFragmentManager().getFragments()) {
			if (f != null && f.isAdded()) {
				added.add(f.getClass().getSimpleName());
			}
		}
		assertEquals("[TestFragmentHome]", added.toString());
		assertTrue(host.get().findViewById(R.id.ll_order_practice).isShown());
	}

	/** An answer given among the favourites is stored there with its marks. */
	@Test
	public void anAnswerAmongTheFavouritesKeepsItsMarks() throws Exception {
		home.findViewById(R.id.ll_random_practice).performClick();
		ActivityController<TestingActivity2> run = start(waitForStart(home));
		run.get().findViewById(R.id.tv_collection).performClick();
		run.pause().stop().destroy();
		home.findViewById(R.id.ll_collections).performClick();
		Activity favourites = open(nextStarted(home));
		((ListView) favourites.findViewById(R.id.category_listview)).performItemClick(null, 0, 0);
		Activity review = start(nextStarted(favourites)).get();
		answer(review, 0, false);
		QuestionItem asked = MyApp.myApp.qLists.get(0);
		assertTrue(asked.getAnswerState().matches(".*[wm].*"));
		assertEquals(asked.getAnswerState(), new QuestionCollectionDao(app).getByQId(asked.getQid(), 0).getAnswerState());
	}

	/** A downloaded bank that is no JSON is reported as a failed download, not left unanswered. */
	@Test
	public void aBankThatDoesNotParseIsReportedAsFailed() throws Exception {
		final List<String> said = Collections.synchronizedList(new ArrayList<String>());
		FileUtil fu = new FileUtil();
		fu.SetOnFileListener(new FileUtil.FileListener() {
			public void onFileZipSuccess(TestQuestion question) {
				said.add("parsed");
			}

			public void onFileDownladFailed() {
				said.add("failed on the main thread: " + (Looper.myLooper() == Looper.getMainLooper()));
			}
		});
		fu.download(app, StubServer.base() + "/files/page/lesson-701.html");
		waitFor(() -> !said.isEmpty());
		assertEquals("[failed on the main thread: true]", said.toString());
	}
}
