/*
 * Fills each user row with the name, the OU and a check box bound to that row's CustomView. Only
 * the activity, used to inflate rows, and the layout id are kept; ArrayAdapter keeps the list that
 * getItem reads.
 */
package com.calvodex.admp.adusermgmt.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calvodex.admp.adusermgmt.AdmpApplication;
import com.calvodex.admp.adusermgmt.CustomView;
import com.calvodex.admp.adusermgmt.R;

import java.util.ArrayList;

/* The users chosen for a group change. The box flips the user's selection on the application's
 * user list, which GroupMembership counts.
 */
public class CustomGroupUserListAdapter extends ArrayAdapter<CustomView> {
	Activity activity;
	int resource;

	public CustomGroupUserListAdapter(Activity activity, Context context, AdmpApplication application, int resource,
			ArrayList<CustomView> list) {
		super(context, resource, list);
		this.activity = activity;
		this.resource = resource;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = activity.getLayoutInflater().inflate(resource, parent, false);
		final CustomView user = getItem(position);
		((TextView) convertView.findViewById(R.id.textView1)).setText(user.getName());
		((TextView) convertView.findViewById(R.id.textView2)).setText(user.getOU());
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
		// The box is set from the model on every call because rows are recycled; otherwise a
		// reused row would show the previous user's tick.
		checkBox.setChecked(user.isSelected());
		// A new listener on every call binds the box to this position's user; the model takes the
		// box's state after the click, so the tick and the flag stay equal.
		checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				user.setSelected(((CheckBox) v).isChecked());
			}
		});
		return convertView;
	}
}
