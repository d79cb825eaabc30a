/*
 * Lists the application's users through CustomGroupUserListAdapter and, when a row is tapped,
 * loads that user's groups with GetGroupListTask using the text of the row's textView1. Back
 * leaves by finishing and starting a new GroupMembership, which recounts the selected users.
 */
package com.calvodex.admp.adusermgmt.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvodex.admp.adusermgmt.AdmpApplication;
import com.calvodex.admp.adusermgmt.R;
import com.calvodex.admp.adusermgmt.adapters.CustomGroupUserListAdapter;
import com.calvodex.admp.adusermgmt.tasks.GetGroupListTask;

public class GroupUserList extends ActionBarActivity {

	ListView listView;
	AdmpApplication application;
	ConnectivityManager connectivityManager;
	NetworkInfo activeNetworkInfo;
	CustomGroupUserListAdapter adapter;
	String name = "";
	Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_user_list);
		getSupportActionBar().hide();

		activity = this;
		application = (AdmpApplication) getApplication();

		listView = (ListView) findViewById(R.id.groupuserlist);

		// The adapter gets this activity and the application along with the user list that
		// GroupMembership also reads through getUserList.
		adapter = new CustomGroupUserListAdapter(activity, GroupUserList.this,
				application, R.layout.custom_list, application.getUserList());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View v,
					int position, long id) {

				TextView tv = (TextView) v.findViewById(R.id.textView1);
				// The name comes from the tapped row's view, not from the adapter's data at that
				// position, and is kept in the name field.
				name = tv.getText().toString();
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				// Only a null active network blocks the task here; unlike GroupMembership, a
				// present but disconnected network is not checked.
				if (activeNetworkInfo != null) {
					GetGroupListTask groupTask = new GetGroupListTask(activity,
							application, name);
					groupTask.execute();
				} else {
					showNoNetworkError();
				}

			}
		});
	}

	public void backButton(View v) {
		goBack();
	}

	/**
	 * Both the on-screen back button and the system back key land here.
	 */
	public void goBack() {
		finish();
		Intent nextIntent = new Intent(GroupUserList.this, GroupMembership.class);
		startActivity(nextIntent);
	}

	@Override
	public void onBackPressed() {

		goBack();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Swaps the list container for the no-network panel; closeNetworkConnectionText swaps them
	 * back.
	 */
	public void showNoNetworkError() {

		RelativeLayout networkLayout = (RelativeLayout) findViewById(R.id.user_nonetworkconnection);
		networkLayout.setVisibility(View.VISIBLE);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.group_top_container);
		layout.setVisibility(View.INVISIBLE);

	}

	public void closeNetworkConnectionText(View v) {

		RelativeLayout networkLayout = (RelativeLayout) findViewById(R.id.user_nonetworkconnection);
		networkLayout.setVisibility(View.INVISIBLE);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.group_top_container);
		layout.setVisibility(View.VISIBLE);

	}

}
