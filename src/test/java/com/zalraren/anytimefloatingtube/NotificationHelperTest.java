/*
 * Drives one NotificationHelper through a download and reads each posted notification back from
 * the shadow NotificationManager under id 1. It expects an ongoing "Downloading" notice titled
 * with the file name, then a percentage text, then a finished notice with the system done icon
 * that cancels on tap and opens the file as video/mp4.
 */
package com.zalraren.anytimefloatingtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The download notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

	@Test
	public void downloadNotificationShowsProgressThenOpensTheVideo() {
		Context context = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationHelper helper = new NotificationHelper(context);

		helper.createNotification("clip.mp4");
		// Each helper call replaces the notification under id 1, so the test fetches it again
		// after every step.
		Notification shown = shadowOf(manager).getNotification(1);
		assertEquals("clip.mp4", shadowOf(shown).getContentTitle());
		assertEquals("Downloading", shadowOf(shown).getContentText());
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		helper.progressUpdate(40);
		assertEquals("40% complete", shadowOf(shadowOf(manager).getNotification(1))
				.getContentText());

		helper.completed("file:///sdcard/clip.mp4");
		shown = shadowOf(manager).getNotification(1);
		assertEquals("Download Complete..", shadowOf(shown).getContentText());
		assertEquals(android.R.drawable.stat_sys_download_done,
				shown.getSmallIcon().getResId());
		// Masking both flags at once checks that auto-cancel is set and ongoing is cleared.
		assertEquals(Notification.FLAG_AUTO_CANCEL, shown.flags
				& (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT));
		// getSavedIntent recovers the Intent wrapped in the PendingIntent, so its data and MIME
		// type can be checked.
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(Uri.parse("file:///sdcard/clip.mp4"), open.getData());
		assertEquals("video/mp4", open.getType());
	}
}
