/*
 * Shows a paged, searchable list of directory groups read over LDAP, so the user can pick groups
 * for the add, remove or primary-group action named in the launch extras. When actionId is 3 the
 * search is limited to two groupType values and rows use the primary-group layout; for any other
 * actionId every group is listed. LoadGroupTask is started on create, when scrolling nears the end
 * of the list, on search and on refresh; loadGroup fetches one page of 100 entries and appends
 * them to the adapter's list, and update then shows either the list or the empty text, plus the
 * total. The fields resumeCookie, total, loadMore, groupFilter and the three scroll fields are
 * shared by these paths and are reset before each new search. Done copies the application's temp
 * selection into the list matching the action, and back and done both clear that temp list and
 * return to GroupMembership.
 */
package com.calvodex.admp.adusermgmt.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvodex.admp.adusermgmt.AdmpApplication;
import com.calvodex.admp.adusermgmt.GroupDetails;
import com.calvodex.admp.adusermgmt.R;
import com.calvodex.admp.adusermgmt.adapters.CustomGroupListAdapter;
import com.calvodex.admp.adusermgmt.tasks.LoadGroupTask;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPSearchException;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.controls.SimplePagedResultsControl;
import com.unboundid.util.LDAPSDKUsageException;
import com.unboundid.util.LDAPTestUtils;

import java.util.ArrayList;

public class GroupList extends ActionBarActivity implements TextView.OnEditorActionListener{
	

