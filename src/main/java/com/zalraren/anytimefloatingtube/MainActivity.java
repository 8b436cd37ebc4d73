/*
 * Settings screen: on creation it starts the RemoteView service, then ties a button that opens
 * FloatSizeDialog and an "openlink" checkbox to the private preferences file "SettingsOfApp".
 */
package com.zalraren.anytimefloatingtube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class MainActivity extends Activity {

	SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Runs on every creation; starting a service that is already running only delivers another
		// start command to it.
		startService(new Intent(this, RemoteView.class));

		pref = getSharedPreferences("SettingsOfApp", Context.MODE_PRIVATE);

		findViewById(R.id.floatsize).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new FloatSizeDialog(MainActivity.this).show();
					}
				});

		CheckBox openlink = (CheckBox) findViewById(R.id.openlink);
		// A missing key reads as true, so the box is checked on first run.
		openlink.setChecked(pref.getBoolean("openlink", true));
		openlink.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("openlink", isChecked);
				// commit() writes synchronously, so a read made right after the click already sees
				// the new value.
				editor.commit();
			}
		});
	}

}
