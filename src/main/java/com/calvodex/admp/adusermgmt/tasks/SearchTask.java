/*
 * Runs the List activity's search on a worker thread behind a cancelable searching dialog, then
 * shows either the results or an empty state. onPreExecute clears buttonChecked and errorFlag
 * before the search runs. onPostExecute reads the errorFlag and searchCount that the search
 * leaves.
 */
package com.calvodex.admp.adusermgmt.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvodex.admp.adusermgmt.R;
import com.calvodex.admp.adusermgmt.activities.List;

public class SearchTask extends AsyncTask<Void, Void, Void> {

	List activity;
	ProgressDialog progressBar;
	
	public SearchTask(Activity activity) {
		this.activity = (List) activity;
	}
	
	protected void onPreExecute() {
		progressBar = new ProgressDialog(activity.listView.getContext());
		progressBar.setTitle(activity.getResources().getString(R.string.searching));
		progressBar.setMessage(activity.getResources().getString(R.string.wait));
		progressBar.setCancelable(true);
		activity.buttonChecked = false;
		activity.errorFlag = 0;
		try {
			progressBar.show();
		} catch (Exception e) {	}
	}

	protected Void doInBackground(final Void... args) {	
		activity.search();		
		return null;
	}

	protected void onPostExecute(Void result) {
		if (progressBar != null) {
			if (progressBar.isShowing()) {
				try {
					progressBar.dismiss();
				} catch (Exception e) {	}
				
			}
			if (activity.errorFlag == 0) {
				// Zero hits hide the total and the list and show the no-result text with the
				// refresh icon. A count such as 12 instead shows the total-count label followed by
				// 12, attaches the adapter and invalidates the options menu so it is rebuilt for
				// the results.
				if (activity.searchCount == 0) {
					activity.totalText.setVisibility(TextView.INVISIBLE);
					activity.noresult.setVisibility(TextView.VISIBLE);
					activity.refreshicon.setVisibility(ImageView.VISIBLE);
					activity.listView.setVisibility(ListView.INVISIBLE);
				}
				else {
					activity.totalText.setText(activity.getResources().getString(R.string.total_count) + activity.searchCount);
					activity.totalText.setVisibility(TextView.VISIBLE);
					activity.listView.setAdapter(activity.customAdapter);
					activity.listView.setVisibility(ListView.VISIBLE);
					activity.supportInvalidateOptionsMenu();
					
					activity.noresult.setVisibility(TextView.INVISIBLE);
					activity.refreshicon.setVisibility(ImageView.INVISIBLE);
				}
			}
			else {
				// Any non-zero errorFlag shows the general error toast and leaves the views
				// unchanged.
				Toast.makeText(activity, activity.getResources().getString(R.string.toast), Toast.LENGTH_LONG).show();
			}
		}
	}
}
