/*
 * Shows the help string in a padded TextView, with Up enabled in the action bar; Help reuses all
 * of it unchanged.
 */
package com.calvodex.admp.adusermgmt.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import com.calvodex.admp.adusermgmt.R;

//Help page opened from the sign-in screen
public class MainHelp extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView helpText = new TextView(this);
		// setPadding takes raw pixels, so the inset is 32 px on every side whatever the screen
		// density.
		helpText.setPadding(32, 32, 32, 32);
		helpText.setText(R.string.help_text);
		setContentView(helpText);
		getSupportActionBar().setTitle("Help");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#47555f")));
	}
}
