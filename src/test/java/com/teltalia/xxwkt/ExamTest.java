/*
 * Robolectric tests of the exam features: the exam-only home reached by logging in with an exam
 * account, its version and device checks, the entrance screen, the timed paper and the result and
 * review screens. The stub server is reset before each test, and tests change its data to steer
 * the app's branches. Answers are chosen from the questions in MyApp.myApp.qLists, and each
 * question's page is found in the ViewPager by the number at the start of its title. The main
 * looper's clock is moved with idleFor to drive the exam countdown.
 */
package com.teltalia.xxwkt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teltalia.xxwkt.activity.LoginActivity;
import com.teltalia.xxwkt.activity.TestEntranceActivity;
import com.teltalia.xxwkt.activity.TestOnlyActivity;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.domain.QuestionItem;
import com.teltalia.xxwkt.domain.TestSimulateInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.StubServer;

/** Exam-only home, the exam page, the exam entrance, the paper and the result (issue 7). */
public class ExamTest extends AppTestBase {

	@Before
	public void cleanServer() {
		// Tests here change the stub data (papers, version, devices), so each one starts from
		// fresh data.
		StubServer.state().reset();
	}

	@Test
	public void examOnlyHomeShowsExamAndPracticeTabsAndExitsOnSecondBack() throws Exception {
		Intent intent = login("kaoshi01", "888888");
		// The exam account's login goes to TestOnlyActivity, not MainActivity.
		assertEquals(TestOnlyActivity.class.getName(), intent.getComponent().getClassName());
		Activity home = open(intent);
		settle(500);
		assertEquals("[考试, 练习]", texts(home.findViewById(R.id.indicator)).toString());

		home.onBackPressed();
		assertEquals("再按一次退出程序~", lastToast());
		assertFalse(home.isFinishing());
		// The first back only warns with a toast; the second back finishes the activity.
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void examOnlyHomeLogsOutWhenTheAccountIsOnAnotherDevice() throws Exception {
		login("kaoshi01", "888888");
		// a later start: the stored id code leads past the login form
		Activity login = open(new Intent(app, LoginActivity.class).putExtra("first", true));
		Intent again = nextStarted(login);
		assertEquals(TestOnlyActivity.class.getName(), again.getComponent().getClassName());
		Activity same = open(again);
		waitFor(() -> StubServer.state().lastHit("tj/deviceinfo") != null);
		settle(500);
		// The device check sends the stored id code as userid.
		assertEquals("110101199001011234", StubServer.state().lastHit("tj/deviceinfo").params.get("userid"));
		// With the same device, no other activity is started.
		assertNull(nextStarted(same));

		// The account is now on another device, so the next open sends the user to the login
		// screen and deletes the stored id code.
		StubServer.state().devices.put("kaoshi01", "another-phone");
		Activity other = open(again);
		Intent out = waitForStart(other);
		assertEquals(LoginActivity.class.getName(), out.getComponent().getClassName());
		assertEquals("不同设备已登录", lastToast());
		assertNull(MyApp.myApp.sp.getString("id_code", null));
		assertTrue(other.isFinishing());
	}

	@Test
	public void examOnlyHomePromptsForANewerVersion() throws Exception {
		StubServer.state().data.addProperty("version", "1.1");
		// The "last" extra leads the home to check the version against the stub data's 1.1.
		Activity home = open(new Intent(app, TestOnlyActivity.class).putExtra("last", true));
		waitForAlert();
		assertEquals("检测到新版本:1.1,\n请及时进行版本更新！", dialogText());
		press(R.id.btn_alert_pos);
		Intent browser = nextStarted(home);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The positive button opens the 1.1 APK URL in a browser and finishes the home.
		assertTrue(browser.getDataString().endsWith("/files/app/xxwkt-1.1.apk"));
		assertTrue(home.isFinishing());
	}

	@Test
	public void examPageAsksTheServerAndExitClearsTheExamKeys() throws Exception {
		Activity home = open(login("kaoshi01", "888888"));
		assertEquals("王考生", text(home, R.id.tv_username));
		assertEquals("110101199001011234", text(home, R.id.tv_id_code));
		home.findViewById(R.id.tv_test_formal).performClick();
		Intent entrance = waitForStart(home);
		assertEquals(TestEntranceActivity.class.getName(), entrance.getComponent().getClassName());
		// Mode 1 is the formal exam; the exam info fetched for uid 3001 is put in
		// MyApp.myApp.object.
		assertEquals(1, entrance.getIntExtra("mode", -1));
		assertEquals("12", ((TestSimulateInfo) MyApp.myApp.object).list.get(0).eid);
		assertEquals("3001", StubServer.state().lastHit("examinfo").params.get("uid"));

		home.findViewById(R.id.tv_exit).performClick();
		Intent login = nextStarted(home);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Exit returns to the login form with first set to false, after clearing the id code from
		// the preferences and from MyApp.
		assertFalse(login.getBooleanExtra("first", true));
		assertNull(MyApp.myApp.sp.getString("id_code", null));
		assertNull(MyApp.myApp.id_code);
		assertTrue(home.isFinishing());
	}

	@Test
	public void aNormalUserTakesTheMockExamFromTheHomeTabButNotTheFormalOne() throws Exception {
		Activity main = open(login("zhangsan", "123456"));
		main.findViewById(R.id.rb_test).performClick();
		settle(500);
		assertEquals("张三", text(main, R.id.tv_username));

		main.findViewById(R.id.tv_test_formal).performClick();
		waitForAlert();
		// A normal user has no formal exam, so an alert shows and nothing is started.
		assertEquals("您没有考试资格!", dialogText());
		assertNull(nextStarted(main));

		main.findViewById(R.id.tv_test_simulate).performClick();
		Intent entrance = waitForStart(main);
		// The mock exam starts the entrance in mode 0.
		assertEquals(0, entrance.getIntExtra("mode", -1));
	}

	@Test
	public void mockExamIsAnsweredGradedAndReviewed() throws Exception {
		Activity home = open(login("kaoshi01", "888888"));
		home.findViewById(R.id.tv_test_simulate).performClick();
		Activity entrance = open(waitForStart(home));
		assertEquals("代理人资格模拟考试", text(entrance, R.id.tv_title));
		assertEquals("60分", text(entrance, R.id.tv_level));
		assertEquals("2015-12-31", text(entrance, R.id.tv_date));
		assertEquals("模拟考试可反复参加，成绩不上报。", text(entrance, R.id.tv_desc));
		// The mock exam hides the paper A button.
		assertFalse(entrance.findViewById(R.id.bt_pager_a).isShown());

		entrance.findViewById(R.id.bt_pager_start).performClick();
		Intent paper = waitForStart(entrance);
		// Starting the mock exam asks mnqlist for paper 21.
		assertEquals("21", StubServer.state().lastHit("mnqlist").params.get("pid"));
		Activity exam = open(paper);
		assertEquals("1/8", text(exam, R.id.tv_progress));
		assertEquals("倒计时  30:00", text(exam, R.id.tv_time));
		// Moving the main looper's clock 5 s brings the countdown from 30:00 to 29:55.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("倒计时  29:55", text(exam, R.id.tv_time));

		answer(exam, 0, true); // single choice
		answer(exam, 1, false); // true/false
		answer(exam, 2, true); // multiple choice
		// After three answers the progress shows the fourth of eight questions.
		assertEquals("4/8", text(exam, R.id.tv_progress));
		// Tapping the progress shows the question grid, with answered cells in the done colour.
		exam.findViewById(R.id.tv_progress).performClick();
		assertEquals(color(R.color.done), gridCell(exam, 1).getCurrentTextColor());
		assertEquals(color(R.color.undone), gridCell(exam, 5).getCurrentTextColor());

		exam.findViewById(R.id.tv_submit).performClick();
		// The confirmation counts three answered and five unanswered questions.
		assertEquals("您已经回答了3题，还有5题未答，\n确定要交卷吗？", dialogText());
		press(R.id.btn_alert_pos);
		Activity shown = open(nextStarted(exam));
		// A mock exam posts no result to the server.
		assertTrue(StubServer.state().results.isEmpty());
		assertEquals("王考生", text(shown, R.id.tv_name));
		assertEquals("25", text(shown, R.id.tv_result_grade)); // 2 of 8 right
		// The time used is the 5 s the clock was moved.
		assertEquals("00:05", text(shown, R.id.tv_result_time));
		assertEquals("未通过", text(shown, R.id.tv_result));
		shown.findViewById(R.id.tv_check_pager).performClick();
		Intent whole = nextStarted(shown);
		assertEquals("查看试卷", whole.getStringExtra("title"));
		assertEquals("2", text(open(whole), R.id.tv_right_num));
		shown.findViewById(R.id.tv_check_error).performClick();
		Activity wrong = open(nextStarted(shown));
		assertEquals("1/6", text(wrong, R.id.tv_progress));
		// Only questions 0 and 2 are right, so the other six, the unanswered ones included, count
		// as wrong.
		assertEquals("6", text(wrong, R.id.tv_wrong_num));
		shown.findViewById(R.id.tv_try_again).performClick();
		// Trying again starts the entrance and finishes the result screen.
		assertEquals(TestEntranceActivity.class.getName(), nextStarted(shown).getComponent().getClassName());
		assertTrue(shown.isFinishing());
	}

	@Test
	public void formalExamPaperBEndsAtTimeOverAndPostsItsScore() throws Exception {
		Activity home = open(login("kaoshi01", "888888"));
		home.findViewById(R.id.tv_test_formal).performClick();
		Activity entrance = open(waitForStart(home));
		assertEquals("60分钟", text(entrance, R.id.tv_longtime));
		entrance.findViewById(R.id.bt_pager_b).performClick();
		Activity exam = open(waitForStart(entrance));
		// Paper B is requested with pid 23, and its questions fill MyApp.myApp.qLists.
		assertEquals("23", StubServer.state().lastHit("qlist").params.get("pid"));
		assertEquals("10004", MyApp.myApp.qLists.get(0).getQid());
		for (int i = 0; i < 5; i++) {
			answer(exam, i, true);
		}

		// Moving the clock the full 60 minutes runs out the time, which brings up the alert to
		// hand in the paper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
		assertEquals("考试时间已结束!\n请教卷", dialogText());
		press(R.id.btn_alert_pos);
		Intent resultIntent = waitForStart(exam);
		Map<String, String> posted = StubServer.state().lastResult();
		// The formal exam posts its score, pass flag and uid, and a toast confirms the upload.
		assertEquals("100", posted.get("scores"));
		assertEquals("1", posted.get("exresult"));
		assertEquals("3001", posted.get("uid"));
		assertEquals("成绩提交成功", lastToast());
		Activity shown = open(resultIntent);
		assertEquals("通过", text(shown, R.id.tv_result));
		assertEquals("01:00:00", text(shown, R.id.tv_result_time));
		// With no wrong answers, the wrong-answer review is hidden.
		assertFalse(shown.findViewById(R.id.tv_check_error).isShown());
	}

	// ---- helpers, also used by PracticeTest

	private static final int[] OPTIONS = { R.id.ll_optiona, R.id.ll_optionb, R.id.ll_optionc, R.id.ll_optiond };

	/** Answers question index on its page: its right options, or one wrong choice. */
	static void answer(Activity testing, int index, boolean right) {
		QuestionItem q = MyApp.myApp.qLists.get(index);
		// The right answer is treated as a bit set: bit i is option i, A to D.
		int c = q.getCAnswer();
		// The lowest bit that is clear in c: for c = 0b0101 (A and C), c + 1 = 0b0110, so wrongBit
		// = 0b0010 (B). If all four bits are set, it is bit 4, which the loop never taps.
		int wrongBit = ~c & (c + 1);
		boolean multiple = "M".equals(q.getQtype());
		// A wrong multiple answer ticks the lowest right option plus one wrong one: for c = 0b0101
		// it taps A and B. A wrong single answer taps only the wrongBit option.
		int pick = right ? c : multiple ? (c & -c) | wrongBit : wrongBit;
		View page = page(testing, index);
		for (int i = 0; i < 4; i++) {
			if ((pick & (1 << i)) != 0) {
				page.findViewById(OPTIONS[i]).performClick();
			}
		}
		// Only a multiple-choice answer needs the commit button; other types are answered by the
		// option tap.
		if (multiple) {
			page.findViewById(R.id.tv_commit).performClick();
		}
	}

	/** The pager's page that shows question index. */
	static View page(Activity testing, int index) {
		ViewPager pager = (ViewPager) testing.findViewById(R.id.test_viewpager);
		// Only pages that the ViewPager has created are its children, so a question far from the
		// current page is not found and throws.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// Pages are matched by the question number followed by "、" at the start of their
			// title, e.g. "3、" for index 2.
			if (((TextView) child.findViewById(R.id.tv_title)).getText().toString().startsWith((index + 1) + "、")) {
				return child;
			}
		}
		throw new AssertionError("no page for question " + (index + 1));
	}

