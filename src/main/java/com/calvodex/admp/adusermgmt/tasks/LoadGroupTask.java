/*
 * Runs the group activity's loadGroup for the given id on a worker thread behind a non-cancelable
 * progress dialog, then calls its update with the same flag. The activity passed in must be a
 * GroupList, because the constructor casts it.
 */
package com.calvodex.admp.adusermgmt.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.calvodex.admp.adusermgmt.AdmpApplication;
import com.calvodex.admp.adusermgmt.R;
import com.calvodex.admp.adusermgmt.activities.GroupList;

public class LoadGroupTask extends AsyncTask<Void, Void, Void> {
	
	Activity activity;
	Context context;
	GroupList listActivity;
	AdmpApplication application;
	ProgressDialog dialog;
	int flag = 0, errorFlag = 0, id = 0;
	boolean loadMore = false;

	public LoadGroupTask(Activity activity, Context context, AdmpApplication application, int id, int flag) {
		this.activity = activity;
		this.context = context;
		this.application = application;
		this.id = id;
		this.flag = flag;
		listActivity = (GroupList) activity;
		// With flag 1 the adapter's current groups are cleared at construction, before execute, so
		// the load fills an empty list instead of appending to it.
		if(flag == 1)
			if(listActivity.adapter.groupList != null)
				listActivity.adapter.groupList.clear();
	}

	public void onPreExecute() {
		dialog = new ProgressDialog(activity);
		dialog.setTitle(activity.getResources().getString(R.string.loading)); 
		dialog.setMessage(activity.getResources().getString(R.string.wait));
		dialog.setCancelable(false);
		
		try {
			dialog.show();
		} catch (Exception e) { }
	}

	protected Void doInBackground(Void... params) {
		listActivity.loadGroup(id);
		return null;
	}

	public void onPostExecute(Void unused) {	
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		listActivity.update(flag);
		
	} 

}
