/*
 * Draws each queued group's name with a remove control. Tapping the control runs
 * RemoveGroupFromListTask with that group's name and id, so the removal happens in the task
 * against the shared application, not in this adapter.
 */
package com.calvodex.admp.adusermgmt.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvodex.admp.adusermgmt.AdmpApplication;
import com.calvodex.admp.adusermgmt.GroupDetails;
import com.calvodex.admp.adusermgmt.R;
import com.calvodex.admp.adusermgmt.tasks.RemoveGroupFromListTask;

import java.util.ArrayList;

/* The groups queued on GroupMembership. Each row's remove control takes its group out of the
 * queue; the group's id is the action it was chosen for (1 add, 2 remove, 3 primary), which is
 * the application list that holds it.
 */
public class SelectedListAdapter extends ArrayAdapter<GroupDetails> {
	Activity activity;
	int resource;

	public SelectedListAdapter(Activity activity, int resource, ArrayList<GroupDetails> list) {
		super(activity, resource, list);
		this.activity = activity;
		this.resource = resource;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = activity.getLayoutInflater().inflate(resource, parent, false);
		// final so the click listener made below captures this row's group; a recycled row gets a
		// new listener on every getView call.
		final GroupDetails details = getItem(position);
		((TextView) convertView.findViewById(R.id.group_name_item)).setText(details.getGroupName());
		convertView.findViewById(R.id.remove_group).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The id tells the task which application queue the group sits in, so the same
				// name can be taken out of the add, remove or primary queue.
				new RemoveGroupFromListTask(activity, (AdmpApplication) activity.getApplication(),
						details.getGroupName(), details.getId()).execute();
			}
		});
		return convertView;
	}
}
