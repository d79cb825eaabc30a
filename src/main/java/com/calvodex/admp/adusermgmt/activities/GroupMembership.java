/*
 * Collects pending group membership changes for the users selected in the shared AdmpApplication
 * state and submits them. onCreate counts the selected users and shows the sizes of the
 * application's add, remove and primary group lists. Each of three rows, once a connected network
 * is found, copies one of those lists into the application's temp list and replaces this screen
 * with GroupList, passing an action label and an actionId of 1, 2 or 3. showAddGroup,
 * showRemoveGroup and showPrimaryGroup expand one section at a time and re-anchor the rows beneath
 * it. update checks the network, the selection and the lists, then runs AddRemoveGroupTask, while
 * leaving by back empties all three lists.
 */
package com.calvodex.admp.adusermgmt.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvodex.admp.adusermgmt.AdmpApplication;
import com.calvodex.admp.adusermgmt.CustomView;
import com.calvodex.admp.adusermgmt.GroupDetails;
import com.calvodex.admp.adusermgmt.R;
import com.calvodex.admp.adusermgmt.adapters.SelectedListAdapter;
import com.calvodex.admp.adusermgmt.tasks.AddRemoveGroupTask;

import java.util.ArrayList;

public class GroupMembership extends ActionBarActivity {

	TextView userCount;
	/**
	 * Public so code outside this class can reach the three count labels; here they are only
	 * written when the matching list is non-empty.
	 */
	public TextView addCount, removeCount, primaryCount;
	RelativeLayout userLayout, addTo1, removefrom1, primary1, addToLay;
	ArrayList<CustomView> userList = new ArrayList<CustomView>();
	/**
	 * Number of entries in the application's user list whose isSelected() is true, computed once
	 * in onCreate; update refuses to submit while it is 0.
	 */
	int totalUserCount = 0;
	public boolean loadMore = false;
	AdmpApplication application;
	/**
	 * This activity, kept so the anonymous listeners and dialogs can use it as their Context.
	 */
	ActionBarActivity activity;
	/**
	 * Refreshed on every network check: a null activeNetworkInfo means no active network and shows
	 * the in-screen error panel, while a non-null but disconnected one only shows a toast.
	 */
	ConnectivityManager connectivityManager;
	NetworkInfo activeNetworkInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_options);
		getSupportActionBar().hide();
		activity = this;

		userCount = (TextView) findViewById(R.id.group_selected_count);
		userLayout = (RelativeLayout) findViewById(R.id.user_selected);

		addCount = (TextView) findViewById(R.id.add_count);
		removeCount = (TextView) findViewById(R.id.remove_count);
		primaryCount = (TextView) findViewById(R.id.primary_count);

		addTo1 = (RelativeLayout) findViewById(R.id.addto1);
		addToLay = (RelativeLayout) findViewById(R.id.add_to);
		removefrom1 = (RelativeLayout) findViewById(R.id.remove1);
		primary1 = (RelativeLayout) findViewById(R.id.primary1);

		application = (AdmpApplication) getApplication();
		userList = application.getUserList();
		// Example: three users with two marked selected give totalUserCount 2; a null or empty
		// list leaves it 0.
		if (userList != null && userList.size() > 0) {
			for (int i = 0; i < userList.size(); i++) {
				if (userList.get(i).isSelected() == true) {
					totalUserCount++;
				}
			}
		}

		// Appending an empty string turns the int into text; passing the int alone to setText
		// would be taken as a string resource id.
		userCount.setText(totalUserCount + "");

		userLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Finishing before starting GroupUserList replaces this screen instead of stacking
				// it; GroupUserList starts a fresh GroupMembership when it goes back, so onCreate
				// recounts the selection.
				finish();
				Intent nextIntent = new Intent(activity, GroupUserList.class);
				activity.startActivity(nextIntent);
			}
		});

		addTo1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				if (activeNetworkInfo != null) {
					if (activeNetworkInfo.isConnected()) {
						activity.finish();
						// The temp list is a new ArrayList holding the same GroupDetails objects,
						// so adding or removing entries in it does not change the add list itself.
						ArrayList<GroupDetails> list = new ArrayList<GroupDetails>(
								application.getAddGroupList());
						application.setTempList(list);
						Intent nextIntent = new Intent(activity,
								GroupList.class);
						// GroupList receives the action label and an actionId: 1 for add, 2 for
						// remove, 3 for primary.
						nextIntent.putExtra("action", "Add To");
						nextIntent.putExtra("actionId", 1);
						activity.startActivity(nextIntent);
					} else {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.group_refresh),
								Toast.LENGTH_LONG).show();
					}
				} else {
					showNoNetworkError();
				}
			}
		});

		removefrom1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				if (activeNetworkInfo != null) {
					if (activeNetworkInfo.isConnected()) {
						activity.finish();
						// Same flow as the add row, using the remove list and actionId 2.
						ArrayList<GroupDetails> list = new ArrayList<GroupDetails>(
								application.getRemoveGroupList());
						application.setTempList(list);
						Intent nextIntent = new Intent(activity,
								GroupList.class);
						nextIntent.putExtra("action", "Remove From");
						nextIntent.putExtra("actionId", 2);
						activity.startActivity(nextIntent);
					} else {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.group_refresh),
								Toast.LENGTH_LONG).show();
					}
				} else {
					showNoNetworkError();
				}

			}
		});

		primary1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				if (activeNetworkInfo != null) {
					if (activeNetworkInfo.isConnected()) {
						activity.finish();
						// Same flow as the add row, using the primary list and actionId 3.
						ArrayList<GroupDetails> list = new ArrayList<GroupDetails>(
								application.getPrimaryGroupList());
						application.setTempList(list);
						Intent nextIntent = new Intent(activity,
								GroupList.class);
						nextIntent.putExtra("action", "Primary Group");
						nextIntent.putExtra("actionId", 3);
						activity.startActivity(nextIntent);
					} else {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.group_refresh),
								Toast.LENGTH_LONG).show();
					}
				} else {
					showNoNetworkError();
				}
			}
		});

		// Counts are written only for non-empty lists, so a null or empty list leaves whatever
		// text the layout gives the label.
		if (application.getAddGroupList() != null && application.getAddGroupList().size() > 0) {
			addCount.setText(application.getAddGroupList().size() + "");
		}
		if (application.getRemoveGroupList() != null && application.getRemoveGroupList().size() > 0) {
			removeCount.setText(application.getRemoveGroupList().size() + "");
		}
		if (application.getPrimaryGroupList() != null && application.getPrimaryGroupList().size() > 0) {
			primaryCount.setText(application.getPrimaryGroupList().size() + "");
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so analytics records when this screen is visible.
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	public void backButton(View v) {
		// Emptying the three lists before finishing discards the pending choices, so the next
		// GroupMembership shows no counts and update finds nothing to send.
		application.setAddGroupList(new ArrayList<GroupDetails>());
		application.setRemoveGroupList(new ArrayList<GroupDetails>());
		application.setPrimaryGroupList(new ArrayList<GroupDetails>());
		finish();
	}

	@Override
	public void onBackPressed() {
		// Handles the system back key the same way as backButton, calling finish directly rather
		// than super.
		application.setAddGroupList(new ArrayList<GroupDetails>());
		application.setRemoveGroupList(new ArrayList<GroupDetails>());
		application.setPrimaryGroupList(new ArrayList<GroupDetails>());
		finish();
	}
	
    public void showNoNetworkError(){
		
		// Hides the whole group_top_layout behind the no-network panel; closeNetworkConnectionText
		// reverses both visibility changes.
		RelativeLayout networkLayout = (RelativeLayout)findViewById(R.id.group_nonetworkconnection);
		networkLayout.setVisibility(View.VISIBLE);
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.group_top_layout);
		layout.setVisibility(View.INVISIBLE);
		
	}
	
	/**
	 * Takes a View so it can be bound as an onClick handler in the layout.
	 */
	public void closeNetworkConnectionText(View v) {
		
		RelativeLayout networkLayout = (RelativeLayout)findViewById(R.id.group_nonetworkconnection);
		networkLayout.setVisibility(View.INVISIBLE);
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.group_top_layout);
		layout.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Toggles the add section: if its list panel is INVISIBLE it opens, and any other visibility
	 * closes it. Opening fills the list from the application's add list, or shows the no-result
	 * text when that list is empty, closes the remove and primary panels, and moves the remove row
	 * below the opened panel and the primary row below the remove row.
	 */
	public void showAddGroup(View v) {
		RelativeLayout addListLayout = (RelativeLayout) findViewById(R.id.add_listview);
		ListView cView = (ListView) findViewById(R.id.add_list);
		RelativeLayout remove_layout = (RelativeLayout) findViewById(R.id.remove_from);
		ImageView arrow = (ImageView) findViewById(R.id.addGroupList);
		RelativeLayout remove_list_layout = (RelativeLayout) findViewById(R.id.remove_listview);
		RelativeLayout primary_list_layout = (RelativeLayout) findViewById(R.id.primary_listView);
		ImageView remove_image = (ImageView) findViewById(R.id.removeGroupList);
		ImageView primary_image = (ImageView) findViewById(R.id.primaryGroupList);
		RelativeLayout primary_layout = (RelativeLayout) findViewById(R.id.primary_group);

		TextView add_noresult = (TextView) findViewById(R.id.add_noresult);

		if (addListLayout.getVisibility() == View.INVISIBLE) {
			if (application.getAddGroupList().size() > 0) {
				SelectedListAdapter adapter = new SelectedListAdapter(this, R.layout.add_list, application.getAddGroupList());
				cView.setAdapter(adapter);
				add_noresult.setVisibility(View.INVISIBLE);
				cView.setVisibility(View.VISIBLE);
			} else {
				add_noresult.setVisibility(View.VISIBLE);
				cView.setVisibility(View.INVISIBLE);
			}
			remove_list_layout.setVisibility(View.INVISIBLE);
			primary_list_layout.setVisibility(View.INVISIBLE);
			remove_image
					.setImageResource(R.drawable.downarrowlogonto2x);
			primary_image
					.setImageResource(R.drawable.downarrowlogonto2x);
			// Width and height come from addToLay as currently laid out, so every re-anchored row
			// takes the add row's measured size.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					addToLay.getWidth(), addToLay.getHeight());

			param.addRule(RelativeLayout.BELOW, R.id.remove_from);
			param.addRule(RelativeLayout.ALIGN_LEFT, R.id.add_to);

			// setMargins takes pixels, so this 50 gap is not scaled by screen density.
			param.setMargins(0, 50, 0, 0);

			primary_layout.setLayoutParams(param);
			addListLayout.setVisibility(View.VISIBLE);
			arrow.setImageResource(R.drawable.uparrow2x);

			RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
					addToLay.getWidth(), addToLay.getHeight());
			param2.addRule(RelativeLayout.BELOW,
					R.id.add_listview);
			param2.setMargins(0, 50, 0, 0);
			param2.addRule(RelativeLayout.ALIGN_LEFT, R.id.add_to);

			remove_layout.setLayoutParams(param2);

			// Keep the parent from stealing touch events so the list can scroll
			cView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					// Returning false leaves the event to the ListView's own handling; only the
					// parent's interception is blocked.
					return false;
				}
			});
		} else {
			// Closing puts the remove row back under the add row; the primary row keeps its rule
			// of sitting below the remove row, so it moves up with it.
			arrow.setImageResource(R.drawable.downarrowlogonto2x);
			addListLayout.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					addToLay.getWidth(), addToLay.getHeight());
			param.addRule(RelativeLayout.BELOW, R.id.add_to);
			param.addRule(RelativeLayout.ALIGN_LEFT, R.id.add_to);

			param.setMargins(0, 50, 0, 0);

			remove_layout.setLayoutParams(param);
		}

	}

	/**
	 * Toggles the remove section the same way as showAddGroup. Opening collapses the add panel, so
	 * the remove row goes back directly under the add row and the primary row is placed under the
	 * opened remove panel.
	 */
	public void showRemoveGroup(View v) {
		RelativeLayout remove_list_layout = (RelativeLayout) findViewById(R.id.remove_listview);
		ListView cView = (ListView) findViewById(R.id.remove_list);
		RelativeLayout primary_layout = (RelativeLayout) findViewById(R.id.primary_group);
		ImageView arrow = (ImageView) findViewById(R.id.removeGroupList);
		TextView remove_noresult = (TextView) findViewById(R.id.remove_noresult);
		ImageView primary_image = (ImageView) findViewById(R.id.primaryGroupList);
		ImageView add_image = (ImageView) findViewById(R.id.addGroupList);
		RelativeLayout add_list_layout = (RelativeLayout) findViewById(R.id.add_listview);
		RelativeLayout primary_list_layout = (RelativeLayout) findViewById(R.id.primary_listView);
		RelativeLayout remove_layout = (RelativeLayout) findViewById(R.id.remove_from);

		if (remove_list_layout.getVisibility() == View.INVISIBLE) {
			if (application.getRemoveGroupList().size() > 0) {
				SelectedListAdapter adapter = new SelectedListAdapter(this, R.layout.add_list, application.getRemoveGroupList());
				cView.setAdapter(adapter);
				remove_noresult.setVisibility(View.INVISIBLE);
				cView.setVisibility(View.VISIBLE);
			} else {
				remove_noresult.setVisibility(View.VISIBLE);
				cView.setVisibility(View.INVISIBLE);
			}
			add_image.setImageResource(R.drawable.downarrowlogonto2x);
			primary_image.setImageResource(R.drawable.downarrowlogonto2x);
			add_list_layout.setVisibility(View.INVISIBLE);
			primary_list_layout.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					addToLay.getWidth(), addToLay.getHeight());
			param.addRule(RelativeLayout.BELOW, R.id.add_to);
			param.addRule(RelativeLayout.ALIGN_LEFT, R.id.add_to);

			param.setMargins(0, 50, 0, 0);

			remove_layout.setLayoutParams(param);
			remove_list_layout.setVisibility(View.VISIBLE);
			arrow.setImageResource(R.drawable.uparrow2x);

			RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
					addToLay.getWidth(), addToLay.getHeight());
			param2.addRule(RelativeLayout.BELOW,
					R.id.remove_listview);
			param2.addRule(RelativeLayout.ALIGN_LEFT, R.id.add_to);

			param2.setMargins(0, 50, 0, 0);
			primary_layout.setLayoutParams(param2);

			// Keep the parent from stealing touch events so the list can scroll
			cView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});

		} else {
			// Closing re-anchors the primary row directly under the remove row.
			arrow.setImageResource(R.drawable.downarrowlogonto2x);
			remove_list_layout.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					addToLay.getWidth(), addToLay.getHeight());
			param.addRule(RelativeLayout.BELOW, R.id.remove_from);
			param.addRule(RelativeLayout.ALIGN_LEFT, R.id.add_to);

			param.setMargins(0, 50, 0, 0);
			primary_layout.setLayoutParams(param);
		}

	}

	/**
	 * Toggles the primary section. Opening collapses the add and remove panels and restores the
	 * default chain: remove row under the add row, primary row under the remove row. Closing only
	 * hides the panel, because no row is anchored below the primary row here.
	 */
	public void showPrimaryGroup(View v) {
		RelativeLayout primary_list_layout = (RelativeLayout) findViewById(R.id.primary_listView);
		ListView cView = (ListView) findViewById(R.id.primary_list);
		ImageView arrow = (ImageView) findViewById(R.id.primaryGroupList);
		TextView primary_noresult = (TextView) findViewById(R.id.primary_noresult);
		ImageView add_image = (ImageView) findViewById(R.id.addGroupList);
		ImageView remove_image = (ImageView) findViewById(R.id.removeGroupList);
		RelativeLayout add_list_layout = (RelativeLayout) findViewById(R.id.add_listview);
		RelativeLayout remove_list_layout = (RelativeLayout) findViewById(R.id.remove_listview);
		RelativeLayout primary_layout = (RelativeLayout) findViewById(R.id.primary_group);
		RelativeLayout remove_layout = (RelativeLayout) findViewById(R.id.remove_from);

		if (primary_list_layout.getVisibility() == View.INVISIBLE) {
			if (application.getPrimaryGroupList().size() > 0) {
				SelectedListAdapter adapter = new SelectedListAdapter(this, R.layout.add_list, application.getPrimaryGroupList());
				cView.setAdapter(adapter);
				primary_noresult.setVisibility(View.INVISIBLE);
				cView.setVisibility(View.VISIBLE);
			} else {
				primary_noresult.setVisibility(View.VISIBLE);
				cView.setVisibility(View.INVISIBLE);
			}
			add_image.setImageResource(R.drawable.downarrowlogonto2x);
			remove_image.setImageResource(R.drawable.downarrowlogonto2x);
			add_list_layout.setVisibility(View.INVISIBLE);
			remove_list_layout.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					addToLay.getWidth(), addToLay.getHeight());
			param.addRule(RelativeLayout.BELOW, R.id.remove_from);
			param.addRule(RelativeLayout.ALIGN_LEFT, R.id.add_to);

			param.setMargins(0, 50, 0, 0);

			primary_layout.setLayoutParams(param);

			RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
					addToLay.getWidth(), addToLay.getHeight());
			param2.addRule(RelativeLayout.BELOW, R.id.add_to);
			param2.addRule(RelativeLayout.ALIGN_LEFT, R.id.add_to);

			param2.setMargins(0, 50, 0, 0);

			remove_layout.setLayoutParams(param2);

			primary_list_layout.setVisibility(View.VISIBLE);
			arrow.setImageResource(R.drawable.uparrow2x);

			// Keep the parent from stealing touch events so the list can scroll
			cView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});

		} else {
			arrow.setImageResource(R.drawable.downarrowlogonto2x);
			primary_list_layout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Submits after these checks in order: an active network, a connected network, at least one
	 * selected user, at least one non-empty group list, and no group name in both the add and
	 * remove lists. Each failure shows one message and stops; AddRemoveGroupTask runs only when
	 * all of them pass.
	 */
	public void update(View v) {
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo != null) {
			if (activeNetworkInfo.isConnected()) {

				ArrayList<GroupDetails> addList = application.getAddGroupList();
				ArrayList<GroupDetails> removeList = application.getRemoveGroupList();
				ArrayList<GroupDetails> primaryList = application.getPrimaryGroupList();

				if (totalUserCount > 0) {
					if (addList.size() == 0 && removeList.size() == 0 && primaryList.size() == 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage(getResources().getString(R.string.selectGroups))
						       .setCancelable(false)
						       .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						           // Empty handler: pressing the positive button just dismisses
						           // the dialog.
						           public void onClick(DialogInterface dialog, int id) {
						           }
						       });
						AlertDialog alert = builder.create();
						alert.show();
						// getButton returns the button only after show() has built the dialog, so
						// the text size is set afterwards.
						Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
						okButton.setTextSize(20);
					} else {
						
						// A group may not be both added to and removed from
						int doFlag = 0;
						// Example: add list [A, B] and remove list [B]. At i=1, j=0 the name B
						// matches, one dialog shows, doFlag becomes 1 and both loops stop, so the
						// task is not started. Names are compared with equals, so case must match.
						if (application.getAddGroupList().size() > 0 && application.getRemoveGroupList().size() > 0) {
							for (int i = 0; i < addList.size(); i++) {
								for (int j = 0; j < removeList.size(); j++) {
									if (addList.get(i).getGroupName().equals(removeList.get(j).getGroupName())) {
										AlertDialog.Builder builder = new AlertDialog.Builder(activity);
										builder.setMessage(getResources().getString(R.string.addremove))
										       .setCancelable(false)
										       .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
										           public void onClick(DialogInterface dialog, int id) {
										           }
										       });
										AlertDialog alert = builder.create();
										alert.show();
										Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
										okButton.setTextSize(20);
										doFlag = 1;
										break;
									}
								}
								if (doFlag == 1) {
									break;
								}
							}
						} 
						// doFlag stays 0 when either list is empty or no name matches.
						if (doFlag == 0){
							AddRemoveGroupTask updateGroupTask = new AddRemoveGroupTask(activity, application);
							updateGroupTask.execute();
							}

					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(getResources().getString(R.string.selectUsers))
					       .setCancelable(false)
					       .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();
					Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
					okButton.setTextSize(20);
				}
			} else {
				// Here a network is present but not connected, so only a short toast appears,
				// unlike the panel shown when there is no network at all.
				Toast.makeText(activity, getResources().getString(R.string.group_refresh), Toast.LENGTH_SHORT).show();
			}
		} else {
			showNoNetworkError();
		}	
	}
}
