/*
 * Runs the app by hand under Robolectric. The launcher class is looked up by name from the
 * manifest's launch intent, so it follows whatever the manifest declares. The service then gets
 * its schedule from -Dinfo, and the loop polls for the notifications it posts.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README), left out of the test run: starts the manifest's launcher, then
 * SXService with -Dinfo, and prints each notification that it posts for -Dminutes minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Showing " + activity.getClass().getName() + ", title " + activity.getTitle());

		// Without -Dinfo the extra is null.
		Intent service = new Intent(context, SXService.class).putExtra("info", System.getProperty("info"));
		Robolectric.buildService(SXService.class, service).create().startCommand(0, 1);
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		// -Dminutes defaults to 2, and the long literal keeps the product from overflowing int for
		// large values.
		long end = System.currentTimeMillis() + Integer.getInteger("minutes", 2) * 60000L;
		// Checks one id per second, starting at 1000, and moves to the next id only after printing
		// the current one, so each notification prints once and in id order.
		for (int id = 1000; System.currentTimeMillis() < end; Thread.sleep(1000)) {
			Notification posted = shadowOf(manager).getNotification(id);
			if (posted != null) {
				id++;
				System.out.println("Notification: ticker " + posted.tickerText
						+ ", title " + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
						+ ", text " + posted.extras.getCharSequence(Notification.EXTRA_TEXT)
						+ ", tap opens " + shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
			}
		}
	}
}
