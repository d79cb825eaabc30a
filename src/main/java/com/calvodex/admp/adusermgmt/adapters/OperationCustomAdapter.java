/*
 * Turns MgmtOperations rows into views of the given layout, inflating through the context, which
 * must be an Activity or the cast in getView fails.
 */
package com.calvodex.admp.adusermgmt.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvodex.admp.adusermgmt.MgmtOperations;
import com.calvodex.admp.adusermgmt.R;

import java.util.ArrayList;

/* Result rows of an account operation on the Operations screen: user, status and detail.
 * operationList is the list shown; the operations add their rows to it.
 */
public class OperationCustomAdapter extends ArrayAdapter<MgmtOperations> {
	Context context;
	int resource;
	public ArrayList<MgmtOperations> operationList;

	public OperationCustomAdapter(Context context, int resource, ArrayList<MgmtOperations> list) {
		super(context, resource, list);
		this.context = context;
		this.resource = resource;
		// operationList is the same list ArrayAdapter holds, so rows the operations add to it show
		// up once the adapter is notified, and getCount and operationList agree.
		this.operationList = list;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = ((Activity) context).getLayoutInflater().inflate(resource, parent, false);
		// Reads by position from operationList, which matches getCount because the adapter and the
		// field share one list.
		MgmtOperations operation = operationList.get(position);
		((TextView) convertView.findViewById(R.id.textView1)).setText(operation.getUser());
		((TextView) convertView.findViewById(R.id.textView2)).setText(operation.getStatus());
		((TextView) convertView.findViewById(R.id.textView3)).setText(operation.getDetail());
		return convertView;
	}
}
