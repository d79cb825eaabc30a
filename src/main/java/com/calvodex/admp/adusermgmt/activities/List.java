/*
 * Runs the main user-list screen for an LDAP directory. It pages through user entries 100 at a
 * time into customAdapter, and its search tries a name match and then a sAMAccountName match.
 * Tapping a row opens a detail screen, and the selected users can be unlocked, enabled, disabled
 * or deleted. UI callbacks set shared fields such as resumeCookie, s, flag, searchCount, idValue
 * and the filters, and the LDAP methods then read them on the shared application connection.
 * Before each network action the code checks the active network: when there is none, an error bar
 * appears through the options menu, and when it is present but not connected, a toast appears.
 */
package com.calvodex.admp.adusermgmt.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.calvodex.admp.adusermgmt.AdmpApplication;
import com.calvodex.admp.adusermgmt.CustomView;
import com.calvodex.admp.adusermgmt.MenuPopupClass;
import com.calvodex.admp.adusermgmt.MgmtOperations;
import com.calvodex.admp.adusermgmt.PopupClass;
import com.calvodex.admp.adusermgmt.R;
import com.calvodex.admp.adusermgmt.adapters.CustomAdapter;
import com.calvodex.admp.adusermgmt.adapters.OperationCustomAdapter;
import com.calvodex.admp.adusermgmt.tasks.LoadTask;
import com.calvodex.admp.adusermgmt.tasks.OperationsTask;
import com.calvodex.admp.adusermgmt.tasks.SearchTask;
import com.calvodex.admp.adusermgmt.tasks.UserDetailsTask;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPSearchException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.controls.SimplePagedResultsControl;
import com.unboundid.util.LDAPSDKUsageException;
import com.unboundid.util.LDAPTestUtils;

import java.util.ArrayList;

/**
 * This class represents the list activity of the app
 * this class implements onEditorAction{@link android.widget.TextView.OnEditorActionListener}
 * & onScroll functions {@link android.widget.AbsListView.OnScrollListener}.
 * <p>
 * {@link com.calvodex.admp.adusermgmt.adapters.CustomAdapter} gives the list of all the available users. <br>
 * When a user presses, any operation then {@link com.calvodex.admp.adusermgmt.adapters.OperationCustomAdapter}
 * shows list of operations performed <br>
 * Search filter is performed in two ways: by name, then by sAMAccountName <br>
 * {@link com.unboundid.ldap.sdk.controls.SimplePagedResultsControl} controls number of shown entries
 * by limiting the page size to 100.
 */

public class List extends ActionBarActivity implements TextView.OnEditorActionListener, AbsListView.OnScrollListener {
  EditText searchQuery;
  Point point;
  NetworkInfo activeNetworkInfo;
  ConnectivityManager connectivityManager;
  public ListView listView;
  public ImageView search;
  public ImageView cancel;
  public ImageView refreshicon;
  /**
   * When true, onCreateOptionsMenu shows the selection-count bar instead of the domain title bar.
   */
  public boolean buttonChecked = false;
  public TextView searchUser;
  public TextView totalText;
  public TextView noresult;
  public TextView linkText;
  /**
   * Works with previousTotal in onScroll so that each growth of the list allows at most one
   * further page request.
   */
  public boolean loading = true;
  public CustomAdapter customAdapter = null;
  /**
   * operationAdapter and modifyUser are static. A new List instance therefore replaces
   * operationAdapter and shares the same selection list.
   */
  public static OperationCustomAdapter operationAdapter = null;
  ArrayList<CustomView> user = new ArrayList<CustomView>();
  /**
   * Paging state: 0 means the server reported more pages, and 1 means the last page was read;
   * onScroll requests another page only while this is 0.
   */
  public int flag = 0;
  /**
   * Number of rows from the bottom at which onScroll asks for the next page.
   */
  public int visibleThreshold = 3;
  public int previousTotal = 0;
  /**
   * Paged-results cookie sent with the next request; null asks the server for the first page.
   */
  ASN1OctetString resumeCookie;
  ASN1OctetString resumeCookie1;
  public String errorMessage;
  /**
   * 0 means the last LDAP step worked, 1 means the search itself threw, and 2 means the search
   * returned no entry; only refreshing sets it back to 0.
   */
  public int errorFlag = 0;
  /**
   * Set to 1 to make the next onCreateOptionsMenu show errorMessage, which clears it back to 0.
   */
  public int wifiError = 0;
  public int total;
  ArrayList<MgmtOperations> userList = new ArrayList<MgmtOperations>();
  /**
   * Holds the sAMAccountNames of the checked rows; getAll rebuilds it, and operations walks it in
   * order.
   */
  public static ArrayList<String> modifyUser = new ArrayList<String>();
  public int totalSelection;
  /**
   * Count of pages added since the last reset; while it is 0, the next page with results clears
   * the list before it adds rows, so a new load or search replaces the old rows.
   */
  public int s = 0;
  Filter nameFilter;
  Filter samAccountNameFilter;
  /**
   * Running total of entries found by search and searchSamAccountName, reset to 0 before each new
   * query.
   */
  public int searchCount;
  /**
   * Operation code read by chooseOperation and operations: 0 unlock, 1 password reset screen, 2
   * enable, 3 disable, 4 delete.
   */
  public int idValue;
  /**
   * Indexes 0 to 5 hold name, sAMAccountName, userPrincipalName, mail, telephoneNumber and
   * department; 6 is the expiry state, 7 the enabled state, 8 the lock state, and 9 the tapped
   * account key.
   */
  String userDetailValues[] = new String[10];
  public String title = "";
  public String progressTitle = "";
  /**
   * A one-element array because createSubstringFilter takes its middle components as an array; the
   * single element makes a contains match.
   */
  String[] searchText = new String[1];
  SearchRequest searchRequest;
  AdmpApplication application;
  PopupMenu popUpMenu;
  ProgressDialog progressBar;
  String baseName = "";
  String baseDN = "";
  Filter detailFilter;
  public String uncaughtError;

