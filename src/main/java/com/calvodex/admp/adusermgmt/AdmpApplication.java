/*
 * Holds the app-wide login state and the lists that screens pass to each other, and builds the
 * single LDAP connection they all use. loadPreferences must run first: it fills domainName,
 * userName, password and type from SharedPreferences, decrypts the password and creates the editor
 * that the save and logout methods need. getConnection then connects, derives the base DN and
 * dotted base name, binds, and runs a probe search. The connection is cached in a field until
 * setConnection closes and clears it. Failures are reported by setting errorMessage, not by
 * throwing, so callers read getErrorMessage after a call. The list setters keep the caller's list
 * reference.
 */
package com.calvodex.admp.adusermgmt;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPSearchException;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.controls.SimplePagedResultsControl;
import com.unboundid.util.ssl.SSLUtil;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

import javax.net.ssl.SSLSocketFactory;

public class AdmpApplication extends Application{
	SharedPreferences preferences;
	SharedPreferences.Editor editDomain;
	private LDAPConnection connection = null;
	private String errorMessage = "";
	private String baseDN = "";
	private String baseName = "";
	private String domainName = "";
	private String userName;
	private String password = "";
	private String type="ldap";
	private String userDN = "";
	ArrayList<CustomView> userList = new ArrayList<CustomView>();
	ArrayList<GroupDetails> addGroupList = new ArrayList<GroupDetails>();
	ArrayList<GroupDetails> removeGroupList = new ArrayList<GroupDetails>();
	ArrayList<GroupDetails> primaryGroupList = new ArrayList<GroupDetails>();
	ArrayList<GroupDetails> tempList = new ArrayList<GroupDetails>();
	ArrayList<GroupResult> resultList = new ArrayList<GroupResult>();
	ArrayList<String> memberOfList = new ArrayList<String>();
	String searchString = "*";
	/*
	 * ASN1OctetString resumeCookie used to get cookie of the connection
	 * It is used to get next set of objects during paged search operation
	 */
	ASN1OctetString resumeCookie = null;

