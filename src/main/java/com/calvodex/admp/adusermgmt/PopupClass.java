/*
 * Shows the user-action popup for the List activity. Each action dismisses the popup, sets List's
 * idValue, title and progressTitle, then calls chooseOperation, which reads those fields. The
 * codes are: unlock 0, reset 1, enable 2, disable 3, delete 4. The group entry first copies the
 * selected users into AdmpApplication through getAll, then starts GroupMembership.
 */
package com.calvodex.admp.adusermgmt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.calvodex.admp.adusermgmt.activities.GroupMembership;
import com.calvodex.admp.adusermgmt.activities.List;

import java.util.ArrayList;

public class PopupClass {
	Activity activity;
	AdmpApplication application;
	PopupWindow popup;
	public PopupClass(Activity activity,AdmpApplication application){
		this.activity = activity;
		this.application = application;
	}
	
	/*
	 * Method to show popup window having options to perform the corresponding
	 */
	public void showPopup(final Activity context, Point p,int marginValue){
		LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.optcontainer);		
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.activity_item, viewGroup);
        popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWidth(LayoutParams.WRAP_CONTENT);
        popup.setHeight(LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        // Placed at p.x and marginValue pixels below p.y.
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x, p.y+marginValue);
        final List main = (List)activity;
        RelativeLayout enableLayout = (RelativeLayout) layout.findViewById(R.id.enableMenuDiv);
        enableLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
				// The three fields must be set before chooseOperation is called, since they are
				// passed only through List's fields.
				main.idValue = 2;
				main.title = "Enable User";
				main.progressTitle = "Enabling Users";
				main.chooseOperation();
			}
		});
        RelativeLayout disableLayout = (RelativeLayout) layout.findViewById(R.id.disableMenuDiv);
        disableLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
				main.idValue = 3;
				main.title = "Disable User";
				main.progressTitle = "Disabling Users";
				main.chooseOperation();
			}
		});
        RelativeLayout unlock = (RelativeLayout) layout.findViewById(R.id.unlockMenuDiv);
        unlock.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
				main.idValue = 0;
				main.title = "Unlock User";
				main.progressTitle = "Unlocking Users";
				main.chooseOperation();
			}
		});
        RelativeLayout reset = (RelativeLayout) layout.findViewById(R.id.resetMenuDiv);
        reset.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
				// Reset is allowed only when the saved type is "ldaps". Otherwise the code sets
				// List's error text and wifiError to 1, then calls supportInvalidateOptionsMenu to
				// rebuild the options menu.
				if(application.getType().equals("ldaps")){
					main.idValue = 1;
					main.title = "Reset Password";
					main.progressTitle = "Resetting Password";
					main.chooseOperation();
				}
				else{
					main.errorMessage = "Connect via SSL to Reset Password";
					main.wifiError = 1;
					main.supportInvalidateOptionsMenu();
				}	
			}
		});
        RelativeLayout deleteLayout = (RelativeLayout) layout.findViewById(R.id.deleteMenuDiv);
        deleteLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				popup.dismiss();
				main.idValue = 4;
				main.title = "Delete User";
				main.progressTitle = "Deleting Users";
				main.chooseOperation();
			}
		});
        RelativeLayout groupLayout = (RelativeLayout) layout.findViewById(R.id.groupMenuDiv);
        groupLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Unlike the other entries, this one leaves the popup open. getAll runs before
				// startActivity, so the selection is stored in the application before the next
				// screen starts.
				getAll();
				Intent groupIntent = new Intent(main, GroupMembership.class);
				main.startActivity(groupIntent);
			}
		});
       
	}
	
	/**
	 * Scans every row in List's adapter and copies each selected row's name, OU and flag into a
	 * new CustomView. The result replaces the application's userList; when nothing is selected, an
	 * empty list is stored.
	 */
	void getAll(){
		List reference = (List)activity;
		String userName = "";
		String ou = "";
		boolean selected = false;
		ArrayList<CustomView> userList = new ArrayList<CustomView>();
		ArrayList<CustomView> ldapList = reference.customAdapter.customList;
		for(int i=0; i<ldapList.size(); i++){
			CustomView data = ldapList.get(i);
			if(data.isSelected()){
				userName = data.getName();
				ou = data.getOU();
				selected = data.isSelected();
				// Logs the name, OU and flag of each selected row to the debug log.
				Log.d("values"," "+userName+" "+ou+" "+selected);
				// New objects are stored, so later changes to the adapter rows' selection do not
				// change the stored list.
				CustomView value = new CustomView(userName,ou,selected);
				userList.add(value);
			}
		}
		application.setUserList(userList);
	}

}
