/*
 * Keeps a draggable overlay window above other apps while this sticky service runs, holding a
 * WebView browser, an ad banner and a row of control icons. onCreate builds the window once
 * through createyoutubeView and adds it with the shared params object; every later size or
 * position change writes into params and calls updateViewLayout. The window switches between a
 * default player size, a locked full-screen size and a square mini size from the "minifloatsize"
 * preference, and isLocked blocks dragging and resizing while full screen. MovingView turns drags
 * into moves and taps into icon actions; a separate listener on the resize handle changes the
 * size.
 */
package com.zalraren.anytimefloatingtube;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

@SuppressWarnings("deprecation")
public class RemoteView extends Service {
	private WindowManager windowManager;
	private RelativeLayout floatingWindow;
	private WebView tray_opener;
	private SwipeRefreshLayout swipe_container;
	/**
	 * The one set of window layout params that every move and resize edits.
	 */
	private WindowManager.LayoutParams params;
	private AudioManager audio;
	private RelativeLayout frame;
	private Context mContext;
	private SharedPreferences sharedPreferences;

	TextView tv;
	long screenHeight;
	boolean isVideoPlayer;
	/**
	 * True while the window fills the screen; drags and resizing are refused and a toast is shown
	 * instead.
	 */
	private Boolean isLocked = false;
	/**
	 * Limits the locked-resize warning to one toast per gesture; reset on each resize ACTION_UP.
	 */
	Boolean toastMsg = false;
	int width = 200;
	private RelativeLayout adContainer;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed, which rebuilds the
		// overlay through onCreate.
		return Service.START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		sharedPreferences = getSharedPreferences("PlayingSong",
				Context.MODE_PRIVATE);
		createyoutubeView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the view here is what takes the overlay off screen when stopSelf is called from
		// the close icon.
		if (floatingWindow != null) {
			windowManager.removeView(floatingWindow);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void createyoutubeView() {
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		floatingWindow = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.video_player, null);
		floatingWindow.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// TYPE_PHONE draws above other apps, and FLAG_NOT_FOCUSABLE leaves keyboard focus with the
		// app underneath while touches inside the window still arrive.
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

		tray_opener = (WebView) floatingWindow.findViewById(R.id.tray_opener);
		adContainer = (RelativeLayout) floatingWindow
				.findViewById(R.id.adViewContainer);
		// Hidden until an ad loads; showAdOrNot later toggles it by the window width in dp.
		adContainer.setVisibility(View.GONE);
		AdView mAdView = (AdView) floatingWindow.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();

				if (width > 320)
					adContainer.setVisibility(View.VISIBLE);

			}

		});
		swipe_container = (SwipeRefreshLayout) floatingWindow
				.findViewById(R.id.swipe_container);
		swipe_container
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					public void onRefresh() {
						// Pull-to-refresh reloads the current address; onPageFinished then stops
						// the spinner.
						tray_opener.loadUrl(tray_opener.getUrl());
					}
				});

		tray_opener.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.w("shouldOverrideUrl", url + " is loading");
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// Links to these hosts or to market URLs are handed to whatever app handles
				// ACTION_VIEW, and loading in the overlay is stopped; FLAG_ACTIVITY_NEW_TASK is
				// required because the start comes from a service context.
				if (url.contains("youtube.com") || url.contains("youtu.be")
						|| url.contains("play.google.com")
						|| url.contains("market.android.com")
						|| url.contains("market://details")) {
					Intent i = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(i);
					tray_opener.stopLoading();
				}

				// With the "openlink" setting false (its default true keeps links inline), any
				// address not containing facebook.com opens externally and the overlay steps back
				// to the previous page.
				if (!getApplicationContext().getSharedPreferences(
						"SettingsOfApp", Context.MODE_PRIVATE).getBoolean(
						"openlink", true)
						&& !url.contains("facebook.com")
				) {
					RemoteView.this.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

					tray_opener.stopLoading();
					if (tray_opener.canGoBack()) {
						tray_opener.goBack();
					}

				}
			}

			@Override
			public void onReceivedError(WebView view,
					WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				if (view.getUrl().contains("market://details")){
					view.loadUrl("about:blank");
			}
				else{
					Toast.makeText(getApplicationContext(),
							"Check your internet connection", Toast.LENGTH_SHORT)
							.show();
			
				}
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				Log.w("onPageFinished", url + " is loading");
				super.onPageFinished(view, url);
				if (swipe_container.isRefreshing()) {
					swipe_container.setRefreshing(false);
				}
			}
		});
	
		// A fixed old mobile browser user agent, so sites serve their mobile pages.
		tray_opener.getSettings()
		.setUserAgentString(
				"Mozilla/5.0 (Linux; U; Android 2.2; en-gb; Nexus One Build/FRF50) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");

		tray_opener.setWebChromeClient(new WebChromeClient());
		tray_opener.getSettings().setJavaScriptEnabled(true);
		tray_opener.getSettings().setAppCacheEnabled(true);
		// Hardware layer on KitKat and later, software layer before it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			tray_opener.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			tray_opener.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		tray_opener.loadUrl("https://m.facebook.com");

		// TOP|LEFT anchoring makes params.x and params.y offsets from the top-left corner, which
		// the drag code adds touch deltas to.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.windowAnimations = android.R.style.Animation_Translucent;
		windowManager.addView(floatingWindow, params);

		// Default size comes from the full screen width: a 1080 px wide screen gives 720 x 540.
		int playerWidth = (int) ((Resources.getSystem().getDisplayMetrics().widthPixels) / 1.5);
		int playerHeight = Resources.getSystem().getDisplayMetrics().widthPixels / 2;

		// addView installed params as the window's layout params, so these writes set params.width
		// and params.height.
		floatingWindow.getLayoutParams().width = playerWidth;
		floatingWindow.getLayoutParams().height = playerHeight;

		// The options bar is 15% of the smaller side; for 720 x 540 that is 540 * 1.5 / 10 = 81
		// px.
		if (playerHeight < playerWidth) {

			floatingWindow.findViewById(R.id.options).getLayoutParams().height = (int) ((playerHeight * 1.5) / 10);

		} else {

			floatingWindow.findViewById(R.id.options).getLayoutParams().height = (int) ((playerWidth * 1.5) / 10);
		}
		floatingWindow.findViewById(R.id.options).setBackgroundResource(
				R.drawable.border);

		// Needed because the size was changed after addView; without it the window keeps the
		// MATCH_PARENT size it was added with.
		windowManager.updateViewLayout(floatingWindow, params);

		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);

		}

		try {
			// Each view gets its own MovingView, so touch-start values are kept per view while all
			// of them move the same params.
			floatingWindow.findViewById(R.id.imggotoapp).setOnTouchListener(
					new MovingView());
			floatingWindow.findViewById(R.id.music).setOnTouchListener(
					new MovingView());
			floatingWindow.findViewById(R.id.imglock).setOnTouchListener(
					new MovingView());
			floatingWindow.findViewById(R.id.imgmusic).setOnTouchListener(
					new MovingView());
			floatingWindow.findViewById(R.id.back).setOnTouchListener(
					new MovingView());
			floatingWindow.findViewById(R.id.top).setOnTouchListener(
					new MovingView());
			floatingWindow.findViewById(R.id.imgclose).setOnTouchListener(
					new MovingView());
			ImageView resize = (ImageView) floatingWindow.findViewById(R.id.resize);

			resize.setOnTouchListener(new View.OnTouchListener() {

				float initialTouchX;
				float initialTouchY;
				float initialX;
				float initialY;

				int tempX, tempY;

				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Any side under 200 px counts as minimised: the gesture is dropped and the
					// window is reset to mini mode. That mode disables this handle, and a disabled
					// view's OnTouchListener is not called, so resizing stays off until
					// setVideoPlayer.
					if (RemoteView.this.floatingWindow.getLayoutParams().height < 200
							|| RemoteView.this.floatingWindow.getLayoutParams().width < 200) {
						Toast.makeText(mContext, "Window is Minimised",
								Toast.LENGTH_SHORT).show();
						setMusicPlayer();
						return false;
					}

					switch (event.getAction() & MotionEvent.ACTION_MASK) {

					case MotionEvent.ACTION_DOWN:

						// getting initial size of view
						initialX = params.width;
						initialY = params.height;

						// getting initial touch location after this resizing
						// will be relative it.
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();
						Log.w("init touch", "X=" + initialTouchX + " Y="
								+ initialTouchY);
						Log.w("init height", "X=" + initialX + " Y=" + initialY);

						// return true so that below event listeners will
						// receive all events after action down.
						return true;
					// Applies the final size, then shows or hides the ad for the new width.
					case MotionEvent.ACTION_UP:
						toastMsg = false;
						windowManager.updateViewLayout(floatingWindow, params);
						
						showAdOrNot();

						return true;

					// While locked only the first move of a gesture warns; otherwise the new size
					// is start size plus drag distance, so from 720 x 540 dragging 100 px right
					// and 40 px up gives 820 x 500.
					case MotionEvent.ACTION_MOVE:

						if (isLocked) {
							if (!toastMsg) {
								toastMsg = true;

								Toast.makeText(mContext,
										"Exit Full Screen To Move",
										Toast.LENGTH_SHORT).show();

							}
						} else {
							// calculating the size of view, using
							// initial size and touch
							// location and current location

							params.width = (int) (initialX + (int) (event
									.getRawX() - initialTouchX));
							params.height = (int) (initialY + (int) (event
									.getRawY() - initialTouchY));
							
							Log.w("init touch", "X=" + event.getRawX() + " Y="
											+ event.getRawY());
							Log.w("height", "X=" + params.width + " Y="
									+ params.height);

							// The options bar is recomputed only while under 70 px, so it follows
							// the window up to that height and then stays fixed.
							if (floatingWindow.findViewById(R.id.options).getLayoutParams().height < 70) {
								if (params.height < params.width) {

									floatingWindow.findViewById(R.id.options)
											.getLayoutParams().height = (int) ((params.height * 1.5) / 10);

								} else {

									floatingWindow.findViewById(R.id.options)
											.getLayoutParams().height = (int) ((params.width * 1.5) / 10);

								}
							}

							windowManager.updateViewLayout(floatingWindow, params);

						}
						showAdOrNot();
						return true;
					}
					return false;
				}

			});
			// The window background drags too, through its own MovingView.
			floatingWindow.setOnTouchListener(new MovingView());

		} catch (Exception exception) {
			// A failure while wiring listeners is only logged; the window stays up without the
			// listeners not yet set.
			exception.printStackTrace();
		}

	}

	/**
	 * Switches to mini mode: a square of the stored size (150 px by default), unlocked, with the
	 * music view shown and the browser container hidden, and the resize handle disabled.
	 */
	private void setMusicPlayer() {
		SharedPreferences sharedPreferences = getApplicationContext()
				.getSharedPreferences(
						"SettingsOfApp", Context.MODE_PRIVATE);
		int musicplayersize = sharedPreferences.getInt("minifloatsize", 150);

		isLocked = false;
		((ImageView) floatingWindow.findViewById(R.id.imglock))
				.setImageResource(R.drawable.unlock);
		floatingWindow.getLayoutParams().height = musicplayersize;
		floatingWindow.getLayoutParams().width = musicplayersize;
		floatingWindow.findViewById(R.id.music).setVisibility(View.VISIBLE);
		floatingWindow.findViewById(R.id.music).getLayoutParams().height = musicplayersize;
		floatingWindow.findViewById(R.id.music).getLayoutParams().width = musicplayersize;
		floatingWindow.findViewById(R.id.content_container).setVisibility(
				View.GONE);
		windowManager.updateViewLayout(floatingWindow, params);

		floatingWindow.findViewById(R.id.resize).setEnabled(false);
		isVideoPlayer = false;

	}
 
	/**
	 * Chooses ad visibility from the window width in dp: 1080 px at density 3 is 360 dp, above
	 * 320, so the banner shows; 720 px at density 3 is 240 dp and hides it.
	 */
	public void showAdOrNot() {
	

		float density = getApplicationContext().getResources()
				.getDisplayMetrics().density;
		float dpWidth = floatingWindow.getLayoutParams().width / density;
		
		if (dpWidth > 320) {
			adContainer.setVisibility(View.VISIBLE);
		}

		else {

			 adContainer.setVisibility(View.GONE);
		}
	
	}

	/**
	 * Restores the default size from the screen width, hides the music view, shows the browser and
	 * re-enables the resize handle; the options bar is resized only if below 50 px.
	 */
	private void setVideoPlayer() {

		int playerWidth = (int) ((Resources.getSystem().getDisplayMetrics().widthPixels) / 1.5);
		int playerHeight = Resources.getSystem().getDisplayMetrics().widthPixels / 2;

		floatingWindow.getLayoutParams().width = playerWidth;
		floatingWindow.getLayoutParams().height = playerHeight;

		if (floatingWindow.findViewById(R.id.options).getLayoutParams().height < 50) {
			if (playerHeight < playerWidth) {

				floatingWindow.findViewById(R.id.options).getLayoutParams().height = (int) ((playerHeight * 1.5) / 10);

			} else {

				floatingWindow.findViewById(R.id.options).getLayoutParams().height = (int) ((playerWidth * 1.5) / 10);
			}
		}
		floatingWindow.findViewById(R.id.music).setVisibility(View.GONE);
		floatingWindow.findViewById(R.id.content_container).setVisibility(
				View.VISIBLE);

		windowManager.updateViewLayout(floatingWindow, params);
		floatingWindow.findViewById(R.id.resize).setEnabled(true);

	}

	/**
	 * Touch handler shared by the icons and the window body: a drag moves the window unless
	 * locked, and a short release acts on the touched view's id.
	 */
	public class MovingView implements View.OnTouchListener {
		private float initialTouchX;
		private float initialTouchY;
		private float initialX2;
		private float initialY2;

		private int initialX;
		private int initialY;

		private float zoomX;
		private float zoomY;

		int mode = 0;
		WindowManager.LayoutParams paramsT = params;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				// getting initial position of view
				initialX = params.x;
				initialY = params.y;

				// getting initial touch location after this moving
				// will be relative it.
				initialTouchX = event.getRawX();
				initialTouchY = event.getRawY();
				// return true so that below event listeners will
				// receive all events after action down.
				return true;
			case MotionEvent.ACTION_UP:

				// a release close to the touch-down point counts as a tap
				if (initialTouchX + 30 >= event.getRawX()
						&& initialTouchX - 30 <= event.getRawX()
						&& initialTouchY + 30 >= event.getRawY()
						&& initialTouchY - 30 <= event.getRawY()) {

					// For example, down at (100, 200) and up at (120, 190) is inside the 30 px box
					// and dispatches by id; up at (140, 200) is treated as a drag.
					switch (v.getId()) {

					case R.id.music:
						setVideoPlayer();

						break;

					case R.id.top:
						// Animates the page scroll back to the top over 500 ms.
						ObjectAnimator.ofInt(tray_opener, "scrollY",
								tray_opener.getScrollY(), 0)
								.setDuration(500).start();
						break;

					case R.id.back:

						if (tray_opener.canGoBack()) {
							tray_opener.goBack();
						} else {
							Toast.makeText(getApplicationContext(),
									"There is No Back :)", Toast.LENGTH_SHORT)
									.show();

						}
						break;

					case R.id.imggotoapp:

						Intent goToApp = new Intent(RemoteView.this,
								MainActivity.class);

						goToApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(goToApp);

						break;

					case R.id.imglock:

						// Unlocking restores the default player size; locking fills the screen
						// width and the screen height minus the status bar.
						if (isLocked) {

							((ImageView) floatingWindow.findViewById(R.id.imglock))
									.setImageResource(R.drawable.unlock);

							setVideoPlayer();

							isLocked = false;

						} else {

							((ImageView) floatingWindow.findViewById(R.id.imglock))
									.setImageResource(R.drawable.lock);

							floatingWindow.getLayoutParams().width = Resources
									.getSystem().getDisplayMetrics().widthPixels;
							floatingWindow.getLayoutParams().height = Resources
									.getSystem().getDisplayMetrics().heightPixels
									- getStatusBarHeight();
							windowManager.updateViewLayout(floatingWindow, params);
							isLocked = true;

						}

						break;
					case R.id.imgmusic:
						setMusicPlayer();
						break;

					case R.id.imgclose:

						// A plain client drops the redirect logic in onPageStarted before the page
						// is cleared, and stopSelf then leads to onDestroy removing the overlay.
						tray_opener.setWebViewClient(new WebViewClient());
						tray_opener.loadUrl("");
						tray_opener.stopLoading();
						RemoteView.this.stopSelf();
						break;
					default:

						break;

					}
				} else {
					// A drag on a locked window does not move it, so the user is told why.
					if (isLocked) {

						Toast.makeText(mContext, "Exit Full Screen To Move",
								Toast.LENGTH_SHORT).show();

					}
				}

				// Runs on every release, tap or drag, to match the ad to the current width.
				showAdOrNot();

				return true;

			case MotionEvent.ACTION_MOVE:

				if (!isLocked) {

					// calculating the position of view, using initial position
					// and touch
					// location and current location
					Log.w("MOVE VIDEO", "X=" + params.x + " Y=" + params.y);
					// New position is start position plus drag distance; the window follows the
					// finger because params is anchored top-left.
					params.x = initialX + (int) (event.getRawX() - initialTouchX);
					params.y = initialY + (int) (event.getRawY() - initialTouchY);

					windowManager.updateViewLayout(floatingWindow, params);

				}

				return true;
			}
			return false;

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Screen metrics change with orientation, so the size is recomputed: full screen if
		// locked, otherwise the default player size, which also leaves mini mode.
		super.onConfigurationChanged(newConfig);
		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (isLocked) {
				floatingWindow.getLayoutParams().width = Resources.getSystem()
						.getDisplayMetrics().widthPixels;
				floatingWindow.getLayoutParams().height = Resources.getSystem()
						.getDisplayMetrics().heightPixels
						- getStatusBarHeight();

				windowManager.updateViewLayout(floatingWindow, params);

			} else {
				setVideoPlayer();

			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (isLocked) {
				floatingWindow.getLayoutParams().width = Resources.getSystem()
						.getDisplayMetrics().widthPixels;
				floatingWindow.getLayoutParams().height = Resources.getSystem()
						.getDisplayMetrics().heightPixels
						- getStatusBarHeight();

				windowManager.updateViewLayout(floatingWindow, params);

			} else {
				setVideoPlayer();

				
			}
		}

	}

	/**
	 * Looks up the platform's status bar height dimension by name and returns 0 when that resource
	 * is not found.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

}
