/*
 * Resets the Active Directory password of each account queued in List.modifyUser, then shows the
 * outcome on the Operations screen. changePassword checks the two fields and the network, then
 * starts operationTask. Its background step runs resetPassword, which searches each user by
 * sAMAccountName and writes unicodePwd through doResetAction. It can also force a password change
 * at next logon, and it records one MgmtOperations row per user. success, detail, trackDetail and
 * errorFlag are shared by these methods and overwritten for each user, so each is read right after
 * the step that sets it.
 */
package com.calvodex.admp.adusermgmt.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.calvodex.admp.adusermgmt.AdmpApplication;
import com.calvodex.admp.adusermgmt.MgmtOperations;
import com.calvodex.admp.adusermgmt.R;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPSearchException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.io.UnsupportedEncodingException;

public class ResetActivity extends ActionBarActivity {
	NetworkInfo activeNetworkInfo;
	ConnectivityManager connectivityManager;
	EditText newPwd,confirmPwd;
	static int id = 0;
	AdmpApplication application;
	String errorMessage,newPassword,resultCode = "";
	int[] bundlesArray = new int[2];
	CheckBox checkBox;
	int totalUsers;
	int connectionError = 0;
	/**
	 * 1 marks a failure: on the UI side it makes onCreateOptionsMenu show errorMessage in a custom
	 * bar, and inside resetPassword it means an LDAP search failed.
	 */
	int errorFlag = 0;
	/**
	 * Set to 2 when the search for the current user finds no entry, so that user is reported as
	 * deleted.
	 */
	int deleteFlag=0;
	String uncaughtError;
	int nossl = 0;
	String success = "Success";
	ProgressDialog progressBar;
	String trackDetail = "Success";
	String detail = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		newPwd = (EditText) findViewById(R.id.editText1);
		confirmPwd = (EditText)findViewById(R.id.editText2);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#47555f")));
		application = (AdmpApplication) this.getApplication();
		checkBox = (CheckBox) findViewById(R.id.checkBox1);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// With no error the normal title bar is shown; otherwise the errorthrow layout shows
		// errorMessage, and the flag is cleared so the next redraw restores the normal bar.
		if (errorFlag == 0) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setDisplayShowCustomEnabled(false);
		} else {
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = li.inflate(R.layout.errorthrow, null);
			TextView setTitle = (TextView) v.findViewById(R.id.textView1);
			setTitle.setText(errorMessage);
			getSupportActionBar().setCustomView(v);
			errorFlag = 0;
		}
		return true;
	}

	/**
	 * Button handler: starts the reset only when both fields are equal and the active network
	 * reports connected. Each failure sets errorMessage, raises errorFlag and invalidates the menu
	 * so the error bar appears. Two empty fields count as equal.
	 */
	public void changePassword(View v)
	{
		newPassword = newPwd.getText().toString();
		String confirmPassword = confirmPwd.getText().toString();
		if(newPassword != null && confirmPassword != null)
		{
			if(newPassword.equals(confirmPassword))
			{
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				// No active network gives the wifi message; a network that exists but is not
				// connected gives the toast message.
				if (activeNetworkInfo != null) {
					if (activeNetworkInfo.isConnected()) { 
						new operationTask().execute((Void[])null); 
					} else {
						errorMessage = getResources().getString(R.string.toast);
						errorFlag = 1;
						supportInvalidateOptionsMenu();
					}
				} 
				else {
					errorMessage = getResources().getString(R.string.wifi);
					errorFlag = 1;
					supportInvalidateOptionsMenu();
				}
			}
			else
			{
				errorMessage = getResources().getString(R.string.pwd_match);
				errorFlag = 1;
				supportInvalidateOptionsMenu();
			}
		}
	}
	public void thisActivity()
	{
		this.finish();
		Intent intent = new Intent(this,ResetActivity.class);
		startActivity(intent);
	}
	public void nextIntent()
	{
		bundlesArray[0] = totalUsers;
		bundlesArray[1] = nossl; 
		Intent intent = new Intent(this,Operations.class);
		intent.putExtra("title", "Reset Password");
		intent.putExtra("total", bundlesArray);
		startActivity(intent);
	}
	class operationTask extends AsyncTask< Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so the screen stays blocked until every queued user
			// has been processed.
			progressBar = new ProgressDialog(newPwd.getContext());
			progressBar.setTitle(getResources().getString(R.string.resetting_pwd));
			progressBar.setMessage(getResources().getString(R.string.wait));
			progressBar.setCancelable(false);
			errorFlag = 0;
			progressBar.show();
			// Old rows are cleared on the UI thread before resetPassword appends new ones from the
			// worker thread.
			if( List.operationAdapter != null && List.operationAdapter.operationList != null)
				List.operationAdapter.operationList.clear();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			resetPassword();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(progressBar != null){
				if(progressBar.isShowing()){
					try{
						progressBar.dismiss();
					}catch(Exception e){}
				}	
				// errorFlag is still 0 only if every LDAP search succeeded; then the list is
				// refreshed and Operations opens, otherwise only a toast is shown.
				if(errorFlag == 0)
				{
					List.operationAdapter.notifyDataSetChanged();
					nextIntent();
				}
				else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * The per-user status fields are reset at the top of each pass, but errorFlag is not, so after
	 * one failed search every later user is skipped and gets no row.
	 */
	private void resetPassword(){
		// Change the user's password to "*newPassword*".
		String pwd = "\"" + newPassword + "\"";
		byte[] pass = null;
		try {
			pass = pwd.getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		totalUsers = List.modifyUser.size();
		for(int i=0;i<List.modifyUser.size();i++)
		{
			deleteFlag = 0;
			success = getResources().getString(R.string.success);
			trackDetail = getResources().getString(R.string.success);
			detail = "";
			resultCode = "";
			// Matches only person-category user objects with this account name, searching the
			// whole subtree under the base DN.
			Filter operationFilter = Filter.createANDFilter(
					Filter.createEqualityFilter("objectCategory", "person"),
					Filter.createEqualityFilter("objectClass", "user"),
					Filter.createEqualityFilter("sAMAccountName", List.modifyUser.get(i))
					);
			SearchResult modifySearchResult = null;
			try {
				modifySearchResult = application.getConnection().search(application.getBaseDN(), SearchScope.SUB, operationFilter);
			} catch (LDAPSearchException e) {
				errorFlag = 1;
			} catch (Exception e) {
				errorFlag = 1;
			}
			if(errorFlag == 0)
			{
				SearchResultEntry searchResultEntry = null;
				try {
					// An empty result throws here; if several entries match, only the first is
					// used.
					searchResultEntry = modifySearchResult.getSearchEntries().get(0);
				} catch (IndexOutOfBoundsException e) {
					deleteFlag = 2;
				} catch (Exception e) {
					deleteFlag = 2;
				}
				if(deleteFlag != 2)
				{
					doResetAction(pass, searchResultEntry);
					// The next-logon step runs only if doResetAction left success unchanged and
					// the box is ticked; an entry without userAccountControl gets only the new
					// password.
					if(success.equals(getResources().getString(R.string.success)) && checkBox.isChecked()){
						//check if "Can't change password" option is ticked
						if(searchResultEntry.getAttributeValue("userAccountControl") != null){
						    String uac = searchResultEntry.getAttributeValue("userAccountControl");
						    int uacIntValue = Integer.parseInt(uac);
						    // When bit 0x10000 is clear, pwdLastSet is replaced with 0, which
						    // Active Directory reads as requiring a new password at next logon; a
						    // failure of that modify is ignored. When the bit is set, the row
						    // becomes an error.
						    if ((uacIntValue & 0x10000) != 0x10000){
						    	//user can change password
						    	//set 'user must change password at next logon' 
						    	Modification resetModification = new Modification(ModificationType.REPLACE,
						    			"pwdLastSet", "0");
						    	try 
						    	{
						    		application.getConnection().modify(searchResultEntry.getDN(), resetModification);
						    	} 
						    	catch (LDAPException e) {}
						    }
						    else{
						    	//"Can't change password" option is ticked
						    	success = getResources().getString(R.string.error_occured);
						    	detail = getResources().getString(R.string.cant_change_password_next_logon);
						    	trackDetail = detail;
						    }
						}
					}
				}
				else
				{
					success = getResources().getString(R.string.error_occured);
					detail = getResources().getString(R.string.user_deleted);
					trackDetail = detail;
				}	            
				EasyTracker easyTracker = EasyTracker.getInstance(this);
				easyTracker.send(MapBuilder
						.createEvent("Mgmt_Action",     // Event category (required)
								"Mgmt_Operation_Reset_Password",  // Event action (required)
								trackDetail,   // Event label
								null)            // Event value
								.build()
						);

				List.operationAdapter.operationList.add(new MgmtOperations(List.modifyUser.get(i),success,detail));
			}
		}
	}
	/**
	 * Replaces unicodePwd on the entry's DN. An LDAPException is turned into a localized message
	 * chosen by its result code. Any other exception leaves detail null, so no code lookup
	 * happens.
	 */
	public void doResetAction(byte[] pass, SearchResultEntry searchResultEntry)
	{
		Modification modification = new Modification(ModificationType.REPLACE, "unicodePwd", pass);
		try 
		{
			application.getConnection().modify(searchResultEntry.getDN(), modification);
		} 
		catch (LDAPException e) 
		{
			success = getResources().getString(R.string.error_occured);
			// Keeps the exception text up to its first ':', or all of it when it has none.
			detail = e.toString().split(":")[0];
		}
		catch (Exception e) 
		{
			success = getResources().getString(R.string.error_occured);
			detail = null;
		}
		if(detail != null && detail.length() >0)
		{
			// The code is the text between the first '=' and the first space: for detail
			// "LDAPException(resultCode=53 (unwilling to perform)" this gives "53". Codes without
			// their own string share the error_code80 text.
			resultCode = detail.substring(detail.indexOf("=")+1,detail.indexOf(" "));
			switch(Integer.parseInt(resultCode))
			{
			case 53: detail = getResources().getString(R.string.error_code53a);
			break;
			case 1: detail = getResources().getString(R.string.error_code1);
			break;
			case 2: detail = getResources().getString(R.string.error_code2);
			break;
			case 50: detail = getResources().getString(R.string.error_code50);
			break;
			case 51: detail = getResources().getString(R.string.error_code51);
			break;
			case 52: detail = getResources().getString(R.string.error_code52);
			break;
			case 80: detail = getResources().getString(R.string.error_code80);
			break;	
			default: detail = getResources().getString(R.string.error_code80);
			}
			// The analytics label is the slice of the localized message that starts six characters
			// after the error1 marker and ends at the last occurrence of the error string.
			trackDetail = detail.substring(detail.indexOf(getResources().getString(R.string.error1))+6, detail.lastIndexOf(getResources().getString(R.string.error)));
		}
	}
	public void closeError(View v)
	{
		errorFlag = 0;
		supportInvalidateOptionsMenu();
	}
	@Override
	public void onBackPressed()
	{
		this.finish();
	}
}