  @Override
  protected void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_list);
    // Starts with an empty query, so the cursor set below lands at position 0.
    searchText[0] ="";
    customAdapter = new CustomAdapter(this, this, R.layout.custom_list, user);
    operationAdapter = new OperationCustomAdapter(this, R.layout.operations, userList);
    search = (ImageView) findViewById(R.id.imageView1);
    searchQuery = (EditText) findViewById(R.id.editText1);
    searchUser = (TextView) findViewById(R.id.textView1);
    cancel = (ImageView)findViewById(R.id.imageView2);
    searchQuery.setVisibility(View.INVISIBLE);
    cancel.setVisibility(View.INVISIBLE);
    listView = (ListView) findViewById(R.id.listView1);
    searchQuery.setText(searchText[0]);
    searchQuery.setSelection(searchText[0].length());
    listView.setAdapter(customAdapter);
    totalText = (TextView) findViewById(R.id.totalText);
    totalText.setVisibility(View.INVISIBLE);
    noresult = (TextView) findViewById(R.id.noresult);
    noresult.setVisibility(View.INVISIBLE);
    refreshicon = (ImageView) findViewById(R.id.imagerefresh);
    refreshicon.setVisibility(View.INVISIBLE);
    linkText = (TextView)findViewById(R.id.linkText);
    application = (AdmpApplication)getApplication();
    resumeCookie = null;
    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#47555f")));
    connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    // The first page loads only when a network is both present and connected; with no network the
    // menu shows the error bar instead.
    if (activeNetworkInfo != null) {
      if (activeNetworkInfo.isConnected()) {
        new LoadTask(this).execute((Void[]) null);
      } else {
        Toast.makeText(getApplicationContext(),getResources().getString(R.string.toast), Toast.LENGTH_LONG).show();
      }
    }else {
      errorMessage = getResources().getString(R.string.wifi);
      wifiError = 1;
      supportInvalidateOptionsMenu();
    }
    searchQuery.setOnEditorActionListener(this);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        try {
          // The row's textView1 holds the account name, which is used below as the exact
          // sAMAccountName to look up.
          String key =  (String)((TextView) view.findViewById(R.id.textView1)).getText();
          userDetailValues[9] = key;
          // Matches exactly one person-class user object by account name; displayDetails reads
          // this filter.
          detailFilter = Filter.createANDFilter(Filter.createEqualityFilter("objectCategory", "person"),
            Filter.createEqualityFilter("objectClass", "user"),
            Filter.createEqualityFilter("sAMAccountName",key));
          connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
          activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
          if (activeNetworkInfo != null) {
            if (activeNetworkInfo.isConnected()) {
              // The request goes out only with a live connection; otherwise the screen shows a
              // toast or the error bar, and the selection bar is dropped.
              new UserDetailsTask(List.this).execute((Void[]) null);
            } else {
              Toast.makeText(getApplicationContext(),
                getResources().getString(R.string.toast), Toast.LENGTH_LONG).show();
            }
          } else{
            wifiError = 1;
            errorMessage = getResources().getString(R.string.wifi);
            buttonChecked = false;
            supportInvalidateOptionsMenu();
          }
        }catch(Exception e){
          e.printStackTrace();
        }
      }
    });
    listView.setOnScrollListener(this);
    // The base DN and domain name come from the application, which owns the LDAP connection shared
    // by every search here.
    baseDN = application.getBaseDN();
    baseName = application.getBaseName();
  }

  /**
   * Google analytics
   */

  @Override
  public void onStart() {
    super.onStart();
    EasyTracker easyTracker = EasyTracker.getInstance(this);
    easyTracker.activityStart(this);
  }

  /**
   * Google analytics
   */

  @Override
  public void  onStop() {
    super.onStop();
    EasyTracker.getInstance(this).activityStop(this);
  }

  /**
   * Method to add custom menu button
   * @param menu - menu
   * @return boolean
   */

    @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The custom action bar view is rebuilt on each supportInvalidateOptionsMenu call, so fields
    // such as buttonChecked and wifiError decide which bar is shown.
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayShowTitleEnabled(false);
    LayoutInflater inflator = (LayoutInflater) this
      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View v;
    if (buttonChecked) {
      actionBar.setDisplayShowHomeEnabled(false);
      v = inflator.inflate(R.layout.refresh, null);
      // getAll also rebuilds modifyUser, so the count shown always matches the current checkboxes.
      totalSelection = getAll();
      TextView setTitle = (TextView) v.findViewById(R.id.total);
      setTitle.setText(Integer.toString(totalSelection));
    } else{
      actionBar.setDisplayShowHomeEnabled(true);
      v = inflator.inflate(R.layout.newmain, null);
      TextView setTitle = (TextView)v.findViewById(R.id.domainTitle);
      setTitle.setText(application.getBaseName());
    }
    // The error bar takes precedence over either bar chosen above, and clearing wifiError makes it
    // a one-shot display.
    if(wifiError == 1){
      actionBar.setDisplayShowHomeEnabled(false);
      v = inflator.inflate(R.layout.errorthrow, null);
      TextView setTitle = (TextView)v.findViewById(R.id.textView1);
      setTitle.setText(errorMessage);
      wifiError = 0;
    }
    actionBar.setCustomView(v);
    return true;
  }

  /**
   * Method to handle back pressed button
   */

  @Override
  public void onBackPressed() {
    // Back asks for confirmation, and only the positive button finishes the activity.
    new AlertDialog.Builder(this)
      .setTitle(getResources().getString(R.string.exit))
      .setMessage(getResources().getString(R.string.exit_dialog))
      .setPositiveButton(getResources().getString(R.string.exit),new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          List.this.finish();
        }
      })
      .setNegativeButton(getResources().getString(R.string.cancel), null)
      .show();
  }

  /**
   * Shows the search box
   * @param v current view
   */

  public void searchShow(View v) {
    // Swaps the search icon and label for the editable query field and cancel icon, then focuses
    // the field and raises the keyboard.
    searchQuery.setVisibility(View.VISIBLE);
    cancel.setVisibility(View.VISIBLE);
    searchQuery.setFocusable(true);
    searchQuery.setFocusableInTouchMode(true);
    searchQuery.requestFocus();
    InputMethodManager imm = (InputMethodManager)getSystemService(
      Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(searchQuery, InputMethodManager.SHOW_IMPLICIT);
    search.setVisibility(View.INVISIBLE);
    searchUser.setVisibility(View.INVISIBLE);
  }

  /**
   * Shows the popup at the clicked view
   * @param v - view
   */

  public void popUp(View v){
    // Takes the tapped view's screen position and passes it, with the action bar height, to
    // PopupClass as the popup anchor.
    int[] location = new int[2];
    v.getLocationOnScreen(location);
    point = new Point();
    point.x = location[0];
    point.y = location[1];
    if(point != null){
      PopupClass obj = new PopupClass(this, application);
      obj.showPopup(this, point, getSupportActionBar().getHeight());
    }
  }

  /**
   * Initialize required operation
   */

  public void chooseOperation(){
    // modifyUser is refreshed first, so the operation always targets the rows checked right now.
    getAll();
    // Code 1 only opens the reset screen, so it skips the network check that the other codes need.
    if(idValue == 1){
      getPassword();
    }else {
      connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
      activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
      if (activeNetworkInfo != null) {
        if (activeNetworkInfo.isConnected()) {
          // Delete (code 4) needs a Yes in a dialog before the task starts; codes 0, 2 and 3 start
          // at once.
          if (idValue == 4) {
            new AlertDialog.Builder(this)
              .setTitle(getResources().getString(R.string.delete))
              .setMessage(getResources().getString(R.string.delete_users))
              .setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  new OperationsTask(List.this).execute((Void[]) null);
                }
              })
              .setNegativeButton(getResources().getString(R.string.no), null)
              .show();
          } else {
            new OperationsTask(this).execute((Void[]) null);
          }
        } else {
          Toast.makeText(getApplicationContext(),
            getResources().getString(R.string.toast), Toast.LENGTH_LONG).show();
        }
      }else {
        errorMessage = getResources().getString(R.string.wifi);
        wifiError = 1;
        supportInvalidateOptionsMenu();
      }
    }
  }

  /**
   * Shows the menu popup at the clicked view
   * @param v - view
   */

  public void showmenu(View v){
    int[] location = new int[2];
    v.getLocationOnScreen(location);
    // The vertical offset for the menu popup is the height of the rel2 layout plus the search
    // label.
    RelativeLayout bottom1 =(RelativeLayout)findViewById(R.id.rel2);
    int menuHeight = bottom1.getHeight()+searchUser.getHeight();
    point = new Point();
    point.x = location[0];
    point.y = location[1];
    if(point != null){
      MenuPopupClass obj = new MenuPopupClass(this);
      obj.showPopup(this, point, menuHeight);
    }
  }

  /**
   * User clicks signout
   */

  public void logOutActivity(){
    new AlertDialog.Builder(this)
      .setTitle(getResources().getString(R.string.signout))
      .setMessage(getResources().getString(R.string.signout_message))
      .setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          logout();
        }
      })
      .setNegativeButton(getResources().getString(R.string.no), null)
      .show();
  }

  /**
   * Logout
   */

  public void logout(){
    // The activity finishes first; then the shared connection is closed if one exists, and the
    // login screen is started with a "values" extra.
    finish();
    if (application.getConnection() != null) {
      application.getConnection().close();
    }
    Intent intent = new Intent(List.this, MainActivity.class);
    intent.putExtra("values","value");
    startActivity(intent);
  }

  /**
   * Intent to Help activity class
   */

  public void helpActivity(){
    Intent intent = new Intent(this, Help.class);
    startActivity(intent);
  }

  /**
   * Search specific user based on selection
   */

  public void displayDetails(){
    // The order of these names fixes slots 0 to 5 of userDetailValues.
    String[] attributeName = {"name","sAMAccountName", "userPrincipalName", "mail", "telephoneNumber",
    "department"};
    SearchRequest searchRequest;
    SearchResult searchResult = null;
    SearchResultEntry entry = null;
    try{
      // Asks for all user attributes plus three operational ones that the status checks below use.
      searchRequest = new SearchRequest(baseDN, SearchScope.SUB, detailFilter,
        "*", "userAccountControl",
        "msDS-User-Account-Control-Computed","lockoutTime");
      searchResult = application.getConnection().search(searchRequest);
    }catch(LDAPSearchException e){
      errorFlag = 1;
    }catch(Exception e){
      errorFlag = 1;
    }
    // Each later step runs only if errorFlag is still 0, so a search failure (1) or an empty
    // result (2) leaves userDetailValues unchanged.
    if(errorFlag == 0){
      try{
        entry = searchResult.getSearchEntries().get(0);
      }catch(IndexOutOfBoundsException e){
        errorFlag = 2;
      }catch(Exception e){
        errorFlag = 2;
      }
      if(errorFlag == 0) {
        if(entry != null) {
          // A missing attribute is shown as "-" rather than left null.
          for (int i = 0; i < 6; i++) {
            if(entry.getAttributeValue(attributeName[i]) != null) {
              userDetailValues[i] = entry.getAttributeValue(attributeName[i]);
            } else{
              userDetailValues[i] = "-";
            }
          }
          int msDSUACFinalValue = 0;
          String msDSUACValue = entry.getAttributeValue("msDS-User-Account-Control-Computed");
          String uacValue = entry.getAttributeValue("userAccountControl");
          if(msDSUACValue != null){
            int msDSUACIntegerValue = Integer.parseInt(msDSUACValue);
            // Bit 0x800000 of either the computed flags or userAccountControl marks the account
            // "Expired". Example: userAccountControl 8389120 (0x800200) ANDs to 8388608, so slot 6
            // becomes "Expired", while 512 ANDs to 0 and gives "Active".
            msDSUACFinalValue = msDSUACIntegerValue & 0x800000;
          }
          int uacIntegerValue = Integer.parseInt(uacValue);
          int uacFinalValue = uacIntegerValue & 0x800000;
          if (uacFinalValue == 8388608 || msDSUACFinalValue == 8388608) {
            userDetailValues[6] = "Expired";
          } else {
            userDetailValues[6] = "Active";
          }
          String acctValue =  entry.getAttributeValue("userAccountControl");
          int acctIntegerValue = Integer.parseInt(acctValue);
          // Bit 2 of userAccountControl marks the account disabled; for example, 514 has it set
          // and 512 does not.
          if ((acctIntegerValue & 2) == 2) {
            userDetailValues[7] = "Disabled";
          } else {
            userDetailValues[7] = "Enabled";
          }
          String lockValue = entry.getAttributeValue("lockoutTime");
          // A lockoutTime above 0 means "Lockedout", while a value of 0 or a missing attribute
          // means "Active".
          if(lockValue != null) {
            long lockoutValue = Long.parseLong(lockValue);
            if (lockoutValue > 0) {
              userDetailValues[8] = "Lockedout";
            } else {
              userDetailValues[8] = "Active";
            }
          } else{
            userDetailValues[8] = "Active";
          }
        }else{
          for(int i = 0; i < 9; i++){
            userDetailValues[0] = "-";
          }
        }
      }
    }
  }

  /**
   * List to detail activity
   */


  public void userDetailsActivity(){
    // userDetailValues is passed whole, so its index layout is what UserDetails receives.
    Intent newIntent = new Intent(this, UserDetails.class);
    newIntent.putExtra("userValues", userDetailValues);
    startActivity(newIntent);
  }

  /**
   * Ends the search and reloads the list
   * @param v - view
   */

  public void endSearch(View v){
    // With no network, the search text and selection bar are cleared and the error bar is shown,
    // but the search box stays open.
    searchText[0] ="";
    connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    if (activeNetworkInfo != null) {
      search.setVisibility(View.VISIBLE);
      searchQuery.setVisibility(View.INVISIBLE);
      cancel.setVisibility(View.INVISIBLE);
      searchUser.setVisibility(View.VISIBLE);
      buttonChecked = false;
      refreshing();
    }else{
      searchQuery.setText("");
      buttonChecked = false;
      wifiError = 1;
      errorMessage = getResources().getString(R.string.wifi);
      supportInvalidateOptionsMenu();
    }
  }

  /**
   * Clears the selection and reloads the list
   * @param v - view
   */

  public void removeAll(View v){
    // Unchecking everything works by reloading the list, because new rows are built unselected.
    searchText[0] ="";
    connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    if (activeNetworkInfo != null) {
      buttonChecked = false;
      supportInvalidateOptionsMenu();
      refreshing();
    }else{
      buttonChecked = false;
      wifiError = 1;
      errorMessage = getResources().getString(R.string.wifi);
      supportInvalidateOptionsMenu();
      Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Refresh
   * @param v - view
   */

  public void refresh(View v){
    refreshing();
  }

  /**
   * Refresh page
   */

  public void refreshing(){
    // A new connection is set up before the network check, so a refresh also replaces the LDAP
    // session.
    application.setConnection();
    connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    if (activeNetworkInfo != null) {
      if (activeNetworkInfo.isConnected()) {
        // Resets paging (s, resumeCookie, total), the scroll gate and errorFlag, so the next load
        // starts again at page one and replaces the list.
        s = 0;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchQuery.getWindowToken(), 0);
        search.setVisibility(View.VISIBLE);
        searchUser.setVisibility(View.VISIBLE);
        searchQuery.setVisibility(View.INVISIBLE);
        cancel.setVisibility(View.INVISIBLE);
        searchQuery.setText("");
        searchText[0] ="";
        buttonChecked = false;
        supportInvalidateOptionsMenu();
        resumeCookie = null;
        loading = true;
        total = 0;
        errorFlag = 0;
        totalText.setVisibility(View.INVISIBLE);
        noresult.setVisibility(View.INVISIBLE);
        refreshicon.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
        new LoadTask(this).execute((Void[]) null);
      } else {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast), Toast.LENGTH_LONG).show();
      }
    }else {
      wifiError = 1;
      errorMessage = getResources().getString(R.string.wifi);
      supportInvalidateOptionsMenu();
    }
  }

  /**
   * Function for performing operations
   */

  public void operations(){
    // Each selected account is looked up on its own and changed on its own, and one result row is
    // added per account that was found.
    for(int i = 0; i < modifyUser.size(); i++) {
      String success =  "Success";
      String trackDetail = "Success";
      String detail = "";
      String actionTitle = "";
      // Same exact-match user filter as the detail lookup, keyed by the account name taken from
      // modifyUser.
      Filter operationFilter = Filter.createANDFilter(Filter
          .createEqualityFilter("objectCategory", "person"),
        Filter.createEqualityFilter("objectClass", "user"),
        Filter.createEqualityFilter("sAMAccountName", modifyUser.get(i)));
      SearchResult modifySearchResult = null;
      try {
        modifySearchResult = application.getConnection().search(baseDN, SearchScope.SUB,
          operationFilter);
      } catch (LDAPSearchException e) {
        errorFlag = 1;
      }catch(Exception e){
        errorFlag = 1;
      }
      if(errorFlag == 0) {
        SearchResultEntry searchResultEntry = null;
        try {
          searchResultEntry = modifySearchResult.getSearchEntries().get(0);
        } catch (IndexOutOfBoundsException e) {
          errorFlag = 2;
        }catch(Exception e){
          errorFlag = 2;
        }
        if(errorFlag == 0){
          String userAccountControlValue = searchResultEntry.getAttributeValue("userAccountControl");
          int modifyUserAccountValue;
          int userAccountControlinteger = Integer.parseInt(userAccountControlValue);
          Modification modification;
          ModificationType type;
          // Any idValue other than 0, 2, 3 or 4 makes no change, but the account is still logged
          // with "Success".
          switch (idValue) {
            case 0:
              actionTitle =  "Mgmt_Operation_Unlock";
              type = ModificationType.REPLACE;
              // Unlocking replaces lockoutTime with "0", the value displayDetails treats as not
              // locked out.
              modification = new Modification(type, "lockoutTime", "0");
              try {
                application.getConnection().modify(searchResultEntry.getDN(), modification);
              } catch (LDAPException e) {
                success = getResources().getString(R.string.error_occured);
                // The exception text is kept up to its first colon, if it has one, and the result-code
                // switch below parses it. A non-LDAP exception leaves detail null, which skips
                // that switch.
                detail = e.toString().split(":")[0];
              } catch (Exception e) {
                success = getResources().getString(R.string.error_occured);
                detail = null;
              }
              break;
            case 2:
              actionTitle =  "Mgmt_Operation_Enable";
              modifyUserAccountValue = userAccountControlinteger;
              // Clears bit 2 only when it is set. Example: 514 becomes 512, while 512 stays 512.
              if ((userAccountControlinteger & 2) == 2) {
                modifyUserAccountValue -= 2;
              }
              type = ModificationType.REPLACE;
              Modification modification1 = new Modification(type, "userAccountControl",
                Integer.toString(modifyUserAccountValue));
              try {
                application.getConnection().modify(searchResultEntry.getDN(), modification1);
              } catch (LDAPException e) {
                success = getResources().getString(R.string.error_occured);
                detail = e.toString().split(":")[0];
              } catch (Exception e) {
                success = getResources().getString(R.string.error_occured);
                detail = null;
              }
              break;
            case 3:
              actionTitle =  "Mgmt_Operation_Disable";
              // Sets bit 2 with OR, so an account that is already disabled keeps the same value;
              // for example, 512 becomes 514 and 514 stays 514.
              int modifyUserAccountValue1 = userAccountControlinteger | 2;
              type = ModificationType.REPLACE;
              Modification modification2 = new Modification(type, "userAccountControl",
                Integer.toString(modifyUserAccountValue1));
              try {
                application.getConnection().modify(searchResultEntry.getDN(), modification2);
              } catch (LDAPException e) {
                success = getResources().getString(R.string.error_occured);
                detail = e.toString().split(":")[0];
              } catch (Exception e) {
                success = getResources().getString(R.string.error_occured);
                detail = null;
              }
              break;
            case 4:
              actionTitle =  "Mgmt_Operation_Delete";
              try {
                // Deletes the entry by the DN taken from the lookup, not by the account name.
                application.getConnection().delete(searchResultEntry.getDN());
              } catch (LDAPException e) {
                success = getResources().getString(R.string.error_occured);
                detail = e.toString().split(":")[0];
              } catch (Exception e) {
                success = getResources().getString(R.string.error_occured);
                detail = null;
              }
              break;
          }
          if(detail != null && detail.length() >  0){
            // Reads the number between the first '=' and the first space. For example, text shaped
            // like "resultCode=53 (…)" yields 53, and that code selects a message from string
            // resources; unknown codes get the error_code80 text.
            switch(Integer.parseInt(detail.substring(detail.indexOf("=")+1,detail.indexOf(" ")))){
              case 53:
                detail = getResources().getString(R.string.error_code53);
                break;
              case 1:
                detail = getResources().getString(R.string.error_code1);
                break;
              case 51:
                detail = getResources().getString(R.string.error_code51);
                break;
              case 52:
                detail = getResources().getString(R.string.error_code52);
                break;
              case 50:
                detail = getResources().getString(R.string.error_code50);
                break;
              case 80:
                detail = getResources().getString(R.string.error_code80);
                break;
              case 2:
                detail = getResources().getString(R.string.error_code2);
                break;
              default:
                detail = getResources().getString(R.string.error_code80);
                break;
            }
            // The analytics label is the part of the message that starts six characters past the
            // error1 marker and ends at the last error marker.
            trackDetail = detail.substring(detail.indexOf(getResources()
                .getString(R.string.error1)) + 6,
              detail.lastIndexOf(getResources().getString(R.string.error)));
          }
          EasyTracker easyTracker = EasyTracker.getInstance(this);
          easyTracker.send(MapBuilder
              .createEvent("Mgmt_Action",  // Event category (required)
                actionTitle, // Event action (required)
                trackDetail,   // Event label
                null)            // Event value
              .build()
          );
          // Results go into the static adapter's list, so the Operations screen can show them
          // after this activity starts it.
          operationAdapter.operationList.add(new MgmtOperations(modifyUser.get(i), success, detail));
        }
      }
    }
  }

  /**
   * Opens the operations result activity
   */

  public void nextIntent(){
    // Passes the selection count and a zero as the total for the results screen.
    int[] totalArray = {totalSelection, 0};
    Intent i = new Intent(this, Operations.class);
    i.putExtra("title", title);
    i.putExtra("total", totalArray);
    startActivity(i);
  }

  /**
   * Intent to Reset activity
   */

  public void getPassword(){
    Intent intent = new Intent(List.this, ResetActivity.class);
    startActivity(intent);
  }

  /**
   * Get all the entries that are selected
   * @return count of selected elements
   */

  public int getAll(){
    modifyUser.clear();
    // Only the adapter's current list is scanned, so rows that are not loaded yet cannot be
    // selected.
    ArrayList<CustomView> dataList = customAdapter.customList;
    for(int i = 0; i < dataList.size(); i++){
      CustomView customView = dataList.get(i);
      if(customView.isSelected()){
        modifyUser.add(customView.getName());
      }
    }
    return modifyUser.size();
  }

  /**
   * Function for loading the list view
   */

  public void loadMore(){
    String name;
    String ou = "-";
    SearchResult searchResult = null;
    try{
      // Keep these conditions in step with nameFilter and samAccountNameFilter in onEditorAction,
      // which add only the substring match.
      searchRequest = new SearchRequest(baseDN,SearchScope.SUB,"(&(objectCategory=person)"+"(objectClass=user)"+"(!(sAMAccountType=805306370)))","*", "canonicalName");
      // Asks for at most 100 entries per request; resumeCookie picks which page.
      searchRequest.setControls(new SimplePagedResultsControl(100, resumeCookie));
      searchResult = application.getConnection().search(searchRequest);
    }catch (LDAPSDKUsageException | LDAPException e) {
      errorFlag = 1;
    }catch(Exception e){
      errorFlag = 1;
    }
    if(errorFlag == 0) {
      // An empty page changes nothing: total, s, flag and the list keep their values.
      if(searchResult.getEntryCount() > 0){
        total = total + searchResult.getEntryCount();
        if (s == 0) {
          customAdapter.customList.clear();
        }
        for (SearchResultEntry e : searchResult.getSearchEntries()) {
          if (e != null) {
            name = e.getAttributeValue("sAMAccountName");
            String canonicalName = e.getAttributeValue("canonicalName");
              if(canonicalName != null){
                // The OU label is the text between the first and last '/' of canonicalName.
                // Example: "corp.local/Sales/East/jdoe" gives "Sales/East", and a path with only
                // one '/' gives "-".
                int firstIndex = canonicalName.indexOf("/");
                int lastIndex = canonicalName.lastIndexOf("/");
                if(lastIndex > firstIndex){
                  ou = canonicalName.substring(firstIndex+1, lastIndex);
                } else{
                ou = "-";
                 }
              }
            if(name != null && ou != null) {
              CustomView customView = new CustomView(name, ou, false);
              customAdapter.customList.add(customView);
            }
          }
        }
        LDAPTestUtils.assertHasControl(searchResult, SimplePagedResultsControl.PAGED_RESULTS_OID);
        SimplePagedResultsControl responseControl = null;
        try {
          responseControl = SimplePagedResultsControl.get(searchResult);
        } catch (LDAPException e1) {
          e1.printStackTrace();
        }
        // If the server has more entries, the cookie is stored for the next scroll-triggered load;
        // otherwise flag 1 stops onScroll from asking again.
        if (responseControl.moreResultsToReturn()) {
          resumeCookie = responseControl.getCookie();
          flag = 0;
          s = s + 1;
        }
        else {
          flag = 1;
          s = s + 1;
        }
      }
    }
  }

  /**
   * Function to perform a search query (search by name)
   */

  public void search(){
    // Pages through name matches until the server reports no more; a page with no entries hands
    // the query to searchSamAccountName instead.
    while(true) {
      SearchRequest searchRequest;
      SearchResult searchResult = null;
      try {
        searchRequest = new SearchRequest(baseDN, SearchScope.SUB, nameFilter, "*", "canonicalName");
        searchRequest.setControls(new SimplePagedResultsControl(100, resumeCookie));
        searchResult = application.getConnection().search(searchRequest);
      }catch(LDAPSearchException e){
        errorFlag = 1;
      }catch(LDAPSDKUsageException e){
        errorFlag = 1;
      }catch(Exception e){
        errorFlag = 1;
      }
      if(errorFlag != 0){
        break;
      }
      else {
        if (searchResult.getEntryCount() > 0) {
          searchCount = searchCount + searchResult.getEntryCount();
          // The first page of a new query clears the list because onEditorAction set s to 0.
          if (s == 0) {
            customAdapter.customList.clear();
          }
          String name;
          String ou = "";
          for (SearchResultEntry e : searchResult.getSearchEntries()) {
            if (e != null) {
              name = e.getAttributeValue("sAMAccountName");
              String canonicalName = e.getAttributeValue("canonicalName");
              if (canonicalName != null) {
                int firstIndex = canonicalName.indexOf("/");
                int lastIndex = canonicalName.lastIndexOf("/");
                // Same OU derivation as in loadMore, except that a path with one '/' gives an
                // empty label.
                if (lastIndex > firstIndex) {
                  ou = canonicalName.substring(firstIndex + 1, lastIndex);
                } else {
                  ou = "";
                }
              }
              if(name != null && ou != null) {
                CustomView customView = new CustomView(name, ou, false);
                customAdapter.customList.add(customView);
              }
            }
          }
          LDAPTestUtils.assertHasControl(searchResult, SimplePagedResultsControl.PAGED_RESULTS_OID);
          SimplePagedResultsControl responseControl;
          try {
            responseControl = SimplePagedResultsControl.get(searchResult);
            // Unlike loadMore, every page is read inside this loop, so the whole result set is
            // added before the method returns.
            if (responseControl.moreResultsToReturn()) {
              resumeCookie = responseControl.getCookie();
              flag = 0;
              s = s + 1;
            } else {
              flag = 1;
              s = s + 1;
              break;
            }
          } catch (LDAPException e) {
            e.printStackTrace();
          }
        }else{
          // Reached when a name page comes back empty, so on a first page with no name matches the
          // query is tried against sAMAccountName.
          searchSamAccountName();
          break;
        }
      }
    }
  }

  /**
   * Function to perform a search query(search by sAMAccountName)
   */

  public void searchSamAccountName(){
    // Paging starts from the first page; the cookie then advances each round
    resumeCookie = null;
    while(true) {
      SearchRequest searchRequest;
      SearchResult searchResult = null;
      // onEditorAction builds samAccountNameFilter together with nameFilter. The two differ only in
      // matching sAMAccountName instead of name.
      searchRequest = new SearchRequest(baseDN, SearchScope.SUB, samAccountNameFilter, "*", "canonicalName");
      searchRequest.setControls(new SimplePagedResultsControl(100, resumeCookie));
      try {
        searchResult = application.getConnection().search(searchRequest);
      } catch (LDAPSearchException e) {
        errorFlag = 1;
      } catch (LDAPSDKUsageException e) {
        errorFlag = 1;
      }catch(Exception e){
        errorFlag = 1;
      }
      if(errorFlag == 1){
        break;
      }
      else {
        // An empty page ends the loop and leaves the list as it was.
        if (searchResult.getEntryCount() > 0) {
          searchCount = searchCount + searchResult.getEntryCount();
          // If the name search found nothing, s is still 0, so the first account-name page
          // replaces the previous list.
          if (s == 0) {
            customAdapter.customList.clear();
          }
          String name;
          String ou = "-";
          for (SearchResultEntry e : searchResult.getSearchEntries()) {
            if (e != null) {
              name = e.getAttributeValue("sAMAccountName");
              String canonicalName = e.getAttributeValue("canonicalName");

              if (canonicalName != null) {
                int firstIndex = canonicalName.indexOf("/");
                int lastIndex = canonicalName.lastIndexOf("/");
                if (lastIndex > firstIndex) {
                  ou = canonicalName.substring(firstIndex + 1, lastIndex);
                } else {
                  ou = "";
                }
              }
              if(name != null && ou != null) {
                CustomView customView = new CustomView(name, ou, false);
                customAdapter.customList.add(customView);
              }
            }
          }
          LDAPTestUtils.assertHasControl(searchResult, SimplePagedResultsControl.PAGED_RESULTS_OID);
          SimplePagedResultsControl responseControl = null;
          try {
            responseControl = SimplePagedResultsControl.get(searchResult);
          } catch (LDAPException e) {
            e.printStackTrace();
          }
          // The loop ends once the server reports no further pages, and flag 1 then stops onScroll
          // from loading more.
          if (!responseControl.moreResultsToReturn()) {
            flag = 1;
            s = s + 1;
            break;
          } else {
            resumeCookie = responseControl.getCookie();
            flag = 0;
            s = s + 1;
          }
        } else {
          break;
        }
      }
    }
  }

  /**
   * Used to search using search user textview
   * @param v - textview
   * @param actionId
   * @param event
   * @return boolean
   */

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    boolean handled = false;
    // Only the keyboard's search key is handled. Other actions return false so the default
    // handling runs.
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
      searchText[0] = v.getText().toString();
      connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
      activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
      s = 0;
      if (activeNetworkInfo != null) {
        if (activeNetworkInfo.isConnected()) {
          // An empty query goes back to the full list through refreshing instead of running a
          // search.
          if(searchText[0].equals("")){
            refreshing();
          } else{
            resumeCookie = null;
            searchCount = 0;
            // Each filter keeps the same base conditions as loadMore and adds a contains match:
            // typing "ann" matches any name with "ann" anywhere in it.
            nameFilter = Filter.createANDFilter(Filter.createEqualityFilter("objectCategory", "person"),
              Filter.createEqualityFilter("objectClass", "user"),
              Filter.createNOTFilter(Filter.createEqualityFilter("sAMAccountType", "805306370")),
              Filter.createSubstringFilter("name", null, searchText, null));
            samAccountNameFilter = Filter.createANDFilter(Filter.createEqualityFilter("objectCategory", "person"),
              Filter.createEqualityFilter("objectClass", "user"),
              Filter.createNOTFilter(Filter.createEqualityFilter("sAMAccountType", "805306370")),
              Filter.createSubstringFilter("sAMAccountName", null, searchText, null));
            // nameFilter, samAccountNameFilter, resumeCookie and searchCount are all set before the
            // task starts.
            new SearchTask(this).execute((Void[]) null);
          }
        } else {
          Toast.makeText(getApplicationContext(),
            getResources().getString(R.string.toast), Toast.LENGTH_LONG).show();
        }
      }else {
        wifiError = 1;
        errorMessage = getResources().getString(R.string.wifi);
        supportInvalidateOptionsMenu();
      }
      // The search key counts as handled even when the network check fails, so the keyboard action
      // does not fall through.
      handled = true;
    }
    return handled;
  }

  /**
   * Detect scroll position and load more data when required
   * @param view - list item
   * @param firstVisibleItem
   * @param visibleItemCount
   * @param totalItemCount
   */

  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
    totalItemCount){
    if (loading) {
      // Opens the gate once the list has grown past the count seen before. Example: with
      // previousTotal 0, a total of 100 sets loading false and previousTotal to 100.
      if (totalItemCount > previousTotal) {
        loading = false;
        previousTotal = totalItemCount;
      }
    }
    // Loads when the last visible row is within visibleThreshold of the end. Example: with 100
    // rows and 10 visible, scrolling to first item 87 gives 90 <= 90, which triggers a load.
    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
      if(flag == 0) {
        connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
          if (activeNetworkInfo.isConnected()) {
            new LoadTask(this).execute((Void[]) null);
          } else {
            Toast.makeText(getApplicationContext(),
              getResources().getString(R.string.toast), Toast.LENGTH_LONG).show();
          }
        }else {
          wifiError = 1;
          errorMessage = getResources().getString(R.string.wifi);
          supportInvalidateOptionsMenu();
        }
      }
      // The gate closes whether or not a load started, and it opens again only when the list grows
      // past previousTotal.
      loading = true;
    }
  }

  /**
   * Not used
   * @param view - list item
   * @param scrollState
   */

  public void onScrollStateChanged(AbsListView view, int scrollState) {

  }

  /**
   * linkMethod opens the product website
   * @param v - view
   */

  public void linkMethod(View v){
    // Records the link tap as an analytics event and then opens the page in whatever app handles
    // ACTION_VIEW for the URL.
    EasyTracker easyTracker = EasyTracker.getInstance(this);
    easyTracker.send(MapBuilder
        .createEvent("Visit_Website",  // Event category (required)
          "Image_Click",  // Event action (required)
          "ADMP_Website",   // Event label
          null)            // Event value
        .build()
    );
    String url = "http://www.vendor.example/products/ad-manager/index.html?LinkID=170";
    Intent i = new Intent(Intent.ACTION_VIEW);
    i.setData(Uri.parse(url));
    startActivity(i);
  }

  /**
   * closeError hides the error bar
   * @param v - image
   */

  public void closeError(View v){
    // Hides the error bar by clearing wifiError and the selection mode before the menu is rebuilt.
    wifiError = 0;
    buttonChecked = false;
    supportInvalidateOptionsMenu();
  }

  /**
   * imageEnable enable selected user
   * @param v - image
   */

  public void imageEnable(View v){
    // Sets operation code 2 and the dialog titles that the operation task and results screen can
    // read, then goes through the common network and confirmation path.
    idValue = 2;
    title = getResources().getString(R.string.enable_user);
    progressTitle = getResources().getString(R.string.enabling_user);
    chooseOperation();
  }

  /**
   * imageDisable disable selected user
   * @param v - image
   */

  public void imageDisable(View v){
    // Same path as imageEnable, but with operation code 3, which sets bit 2 of userAccountControl
    // for each selected user.
    idValue = 3;
    title = getResources().getString(R.string.disable_user);
    progressTitle = getResources().getString(R.string.disabling_user);
    chooseOperation();
  }

}
