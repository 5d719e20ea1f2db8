/*
 * Drives the older exam and article screens (TestingActivity, TestingActivity3, FindActivity2)
 * under Robolectric. Each screen is started with the intent extras its callers pass, and the tests
 * check screen text, grading and what reaches StubServer. Papers come from StubServer through
 * FileUtil, which leaves the JSON in MyApp.myApp.pagejson. enterExam also fills
 * MyApp.myApp.testInfo and qLists, and the TestingActivity3 tests call it before building that
 * activity. The answering helpers find a question's page in the ViewPager by its title text and
 * tap option images by position, so option i of a question maps to OPTIONS[i].
 */
package com.teltalia.xxwkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.teltalia.xxwkt.activity.FindActivity2;
import com.teltalia.xxwkt.activity.TestResultActivity;
import com.teltalia.xxwkt.activity.TestingActivity;
import com.teltalia.xxwkt.activity.TestingActivity3;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.db.dao.QuestionCollectionDao;
import com.teltalia.xxwkt.domain.Find;
import com.teltalia.xxwkt.domain.QuestionItem;
import com.teltalia.xxwkt.domain.TestQuestion;
import com.teltalia.xxwkt.domain.TestResult;
import com.teltalia.xxwkt.utils.FileUtil;
import com.teltalia.xxwkt.view.ButtomSlidingMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import stub.StubServer;

/** Issue 8: the activities from other versions, each started directly as its old callers did. */
public class OldVersionTest extends AppTestBase {

	/**
	 * Option image ids in display order; answer() indexes this by the option's position, so every
	 * question answered through it must have at most four options.
	 */
	private static final int[] OPTIONS = { R.id.iv_option_a, R.id.iv_option_b, R.id.iv_option_c, R.id.iv_option_d };

