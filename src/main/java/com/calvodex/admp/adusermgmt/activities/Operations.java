/*
 * Shows the outcome of operations passed in by the launching intent. The extras must hold a
 * "title" string and a "total" int array with at least two entries: the total count first, then a
 * second count read as nosslcount. When the second count is zero, the list uses the static
 * List.operationAdapter and the total is shown; otherwise the sslreset message is shown and the
 * total is hidden.
 */
package com.calvodex.admp.adusermgmt.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvodex.admp.adusermgmt.R;

//Activity to show Operations being applied
public class Operations extends ActionBarActivity 
{
	TextView nosslText;
	TextView totalSelectionText;
	ListView listView;
	int[] bundlesArray = new int[2];
	
	String uncaughtError;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operations);
		//Getting Bundle Extras
		Bundle bundle = getIntent().getExtras();
		String title = bundle.getString("title");
		// Replaces the two-element array created with the field; a shorter array would fail at the
		// index reads below.
		bundlesArray = bundle.getIntArray("total");
		int total = bundlesArray[0];
		int nosslcount = bundlesArray[1];
		listView = (ListView)findViewById(R.id.listView1);
		nosslText = (TextView)findViewById(R.id.sslconnect);
		totalSelectionText=(TextView)findViewById(R.id.textView1);
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#47555f")));
		if(nosslcount==0)
		{
			listView.setAdapter(List.operationAdapter);
			totalSelectionText.setText(getResources().getString(R.string.total_count)+Integer.toString(total));
			nosslText.setVisibility(View.INVISIBLE);
		}
		else
		{
			nosslText.setText(getResources().getString(R.string.sslreset));
			// In this branch the list is made visible but is given no adapter.
			listView.setVisibility(View.VISIBLE);
			totalSelectionText.setVisibility(View.INVISIBLE);
		}
	}
	//Activity Start for Analytics
    public void onStart()
    {
	   super.onStart();
	   EasyTracker.getInstance(this).activityStart(this); 
	   
    }
  //Activity Stop for Analytics
    public void onStop()
    {
	   super.onStop();
	   EasyTracker.getInstance(this).activityStop(this);
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		
		// Returns true without adding any menu items.
		return true;
	}

}
