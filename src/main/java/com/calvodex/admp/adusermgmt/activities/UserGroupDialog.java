/*
 * Shows, in a reduced window with no action bar, the group list that the application object's
 * getMemberOfList holds, titled with the optional "username" extra; closeDialog finishes it.
 */
package com.calvodex.admp.adusermgmt.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvodex.admp.adusermgmt.AdmpApplication;
import com.calvodex.admp.adusermgmt.R;
import com.calvodex.admp.adusermgmt.adapters.UserGroupCustomAdapter;

import java.util.ArrayList;

public class UserGroupDialog extends ActionBarActivity {

	TextView title;
	AdmpApplication app;
	ListView listView;
	Activity activity;
	UserGroupCustomAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.users_groups); 
		getSupportActionBar().hide();
		// The window attributes are sized to half the screen height and three quarters of its
		// width: a width of 1080 gives 1080/4 = 270, times 3 = 810.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight(); 
		params.height = height/2;
		params.width = width/4*3;
		activity = UserGroupDialog.this;

		

		// fetching application object
		app = ((AdmpApplication) this.getApplication());

		// fetching listview object
		listView = (ListView) findViewById(R.id.memberlistView);

		// set user information to TextView as title
		title = (TextView)findViewById(R.id.group_user_title_list);
		String name = getIntent().getStringExtra("username");
		// Without a username extra the title keeps the text from the layout.
		if(name!=null)
		{
			title.setText(name+" - Member Of");
		}
		ArrayList<String> groupListArray=app.getMemberOfList();

		// Both branches build the same adapter over whatever list the application object returns.
		if(groupListArray != null && groupListArray.size() >0)
		{
			adapter = new UserGroupCustomAdapter(activity, R.layout.users_group_item, groupListArray);
			listView.setAdapter(adapter);
		}
		else
		{
			adapter = new UserGroupCustomAdapter(activity, R.layout.users_group_item, groupListArray);
			listView.setAdapter(adapter);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	/**
	 * Takes a View as a click handler does; finishing the activity closes the dialog.
	 */
	public void closeDialog(View v)
	{
		this.finish();
	}
}