	/*
	 * Method to get Ldap or Ldaps connection
	 */
	public LDAPConnection getConnection(){
		// Only the first call after start-up or after setConnection() builds anything; later calls
		// return the cached field as it is.
		if(connection == null){
			//Connection by using ssl
			if(type.equals("ldaps")){
				SSLUtil sslUtil = new SSLUtil();
				SSLSocketFactory socketFactory = null;
				try {
					socketFactory = sslUtil.createSSLSocketFactory();
				} catch (GeneralSecurityException e1) {
					e1.printStackTrace();
				}
				try {
					// SSL uses the fixed port 636, while the plain branch below uses 389; no other
					// port is ever tried.
					connection = new LDAPConnection(socketFactory, domainName, 636);
				} catch (LDAPException e) {
					connection = null;
					// Every connect failure gives the same verifyip message and returns null, so
					// callers can test the result for null.
					errorMessage = getResources().getString(R.string.verifyip);
					return connection;
				}
				catch(Exception e){
					connection = null;
					errorMessage = getResources().getString(R.string.verifyip);
					return connection;
				}
			}
			else{
					//Connection by using Ldap
					try{
						connection = new LDAPConnection(domainName,389);
					}
					catch(LDAPException e){
						connection = null;
						errorMessage = getResources().getString(R.string.verifyip);
						return connection;
					} catch (Exception e) {
						connection = null;
						errorMessage = getResources().getString(R.string.verifyip);
						return connection;
					}
			}
			//getting Base DN from connection using root DSE entry
			StringBuilder builder = new StringBuilder();
			try {
				baseDN = connection.getRootDSE().getAttributeValue("defaultNamingContext");
			} catch (LDAPException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// baseDN is null only when the root DSE has no defaultNamingContext; a caught
			// exception leaves it at its previous value. Here the returned connection is open but
			// not yet bound.
			if(baseDN == null){
				errorMessage = getResources().getString(R.string.verifyip);
				return connection;
			}
			// Copies the value after each '=' up to the next ',' and joins the values with dots.
			// For example, "DC=corp,DC=example,DC=com" gives "corp.example.com". A dot is added
			// only when a comma follows, so there is no trailing dot.
			for(int i=0;i<baseDN.length();i++){
				if(baseDN.charAt(i) == '='){
					i = i+1;
					while(i < baseDN.length() && baseDN.charAt(i) != ','){
						builder.append(baseDN.charAt(i));
						i = i+1;
					}
					if(i != baseDN.length())
						builder.append(".");
				}
			}
			baseName = builder.toString();
			if(userName.contains("@") || userName.contains("\\") ||userName.contains("dc=") || userName.contains ("DC=")){
				userDN = userName;
			}
			else{
				userDN = userName + "@" + baseName;
			}
			try {
				connection.bind(userDN, password);
			} catch (LDAPException e) {
				String domainInitial = "";
				if (baseName.contains("."))
					domainInitial = baseName.substring(0, baseName.indexOf("."));
				else
					domainInitial = baseName;
				userDN = domainInitial + "\\" + userName;
				try {
					connection.bind(userDN, password);
				} catch (LDAPException e1) {
					// Only the LDAPException path sets invalid_user; the other path closes the
					// connection and leaves errorMessage unchanged.
					errorMessage = getResources().getString(R.string.invalid_user);
					if(connection != null)
						connection.close();
					connection = null;
					return connection;
				} catch (Exception e1) {
					if(connection != null)
						connection.close();
					connection = null;
					return connection;
				}
			} catch (Exception e) {
				// A non-LDAP failure on the first bind returns the open but unbound connection
				// with the invalid_user message.
				errorMessage = getResources().getString(R.string.invalid_user);
				return connection;
			}
			//checking for the access of connection entered by user, over the same transport as the connection
			LDAPConnection searchConnection;
			try{
				// A second connection on the same socket factory and port repeats the bind and
				// runs a search, so the credentials are checked apart from the cached connection.
				// Every failure below still returns the cached connection, and only errorMessage
				// signals the problem.
				searchConnection = new LDAPConnection (connection.getSocketFactory(), domainName, connection.getConnectedPort());
				searchConnection.bind(userDN, password);
			}catch(LDAPException e){
                errorMessage = getResources().getString(R.string.invalid_user);
                return connection;
			}catch(Exception e){
				return connection;
			}
			SearchResult searchResult = null;
            try {
                // Searches the whole tree from the empty base for person user objects, excluding
                // one sAMAccountType value. The paging control asks for 10 entries, and while
                // resumeCookie is null only the first page is requested.
                SearchRequest searchRequest = new SearchRequest("", SearchScope.SUB, "(&(objectCategory=person)(objectClass=user)(!(sAMAccountType=805306370)))");
                SimplePagedResultsControl objectWithPaging = new SimplePagedResultsControl (10,resumeCookie);
                searchRequest.setControls(objectWithPaging);
                searchResult = searchConnection.search(searchRequest);
            } catch (LDAPSearchException e) {
                errorMessage = getResources().getString(R.string.invalid_user);
                return connection;
            } catch (LDAPException e) {
                errorMessage = getResources().getString(R.string.invalid_user);
                return connection;
            }
            catch(Exception e){
            	return connection;
            }
			if(searchConnection != null){
				searchConnection.close();
			}
			// Zero matches counts as lacking access: the message is set, but the bound connection
			// is still cached and returned.
			if(searchResult.getEntryCount()==0 ){
				errorMessage = getResources().getString(R.string.invalid_user);
			}
		}
		return connection;
	}
	
	/*
	 * If connection fails or connection is closed set the 
	 * connection variable to null
	 */
	public void setConnection(){
		// After closing and nulling, the next getConnection() rebuilds and rebinds from the
		// current field values.
		if(connection != null)
			connection.close();
		connection = null;
	}
	
	/*
	 *Method to load the preferences
	 */
	public void loadPreferences(){
		// editDomain is created only here, so savePreferences and setLogoutPreference depend on
		// this method having run. Values never saved come back as null.
		preferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
		editDomain = preferences.edit();
		domainName = preferences.getString("domain", null);
		userName = preferences.getString("user", null);
		password = preferences.getString("pass", null);
		type = preferences.getString("type", null);
		Encryption encrypt = new Encryption();
		String key="";
		// Decrypts only when domain, user and pass were all stored. The key is the user name,
		// padded with "12345678" when it is shorter than 8 characters: "user1" gives
		// "user112345678", while "username1" is used as is. The same key rule must have produced
		// the value given to savePreferences.
		if(domainName != null && userName != null && password != null){
			if (userName.length() < 8)
				key = userName + "12345678";
			else
				key = userName;
			password = encrypt.decrypt(key, password);
		}
	}
	
	/*
	 * Method to return the Domain Name
	 */
	public String getDomainName(){
		return domainName;
	}
	
	/*
	 * Method to return the Base DN 
	 */
	public String getBaseDN(){
		return baseDN;
	}
	
	/*
	 * Method to Return Base Name
	 */
	public String getBaseName(){
		return baseName;
	}
	
	/*
	 * Method to return user Name
	 */
	public String getUserName(){
		return userName;
	}
	
	/*
	 * Method to return Password
	 */
	public String password(){
		return password;
	}
	
	/*
	 * Method to return type(SSL or Non-SSL)
	 */
	public String getType() {
		return type;
	}
	
	/*
	 * Method to return user distinguished name
	 */
	public String getUserDN(){
		return userDN;
	}
	
	/*
	 * Method to return user Password
	 */
	public String getPassword(){
		return password;
	}
	
	/*
	 * Method to save the login details
	 */
	public void savePreferences(String server,String user,String encryptPassword,String securityType){
		// Stores the password exactly as passed and marks the state "logIn"; commit writes
		// synchronously.
		editDomain.putString("domain", server);
		editDomain.putString("user", user);
		editDomain.putString("pass", encryptPassword);
		editDomain.putString("logOut", "logIn");
		editDomain.putString("type", securityType);
		editDomain.commit();
	}
	
	/*
	 * Method to set user preference when user log out
	 */
	public void setLogoutPreference(){
		// Only the flag changes; the credentials stay stored, so loadPreferences still finds them.
		editDomain.putString("logOut", "logOut");
		editDomain.commit();
	}
	
	/*
	 * Method to check Login or Logout operation
	 */
	public String checkForLoginOperation(){
		// Returns "login" only when the flag exists and is not "logOut", and then rewrites the
		// flag to "logIn". A missing preferences object or a missing flag gives "logout".
		String authentication = "logout";
		if(preferences != null){
			if(preferences.getString("logOut", null) != null){
				if( !(preferences.getString("logOut", null).equals("logOut"))){
					editDomain.putString("logOut", "logIn");
					editDomain.commit();
					authentication = "login";
				}
			}
		}
		return authentication;
	}
	/*
	 * Method to return the error message when there occurs any error in connection
	 */
	public String getErrorMessage(){
		return errorMessage;
	}
	
	/*
	 * Method is used to set the security type
	 */
	public void setType(String ldap){
		// Only "ldaps" selects SSL; any other value connects on port 389. The value matters only
		// before the connection is cached.
		type = ldap;		
	}
	
	/*
	 * Method is used to return list of Users(Disable,Enable,Reset, Unlock, delete)
	 */
	public ArrayList<CustomView> getUserList(){
		return userList;
	}

	/*
	 * Method used to set the userlist to be perform an operation
	 */
	public void setUserList(ArrayList<CustomView> list){
		userList = list;
	}
	
	/*
	 * Method used to set the groups to be added to the selected users
	 */
	public void setAddGroupList(ArrayList<GroupDetails> list){
		addGroupList = list;
	}
	
	/*
	 * Method used to return the groups to be added to the selected users
	 */
	public ArrayList<GroupDetails> getAddGroupList(){
		return addGroupList;
	}
	
	/*
	 * Method used to set the member of group list
	 */
	public void setMemberOfList(ArrayList<String> list){
		memberOfList = list;
	}
	
	/*
	 * Method used to return the list of member of groups
	 */
	public ArrayList<String> getMemberOfList(){
		return memberOfList;
	}
	
	/*
	 * Method used to set the groups to be removed from selected users
	 */
	public void setRemoveGroupList(ArrayList<GroupDetails> list){
		removeGroupList = list;
	}
	
	/*
	 * Method used to return the groups to be removed from selected users
	 */
	public ArrayList<GroupDetails> getRemoveGroupList(){
		return removeGroupList;
	}
	
	/*
	 * Method used to set primary group list
	 */
	public void setPrimaryGroupList(ArrayList<GroupDetails> list){
		primaryGroupList = list;
	}
	
	/*
	 * Method used to return primary group list
	 */
	public ArrayList<GroupDetails> getPrimaryGroupList(){
		return primaryGroupList;
	}
	
	/*
	 * Method used to set the search string
	 */
	public void setSearchString(String string){		
		searchString = string;
	}
	
	/*
	 * Method used to get search string 
	 */
	public String getSearchString(){
		// Defaults to "*" until a caller replaces it.
		return searchString;
	}
	
	/*
	 * Method used to return the list of  GroupResult by user
	 */
	public ArrayList<GroupResult> getResultList(){
		return resultList;
	}
	
	/*
	 * Method used to set the resuls of operation(adding or removing) done
	 */
	public void setResultList(ArrayList<GroupResult> list){
		 resultList = list;
	}
	
	/*
	 * Method used to return GroupDetails list
	 */
	public ArrayList<GroupDetails> getTempList(){
		return tempList;
	}
	
	/*
	 * Method used to set GroupDetails List Temporarily 
	 */
	public void setTempList(ArrayList<GroupDetails> list){
		tempList = list;
	}

}
