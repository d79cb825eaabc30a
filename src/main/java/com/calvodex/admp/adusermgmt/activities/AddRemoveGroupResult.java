/*
 * Shows the results of a group change as a ListView built in code, with no layout file. The
 * adapter is given the application's result list itself, so the rows are whatever the group task
 * stored there before this screen opened.
 */
package com.calvodex.admp.adusermgmt.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvodex.admp.adusermgmt.AdmpApplication;
import com.calvodex.admp.adusermgmt.GroupResult;
import com.calvodex.admp.adusermgmt.R;

//Lists one result of AddRemoveGroupTask per user: name, status and the operations' messages
public class AddRemoveGroupResult extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		setContentView(listView);
		getSupportActionBar().setTitle("Group Membership");
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#47555f")));
		AdmpApplication application = (AdmpApplication) getApplication();
		// getView is overridden to fill the three text views of R.layout.operations from each
		// GroupResult.
		listView.setAdapter(new ArrayAdapter<GroupResult>(this, R.layout.operations, application.getResultList()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused as it is; all three texts are set on every call, so
				// nothing is left over from the user shown before.
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.operations, parent, false);
				GroupResult result = getItem(position);
				((TextView) convertView.findViewById(R.id.textView1)).setText(result.getUserName());
				((TextView) convertView.findViewById(R.id.textView2)).setText(result.getResultStatus());
				((TextView) convertView.findViewById(R.id.textView3)).setText(result.getResultMessage());
				return convertView;
			}
		});
	}
}
