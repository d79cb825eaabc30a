/*
 * Shows GroupDetails entries as rows with a checkbox for choosing several groups, or with a radio
 * button when the hosting GroupList's actionId is 3. Every selection change is copied into the
 * application's temp list. In checkbox mode the toggled group is added to or removed from that
 * list. In radio mode every entry in groupList is cleared first, and the temp list is replaced by
 * a new list holding at most the chosen group. The activity must be a GroupList, and the layout
 * resource must hold group_name_item plus check1 or radioButton1 for the mode in use.
 */
package com.calvodex.admp.adusermgmt.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvodex.admp.adusermgmt.AdmpApplication;
import com.calvodex.admp.adusermgmt.GroupDetails;
import com.calvodex.admp.adusermgmt.R;
import com.calvodex.admp.adusermgmt.activities.GroupList;

import java.util.ArrayList;

/* This class shows the list of groups available along with a checkbox for each entry,
 * or a radio button when only a single group may be selected
 */
public class CustomGroupListAdapter extends BaseAdapter {

	Context context;
	int resource;
	public ArrayList<GroupDetails> groupList = new ArrayList<GroupDetails>();
	GroupList listActivity;
	AdmpApplication application;
	Activity activity;

	public CustomGroupListAdapter(Activity activity,Context context,AdmpApplication application,int resource,
			ArrayList<GroupDetails> list) {
		this.activity = activity;
		this.application = application;
		this.groupList = list;
		this.resource = resource;
		this.context = context;
		// The cast throws ClassCastException unless the activity is a GroupList; its actionId
		// picks the row mode on each getView call.
		this.listActivity = (GroupList) activity;
	}
	
	public int getCount() {
		return groupList.size();
	}
	
	public Object getItem(int position) {
		return groupList.get(position);
	}
	
	public long getItemId(int position) {
		// With duplicate entries the id is the last matching index, not the position.
		return groupList.lastIndexOf(getItem(position));
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// The mode is read on every call, and a reused convertView is expected to carry the holder
		// type of that same mode.
		if (listActivity.actionId != 3) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				convertView = inflater.inflate(resource, parent,false);
				holder = new ViewHolder();
				holder.groupName = (TextView) convertView.findViewById(R.id.group_name_item);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.check1);
				convertView.setTag(holder);

				holder.checkBox.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						CheckBox cb = (CheckBox) view;
						// The tag holds the GroupDetails bound to this row, so the handler updates
						// the entry now shown even after the row is recycled.
						GroupDetails details = (GroupDetails) cb.getTag();
						details.setSelected(cb.isChecked());
						ArrayList<GroupDetails> list = application.getTempList();
						// On uncheck, the first temp-list entry whose group name matches is
						// removed, so matching is by name and not by object; on check the entry is
						// appended as it is.
						if (!cb.isChecked()) {
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).getGroupName().equals(details.getGroupName())) {
									list.remove(i);
									break;
								}
							}
						} else {
							list.add(details);
						}
						application.setTempList(list);
					}
				});
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Guards against a position past the end of the list; the row is then returned with
			// its old contents.
			if (position < getCount()) {
				GroupDetails details = groupList.get(position);
				holder.groupName.setText(details.getGroupName());
				holder.checkBox.setChecked(details.isSelected());
				holder.checkBox.setTag(details);
			}
		} else {
			LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
			final RadioViewHolder radioHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(resource, parent, false);
				radioHolder = new RadioViewHolder();
				radioHolder.name = (TextView) convertView.findViewById(R.id.group_name_item);
				radioHolder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton1);
				radioHolder.radioButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Clearing every entry before setting the clicked one keeps at most one
						// group selected; notifyDataSetChanged then redraws the other rows
						// unchecked.
						for (int i = 0; i < groupList.size(); i++) {
							groupList.get(i).setSelected(false);
						}
						RadioButton cb = (RadioButton) v;
						GroupDetails cv = (GroupDetails) cb.getTag();
						cv.setSelected(cb.isChecked());
						notifyDataSetChanged();
						// A new list replaces the temp list, so it ends up holding the chosen
						// group, or nothing when the button reads as unchecked.
						ArrayList<GroupDetails> list = new ArrayList<GroupDetails>();
						if(cb.isChecked()) {
							list.add(cv);
						}
						application.setTempList(list);
					}
				});
				convertView.setTag(radioHolder);
			} else {
				radioHolder = (RadioViewHolder) convertView.getTag();
			}
			if (position < getCount()) {
				GroupDetails group = groupList.get(position);
				radioHolder.name.setText(group.getGroupName());
				radioHolder.radioButton.setChecked(group.isSelected());
				radioHolder.radioButton.setTag(group);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView groupName;
		CheckBox checkBox;
	}

	class RadioViewHolder {
		TextView name;
		RadioButton radioButton;
	}
}
