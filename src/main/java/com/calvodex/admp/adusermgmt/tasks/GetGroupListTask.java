/*
 * Collects the names of every group a user belongs to, with the user found by sAMAccountName, and
 * then shows them. doInBackground runs three LDAP stages on the application's shared connection.
 * It reads the user's primaryGroupID and memberOf values, then pages through all groups to find
 * the one whose primaryGroupToken equals that ID, then looks up each memberOf DN to read its name.
 * The names build up in memberOfList. onPostExecute hands that list to the application and opens
 * UserGroupDialog, or shows a no-group alert when the list is empty.
 */
package com.calvodex.admp.adusermgmt.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;
import com.calvodex.admp.adusermgmt.AdmpApplication;
import com.calvodex.admp.adusermgmt.R;
import com.calvodex.admp.adusermgmt.activities.UserGroupDialog;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPSearchException;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.controls.SimplePagedResultsControl;
import com.unboundid.util.LDAPTestUtils;

import java.util.ArrayList;

public class GetGroupListTask extends AsyncTask<Void, Void, Void> {

	Activity activity;
	ProgressDialog dialog;
	AdmpApplication application;
	/**
	 * The account name is used in the user filter and also passed to UserGroupDialog as the
	 * username extra.
	 */
	String sAMName = "";
	/**
	 * Only doInBackground fills this list and only onPostExecute reads it; the primary group's
	 * name comes first, then the memberOf names in the order the server returned them.
	 */
	ArrayList<String> memberOfList = new ArrayList<String>();
	
	public GetGroupListTask(Activity activity, AdmpApplication application, String sAMN) {
		this.activity = activity;
		this.application = application;
		this.sAMName = sAMN;
	}

	public void onPreExecute() {
		dialog = new ProgressDialog(activity);
		dialog.setTitle(activity.getResources().getString(R.string.loading)); 
		dialog.setMessage(activity.getResources().getString(R.string.loading));

		try {
			// Any exception from show is swallowed, so the search still runs without a visible
			// dialog.
			dialog.show();
		} catch (Exception e) { }
	}
	
