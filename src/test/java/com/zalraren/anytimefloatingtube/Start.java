package com.zalraren.anytimefloatingtube;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Starts the app as the launcher does (mvn -B test -Dtest=Start): opens
 * MainActivity, starts the service it asks for, and prints what the floating
 * window shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class)
				.setup().get();
		// The service is built from the activity's own start request, just as the launcher flow
		// would start it.
		Intent service = shadowOf(activity).getNextStartedService();
		RemoteView remoteView = Robolectric.buildService(RemoteView.class, service)
				.create().startCommand(0, 1).get();
		ShadowWindowManagerImpl windowManager = Shadow.extract(remoteView
				.getSystemService(Context.WINDOW_SERVICE));
		// The shadow window manager lists every added window, the activity's included.
		for (View window : windowManager.getViews()) {
			WebView page = (WebView) window.findViewById(R.id.tray_opener);
			if (page == null) {
				continue; // MainActivity's own window
			}
			// Sizes are the window's layout parameters in pixels.
			System.out.println("Floating window: " + window.getLayoutParams().width
					+ " x " + window.getLayoutParams().height + " px, showing "
					+ shadowOf(page).getLastLoadedUrl());
		}
	}
}
