/*
 * Fetches a user's details through the List activity on a worker thread and opens the details
 * screen on success. errorFlag is reset before displayDetails runs. Afterwards a value of 0 calls
 * userDetailsActivity, 2 shows the user-deleted toast and 1 the general error toast.
 */
package com.calvodex.admp.adusermgmt.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.calvodex.admp.adusermgmt.R;
import com.calvodex.admp.adusermgmt.activities.List;

public class UserDetailsTask extends AsyncTask<Void, Void, Void> {
	
	List list;
	ProgressDialog progressBar;
	
	public UserDetailsTask(Activity activity) {
		list = (List) activity;
	}	
	
	protected void onPreExecute() {
		list.errorFlag = 0;
		progressBar = new ProgressDialog(list.search.getContext());
		progressBar.setTitle(list.getResources().getString(R.string.loading));
		progressBar.setMessage(list.getResources().getString(R.string.wait));
		progressBar.setCancelable(true);
		try {
			progressBar.show();
		} catch (Exception e) { }
	}

	protected Void doInBackground(final Void... args) {
		list.displayDetails();
		return null;
	}

	protected void onPostExecute(Void result) {
		// All result handling sits inside this null check on progressBar, which onPreExecute
		// assigns before the background work starts.
		if (progressBar != null) {
			if (progressBar.isShowing()) {
				try {
					progressBar.dismiss();
				} catch (Exception e) {
				}
			}
			if(list.errorFlag == 0) {
				list.userDetailsActivity();
			}
			if(list.errorFlag == 2)
				Toast.makeText(list, list.getResources().getString(R.string.user_deleted), Toast.LENGTH_LONG).show();

			if(list.errorFlag == 1)
				Toast.makeText(list, list.getResources().getString(R.string.toast), Toast.LENGTH_LONG).show();
		}
	}

}