	protected Void doInBackground(Void... params) {
		ASN1OctetString resumeCookie = null;
		SearchResult searchResult = null;
		SearchRequest searchRequest = null;
		String primaryGroupId = "";
		ArrayList<String> memberOfDNList = new ArrayList<String>();
		
		// Matches only user objects with the given sAMAccountName; if none match, primaryGroupId
		// stays empty and memberOfDNList stays empty.
		Filter filter = Filter.createANDFilter(
		   Filter.createEqualityFilter("objectCategory", "person"),
		   Filter.createEqualityFilter("objectClass", "user"),
		   Filter.createEqualityFilter("sAMAccountName", sAMName));
		
		try {
			searchRequest = new SearchRequest(application.getBaseDN(), SearchScope.SUB, filter, "*", "memberOf", "primaryGroupID");				
			// Only the first page of up to 100 matching users is read; the cookie in this response
			// is not used.
			searchRequest.setControls(new SimplePagedResultsControl(100, resumeCookie));
			searchResult = application.getConnection().search(searchRequest);
		} catch (LDAPSearchException e) {
		} catch (Exception e) {
			// Failures other than LDAP search errors are reported to the analytics tracker; in
			// either case searchResult stays null and this stage adds nothing.
			EasyTracker easyTracker = EasyTracker.getInstance(activity);
			easyTracker.send(MapBuilder.createException(new StandardExceptionParser(activity, null).getDescription(Thread.currentThread().getName(),e), false).build());
		} 
	
		if (searchResult != null && searchResult.getEntryCount() > 0) {
			for (SearchResultEntry entry : searchResult.getSearchEntries()) {				
				// When several entries match, the last non-null primaryGroupID wins, while
				// memberOf values from all of them are appended.
				if (entry.getAttributeValue("primaryGroupID") != null) {
					primaryGroupId = entry.getAttributeValue("primaryGroupID");
Log.d("p id", primaryGroupId);
				}
				if (entry.getAttributeValues("memberOf") != null) {
					String[] memSplit = entry.getAttributeValues("memberOf");
					for (int i = 0; i < memSplit.length; i++) {
						memberOfDNList.add(memSplit[i]);
					}
				}
			}
		}
		
		// Reset so that group paging starts from the first page.
		resumeCookie = null;
		boolean moreResults = true;
    	String groupFilter = "(&(objectCategory=group)(objectClass=group))";
    	
		// Page through all groups until the one whose token matches the primary group ID is found
		while (moreResults) {
    		// Each pass asks for the next 100 groups using the cookie from the previous page,
    		// naming primaryGroupToken next to "*" so it is requested along with all user
    		// attributes.
    		try {
    			searchRequest = new SearchRequest(application.getBaseDN(), SearchScope.SUB, groupFilter, "*", "primaryGroupToken");
    			searchRequest.setControls(new SimplePagedResultsControl(100, resumeCookie) );
    			searchResult = application.getConnection().search(searchRequest);
    		} catch (LDAPSearchException e) {
    			// A failed page ends paging, and the memberOf lookups below still run.
    			break;
    		} catch (Exception e) {
    			EasyTracker easyTracker = EasyTracker.getInstance(activity);
    			easyTracker.send(MapBuilder.createException(new StandardExceptionParser(activity, null).getDescription(Thread.currentThread().getName(),e), false).build());
    			break;
    		}
    		if (searchResult != null) {
    			for (SearchResultEntry entry : searchResult.getSearchEntries()) {
    				// The match is plain string equality with the user's primaryGroupID, e.g.
    				// "1201" against a group whose token is "1201". The first match ends both the
    				// page scan and the paging loop. If primaryGroupId is empty, no group matches
    				// and every page is read.
    				if (entry.getAttributeValue("name") != null && entry.getAttributeValue("primaryGroupToken").equals(primaryGroupId) ) {
    					memberOfList.add(entry.getAttributeValue("name"));
    					moreResults = false;
    					break;
    				}
    			}
    			if (moreResults == false)
    				break;
    		}
    		LDAPTestUtils.assertHasControl(searchResult,SimplePagedResultsControl.PAGED_RESULTS_OID);
    		SimplePagedResultsControl response = null;
    		try {
    			response = SimplePagedResultsControl.get(searchResult);
    		} catch (LDAPException e) {
    			e.printStackTrace();
    		}
    		// The server's cookie carries the position into the next request; when the control
    		// reports no more results, the loop ends even if no token matched.
    		if (response.moreResultsToReturn()) {
    			resumeCookie = response.getCookie();
    		} else {
    			resumeCookie = null;
    			moreResults = false;
    		}
    	} 
		resumeCookie = null;
		
		// Each memberOf DN gets its own subtree search; a DN whose search fails is skipped and the
		// others continue.
		if (memberOfDNList != null && memberOfDNList.size() > 0) {
			for (int i = 0; i < memberOfDNList.size(); i++) {
				Filter groupDNFilter = Filter.createANDFilter(
	   				Filter.createEqualityFilter("objectCategory", "group"),
	   				Filter.createEqualityFilter("distinguishedName", memberOfDNList.get(i)));
				
				try {
					searchRequest = new SearchRequest(application.getBaseDN(), SearchScope.SUB, groupDNFilter, "*");			
					searchRequest.setControls(new SimplePagedResultsControl(100, resumeCookie));
					searchResult = application.getConnection().search(searchRequest);
				} catch (LDAPSearchException e) {
					continue;
				} catch (Exception e) {
					EasyTracker easyTracker = EasyTracker.getInstance(activity);
					easyTracker.send(MapBuilder.createException(new StandardExceptionParser(activity, null).getDescription(Thread.currentThread().getName(),e), false).build());
					continue;
				}
				if (searchResult != null) {
					for (SearchResultEntry entry : searchResult.getSearchEntries()) {
						// Entries without a name attribute add nothing to the list.
						if (entry.getAttributeValue("name") != null) {
							memberOfList.add(entry.getAttributeValue("name"));							
						}
					}
				}				
			}
		}
		
		return null;
	}

	public void onPostExecute(Void unused) {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// An empty list, from no match or from failed searches only, shows a non-cancelable alert
		// whose OK button just closes it, instead of opening the dialog.
		if (memberOfList != null && memberOfList.size() > 0) {
			application.setMemberOfList(memberOfList);
	
			Intent nextIntent = new Intent(activity, UserGroupDialog.class);
			nextIntent.putExtra("username", sAMName);
			activity.startActivity(nextIntent);
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(activity.getResources().getString(R.string.no_group))
	       	.setCancelable(false)
	       	.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	           }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
	}

}
