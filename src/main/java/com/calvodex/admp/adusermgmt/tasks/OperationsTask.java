/*
 * Runs the List activity's operations on a worker thread and acts on the errorFlag that call
 * leaves. A value of 0 refreshes the shared operation adapter, clears the static modifyUser
 * collection and moves on through nextIntent. A value of 2 shows the user-deleted toast and 1
 * shows the general error toast. Any other value only closes the dialog.
 */
package com.calvodex.admp.adusermgmt.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.calvodex.admp.adusermgmt.R;
import com.calvodex.admp.adusermgmt.activities.List;

public class OperationsTask extends AsyncTask<Void, Void, Void> {
	
	List list;
	ProgressDialog progressBar;
	
	public OperationsTask(Activity activity) {
		list = (List) activity;
	}
	
	protected void onPreExecute() {
		progressBar = new ProgressDialog(list.listView.getContext());
		progressBar.setTitle(list.progressTitle);
		progressBar.setMessage(list.getResources().getString(R.string.wait));
		progressBar.setCancelable(true);
		list.errorFlag = 0;
		try {
			progressBar.show();
		} catch (Exception e) { }
		
		// The static operation list is emptied before the background call so the adapter shows
		// only this run's results.
		if(List.operationAdapter.operationList != null)
			List.operationAdapter.operationList.clear();
	}

	protected Void doInBackground(final Void... args) {	
		list.operations();		
		return null;
	}

	protected void onPostExecute(Void result) {
		if (progressBar != null) {
			if (progressBar.isShowing()) {
				try {
					progressBar.dismiss();
				} catch (Exception e) {	}
				
			}
			if(list.errorFlag == 0) {
				List.operationAdapter.notifyDataSetChanged();					
				List.modifyUser.clear();
				
				list.nextIntent();
			}
			
			if(list.errorFlag == 2)
				Toast.makeText(list, list.getResources().getString(R.string.user_deleted), Toast.LENGTH_LONG).show();

			if(list.errorFlag == 1)
				Toast.makeText(list, list.getResources().getString(R.string.toast), Toast.LENGTH_LONG).show();
		}
	}

}
