package com.teltalia.xxwkt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalia.xxwkt.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start as its host would run it: the launcher activity (SplashActivity) through its
 * lifecycle, then each screen it opens (guide, login, home), against the stand-in server. Each
 * window is saved under target/start/ and its visible texts are printed. Run by name (README).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show(splash, "1-splash");
		((ViewPager) splash.findViewById(R.id.pager_splash)).setCurrentItem(2);
		show(splash, "2-splash-last");
		Activity login = open(waitForStart(splash));
		show(login, "3-login");
		((EditText) login.findViewById(R.id.et_username)).setText(System.getProperty("xxwkt.user", "zhangsan"));
		((EditText) login.findViewById(R.id.et_password)).setText(System.getProperty("xxwkt.password", "123456"));
		login.findViewById(R.id.login_btn).performClick();
		Activity home = open(waitForStart(login));
		settle(3000);
		show(home, "4-home");
	}

	private static void show(Activity activity, String name) throws Exception {
		settle(500);
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + ": " + activity.getClass().getSimpleName());
		printTexts(root);
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/start/" + name + ".png");
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && view.getHeight() > 0 && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
