/*
 * Removes one group by name from one of the application's three pending group lists and redraws
 * the matching section of a GroupMembership screen. actionId picks the list, its ListView and its
 * empty-result text: 1 for add, 2 for remove, 3 for primary. doInBackground edits the list and
 * stores it back through the matching setter. onPostExecute builds a new adapter, updates that
 * section's count, and switches between the list and the empty text.
 */
package com.calvodex.admp.adusermgmt.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvodex.admp.adusermgmt.AdmpApplication;
import com.calvodex.admp.adusermgmt.GroupDetails;
import com.calvodex.admp.adusermgmt.R;
import com.calvodex.admp.adusermgmt.activities.GroupMembership;
import com.calvodex.admp.adusermgmt.adapters.SelectedListAdapter;

import java.util.ArrayList;

public class RemoveGroupFromListTask extends AsyncTask<Void, Void, Void> {

	Activity activity;
	AdmpApplication application;
	ProgressDialog progressDialog = null;
	SelectedListAdapter adapter;
	ListView listView;
	TextView no_group_found;
	RelativeLayout layout;
	String groupName = "";
	int actionId = 0;
	ArrayList<GroupDetails> list = new ArrayList<GroupDetails>();
	ArrayList<GroupDetails> parentList = new ArrayList<GroupDetails>();
	
	public RemoveGroupFromListTask(Activity activity, AdmpApplication application, String groupN, int id) {
		this.activity = activity;
		this.application = application;
		groupName = groupN;
		actionId = id;
	}
	
	public void onPreExecute() {		
		super.onPreExecute();
	}

	public Void doInBackground(Void... params) {
		
		// The list and view fields are assigned only for actionId 1, 2 or 3, and every later step
		// uses them.
		if (actionId == 1) {
			listView = (ListView) activity.findViewById(R.id.add_list);
			list = application.getAddGroupList();
			no_group_found = (TextView) activity.findViewById(R.id.add_noresult);
		}
		if (actionId == 2) {
			listView = (ListView) activity.findViewById(R.id.remove_list);
			list = application.getRemoveGroupList();
			no_group_found = (TextView) activity.findViewById(R.id.remove_noresult);
		}
		if (actionId == 3) {
			listView = (ListView) activity.findViewById(R.id.primary_list);
			list = application.getPrimaryGroupList();
			no_group_found = (TextView) activity.findViewById(R.id.primary_noresult);
		}
		
		// Only the first entry whose name equals groupName is removed, and the break ends the scan
		// before the shifted indexes matter. For example, with A, B, A and groupName A, index 0
		// goes, B and A remain, and the count shows 2.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getGroupName().equals(groupName)) {
				list.remove(i);
				break;
			}
		}
		
		if (actionId == 1) {
			application.setAddGroupList(list);
		}
		if (actionId == 2) {
			application.setRemoveGroupList(list);
		}
		if (actionId == 3) {
			application.setPrimaryGroupList(list);
		}
		
		return null;
	}
	
	protected void onPostExecute(Void v) {
		super.onPostExecute(null);

		adapter = new SelectedListAdapter(activity, R.layout.add_list, list);
		GroupMembership groupMembership = (GroupMembership) activity;
		if (actionId == 1) {
			groupMembership.addCount.setText(Integer.toString(list.size()));
		}
		if (actionId == 2) {
			groupMembership.removeCount.setText(Integer.toString(list.size()));
		}
		if (actionId == 3) {
			groupMembership.primaryCount.setText(Integer.toString(list.size()));
		}
		// An emptied list hides the ListView and shows the no-result text instead of attaching an
		// empty adapter.
		if (list.size() == 0) {
			listView.setVisibility(ListView.INVISIBLE);
			no_group_found.setVisibility(TextView.VISIBLE);
		}
		else {
			listView.setAdapter(adapter);
			no_group_found.setVisibility(TextView.INVISIBLE);
			listView.setVisibility(ListView.VISIBLE);
		}

		
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
