/*
 * Robolectric tests of the floating window. Each test launches MainActivity and builds RemoteView
 * from the Intent that activity started. It finds the added window by its WebView, drives the
 * window's controls with synthetic touches, and reads back the layout params, visibility, toasts
 * and WebView calls. The 400 x 700 dp xhdpi screen is 800 x 1400 px, which fixes the full-screen
 * size.
 */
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

/** The floating window, started as the launcher starts the app. */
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
		// Building from the Intent MainActivity started also checks that launching reaches
		// RemoteView; startCommand passes flags 0 and start id 1.
		service = Robolectric.buildService(RemoteView.class, started).create()
				.startCommand(0, 1);
		// The window manager can hold other windows, so the loop keeps the one containing the
		// tray_opener WebView.
		for (View view : windowManager().getViews()) {
			if (view.findViewById(R.id.tray_opener) != null) {
				window = view;
			}
		}
		page = (WebView) window.findViewById(R.id.tray_opener);
		// Later asserts reread this same object, so they expect the service to change these params
		// in place.
		params = (WindowManager.LayoutParams) window.getLayoutParams();
	}

	ShadowWindowManagerImpl windowManager() {
		return Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
	}

	void touch(int id, int action, float x, float y) {
		window.findViewById(id).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * Down at (100, 100), one move by (dx, dy), then up at the end point.
	 */
	void drag(int id, float dx, float dy) {
		touch(id, MotionEvent.ACTION_DOWN, 100, 100);
		touch(id, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
		touch(id, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
	}

	/**
	 * A tap is a drag of 10 px right and 10 px up, so tapped controls also receive a small move.
	 */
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

	/**
	 * Pops the next started Activity Intent, or null when none is queued; each call consumes one.
	 */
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
	@Test
	public void draggingMovesTheWindowUnlessLocked() {
		drag(R.id.imggotoapp, 50, 30);
		assertEquals(50, params.x);
		assertEquals(30, params.y);

		// Locking makes the window full screen. After that a drag leaves x unchanged and shows a
		// toast instead.
		tap(R.id.imglock);
		int lockedX = params.x;
		drag(R.id.back, 80, 80);
		assertEquals(lockedX, params.x);
		assertEquals("Exit Full Screen To Move", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resizeHandleResizesThenMinimisesASmallWindow() {
		// The drag adds to the size: 533 + 100 = 633 wide, 400 - 50 = 350 high.
		drag(R.id.resize, 100, -50);
		assertSize(633, 350);

		// 633 - 500 = 133 px wide; instead of 133 x 350 the window drops to its 150 x 150
		// minimised form and shows the music control.
		drag(R.id.resize, -500, 0);
		assertEquals("Window is Minimised", ShadowToast.getTextOfLatestToast());
		assertSize(150, 150);
		assertEquals(View.VISIBLE, visibility(R.id.music));
	}

	@Test
	public void adBannerShowsOnlyWhileWiderThan320dp() {
		// At 2x density 533 px is about 266 dp, under 320 dp, so the banner starts hidden. Adding
		// 200 px gives 733 px, about 366 dp, which shows it.
		assertEquals(View.GONE, visibility(R.id.adViewContainer));
		drag(R.id.resize, 200, 0);
		assertEquals(View.VISIBLE, visibility(R.id.adViewContainer));
		drag(R.id.resize, -200, 0);
		assertEquals(View.GONE, visibility(R.id.adViewContainer));
	}

	@Test
	public void backGoesBackOrSaysThereIsNone() {
		// A fresh WebView has no history, so back only shows a toast; after setCanGoBack the next
		// tap calls goBack once.
		tap(R.id.back);
		assertEquals("There is No Back :)", ShadowToast.getTextOfLatestToast());

		shadowOf(page).setCanGoBack(true);
		tap(R.id.back);
		assertEquals(1, shadowOf(page).getGoBackInvocations());
	}

	@Test
	public void topScrollsThePageToTheTop() {
		page.scrollTo(0, 300);
		tap(R.id.top);
		// Advancing the main looper lets posted or animated scrolling finish before the position
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, page.getScrollY());
	}

	@Test
	public void lockTogglesFullScreen() {
		tap(R.id.imglock);
		assertEquals(R.drawable.lock, image(R.id.imglock));
		// The whole 800 x 1400 px screen, less the status bar height the service reports.
		assertSize(800, 1400 - service.get().getStatusBarHeight());

		tap(R.id.imglock);
		assertEquals(R.drawable.unlock, image(R.id.imglock));
		assertSize(533, 400);
	}

	@Test
	public void musicShrinksToTheChosenMiniFloatAndBack() {
		// Written after the service started, so the size must be read when music is tapped; commit
		// makes it visible immediately.
		activity.getSharedPreferences("SettingsOfApp", Context.MODE_PRIVATE)
				.edit().putInt("minifloatsize", 100).commit();
		tap(R.id.imgmusic);
		assertSize(100, 100);
		assertEquals(View.GONE, visibility(R.id.content_container));

		tap(R.id.music);
		assertSize(533, 400);
		assertEquals(View.GONE, visibility(R.id.music));
	}

	@Test
	public void goToAppOpensMainActivity() {
		tap(R.id.imggotoapp);
		assertEquals(MainActivity.class.getName(), nextActivity().getComponent()
				.getClassName());
	}

	@Test
	public void closeStopsTheServiceWhichRemovesTheWindow() {
		tap(R.id.imgclose);
		// Closing only asks the service to stop; the window leaves the window manager once destroy
		// runs.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertFalse(windowManager().getViews().contains(window));
	}

	@Test
	public void pullingDownReloadsUntilThePageFinishes() {
		shadowOf(page).pushEntryToHistory("https://m.facebook.com/groups");
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) window
				.findViewById(R.id.swipe_container);
		// A 200 px downward pull turns refreshing on and reloads the current URL; onPageFinished
		// turns it off.
		drag(R.id.swipe_container, 0, 200);
		assertTrue(swipe.isRefreshing());
		assertEquals("https://m.facebook.com/groups", shadowOf(page).getLastLoadedUrl());

		shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void youTubeAndOtherSitesOpenOutside() {
		WebViewClient client = shadowOf(page).getWebViewClient();
		client.onPageStarted(page, "https://youtu.be/x", null);
		assertEquals(Uri.parse("https://youtu.be/x"), nextActivity().getData());

		// Clicking the box turns openlink off. After that Facebook URLs stay in the window and
		// other sites leave as ACTION_VIEW.
		activity.findViewById(R.id.openlink).performClick();
		client.onPageStarted(page, "https://m.facebook.com/groups", null);
		assertNull(nextActivity());
		client.onPageStarted(page, "https://example.com/", null);
		Intent outside = nextActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(Uri.parse("https://example.com/"), outside.getData());
	}

	@Test
	public void loadErrorToastsOrBlanksAMarketPage() {
		WebResourceRequest request = new WebResourceRequest() {
			public Uri getUrl() { return null; }
			public boolean isForMainFrame() { return false; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return null; }
		};
		WebViewClient client = shadowOf(page).getWebViewClient();
		client.onReceivedError(page, request, null);
		assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());

		page.loadUrl("market://details?id=x");
		client.onReceivedError(page, request, null);
		assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void rotationKeepsALockedWindowFullScreenAndResetsAnUnlockedOne() {
		Configuration config = new Configuration();
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		// The drag makes the window 633 x 500 px; a configuration change on an unlocked window
		// resets it to 533 x 400.
		drag(R.id.resize, 100, 100);
		service.get().onConfigurationChanged(config);
		assertSize(533, 400);

		tap(R.id.imglock);
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// A locked window stays full screen across the change.
		service.get().onConfigurationChanged(config);
		assertSize(800, 1400 - service.get().getStatusBarHeight());
	}
}