	RelativeLayout showSearchDiv,searchDiv,cancel,groupCountLayout;
	EditText searchEdit;
	ListView listView;
	Activity activity;
	ConnectivityManager connectivityManager;
	NetworkInfo activeNetworkInfo;
	TextView noGroup,groupCountTextview;
	public CustomGroupListAdapter adapter;
	AdmpApplication application;
	/**
	 * Paged-results cookie from the last response; null requests the first page, and it is set
	 * back to null when the server reports no more pages or a new search starts.
	 */
	ASN1OctetString resumeCookie = null;
	/**
	 * Set to 1 by loadGroup when the search throws; while it is 1 the loaded list and paging state
	 * are left as they were.
	 */
	int errorFlag = 0;
	/**
	 * Running count of entries over all pages fetched since the last reset; update only shows it
	 * once loadMore is false.
	 */
	int total = 0;
	/**
	 * True while the server has more pages; the scroll listener fetches another page only when
	 * this is set.
	 */
	boolean loadMore = false;
	ArrayList<GroupDetails> groupList = new ArrayList<GroupDetails>();
	/**
	 * Scroll paging state: loading blocks another fetch until the item count rises above
	 * previousTotal, and visibleThreshold is how many rows from the end trigger it.
	 */
	public boolean loading = true;
	public int visibleThreshold = 3;
	public int previousTotal = 0;
	String action = "";
	TextView title;
	public int actionId = 0;
	/**
	 * Search filter used by loadGroup; rebuilt for the current mode by onCreate, refreshing and
	 * onEditorAction.
	 */
	Filter groupFilter = null;
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_list);
		// Expects the launching intent to carry extras with "action", used as the title and by
		// done, and "actionId", which picks the mode.
		Bundle bundle = getIntent().getExtras();
		this.action = bundle.getString("action");
		actionId = bundle.getInt("actionId");
		activity = this;
		application = (AdmpApplication)getApplication();
		getSupportActionBar().hide();
		
		listView = (ListView)findViewById(R.id.group_list);
		noGroup = (TextView)findViewById(R.id.group_not_found);
		showSearchDiv =(RelativeLayout) findViewById(R.id.showSearchDiv1);
		searchDiv =(RelativeLayout) findViewById(R.id.searchDiv1);
		searchEdit =(EditText) findViewById(R.id.searchText1);
		cancel =(RelativeLayout) findViewById(R.id.cancel1);
		
		// Two modes share one adapter class but differ in filter and row layout, so both must be
		// chosen together here and again in refreshing and onEditorAction.
		if(actionId != 3){
			try {
				this.groupFilter = Filter.create("(&(objectCategory=group)(objectClass=group))");
			} catch (Exception e) {
				e.printStackTrace();
			}
			adapter = new CustomGroupListAdapter(activity, this, application, R.layout.group_list_item, groupList);
		}
		else{
			this.groupFilter = Filter.createORFilter(Filter.createEqualityFilter("groupType", "-2147483646"),Filter.createEqualityFilter("groupType", "-2147483640"));
			adapter = new CustomGroupListAdapter(activity, this, application, R.layout.primary_group_list_item, groupList);
		}
		
		
		this.title = (TextView)findViewById(R.id.list_title);
		this.title.setText(action);
		
		groupCountLayout=(RelativeLayout) findViewById(R.id.group_count_layout);
		groupCountTextview = (TextView) findViewById(R.id.total_group_count);

		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		
		listView.setAdapter(adapter);
		// The first load only needs a non-null network info; the later paths also require
		// isConnected.
		if(activeNetworkInfo != null){
			LoadGroupTask task = new LoadGroupTask(activity, this, application, actionId,0);
			task.execute();	
		}
		else{
			showNoNetworkError();
		}
		
		showSearchDiv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showSearchDiv.setVisibility(View.INVISIBLE);
				searchDiv.setVisibility(View.VISIBLE);
				searchEdit.setFocusableInTouchMode(true);
				searchEdit.requestFocus();
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.showSoftInput(searchEdit, 0);
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showSearchDiv.setVisibility(View.VISIBLE);
				searchDiv.setVisibility(View.INVISIBLE);
				searchEdit.setText("");
				
				// Cancelling the search resets the application's search string to "*" and reloads
				// the unfiltered list from the first page.
				application.setSearchString("*");
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				if(activeNetworkInfo != null){
					if(activeNetworkInfo.isConnected()){
						refreshing(0);
					}
					else{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.group_refresh), Toast.LENGTH_LONG).show();
					}
				}
				else{
					showNoNetworkError();
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				
			}

			// Worked case: after the first page of 100 rows, totalItemCount 100 > previousTotal 0,
			// so loading becomes false and previousTotal 100; with 10 rows visible, the next page
			// is fetched once 90 <= firstVisibleItem + 3, that is from row 87, and loading is set
			// true again so no second fetch fires until the count grows past 100.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
				if (loading && totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
				}

				if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold) && loadMore) {
					connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
					if(activeNetworkInfo != null){
						if(activeNetworkInfo.isConnected()){
							LoadGroupTask task = new LoadGroupTask(activity,activity,application, actionId,0);
							task.execute();
							loading = true;
						}
						else{
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.group_refresh), Toast.LENGTH_LONG).show();
						}
					}
					else{
						showNoNetworkError();
					}

				}
			}
		});

		searchEdit.setOnEditorActionListener(this);
	}

	@Override
	public void onStart(){
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(this);
	    easyTracker.activityStart(this);
	}

	@Override
	public void onStop(){
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
 	public void onBackPressed() {
 		goBack();
 	}
 	
 	/**
 	 * Runs one paged search and appends each entry to adapter.groupList, tagged with id and with
 	 * the selection state copied from the application's temp list by matching DN.
 	 */
 	public void loadGroup(int id) {
 		
 		// Works on a copy of the temp list, so the matching loop below reads a fixed snapshot.
 		ArrayList<GroupDetails> selectList = new ArrayList<GroupDetails>(application.getTempList());
 		SearchResult searchResult = null;
 		boolean value = false;
		errorFlag = 0;
		try {
			// "*" asks for all user attributes, and groupType and primaryGroupToken are requested
			// explicitly alongside it.
			SearchRequest searchRequest = new SearchRequest(application.getBaseDN(), SearchScope.SUB, groupFilter,"*", "groupType","primaryGroupToken");
			// Page size is 100; passing the stored cookie makes the server continue after the
			// previous page.
			searchRequest.setControls(new SimplePagedResultsControl(100, resumeCookie));
			searchResult = application.getConnection().search(searchRequest);
			
		} catch (LDAPSearchException e) {
			errorFlag = 1;
		
		} catch (LDAPSDKUsageException e){
			errorFlag = 1;
			
		}catch(Exception e){
			errorFlag = 1;
		}
		if(errorFlag == 0){
			if (searchResult != null && searchResult.getEntryCount() > 0){
				total = total + searchResult.getEntryCount();
				for (SearchResultEntry entry : searchResult.getSearchEntries()) {
					// Missing attributes become empty strings, so GroupDetails never receives null
					// for these four fields.
					String groupName="",groupType="",groupDN="", primaryGroupToken="";
					if(entry.getAttributeValue("name") != null){
						groupName = entry.getAttributeValue("name");
					}
					if(entry.getAttributeValue("groupType") != null){
						groupType = entry.getAttributeValue("groupType");
					}
					if(entry.getDN() != null){
						groupDN = entry.getDN();
					}
					if(entry.getAttributeValue("primaryGroupToken") != null){
						primaryGroupToken = entry.getAttributeValue("primaryGroupToken");
					}
					
					// Stops at the first temp-list entry with the same DN and takes its selected
					// flag; with no match or an empty temp list the group starts unselected.
					if(selectList != null && selectList.size() > 0){
						for (int i = 0;i < selectList.size();i++)
						{
							if(selectList.get(i).getGroupDistinguishedName().equals(groupDN))
							{
								value = selectList.get(i).isSelected();
								break;
							}
							else
							{
								value = false;
							}
						}
					}else{
						value = false;
					}
					adapter.groupList.add(new GroupDetails(groupName, groupType, groupDN, value,id,primaryGroupToken));
					Log.d("values", groupName+" "+ groupType+" "+ groupDN+" "+primaryGroupToken+" "+id);
				}
				// The response control holds the cookie; moreResultsToReturn decides whether
				// scrolling may fetch another page.
				SimplePagedResultsControl responseControl = null;
				LDAPTestUtils.assertHasControl(
						    searchResult, SimplePagedResultsControl.PAGED_RESULTS_OID);
					try {
						responseControl = SimplePagedResultsControl.get(searchResult);
					} catch (LDAPException e) {
						e.printStackTrace();
					}
				if (responseControl.moreResultsToReturn()){
					resumeCookie = responseControl.getCookie();
					loadMore = true;
				}
				else{
					loadMore = false;
					resumeCookie = null;
				}
			}
			else{
				// A search that returns no entries empties the whole adapter list and ends paging,
				// so update will show the empty text.
				if(adapter.groupList != null){
					adapter.groupList.clear();
					loadMore = false;
				}
			}
		}
	}

	/**
	 * With flag 0 the adapter is notified in place and the scroll state is reset; with any other
	 * flag the adapter is set on the list again.
	 */
	public void update(int flag){
		
		if (adapter.groupList != null && adapter.groupList.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			noGroup.setVisibility(View.INVISIBLE);
			if (flag == 0)	{
				adapter.notifyDataSetChanged();
				visibleThreshold = 3;
				previousTotal = 0;
				loading = true;
			}
			else
			{				
				listView.setAdapter(adapter);
			}
		}
		else{
			listView.setVisibility(View.INVISIBLE);
			noGroup.setVisibility(View.VISIBLE);
			
		}
		// The total is only shown once every page has been fetched; while more pages remain the
		// count layout is hidden.
		if(!loadMore){
			groupCountTextview.setText(getResources().getString(R.string.total_count)+ total);
			groupCountLayout.setVisibility(View.VISIBLE);
		}
		else{
			groupCountLayout.setVisibility(View.INVISIBLE);
		}
	}

	//On click of Back Button
	public void backButton(View v) {
		goBack();
	}

	//On click of Done
	public void done(View v) {
		
		// The exact action string decides which application list receives the temp selection; an
		// action matching none of the three strings changes nothing before going back.
		if(action.equals("Add To")){
			application.setAddGroupList(new ArrayList<GroupDetails>());
			application.setAddGroupList(application.getTempList());
		}
		if(action.equals("Remove From")){
			application.setRemoveGroupList(new ArrayList<GroupDetails>());
			application.setRemoveGroupList(application.getTempList());
		}
		if(action.equals("Primary Group")){
			application.setPrimaryGroupList(new ArrayList<GroupDetails>());
			application.setPrimaryGroupList(application.getTempList());
		}
		
		goBack();
	}

	/**
	 * Clearing the temp list here means a selection only survives if done copied it into an
	 * application list first.
	 */
	public void goBack(){
		application.setTempList(new ArrayList<GroupDetails>());
		finish();
		Intent nextIntent = new Intent(this, GroupMembership.class);
		startActivity(nextIntent);
	}
	
	public void refresh(View v) {
		showSearchDiv.setVisibility(View.VISIBLE);
		searchDiv.setVisibility(View.INVISIBLE);
		searchEdit.setText("");
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if(activeNetworkInfo != null){
			if(activeNetworkInfo.isConnected()){
				refreshing(1);
			}
			else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.group_refresh), Toast.LENGTH_LONG).show();
			}
		}
		else{
			showNoNetworkError();
		}
	}
	
	/**
	 * Restarts the listing from the first page: resets scroll state, calls setConnection on the
	 * application, restores the default filter for the mode, and zeroes total and the cookie
	 * before starting the task.
	 */
	public void refreshing(int clear){
		visibleThreshold = 3;
		previousTotal = 0;
		loading = true;
		application.setConnection();
		application.setSearchString("*");
		
		if(actionId != 3){
			try {
				this.groupFilter = Filter.create("(&(objectCategory=group)(objectClass=group))");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			this.groupFilter = Filter.createORFilter(Filter.createEqualityFilter("groupType", "-2147483646"),Filter.createEqualityFilter("groupType", "-2147483640"));
		}
		
		total = 0;
		resumeCookie = null;
		LoadGroupTask task = new LoadGroupTask(activity, this, application, actionId,1);
		task.execute();
	}
	
	public void showNoNetworkError(){
		findViewById(R.id.group_nonetworkconnection).setVisibility(View.VISIBLE);
		findViewById(R.id.group_top_layout).setVisibility(View.INVISIBLE);
	}

	public void closeNetworkConnectionText(View v){
		findViewById(R.id.group_nonetworkconnection).setVisibility(View.INVISIBLE);
		findViewById(R.id.group_top_layout).setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onEditorAction(TextView textView, int id, KeyEvent event) {
		boolean handled = false;
		if (id == EditorInfo.IME_ACTION_SEARCH){
			// This first check uses the network info cached from the previous check; it is fetched
			// again below before the task starts.
			if(activeNetworkInfo != null){
				if(activeNetworkInfo.isConnected()){
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
					String searchText = textView.getText().toString();
					total = 0;
					visibleThreshold = 3;
					previousTotal = 0;
					loading = true;
					// Non-empty text becomes a substring filter with no initial or final part, so
					// "adm" matches any group name containing adm; in mode 3 this is combined with
					// the groupType filter.
					if (searchText != null && searchText.length() > 0) {
						application.setSearchString(searchText);
						try {
							String[] searchString = {application.getSearchString()};
							if(actionId != 3){
								this.groupFilter = Filter.createANDFilter(Filter.createEqualityFilter("objectCategory", "group"),Filter.createEqualityFilter("objectClass", "group"),Filter.createSubstringFilter("name", null, searchString, null));
							}
							else{
								this.groupFilter = Filter.createANDFilter(Filter.createORFilter(Filter.createEqualityFilter("groupType", "-2147483646"),Filter.createEqualityFilter("groupType", "-2147483640")),Filter.createSubstringFilter("name", null, searchString, null));
							}
												
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
					else {
						// Empty text falls back to the same unfiltered search as refreshing.
						application.setSearchString("*");
						if(actionId != 3){
							try {
								this.groupFilter = Filter.create("(&(objectCategory=group)(objectClass=group))");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else{
							this.groupFilter = Filter.createORFilter(Filter.createEqualityFilter("groupType", "-2147483646"),Filter.createEqualityFilter("groupType", "-2147483640"));
						}
					}
					// Clearing the cookie makes the new filter start from its first page instead
					// of continuing the previous search.
					resumeCookie = null;
					connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
					if(activeNetworkInfo != null){
						LoadGroupTask task = new LoadGroupTask(activity, this, application,actionId,1);
						task.execute();
					}
					else{
						showNoNetworkError();
					}
				}
				else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.group_refresh), Toast.LENGTH_LONG).show();
				}
				handled = true;
			}
			else{
				showNoNetworkError();
			}
		}
		return handled;
	}
}
