package com.zalraren.anytimefloatingtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Jobs 1 to 8: the floating window, started as the launcher starts the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class RemoteViewTest {

	MainActivity activity;
	Intent started;
	ServiceController<RemoteView> service;
	View window;
	WebView page;
	WindowManager.LayoutParams params;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		started = shadowOf(activity).getNextStartedService();
		service = Robolectric.buildService(RemoteView.class, started).create()
				.startCommand(0, 1);
		for (View view : windowManager().getViews()) {
			if (view.findViewById(R.id.tray_opener) != null) {
				window = view;
			}
		}
		page = (WebView) window.findViewById(R.id.tray_opener);
		params = (WindowManager.LayoutParams) window.getLayoutParams();
	}

	ShadowWindowManagerImpl windowManager() {
		return Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
	}

	void touch(int id, int action, float x, float y) {
		window.findViewById(id).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void drag(int id, float dx, float dy) {
		touch(id, MotionEvent.ACTION_DOWN, 100, 100);
		touch(id, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
		touch(id, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
	}

	void tap(int id) {
		drag(id, 10, -10);
	}

	void assertSize(int width, int height) {
		assertEquals(width, params.width);
		assertEquals(height, params.height);
	}

	int visibility(int id) {
		return window.findViewById(id).getVisibility();
	}

	int image(int id) {
		return shadowOf(((ImageView) window.findViewById(id)).getDrawable())
				.getCreatedFromResId();
	}

	Intent nextActivity() {
		return shadowOf(service.get().getApplication()).getNextStartedActivity();
	}

	@Test
	public void launcherStartsTheWindowOnFacebook() {
		assertEquals(RemoteView.class.getName(), started.getComponent().getClassName());
		assertEquals("https://m.facebook.com", shadowOf(page).getLastLoadedUrl());
		assertEquals(WindowManager.LayoutParams.TYPE_PHONE, params.type);
		assertSize(533, 400);
	}
}
