/*
 * Login screen that takes a domain, user name, password and SSL choice, saves them through
 * AdmpApplication with the password encrypted, and connects in a background Task. onCreate fills
 * the form from saved preferences and may start the Task by itself, while onConnect saves the
 * typed values and then starts it. The Task records its outcome in errorFlag and errorMessage.
 * onPostExecute uses that outcome to open the List activity, roll the preferences back and show
 * the error in the action bar, or show the SSL dialog. onCreateOptionsMenu reads the same two
 * fields each time the menu is invalidated.
 */
package com.calvodex.admp.adusermgmt.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.calvodex.admp.adusermgmt.AdmpApplication;
import com.calvodex.admp.adusermgmt.Encryption;
import com.calvodex.admp.adusermgmt.R;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.sdk.LDAPConnection;

//Activity to connect to AD
public class MainActivity extends ActionBarActivity
{	
	AdmpApplication app;
	
	EditText domainText;
	EditText userText;
	EditText passwordText;
	
	CheckBox sslSelect;
	
	TextView imageClick;
	
	String domainName;
	String userName;
	String password;
	String type;
	
	
	/**
	 * Values loaded at startup; onPostExecute writes them back when a connection fails, so a
	 * failed entry does not replace the last saved details.
	 */
	String oldDomainName;
	String oldUserName;
	String oldPassword;
	String oldType;
	
	
	//Key used to encrypt the saved password, derived from the User Name
	
	String key;
	
	//Variables to store errorflag and error message
	int errorFlag=0;
	/**
	 * Together with errorFlag: 0 means success, 1 a network or plain connection failure shown in
	 * the action bar, and 2 an SSL connection failure shown in a dialog; the Task writes both from
	 * its background thread.
	 */
	String errorMessage="";
	//Variables used for Creating Progrss Bar
	ProgressDialog progressBar;
	
	String logOut;
	
	SharedPreferences.Editor editLog;
	
	SharedPreferences.Editor editDomain;
	SharedPreferences preferences;
	SharedPreferences preferences1;
	String ipAddressName ;
	
	String userDN;
	
	//Stores the Base DN
	String baseDN;
		
	String baseName;

	//Main Connection used by all other Activities
	LDAPConnection connection;
	
	ArrayAdapter connectionTypes;
	
	Encryption encryption = new Encryption();
	
	ASN1OctetString resumeCookie=null;
	
	String uncaughtError;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Bundle extras = getIntent().getExtras();
        
        //Animation for Manage Engine Image
        imageClick = (TextView) findViewById(R.id.linkimagetext);
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        imageClick.startAnimation(anim);
        
        //Edittext Variables
        domainText= (EditText)findViewById(R.id.editText1);
        userText = (EditText)findViewById(R.id.editText3);
        passwordText = (EditText)findViewById(R.id.editText4);
        sslSelect = (CheckBox)findViewById(R.id.checkBox1);
        
        //Setting up of Action Bar
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#47555f")));