	@Test
	public void testingActivityTakesFormalPaperGradesAndPostsScore() throws Exception {
		// The formal paper is taken logged in; the end of the test checks the score that
		// StubServer received.
		login("zhangsan", "123456");
		TestQuestion paper = paper("22");
		Activity testing = Robolectric.buildActivity(TestingActivity.class,
				new Intent(app, TestingActivity.class).putExtra("mode", 1).putExtra("title", "正式考试")).setup().get();
		assertEquals("正式考试", text(testing, R.id.tv_title));
		assertEquals("倒计时  60:00", text(testing, R.id.tv_time));
		View first = page(testing, paper.questions.get(0));
		assertEquals(paper.questions.get(0).options.get(0).answer, ((TextView) first.findViewById(R.id.tv_option_a)).getText().toString());

		// answerAll gets the first question wrong and the other four right, and 4 right out of 5
		// is the asserted grade of 80.
		answerAll(testing, paper);
		assertEquals("5/5", text(testing, R.id.tv_progress));
		// Counted before submitting, so the check below proves that exactly one result was posted.
		int posted = StubServer.state().results.size();
		Intent result = submit(testing, "您已经回答了5题，还有0题未答，确定交卷么");
		assertEquals(TestResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(1, result.getIntExtra("mode", -1));
		assertEquals(80, ((TestResult) result.getSerializableExtra("result")).getGrade());
		assertEquals("成绩提交成功", lastToast());
		assertEquals(posted + 1, StubServer.state().results.size());
		assertEquals("80", StubServer.state().lastResult().get("scores"));
		assertEquals("1", StubServer.state().lastResult().get("exresult"));
	}

	@Test
	public void testingActivityMockModeNeedsTwoChoicesForMultipleAndPostsNothing() throws Exception {
		TestQuestion paper = paper("21");
		Activity testing = Robolectric.buildActivity(TestingActivity.class,
				new Intent(app, TestingActivity.class).putExtra("mode", 0).putExtra("title", "模拟考试")).setup().get();
		answer(testing, paper.questions.get(0), true);
		answer(testing, paper.questions.get(1), true);
		View multiple = page(testing, paper.questions.get(2));
		// Only one option is tapped on the multiple choice question, so commit is refused with a
		// toast and progress stays on the third question.
		multiple.findViewById(R.id.iv_option_a).performClick();
		multiple.findViewById(R.id.tv_commit).performClick();
		assertEquals("多选题答案至少2个", lastToast());
		assertEquals("3/8", text(testing, R.id.tv_progress));

		// With a second option the commit is accepted and the pager moves on to question 4.
		multiple.findViewById(R.id.iv_option_b).performClick();
		multiple.findViewById(R.id.tv_commit).performClick();
		assertEquals("4/8", text(testing, R.id.tv_progress));
		int posted = StubServer.state().results.size();
		// Three of eight are answered, two of them right, because answer() records its first-wrong
		// pattern only here; 3 of 8 gives 37 (300/8 = 37.5, truncated). Mock mode posts nothing,
		// so the result count is unchanged.
		Intent result = submit(testing, "您已经回答了3题，还有5题未答，确定交卷么");
		assertEquals(37, ((TestResult) result.getSerializableExtra("result")).getGrade());
		assertFalse(((TestResult) result.getSerializableExtra("result")).isPass());
		assertEquals(posted, StubServer.state().results.size());
		assertEquals(3, MyApp.myApp.errorIndex[0]);
	}

	@Test
	public void testingActivity3ShowsSlidingGridTakesAnswersAndSubmits() throws Exception {
		// enterExam fills testInfo and qLists before the build, because setup() runs the
		// activity's creation at once.
		TestQuestion paper = enterExam("21");
		Activity testing = Robolectric.buildActivity(TestingActivity3.class,
				new Intent(app, TestingActivity3.class).putExtra("mode", 0)).setup().get();
		assertEquals("1/8", text(testing, R.id.tv_progress));
		// Seven of eight right gives 87 (700/8 = 87.5, truncated), which passes.
		answerAll(testing, paper);

		ButtomSlidingMenu menu = (ButtomSlidingMenu) testing.findViewById(R.id.buttom_slidingmenu);
		GridView grid = (GridView) testing.findViewById(R.id.gv_all_question);
		// The bottom bar opens the sliding menu. frames() runs its animation until the grid is
		// fully on screen, with its visible height equal to its own height.
		testing.findViewById(R.id.rl_bottom).performClick();
		frames(testing);
		Rect shown = new Rect();
		assertTrue(grid.getGlobalVisibleRect(shown));
		assertEquals(grid.getHeight(), shown.height());
		assertEquals(8, grid.getChildCount());
		// Each cell shows its question's qid and is selected, because every question has been
		// answered.
		for (int i = 0; i < 8; i++) {
			TextView cell = (TextView) grid.getChildAt(i).findViewById(R.id.tv_test_page);
			assertEquals(paper.questions.get(i).qid, cell.getText().toString());
			assertTrue(cell.isSelected());
		}
		// Tapping cell 2 jumps the pager to index 2, shown as "3/8". After more frames the menu
		// has closed and the grid is off screen.
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		assertEquals(2, ((ViewPager) testing.findViewById(R.id.test_viewpager)).getCurrentItem());
		assertEquals("3/8", text(testing, R.id.tv_progress));
		frames(testing);
		assertFalse(menu.isShow());
		assertFalse(grid.getGlobalVisibleRect(shown));

		Intent result = submit(testing, "您已经回答了8题，还有0题未答，确定交卷么");
		assertEquals(TestResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(87, ((TestResult) result.getSerializableExtra("result")).getGrade());
		assertTrue(((TestResult) result.getSerializableExtra("result")).isPass());
	}

	@Test
	public void testingActivity3PracticeMarksAtOnceAndTogglesFavourite() throws Exception {
		TestQuestion paper = enterExam("21");
		Activity testing = Robolectric.buildActivity(TestingActivity3.class,
				new Intent(app, TestingActivity3.class).putExtra("mode", 2).putExtra("title", "顺序练习")).setup().get();
		// Mode 2 shows the favourite button. Two taps add and then remove the first qLists item in
		// QuestionCollectionDao.
		View favourite = testing.findViewById(R.id.tv_collection);
		assertTrue(favourite.isShown());
		QuestionItem first = MyApp.myApp.qLists.get(0);
		favourite.performClick();
		assertEquals("收藏成功", lastToast());
		assertTrue(new QuestionCollectionDao(app).contains(first));
		favourite.performClick();
		assertEquals("取消收藏成功", lastToast());
		assertFalse(new QuestionCollectionDao(app).contains(first));

		// Practice marks each answer at once: the wrong count rises without a submit, and tv_next
		// moves on before the second answer.
		answer(testing, paper.questions.get(0), false);
		assertEquals("1", text(testing, R.id.tv_wrong_num));
		testing.findViewById(R.id.tv_next).performClick();
		answer(testing, paper.questions.get(1), true);
		assertEquals("1", text(testing, R.id.tv_right_num));
	}

	@Test
	public void findActivity2ShowsTabsAndEachBlocksArticles() throws Exception {
		// The block list is fetched straight from StubServer, and block "20" is placed in
		// MyApp.myApp.object before the activity is built.
		Find blocks = new Gson().fromJson(get("/tpwkt/rest/blocklist?parentid=1&sign=12"), Find.class);
		MyApp.myApp.object = blocks.getSecondLevel("20");
		Activity find = Robolectric.buildActivity(FindActivity2.class,
				new Intent(app, FindActivity2.class).putExtra("title", "法规制度")).setup().get();
		View root = find.getWindow().getDecorView();
		// The banner title is looked up in the indicator's parent layout, and the tab views are
		// the children of the indicator's first child.
		assertEquals("法规制度", ((TextView) ((ViewGroup) find.findViewById(R.id.indicator).getParent()).findViewById(R.id.banner_title)).getText().toString());
		ViewGroup tabs = (ViewGroup) ((ViewGroup) find.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals("监管动态", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("合规经营", ((TextView) tabs.getChildAt(1)).getText().toString());
		// Articles load asynchronously, so this polls. shownText also requires on-screen height,
		// so text on a hidden page does not count.
		waitFor(() -> shownText(root, "监管新规解读"));

		// Tapping tab 1 scrolls the pager, and frames() lets the scroll finish before the second
		// tab's article is looked for.
		tabs.getChildAt(1).performClick();
		frames(find);
		waitFor(() -> shownText(root, "合规经营十问"));
		assertEquals(1, ((ViewPager) find.findViewById(R.id.pager)).getCurrentItem());
	}

	// ---- helpers

	/** The paper's question file through FileUtil, which leaves its text in MyApp.myApp.pagejson. */
	private static TestQuestion paper(String pid) throws Exception {
		// Cleared first so that the wait below ends on this download and not on JSON left by an
		// earlier paper.
		MyApp.myApp.pagejson = null;
		new FileUtil().download(MyApp.myApp, StubServer.base() + "/files/bank/paper-" + pid + ".json");
		waitFor(() -> MyApp.myApp.pagejson != null);
		return new Gson().fromJson(MyApp.myApp.pagejson, TestQuestion.class);
	}

	/** MyApp.myApp.testInfo and qLists as TestEntranceActivity leaves them for mock exam 11. */
	private static TestQuestion enterExam(String pid) throws Exception {
		TestQuestion paper = paper(pid);
		MyApp.myApp.testInfo.setLevel("60");
		MyApp.myApp.testInfo.setEtime("30");
		MyApp.myApp.testInfo.setPid(paper.pid);
		MyApp.myApp.testInfo.setTitle(paper.title);
		// Cleared so that a second call replaces the list instead of appending a second copy of
		// the paper.
		MyApp.myApp.qLists.clear();
		for (TestQuestion.TestQuestionItem q : paper.questions) {
			QuestionItem item = new QuestionItem();
			item.setAnlyse(q.anlyse);
			item.setOpcount(q.opcount);
			item.setQclass(q.qclass);
			item.setQid(q.qid);
			item.setQtitle(q.qtitle);
			item.setQtype(q.qtype);
			// The options list is turned into the item's combined answer-and-options form.
			item.setAnswerAndOptionsString(q.options);
			MyApp.myApp.qLists.add(item);
		}
		return paper;
	}

	/** Answers every question, the first one wrongly, the rest rightly. */
	private static void answerAll(Activity testing, TestQuestion paper) throws Exception {
		for (int i = 0; i < paper.questions.size(); i++) {
			// i > 0 makes only question 0 wrong.
			answer(testing, paper.questions.get(i), i > 0);
		}
	}

	/** Taps the right options (or a wrong one) on the question's page; a multiple choice then commits. */
	private static void answer(Activity testing, TestQuestion.TestQuestionItem q, boolean right) throws Exception {
		View page = page(testing, q);
		for (int i = 0; i < q.options.size(); i++) {
			// A right answer taps each correct option of a multiple choice ("M") question, but
			// only the first correct option of any other type. A wrong answer taps only the first
			// incorrect option. Example: with options Y,N,Y,N, a right multiple answer taps a and
			// c, and a wrong one taps b.
			if ("Y".equals(q.options.get(i).iscorrect) == right) {
				page.findViewById(OPTIONS[i]).performClick();
				if (!right || !"M".equals(q.qtype)) {
					break;
				}
			}
		}
		// Only a right multiple choice answer is committed; a single tap is all the other cases
		// send.
		if ("M".equals(q.qtype) && right) {
			page.findViewById(R.id.tv_commit).performClick();
		}
		// Gives posted UI work, such as the page change, time to run.
		settle(50);
	}

	/** The pager's page showing the question ("qid、title"). */
	private static View page(Activity testing, TestQuestion.TestQuestionItem q) {
		ViewPager pager = (ViewPager) testing.findViewById(R.id.test_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Pages are titled "qid、qtitle". Only the pager's attached children are searched, so
			// the question's page must be within the loaded range or this throws.
			if (((TextView) page.findViewById(R.id.tv_title)).getText().toString().equals(q.qid + "、" + q.qtitle)) {
				return page;
			}
		}
		throw new AssertionError("no page for " + q.qid);
	}

	/** 交卷, then 交卷 in the confirmation; returns the screen it opens. */
	private static Intent submit(Activity testing, String question) throws Exception {
		testing.findViewById(R.id.tv_submit).performClick();
		// The newest dialog is the confirmation; its message is checked before its positive button
		// is pressed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) dialog.findViewById(R.id.tv_alert_msg)).getText().toString());
		dialog.findViewById(R.id.btn_alert_pos).performClick();
		return waitForStart(testing);
	}

	/** Draws the window for a while, as the screen would, so scroll animations run. */
	private static void frames(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Sized to the decor view, which must already be laid out, because createBitmap rejects a
		// zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// 50 rounds of settling 20 ms and drawing, about a second of frames.
		for (int i = 0; i < 50; i++) {
			settle(20);
			root.draw(new Canvas(bitmap));
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Whether a shown TextView with this text is on screen with some height. */
	private static boolean shownText(View view, String text) {
		// Descent stops at any view that is not shown or has no height, so text inside a collapsed
		// or hidden parent never matches.
		if (!view.isShown() || view.getHeight() == 0) {
			return false;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			// A matching view must also have a non-empty visible rectangle, so one scrolled off
			// screen fails.
			return view.getGlobalVisibleRect(new Rect());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shownText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static String get(String path) throws Exception {
		try (InputStream in = new URL(StubServer.base() + path).openStream()) {
			// The "\A" delimiter makes next() return the whole stream as one token.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	@Test
	public void testingActivity3PracticeWithoutATitleTakesAnAnswerAndShowsTheGrid() throws Exception {
		TestQuestion paper = enterExam("21");
		Activity testing = Robolectric.buildActivity(TestingActivity3.class,
				new Intent(app, TestingActivity3.class).putExtra("mode", 2)).setup().get();
		answer(testing, paper.questions.get(0), false);
		assertEquals("1", text(testing, R.id.tv_wrong_num));
		testing.findViewById(R.id.rl_bottom).performClick();
		frames(testing);
		assertEquals(8, ((GridView) testing.findViewById(R.id.gv_all_question)).getChildCount());
	}

	@Test
	public void testingActivityReviewKeepsTheStoredAnswers() throws Exception {
		TestQuestion paper = paper("21");
		Activity testing = Robolectric.buildActivity(TestingActivity.class,
				new Intent(app, TestingActivity.class).putExtra("mode", 0).putExtra("title", "模拟考试")).setup().get();
		answerAll(testing, paper);
		submit(testing, "您已经回答了8题，还有0题未答，确定交卷么");
		TestQuestion.TestQuestionItem first = paper.questions.get(0);
		// A wrong answer tapped the first incorrect option. This index assumes option 1 is
		// incorrect whenever option 0 is correct.
		int wrong = "Y".equals(first.options.get(0).iscorrect) ? 1 : 0; // the option answerAll chose
		// Two review screens in turn must both show the stored wrong mark, so opening a review
		// keeps the saved answers instead of clearing them.
		for (int i = 0; i < 2; i++) {
			Activity review = Robolectric.buildActivity(TestingActivity.class,
					new Intent(app, TestingActivity.class).putExtra("mode", 2).putExtra("title", "查看试卷")).setup().get();
			ImageView mark = (ImageView) page(review, first).findViewById(OPTIONS[wrong]);
			assertEquals(R.drawable.btn_wrong, shadowOf(mark.getDrawable()).getCreatedFromResId());
			review.findViewById(R.id.tv_next).performClick();
			settle(50);
		}
	}
}
