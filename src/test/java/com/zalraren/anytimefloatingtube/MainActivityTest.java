/*
 * Robolectric tests of the settings screen. One opens the size dialog through its button and
 * checks that choosing the large option stores 200 under "minifloatsize" and closes the dialog.
 * The other checks that the openlink box starts checked, stores false when clicked, and shows that
 * saved state in a newly built activity.
 */
package com.zalraren.anytimefloatingtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings on the app's screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	MainActivity activity;
	SharedPreferences settings;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Same file name and mode as MainActivity, so the test reads exactly what the screen
		// writes.
		settings = activity.getSharedPreferences("SettingsOfApp",
				Context.MODE_PRIVATE);
	}

	@Test
	public void floatSizeDialogShowsAndSavesTheMiniFloatSize() {
		activity.findViewById(R.id.floatsize).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof FloatSizeDialog);
		assertTrue(((RadioButton) dialog.findViewById(R.id.rbmedium)).isChecked());

		dialog.findViewById(R.id.rblarge).performClick();
		// The fallback 0 cannot equal 200, so this passes only if the click stored the value.
		assertEquals(200, settings.getInt("minifloatsize", 0));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void openLinksCheckBoxWritesTheSetting() {
		CheckBox openlink = (CheckBox) activity.findViewById(R.id.openlink);
		assertTrue(openlink.isChecked());
		openlink.performClick();
		assertFalse(settings.getBoolean("openlink", true));

		// A second activity reads the box state from storage, so this proves the setting persisted
		// and was not just kept in the old view.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(((CheckBox) activity.findViewById(R.id.openlink)).isChecked());
	}
}
