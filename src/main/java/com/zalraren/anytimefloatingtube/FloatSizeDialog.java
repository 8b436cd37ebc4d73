/*
 * Shows a title-less dialog of three radio buttons that picks the mini floating window size and
 * stores it as the "minifloatsize" int in the "SettingsOfApp" preferences. The stored value
 * preselects a button, and choosing a button writes the matching pixel size and closes the dialog.
 * RemoteView reads the same key when it shrinks its window.
 */
package com.zalraren.anytimefloatingtube;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class FloatSizeDialog extends Dialog {

	RadioGroup radioGroup;
	Context context;
	SharedPreferences pref;
	
	public FloatSizeDialog(Context context) {
		super(context);
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.float_size_dialog);

		Typeface fontBold = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/fontBold2.otf");
		Typeface fontRegular = Typeface.createFromAsset(getContext()
				.getAssets(), "fonts/fontRegular2.otf");

		((TextView) findViewById(R.id.dialog_header)).setTypeface(fontBold);
		
		((RadioButton) findViewById(R.id.rbsmall)).setTypeface(fontRegular);
		((RadioButton) findViewById(R.id.rbmedium)).setTypeface(fontRegular);
		((RadioButton) findViewById(R.id.rblarge)).setTypeface(fontRegular);


		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);	
		pref = context.getSharedPreferences("SettingsOfApp",
				Context.MODE_PRIVATE);

		
		// The default of 150 selects the medium button when nothing is stored; any value other
		// than 100, 150 or 200 leaves no button checked.
		int musicplayersize = pref.getInt("minifloatsize", 150);
		switch (musicplayersize) {
		case 100:
			radioGroup.check(R.id.rbsmall);
		    break;
		case 150:
			radioGroup.check(R.id.rbmedium);
		    break;
		case 200:
			radioGroup.check(R.id.rblarge);
		    break;
		}
		
		// The listener is attached after the preset check above, so preselecting neither writes
		// the preference nor closes the dialog.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						SharedPreferences.Editor editor = pref.edit();
						switch (checkedId) {
						case R.id.rbsmall:
							editor.putInt("minifloatsize", 100);
							break;
						case R.id.rbmedium:
							editor.putInt("minifloatsize", 150);
							break;
						case R.id.rblarge:
							editor.putInt("minifloatsize", 200);
							break;
						default:
							break;
						}
						// commit writes synchronously, so the new size is stored before the dialog
						// closes.
						editor.commit();
						dismiss();

					}
				});
	}

}
