package com.teltalia.xxwkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltalia.xxwkt.activity.LoginActivity;
import com.teltalia.xxwkt.activity.MainActivity;
import com.teltalia.xxwkt.activity.MessageActivity;
import com.teltalia.xxwkt.activity.SplashActivity;
import com.teltalia.xxwkt.activity.TestOnlyActivity;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.domain.Login;
import com.teltalia.xxwkt.utils.MyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/** First launch, login and the home screen (issue "Every screen compiles, the app starts"). */
public class StartTest extends AppTestBase {

	private static Intent loginIntent(boolean first) {
		return new Intent(MyApp.myApp, LoginActivity.class).putExtra("first", first);
	}

	private static Intent mainIntent(boolean last) {
		return new Intent(MyApp.myApp, MainActivity.class).putExtra("last", last);
	}

	private static View shownView(View view, int id) {
		if (view.getId() == id && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shownView(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void firstLaunchShowsTheGuideThenLogin() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ViewPager pager = (ViewPager) splash.findViewById(R.id.pager_splash);
		LinearLayout dots = (LinearLayout) splash.findViewById(R.id.ll_container);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());

		pager.setCurrentItem(2);
		settle(300);
		assertTrue(dots.getChildAt(2).isEnabled());
		assertFalse(dots.getChildAt(0).isEnabled());
		pager.setCurrentItem(1);
		settle(2500);
		assertNull("swiped back: no login", nextStarted(splash));

		pager.setCurrentItem(2);
		Intent login = waitForStart(splash);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("first", false));

		// a later launch skips the guide
		Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), nextStarted(again).getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void experienceButtonOpensHomeAndNoLoginFollows() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		((ViewPager) splash.findViewById(R.id.pager_splash)).setCurrentItem(2);
		settle(300);
		shownView(splash.getWindow().getDecorView(), R.id.tv_experience).performClick();
		Intent home = nextStarted(splash);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		Activity main = open(home);
		settle(2500);
		assertNull(nextStarted(splash));
		// no account, so no other device: home stays
		assertNull(nextStarted(main));
	}

	@Test
	public void loginFormPicksACategoryAndRefusesEmptyFields() throws Exception {
		Activity login = open(loginIntent(true));
		login.findViewById(R.id.ll_chose).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.ll_category).getVisibility());
		login.findViewById(R.id.tv_baofeiwaiqin).performClick();
		assertEquals("保费外勤", ((TextView) login.findViewById(R.id.tv_category)).getText().toString());

		login.findViewById(R.id.login_btn).performClick();
		assertEquals("用户名不能为空", lastToast());
		((TextView) login.findViewById(R.id.et_username)).setText("zhangsan");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("密码不能为空", lastToast());

		((TextView) login.findViewById(R.id.et_password)).setText("000000");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> "用户名或密码错误".equals(lastToast()));
		assertEquals("2", StubServer.state().lastHit("newer/login2").params.get("type"));
		assertNull(nextStarted(login));
	}

	@Test
	public void accountsOpenTheirHomeAndAReturningSessionSkipsTheForm() throws Exception {
		Activity login = open(loginIntent(false));
		((TextView) login.findViewById(R.id.et_username)).setText("zhangsan");
		((TextView) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		Intent main = waitForStart(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("1001", MyApp.myApp.sp.getString("userid", null));
		// handed back as VIPFragment2 reads it when it started the login for a result
		assertEquals(1, shadowOf(login).getResultCode());
		Login userinfo = (Login) shadowOf(login).getResultIntent().getSerializableExtra("userinfo");
		assertEquals("1001", userinfo.userinfo.get(0).userid);
		assertEquals(MainActivity.class.getName(), nextStarted(open(loginIntent(true))).getComponent().getClassName());

		MyApp.myApp.sp.edit().remove("userid").commit();
		Intent exam = login("kaoshi01", "888888");
		assertEquals(TestOnlyActivity.class.getName(), exam.getComponent().getClassName());
		assertEquals("110101199001011234", MyApp.myApp.sp.getString("id_code", null));
		assertEquals(TestOnlyActivity.class.getName(), nextStarted(open(loginIntent(true))).getComponent().getClassName());
	}

	@Test
	public void aNewerServerVersionAsksToUpdate() throws Exception {
		StubServer.state().data.addProperty("version", "1.1");
		try {
			open(loginIntent(false));
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(((TextView) dialog.findViewById(R.id.tv_alert_msg)).getText().toString().contains("1.1"));
		} finally {
			StubServer.state().reset();
		}
	}

	@Test
	public void homeTabsSwitchAndBackTwiceExits() throws Exception {
		MyApp.myApp.sp.edit().putString("userid", "1001").commit();
		Activity main = open(mainIntent(true));
		int[][] tabs = { { R.id.rb_find, R.id.lv_find }, { R.id.rb_class, R.id.lv_class },
				{ R.id.rb_test, R.id.indicator }, { R.id.rb_vip, R.id.tv_exit }, { R.id.rb_reco, R.id.gv_home_view } };
		for (int[] tab : tabs) {
			main.findViewById(tab[0]).performClick();
			settle(100);
			assertNotNull(main.getResources().getResourceEntryName(tab[1]), shownView(main.getWindow().getDecorView(), tab[1]));
		}

		main.onBackPressed();
		assertEquals("再按一次退出程序~", lastToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeOffersNewMessagesWhenTheServerTimeChanged() throws Exception {
		MyApp.myApp.sp.edit().putString("userid", "1001").putString("lasttime", "20150101000000").commit();
		Activity main = open(mainIntent(true));
		waitFor(() -> "20150709093000".equals(MyApp.myApp.sp.getString("lasttime", null)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_dialog_pos).performClick();
		assertEquals(MessageActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		// the same time again: no prompt
		ShadowDialog.reset();
		open(mainIntent(true));
		settle(1500);
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof MyDialog);
		}
	}

	@Test
	public void anotherDeviceLogsTheUserOut() throws Exception {
		MyApp.myApp.sp.edit().putString("userid", "1001").commit();
		MyApp.myApp.username = "zhangsan";
		StubServer.state().devices.put("zhangsan", "another-phone");
		Activity main = open(mainIntent(false));
		Intent login = waitForStart(main);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("不同设备已登录", lastToast());
		assertNull(MyApp.myApp.sp.getString("userid", null));
	}

	/** Issue 16: the login screen compares versions part by part: "0.9.9" is older than "1.0", "2" newer. */
	@Test
	public void loginComparesVersionsPartByPart() throws Exception {
		try {
			StubServer.state().data.addProperty("version", "0.9.9");
			int asked = hits("mgr/version");
			open(loginIntent(false));
			waitFor(() -> hits("mgr/version") > asked);
			settle(500);
			assertFalse(updateOffered("0.9.9"));
			StubServer.state().data.addProperty("version", "2");
			open(loginIntent(false));
			waitFor(() -> updateOffered("2"));
		} finally {
			StubServer.state().reset();
		}
	}

	private static boolean updateOffered(String version) {
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			View msg = shown.findViewById(R.id.tv_alert_msg);
			if (shown.isShowing() && msg != null && ((TextView) msg).getText().toString().startsWith("检测到新版本:" + version + ",")) {
				return true;
			}
		}
		return false;
	}
}
