/*
 * Checks that SwitchAppActivity, once created, starts AppActivity through an implicit intent
 * carrying its action name, while exits are blocked so the test JVM keeps running.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import java.security.Permission;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchAppActivityTest {
	/** Lets the test JVM live through restart()'s System.exit(0). */
	static class NoExit extends SecurityManager {
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}

	@After
	public void allowExit() {
		// Removed after each test so that later tests and the runner can exit normally.
		System.setSecurityManager(null);
	}

	@Test
	public void restartStartsAppActivityThroughItsAction() {
		System.setSecurityManager(new NoExit());
		SwitchAppActivity activity = Robolectric.buildActivity(SwitchAppActivity.class).create().get();
		// Advances the main looper by 1 ms, so work posted there with a delay of at most 1 ms runs
		// before the intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("org.cocos2dx.cpp.AppActivity", started.getAction());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
		// MATCH_DEFAULT_ONLY keeps only filters with the DEFAULT category, as a real startActivity
		// does.
		assertEquals(AppActivity.class.getName(), activity.getPackageManager()
				.resolveActivity(started, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
	}
}
