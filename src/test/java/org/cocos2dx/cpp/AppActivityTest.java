/*
 * Checks that the manifest's launch intent targets AppActivity, that the activity reaches the
 * resumed state from that intent, and that the app's label is the app_name string.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.eltelio.shixiong.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	@Test
	public void launcherIntentResumesAppActivityUnderTheAppName() {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent is built from the manifest's main launcher entry, so pointing that
		// entry elsewhere fails the first assertion.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());

		// setup() runs create, start and resume in order, which isResumed() then confirms.
		Activity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
		assertTrue(activity.isResumed());
		assertEquals(context.getString(R.string.app_name),
				context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
	}
}