    	app = ((AdmpApplication) getApplication());
    	app.loadPreferences();
    	domainName = app.getDomainName();
    	userName = app.getUserName();
    	password = app.password();
    	type = app.getType();
    	if(domainName!=null&&userName!=null&&password!=null)
    	{
    		// Short user names get a fixed suffix so the key always has at least eight characters;
    		// for example "bob" (3 characters) becomes an 11-character key, while "administrator"
    		// is used as it is.
    		if(userName.length()<8)
    		{
    			key = userName + "12345678";
    		}
    		else
    		{
    			key = userName;
    		}
    		oldDomainName=domainName;
    		oldUserName = userName;
    		oldPassword = password;
    		oldType = type;
    	    domainText.setText(domainName);
        	userText.setText(userName);
        	passwordText.setText(password);
        	// The saved type string decides the checkbox; only an exact "ldaps" checks it.
        	if (type.equals("ldaps")) 
	        {
	        	sslSelect.setChecked(true);
	        } 
	        else 
	        {
	        	sslSelect.setChecked(false);
	        }
    	}
    	// Any extras on the launching intent set the logout preference before the auto-login check
    	// below.
    	if(extras !=null)
    	{
    		app.setLogoutPreference();
    	}
    	// Connects right away when the application reports a login operation, without waiting for
    	// the Connect button.
    	if(app.checkForLoginOperation().equals("login"))
        { 
        	onConnection();
        }
  	}
	
	//Activity Start for Analytics
    public void onStart()
    {
	   super.onStart();
	   EasyTracker easyTracker = EasyTracker.getInstance(this);
	   easyTracker.activityStart(this);  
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
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Picks the custom action bar view from errorFlag: the help view when the flag is clear,
		// or the error view showing errorMessage. Callers change the flag and then call
		// supportInvalidateOptionsMenu to rebuild the bar.
		if(errorFlag==0)
		{
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			View v = inflator.inflate(R.layout.action_help, null);
			getSupportActionBar().setCustomView(v);  
		}
		else
		{
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			View v = inflator.inflate(R.layout.errorthrow,null);
			TextView errorText = (TextView) v.findViewById(R.id.textView1);
			errorText.setText(errorMessage);
			getSupportActionBar().setCustomView(v);
			
		}
		return true;
	}

	/*Function for the Connect Button: saves the entered details and starts the connection to AD
	 *If connection is successful then Next Activity is called and shared Preferences are saved
	 */
	public void onConnect(View v)
    {
    	EasyTracker easyTracker = EasyTracker.getInstance(this);
     	easyTracker.send(MapBuilder.createEvent("UI_Action",     
			       "Button_Press",   
				       "Login",      
				       null).build()); 
    	errorFlag=0;
  	  	app.setConnection();
        domainName= domainText.getText().toString();
        userName = userText.getText().toString();
        password= passwordText.getText().toString();
        // All three fields must be non-empty; otherwise only a toast is shown, and nothing is
        // saved or connected.
        if(domainName.length()!=0&&userName.length()!=0&&password.length()!=0)
		{	
		if(sslSelect.isChecked())
   	  {
   	  type ="ldaps";
      }
      else
      { 
    	type ="ldap";
      }
       // Same key rule as onCreate, so onPostExecute can encrypt the password again with the same
       // key.
       if(userName.length()<8)
	  {
	     key = userName+"12345678";
	  }
	else
	 {
		 key = userName;
	  } 
	  String encrypted = encryption.encrypt(key, password);
      // Details are saved before connecting and then reloaded into the application; if the Task
      // fails, the old values are restored.
      app.savePreferences(domainName, userName, encrypted, type);
      app.loadPreferences();
      onConnection();
		}
		else
		{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.details), Toast.LENGTH_LONG).show();
		}
    }
	//Function for the Creating an AsyncTask making the connection
	public void onConnection()
	{
		new Task().execute();
	}
	
	//Alert dialog for SSL Certificates
	public void alertShow()
	{
	    View v2 = getLayoutInflater().inflate(R.layout.sslerror, null);
	    AlertDialog.Builder errormsg = new AlertDialog.Builder(this);
	    errormsg.setTitle(getResources().getString(R.string.ssldialog));
	    errormsg.setIcon(R.drawable.warningicon);
	    errormsg.setView(v2)
		.setCancelable(false)
	    .setPositiveButton(getResources().getString(R.string.ok),
	    		new DialogInterface.OnClickListener()
	    		{
	    	public void onClick(DialogInterface dialog,int id)
	    	{
	    		return;
		    }
		});
		AlertDialog alert = errormsg.create();
	    alert.show();
	}
	
	//Executed if connection created
	public void nextActivity()
	{
		// Finishing first takes the login screen off the back stack, so Back from List does not
		// return here.
		finish();
		Intent secondIntent = new Intent(this,List.class);
		startActivity(secondIntent);
	}
	
	//To the Help page
	 public void help(View V) 
	 {
			Intent helpIntent = new Intent(this, MainHelp.class);
			startActivity(helpIntent);
	 }
	 
	 public void showweb(View V)
	 {
		    EasyTracker easyTracker = EasyTracker.getInstance(this);
		    easyTracker.send(MapBuilder.createEvent("Visit_Website",     
				   "Image_Press",   
			       "ADMP website",      
				    null).build());
		    String url ="http://www.vendor.example/products/ad-manager/index.html?LinkID=170";
		    Intent i= new Intent(Intent.ACTION_VIEW);
		    i.setData(Uri.parse(url));
		    startActivity(i);
	 }
	
	//Function to close the action bar
	 public void closeError(View v)
	 {
		 // Clears the error and rebuilds the action bar, which brings back the help view.
		 errorFlag=0;
		 supportInvalidateOptionsMenu();	
	 }
	
	//Asynctask for Making the connection
	class Task extends AsyncTask<Void, Void, Void>
	{
		volatile boolean running = true;
		public Task() 
		{
			 // The dialog is built in the constructor and stored in the activity field. Cancelling
			 // it cancels the Task and shows the R.string.verifyip message in the action bar.
			 progressBar = new ProgressDialog(domainText.getContext());
		     progressBar.setTitle(R.string.connecting);
		     progressBar.setMessage(getResources().getString(R.string.wait));
		     progressBar.setCancelable(true);
		     progressBar.setOnCancelListener(new DialogInterface.OnCancelListener()
			 {
		    	 public void onCancel(DialogInterface arg0) 
		         {
		    		 cancel(true);
		    		 errorFlag=1;
		    		 errorMessage = getResources().getString(R.string.verifyip);
		    		 supportInvalidateOptionsMenu();
		         }
			  });
		}
		//Before Starting Connect Function Progress Dialog is Shown
		protected void onPreExecute()
		{
			progressBar.show();
	    }
		//Called if Task cancelled
		protected void onCancelled() 
		{
				running = false;
		}
	    //Called for Creating Connection
		protected Void doInBackground(Void... params)
		{
			// The loop body runs at most once, because running is cleared at its end; onCancelled
			// clears it too.
			while(running)
			{
			errorFlag=0;
			//Checking Network Connection
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetworkInfo == null) 
			{
				errorFlag=1;
				errorMessage=getResources().getString(R.string.no_network_connection_message);
			} 
			else 
			{
				if (activeNetworkInfo.isConnected()) 
				{
					// A plain ldap connection is always tried first. A second, ldaps connection
					// follows only if the plain one succeeds and the chosen type is ldaps. For
					// example, with type "ldaps", a working plain connection and a null ldaps
					// connection, errorFlag becomes 2 and baseDN becomes empty.
					app.setType("ldap");
					app.setConnection();
					errorMessage = "";
					errorFlag=0;
					connection = app.getConnection();
		    	  	baseDN = app.getBaseDN();
		    	  	baseName = app.getBaseName();
					// A null connection means failure; the message comes from the application, and
					// baseDN is emptied.
					if(connection==null)
					{
						errorFlag=1;
						errorMessage = app.getErrorMessage();
						baseDN="";
					}
				  	if(errorFlag!=1)
				  	{
				  		if(type.equals("ldaps"))
					  	{
							app.setType("ldaps");
							app.setConnection();
							errorMessage = "";
							errorFlag=0;
				    	  	baseDN = app.getBaseDN();
				    	  	baseName = app.getBaseName();
							connection = app.getConnection();
							if(connection==null)
							{
								errorFlag=2;
								baseDN="";
							}
					  	}	
				  	}
				}
				else
				{
					errorFlag=1;
					errorMessage = app.getErrorMessage();			
				}
			}
			running=false;
		  }
			return null;
	  }

	    //Function for Post Execute
		protected void onPostExecute(Void result) 
		{
			// Errors from dismissing the dialog are swallowed so the result handling below still
			// runs.
			if(progressBar!=null)
			{
			if (progressBar.isShowing()) {
				try {
					progressBar.dismiss();
				} catch (Exception e) {
				}
			}
			// On success the entered details are saved once more, then List opens.
			if(errorFlag==0)
			{
				app.savePreferences(domainName, userName, encryption.encrypt(key, password), type);
				nextActivity();
			}
			// On failure the values saved in onConnect are replaced by those loaded in onCreate,
			// the logout preference is set, and the action bar is rebuilt to show errorMessage.
			if (errorFlag == 1) 
			{
				app.savePreferences(oldDomainName, oldUserName,
						encryption.encrypt(key, oldPassword), oldType);
				app.setLogoutPreference();
				supportInvalidateOptionsMenu();
			}
			// Flag 2 leaves the newly saved details in place and only shows the SSL certificate
			// dialog.
			if (errorFlag == 2)
			{
				alertShow();
			}
			}
		}
	}

}
