/*
 * Runs SXService under Robolectric with a JSON schedule in its "info" extra and checks the
 * notifications it posts, whose ids start at 1000 for the first slot. Tests reach the service's
 * private message thread, wait until it sleeps, and shift the default time zone so the local clock
 * shows a slot's time. They then interrupt the thread to make it check again.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import com.eltelio.shixiong.R;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SXServiceTest {
	/**
	 * Saved at construction so stop() can undo the zone changes that wakeAt makes.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private ServiceController<SXService> controller;
	private SXService.MessageThread thread;

	@After
	public void stop() {
		controller.destroy();
		TimeZone.setDefault(zone);
	}

	private void start(String info) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SXService.class).putExtra("info", info);
		controller = Robolectric.buildService(SXService.class, intent).create().startCommand(0, 1);
		// messageThread is private, so it is read by reflection and a renamed field makes
		// getDeclaredField throw.
		Field field = SXService.class.getDeclaredField("messageThread");
		field.setAccessible(true);
		thread = (SXService.MessageThread) field.get(controller.get());
	}

	/** Waits for the thread's sleep, and leaves at least 5 s of the clock's minute, 1 s past its wake-up. */
	private void awaitSleep() throws Exception {
		long deadline = System.currentTimeMillis() + 5000;
		int asleep = 0;
		while (asleep < 2 && System.currentTimeMillis() < deadline) {
			// Any state other than sleeping resets the count, so two consecutive sleeping reads
			// are required.
			asleep = thread.getState() == Thread.State.TIMED_WAITING ? asleep + 1 : 0;
			Thread.sleep(10);
		}
		assertEquals("asleep on two reads 10 ms apart", 2, asleep);
		long inMinute = System.currentTimeMillis() % 60000;
		if (inMinute > 55000) {
			// Example: at 57000 ms into the minute this sleeps 4000 ms, landing 1 s into the next
			// minute.
			Thread.sleep(61000 - inMinute);
		}
	}

	/** Sets the local clock to h:m and wakes the thread early, as if its minute had passed. */
	private void wakeAt(int hour, int minute) throws Exception {
		awaitSleep();
		int utcMinute = (int) (System.currentTimeMillis() / 60000 % 1440);
		// Example: 8:05 is minute 485, and a UTC minute of 1400 gives floorMod(-195, 1440) = 1245,
		// minus 720 is 525, and 1400 + 525 = 1925, which is 485 mod 1440.
		int offset = Math.floorMod(hour * 60 + minute - utcMinute + 720, 1440) - 720;
		TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "test"));
		thread.interrupt();
	}

	private Notification await(int id) throws Exception {
		NotificationManager manager = controller.get().getSystemService(NotificationManager.class);
		long deadline = System.currentTimeMillis() + 5000;
		while (shadowOf(manager).getNotification(id) == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		return shadowOf(manager).getNotification(id);
	}

	@Test
	public void slotAtTheCurrentMinutePostsItsNotification() throws Exception {
		long inMinute = System.currentTimeMillis() % 60000;
		// Late in the minute, this waits for the next one so the minute read below is still
		// current when the service checks it.
		if (inMinute > 50000) {
			Thread.sleep(60000 - inMinute);
		}
		Calendar now = Calendar.getInstance();
		// Hour and minute are not zero-padded, so 9:07 becomes "9:7".
		String time = now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
		start("{\"size\":\"1\",\"time1\":\"" + time + "\",\"name1\":\"Lunch\",\"info1\":\"Come and eat\"}");
		awaitSleep();
		thread.interrupt();

		Notification posted = await(1000);
		assertEquals("Lunch", posted.tickerText.toString());
		assertEquals("Come and eat", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Come and eat", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(AppActivity.class.getName(),
				shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(R.drawable.icon, posted.getSmallIcon().getResId());
		assertEquals(Notification.DEFAULT_ALL, posted.defaults);

		controller.destroy();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void slotTimesParseToTheirHourAndMinute() throws Exception {
		// "08:05", "0:30" and "7:0" cover a leading zero, a zero hour and a single-digit minute.
		start("{\"size\":\"4\",\"time1\":\"08:05\",\"name1\":\"a\",\"info1\":\"A\",\"time2\":\"0:30\",\"name2\":\"b\",\"info2\":\"B\","
				+ "\"time3\":\"7:0\",\"name3\":\"c\",\"info3\":\"C\",\"time4\":\"21:30\",\"name4\":\"d\",\"info4\":\"D\"}");
		int[][] slots = {{8, 5}, {0, 30}, {7, 0}, {21, 30}};
		String[] infos = {"A", "B", "C", "D"};
		for (int i = 0; i < slots.length; i++) {
			wakeAt(slots[i][0], slots[i][1]);
			assertEquals(infos[i], await(1000 + i).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		}

		// 8:06 matches no slot, and the pause and awaitSleep let the thread finish that check
		// before the count, which must still be four, is read.
		wakeAt(8, 6);
		Thread.sleep(500);
		awaitSleep();
		assertEquals(4, shadowOf(controller.get().getSystemService(NotificationManager.class)).size());
	}
}
