/*
 * Shows a two-entry popup with Help and Logout at a given point. Each entry dismisses the popup,
 * then calls helpActivity or logOutActivity on the activity passed to the constructor. That
 * activity must be the List activity, because it is cast when the popup is shown. The context
 * argument supplies the views and system services.
 */
package com.calvodex.admp.adusermgmt;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.calvodex.admp.adusermgmt.activities.List;

public class MenuPopupClass {
	Activity activity;
	PopupWindow popup;
	public MenuPopupClass(Activity activity){
		this.activity = activity;
	}
	
	/*
	 * Method used to show the two menu options Help,Logout
	 */
	public void showPopup(final Activity context, Point p, int marginValue){
		LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.menulayout);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.newmenu, viewGroup);
        popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWidth(LayoutParams.WRAP_CONTENT);
        popup.setHeight(LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        // A non-null background together with focus lets touches outside the window dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        RelativeLayout linear1 = (RelativeLayout) layout.findViewById(R.id.helpdiv);
        // x comes from p; y is marginValue minus twice the help row's height, as measured when
        // this line runs.
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x, marginValue - (linear1.getHeight()+linear1.getHeight()));
        // The cast throws ClassCastException here if the constructor was given anything other than
        // List.
        final List main = (List)activity;
        linear1.setOnClickListener(new OnClickListener() {	
        	@Override
        	public void onClick(View v) {
        		popup.dismiss();
        		main.helpActivity();
        	}
        });
        RelativeLayout linear2 = (RelativeLayout) layout.findViewById(R.id.logoutDiv);
        linear2.setOnClickListener(new OnClickListener() {       	
        	@Override
        	public void onClick(View v) {
        		popup.dismiss();
        		main.logOutActivity();
        	}
        });
     }
}
