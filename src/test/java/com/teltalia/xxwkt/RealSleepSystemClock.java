package com.teltalia.xxwkt;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's clock makes SystemClock.sleep return at once, which turns the home banner's
 * timer thread (sleep 5 s, advance) into a busy loop. On a device the thread really sleeps.
 */
@Implements(SystemClock.class)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
