/*
 * Applies group membership changes on a background thread to each selected user and records a
 * result for each of them. The constructor takes the user list and the add, primary and remove
 * group lists from the application. onPreExecute shows a progress dialog. doInBackground finds
 * each selected user by sAMAccountName, adds the user's DN to every add group, sets the primary
 * group, then deletes the DN from every remove group. Each step appends localized text to the
 * shared finalResult, and one GroupResult holds each user's name, status and text. onPostExecute
 * dismisses the dialog, stores the results on the application, finishes the activity and starts
 * AddRemoveGroupResult.
 */
package com.calvodex.admp.adusermgmt.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.calvodex.admp.adusermgmt.AdmpApplication;
import com.calvodex.admp.adusermgmt.CustomView;
import com.calvodex.admp.adusermgmt.GroupDetails;
import com.calvodex.admp.adusermgmt.GroupResult;
import com.calvodex.admp.adusermgmt.R;
import com.calvodex.admp.adusermgmt.activities.AddRemoveGroupResult;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPSearchException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;

/* This class provides functionalities for adding a selected
 * user to the specific group, setting its primary group, or removing
 * that selected user from the specific group
 */
public class AddRemoveGroupTask extends AsyncTask<Void, Void, Void>{
	ProgressDialog dialog;
	Activity activity;
	AdmpApplication application;
	ArrayList<GroupDetails> addList = new ArrayList<GroupDetails>();
	ArrayList<GroupDetails> removeList = new ArrayList<GroupDetails>();
	ArrayList<GroupDetails> primaryList = new ArrayList<GroupDetails>();
	ArrayList<CustomView> userList = new ArrayList<CustomView>();
	ArrayList<GroupResult> resultList = new ArrayList<GroupResult>();
	/**
	 * The flags are 0 or 1: errorFlag marks a failed lookup, and the three status flags mark any
	 * failed operation of that kind; together they decide each user's status.
	 */
	int errorFlag=0;
	int operationError=0;
	int addStatus=0;
	int removeStatus=0;
	int primaryStatus=0;
	String addResult="";
	String removeResult="";
	String primaryResult="";
	String status="";
	String finalResult="";
	String operationAdd = "";
	String operationRemove = "";
	String operationPrimary = "";

	public AddRemoveGroupTask(Activity activity,AdmpApplication adminApplication) {
		this.activity=activity;
		this.application=adminApplication;
		userList=application.getUserList();
		addList=application.getAddGroupList();
		removeList=application.getRemoveGroupList();
		primaryList=application.getPrimaryGroupList();
		operationAdd = activity.getResources().getString(R.string.add_operation);
		operationRemove = activity.getResources().getString(R.string.remove_operation);
		operationPrimary = activity.getResources().getString(R.string.primary_operation);
	}