	static TextView gridCell(Activity testing, int index) {
		GridView grid = (GridView) testing.findViewById(R.id.gv_all_question);
		assertTrue(grid.isShown());
		// A cell is built fresh from the adapter, so its colour reflects the adapter's state and
		// not a laid-out view.
		return (TextView) grid.getAdapter().getView(index, null, grid).findViewById(R.id.tv_test_page);
	}

	static int color(int id) {
		return MyApp.myApp.getResources().getColor(id);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static List<String> texts(View view) {
		List<String> found = new ArrayList<String>();
		// Unlike BrowseTest.texts, empty texts and hidden views are included here.
		if (view instanceof TextView) {
			found.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}

	static void waitForAlert() throws Exception {
		// Alerts are recognised by their tv_alert_msg view; other dialogs do not end the wait.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_msg) != null);
	}

	static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_msg)).getText().toString();
	}

	static void press(int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The alert must still be showing, so a button on a dialog that is already closed fails
		// the test.
		assertTrue(dialog.isShowing());
		dialog.findViewById(button).performClick();
	}

	@Test
	public void aFailedPaperListOrQuestionListClosesTheProgressDialog() throws Exception {
		Activity home = open(login("kaoshi01", "888888"));
		home.findViewById(R.id.tv_test_simulate).performClick();
		Activity entrance = open(waitForStart(home));
		JsonObject mock = StubServer.state().data.getAsJsonArray("exams").get(0).getAsJsonObject();
		// The real paper list is kept so it can be put back after the failing attempt.
		JsonArray papers = mock.getAsJsonArray("papers");
		mock.add("papers", new JsonArray()); // the paper list answers "0"
		entrance.findViewById(R.id.bt_pager_start).performClick();
		final Dialog first = ShadowDialog.getLatestDialog();
		waitFor(() -> "网络开小差了，请稍后再试".equals(lastToast()));
		// A failed paper list closes the progress dialog that the start button opened.
		assertFalse(first.isShowing());

		mock.add("papers", papers);
		settle(300);
		entrance.findViewById(R.id.bt_pager_start).performClick();
		final Dialog second = ShadowDialog.getLatestDialog();
		assertTrue(second.isShowing());
		// the paper list's answer waits on the main thread; the paper goes before the question
		// list is asked for, so that answers "0"
		shadowOf(Looper.getMainLooper()).idle();
		// Waits up to 15 s of wall time until the second paper list request has been made and the
		// main looper has work queued, which is its answer not yet handled.
		long end = System.currentTimeMillis() + 15000;
		while ((hits("mnpaperlist") < 2 || shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// Emptying the papers again at this point makes the question list request that follows
		// answer "0".
		mock.add("papers", new JsonArray());
		waitFor(() -> hits("mnqlist") == 1);
		waitFor(() -> !second.isShowing());
		// After the failed question list the dialog closes and no exam page starts.
		assertNull(nextStarted(entrance));
	}
}
