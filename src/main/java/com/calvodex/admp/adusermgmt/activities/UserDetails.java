/*
 * Shows one user's details from a String array passed in the intent extras as "userValues": entry
 * 9 becomes the action bar title and entries 0 to 8 fill the text views. With no extras, every
 * field shows "-".
 */
package com.calvodex.admp.adusermgmt.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvodex.admp.adusermgmt.R;

public class UserDetails extends ActionBarActivity {
	String uncaughtError;
	TextView fullName, samAccountName, logonName,emailId,department,telePhone,password,account,lockout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_details);
		String userValues[] = new String[10];
		if(getIntent().getExtras() != null)
		{
			// When extras exist, the array taken from them replaces the default, so it must hold
			// at least ten entries.
			userValues = getIntent().getExtras().getStringArray("userValues");
		}
		else
		{
			for(int i=0;i<10;i++)
			{
				userValues[i] = "-";
			}
		}
		fullName = (TextView)findViewById(R.id.textView2);
		samAccountName = (TextView)findViewById(R.id.textView4);
		logonName = (TextView)findViewById(R.id.textView6);
		emailId = (TextView)findViewById(R.id.textView8);
		department = (TextView)findViewById(R.id.textView10);
		telePhone = (TextView)findViewById(R.id.textView12);
		password = (TextView)findViewById(R.id.textView14);
		account = (TextView)findViewById(R.id.textView16);
		lockout = (TextView)findViewById(R.id.textView18);
		getSupportActionBar().setTitle(userValues[9]);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		fullName.setText(userValues[0]);
		samAccountName.setText(userValues[1]);
		logonName.setText(userValues[2]);
		emailId.setText(userValues[3]);
		// Entry 4 goes to the telephone view and entry 5 to the department, the reverse of the
		// field order.
		telePhone.setText(userValues[4]);
		department.setText(userValues[5]);
		password.setText(userValues[6]);
		account.setText(userValues[7]);
		lockout.setText(userValues[8]);
getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#47555f")));
	}

	/**
	 * Returning true without inflating anything leaves the options menu empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
