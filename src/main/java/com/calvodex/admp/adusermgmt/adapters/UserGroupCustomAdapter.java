/*
 * Uses ArrayAdapter's default getView, which writes each string into the single TextView of the
 * row layout.
 */
package com.calvodex.admp.adusermgmt.adapters;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/* The groups of one user, one name per row (the row layout is a single TextView).
 */
public class UserGroupCustomAdapter extends ArrayAdapter<String> {
	public UserGroupCustomAdapter(Activity activity, int resource, ArrayList<String> groups) {
		super(activity, resource, groups);
	}
}
