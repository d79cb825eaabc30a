/*
 * Loads another batch of entries into the List activity's adapter on a worker thread behind a
 * cancelable progress dialog, then refreshes the list view. The activity's errorFlag is reset
 * before loadMore runs. In onPostExecute it decides whether the view is updated or refreshing is
 * called.
 */
package com.calvodex.admp.adusermgmt.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;

import com.calvodex.admp.adusermgmt.R;
import com.calvodex.admp.adusermgmt.activities.List;

public class LoadTask extends AsyncTask<Void, Void, Void> {

	List activity;
	ProgressDialog progressBar;

	public LoadTask(Activity activity) {
		this.activity = (List) activity;
	} 

	protected void onPreExecute() {
		progressBar = new ProgressDialog(activity.listView.getContext());
		progressBar.setTitle(activity.getResources().getString(R.string.loading));
		progressBar.setMessage(activity.getResources().getString(R.string.wait));
		progressBar.setCancelable(true);
		activity.errorFlag = 0;
		try {
			progressBar.show();
		} catch (Exception e) { }
	}

	protected Void doInBackground(final Void... args) {
		activity.loadMore();	
		return null;
	}

	protected void onPostExecute(Void result) {
		if (progressBar != null) {
			if (progressBar.isShowing()) {
				try {
					progressBar.dismiss();
				} catch (Exception e) {
				}
			}
			if (activity.errorFlag == 0) {
				// When s is 1 the adapter is attached again and the scroll counters reset to a
				// threshold of 3 and a previous total of 0; otherwise the existing adapter is only
				// notified of the change.
				if (activity.s == 1) { 
					activity.listView.setAdapter(activity.customAdapter);
					activity.visibleThreshold = 3;
					activity.previousTotal = 0;
				} else { 
					activity.customAdapter.notifyDataSetChanged();
				}
				if (activity.flag == 1)	{
					activity.totalText.setText(activity.getResources().getString(R.string.total_count) +activity.total);
					activity.totalText.setVisibility(View.VISIBLE);
				}
			} else {
				activity.refreshing();
			}
		}
	}

}
