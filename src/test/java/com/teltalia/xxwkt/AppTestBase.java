package com.teltalia.xxwkt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.teltalia.xxwkt.serivce.DownloadService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import stub.StubServer;

/**
 * Shared set-up for the tests: the stand-in server runs in-process and the app points at it
 * through xxwkt.server; the manifest's permissions are granted as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Application app;

	@Before
	public void startServer() throws Exception {
		System.setProperty("xxwkt.server", StubServer.start(0));
		app = RuntimeEnvironment.getApplication();
		// the download manager is kept for the process; each test has a new Application and files
		ReflectionHelpers.setStaticField(DownloadService.class, "downloadManager", null);
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			shadowOf(app).grantPermissions(info.requestedPermissions);
		}
	}

	/**
	 * Runs the main looper, its clock going on with real time, until the condition holds
	 * (background requests post back to it).
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	/** Lets queued background work and its replies run for a while. */
	public static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** The intent of the next activity that this activity started, or null. */
	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Waits until the activity starts another one and returns that intent. */
	public static Intent waitForStart(final Activity activity) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				found[0] = nextStarted(activity);
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Builds and starts the activity that the intent names, through its lifecycle. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/** Logs in through LoginActivity's form and returns the intent of the screen it opens. */
	public static Intent login(String user, String password) throws Exception {
		Activity login = open(com.teltalia.xxwkt.activity.LoginActivity.class);
		((android.widget.EditText) login.findViewById(R.id.et_username)).setText(user);
		((android.widget.EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return waitForStart(login);
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** How many requests the stand-in server got for an endpoint key ("msglist") or a file path. */
	public static int hits(String keyOrPath) {
		synchronized (StubServer.state().hits) {
			return (int) StubServer.state().hits.stream().filter(hit -> hit.key.equals(keyOrPath) || hit.path.equals(keyOrPath)).count();
		}
	}

	/** Drags the pull-to-refresh view down past its header and lets go, from below the home banner. */
	public static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		float[] ys = { 250, 300, 900, 900 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], 20, ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** The window gives the player its surface (Robolectric does not send surfaceCreated by itself). */
	public static void surfaceCreated(Activity player) {
		SurfaceView view = (SurfaceView) player.findViewById(R.id.sv_video);
		SurfaceHolder holder = view.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}
}
