/*
 * Binds a list of CustomView entries to rows that show a name, an OU and a checkbox, and keeps
 * each entry's selected flag in step with its checkbox. getView inflates or reuses a row, caches
 * its widgets in a ViewHolder and tags the checkbox and the row layout with the entry now shown,
 * so the click handlers act on that entry. A tap on the checkbox or anywhere on the row layout
 * ends in check. check stores the selection, sets the hosting List activity's buttonChecked flag
 * and asks it to rebuild its options menu.
 */
package com.calvodex.admp.adusermgmt.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvodex.admp.adusermgmt.CustomView;
import com.calvodex.admp.adusermgmt.R;
import com.calvodex.admp.adusermgmt.activities.List;

import java.util.ArrayList;

/* This class implements the customized list view with selectable entries.
 */

public class CustomAdapter extends BaseAdapter {
	List list;
	Context context;
	int textViewResourceId;
	ViewHolder holder = null;
	public ArrayList<CustomView> customList;

	public CustomAdapter(Activity activity,Context context,int textViewResourceId,ArrayList<CustomView> stateList) {	
		this.customList = stateList;
		this.context = context;
		this.textViewResourceId = textViewResourceId;
		// The activity passed in must be a List, or this cast throws ClassCastException; check
		// writes its buttonChecked flag and calls it back.
		this.list=(List)activity;
		holder = null;
	}

	class ViewHolder {
		TextView name;
		TextView ou;
		RelativeLayout size;
		CheckBox checkBox;
	}
	
	public int getCount() {
		return customList.size();
	}

	public CustomView getItem(int position) {
		return customList.get(position);
	}

	public long getItemId(int position) {
		// lastIndexOf returns the last index holding an equal entry, so with duplicates the id is
		// not the position: for [a, b, a], position 0 gives id 2.
		return customList.lastIndexOf(getItem(position));
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// The context is cast to Activity to reach its inflater, so it must be an Activity.
			final LayoutInflater vi = ((Activity) context).getLayoutInflater();
			convertView = vi.inflate(textViewResourceId, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.textView1);
	        holder.ou = (TextView)convertView.findViewById(R.id.textView2);
			holder.size = (RelativeLayout)convertView.findViewById(R.id.checkrel);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			convertView.setTag(holder);

			// Listeners are attached only when a row is inflated; they read the entry from the
			// view's tag, so a recycled row acts on whatever entry was bound last.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					check(cb);
				}
			});
			holder.size.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View v) {
					custom(v);
				}
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position < getCount()) {
			CustomView user = customList.get(position);
			holder.name.setText(user.getName());
			holder.ou.setText(user.getOU());
			holder.checkBox.setChecked(user.isSelected());
			// The tags are reset on every bind because rows are reused for other positions.
			holder.checkBox.setTag(user);
			holder.size.setTag(user);
		}
		return convertView;
	}
	
	public void check(CheckBox cb){
		CustomView cv = (CustomView) cb.getTag();
		cv.setSelected(cb.isChecked());
		// A checked entry always enables the flag; after an uncheck, getAll decides: zero or less
		// clears it, anything higher keeps it set.
		if(cv.isSelected()) {
			list.buttonChecked=true;
			list.supportInvalidateOptionsMenu();
		}
		else {
			int isShow = list.getAll();
			if(isShow<=0) {
				list.buttonChecked=false;
				list.supportInvalidateOptionsMenu();
			}
			else {
				list.buttonChecked=true;
				list.supportInvalidateOptionsMenu();
			}	
		}
	}
	
	/**
	 * Toggling the checkbox in code does not fire its OnClickListener, so check is called directly
	 * afterwards to store the new state.
	 */
	public void custom(View v){
		RelativeLayout row = (RelativeLayout)v;
		// The checkbox is looked up inside the tapped layout, so checkBox1 must be a child of
		// checkrel.
		CheckBox cb = (CheckBox) row.findViewById(R.id.checkBox1);
		if(cb.isChecked()) {
			cb.setChecked(false);
		}
		else {
			cb.setChecked(true);
		}
		check(cb);
	}
}