	@Override
	public void onPreExecute() {
		dialog = new ProgressDialog(activity);
		dialog.setTitle(activity.getResources().getString(R.string.loading));
		dialog.setMessage(activity.getResources().getString(R.string.wait));
		// If the dialog cannot be shown, the task still runs; onPostExecute dismisses it only when
		// it is showing.
		try {
			dialog.show();
		} catch (Exception e) {}
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		for(int i=0;i<userList.size();i++) {
			if(userList.get(i).isSelected()) {
				// The result fields are shared by every iteration, so they are reset for each user
				// before any operation runs.
				errorFlag = 0;
				addResult = "";
				addStatus = 0;
				removeStatus = 0;
				primaryStatus = 0;
				status="";
				finalResult="";
				Filter operationFilter= Filter.createEqualityFilter("sAMAccountName",userList.get(i).getName());
				SearchResult modifySearchResult = null;
				try {
					// The search covers the whole subtree under the base DN; any exception sets
					// errorFlag, so no change is tried and the user is reported as an error.
					modifySearchResult = application.getConnection().search(application.getBaseDN(),SearchScope.SUB,operationFilter);	
				} catch (LDAPSearchException e) {
					errorFlag=1;
				} catch (Exception e) {
					errorFlag=1;
				}
				if(errorFlag==0) {
					SearchResultEntry searchResultEntry = null;
					try {
						// Only the first match is used; an empty result throws
						// IndexOutOfBoundsException and marks the user as failed.
						searchResultEntry = modifySearchResult.getSearchEntries().get(0);
					} catch (IndexOutOfBoundsException e) {
						errorFlag=1;
					} catch (Exception e) {
						errorFlag=1;
					}
					if(errorFlag==0) {
						if(addList !=null && addList.size()>0) {
							for(int j=0;j<addList.size();j++) {
								Modification modification = null;
								operationError = 0;
								// The user's DN is added to the member attribute of each group
								// entry, so the modify targets the group DN and not the user.
								modification = new Modification(ModificationType.ADD,"member",searchResultEntry.getDN());
								try {
									// The first group starts the text with the add label and later
									// ones append ", ". Two groups where only the second fails
									// give the label, the success text, ", " and then the error
									// text.
									addResult = j == 0 ? operationAdd : addResult + ", ";
									application.getConnection().modify(addList.get(j).getGroupDistinguishedName(),modification);	
								} catch (LDAPException e) {
									String errorMessage = e.toString();   
									int index = errorMessage.indexOf("resultCode");			
									Log.d("add error",errorMessage);
									// Skipping 11 characters passes "resultCode="; the text up to
									// the next "(" is taken and its last character dropped, so
									// "resultCode=68 (...)" yields "68 " and then 68.
									String errorCode=errorMessage.substring(index+11,errorMessage.indexOf("(", index+11));
									String errorMsg = getErrorMessage(Integer.parseInt(errorCode.substring(0, errorCode.length()-1)));
									addResult = addResult + errorMsg;
									operationError = 1;
									addStatus = 1;
								}
								if(operationError == 0) {
									addResult = addResult + activity.getResources().getString(R.string.sucessfully);
								}
							}
							finalResult = addResult;
						}
						if(primaryList !=null && primaryList.size()>0) {
							Modification modification = null;
							operationError = 0;

							// The user is first added as a member of the primary group, and any
							// LDAPException from that add is ignored, so the primaryGroupID
							// replace always runs.
							Modification addToMakePrimary = new Modification(ModificationType.ADD,"member",searchResultEntry.getDN());
							try {
								application.getConnection().modify(primaryList.get(0).getGroupDistinguishedName(),addToMakePrimary);
							} catch (LDAPException e) {}

							// Only the first entry of primaryList is used; its primary group token
							// replaces the user's primaryGroupID.
							modification = new Modification(ModificationType.REPLACE,"primaryGroupID",primaryList.get(0).getPrimaryGroupToken());
							try {
								primaryResult = operationPrimary;
								application.getConnection().modify(searchResultEntry.getDN(),modification);
							} catch (LDAPException e) {
								String errorMessage = e.toString();   
								int index = errorMessage.indexOf("resultCode");			
								String errorCode=errorMessage.substring(index+11,errorMessage.indexOf("(", index+11));
								String errorMsg = getErrorMessage(Integer.parseInt(errorCode.substring(0, errorCode.length()-1)));
								operationError = 1;
								primaryResult = primaryResult + errorMsg;
								primaryStatus = 1;
							}
							if(operationError == 0) {
								primaryResult = primaryResult + activity.getResources().getString(R.string.sucessfully);
							}
							// A blank line separates this section from any add text already in
							// finalResult.
							if(finalResult !=null && finalResult.length()>0) {
								finalResult = finalResult + "\n\n";
							}
							finalResult = finalResult + primaryResult;
						}
						if(removeList !=null && removeList.size()>0) {
							for(int j=0;j<removeList.size();j++) {
								Modification modification = null;
								operationError = 0;
								// Each remove group has the user's DN deleted from its member
								// attribute; every group is tried even after a failure.
								modification = new Modification(ModificationType.DELETE,"member",searchResultEntry.getDN());
								try {
									removeResult = j == 0 ? operationRemove : removeResult + ", ";
									application.getConnection().modify(removeList.get(j).getGroupDistinguishedName(),modification);	
								} catch (LDAPException e) {
									String errorMessage = e.toString();   
									int index = errorMessage.indexOf("resultCode");			
									String errorCode=errorMessage.substring(index+11,errorMessage.indexOf("(", index+11));
									String errorMsg = getErrorMessage(Integer.parseInt(errorCode.substring(0, errorCode.length()-1)));
									removeResult = removeResult + errorMsg;
									operationError = 1;
									removeStatus = 1;
								}
								if(operationError == 0) {
									removeResult = removeResult + activity.getResources().getString(R.string.sucessfully);
								}
							}
							if(finalResult !=null && finalResult.length()>0) {
								finalResult = finalResult + "\n\n";
							}
							finalResult = finalResult + removeResult;
						}
					}
				}
				// A user that could not be found, or any failed add, primary or remove operation,
				// marks this user's status as an error.
				if(errorFlag==0 && addStatus==0 && removeStatus==0 && primaryStatus==0) {
					status=activity.getResources().getString(R.string.sucessfully);
				} else {
					status=activity.getResources().getString(R.string.error_occured);
				}
				// Only selected users get a GroupResult; unselected users are skipped without a
				// trace.
				resultList.add(new GroupResult(userList.get(i).getName(),status,finalResult));
			}
		}
		return null;
	}

	/* This method gets the error message for specific error code which is appended to the operation
	 *Argument:
	 *Integer errorCode: ErrorCode
	 */

	public String getErrorMessage(int errorCode) {
		// Result codes 53 and 68 get their own strings; any other code falls back to the general
		// error text.
		String errorMessage;
		switch(errorCode) {
		case 53:
			errorMessage = activity.getResources().getString(R.string.group_error_53);
			break;

		case 68:
			errorMessage = activity.getResources().getString(R.string.group_error_68);
			break;

		default:
			errorMessage = activity.getResources().getString(R.string.error_occured);
		}
		return errorMessage;
	}

	@Override 
	public void onPostExecute(Void result) {
		if(dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The results are stored on the application before the activity is finished and
		// AddRemoveGroupResult is started.
		application.setResultList(resultList);
		activity.finish();
		Intent nextIntent = new Intent(activity,AddRemoveGroupResult.class);
		activity.startActivity(nextIntent);
	}
}
