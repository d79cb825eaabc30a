/*
 * Mutable record of one user's outcome from a group operation, holding the user name, a status
 * string and a message; it is kept in AdmpApplication's result list.
 */
package com.calvodex.admp.adusermgmt;

public class GroupResult {
	String userName = "";
	String resultStatus = "";
	String resultMessage = "";
	
	public GroupResult(String name,String status,String message){
		userName = name;
		resultStatus = status;
		resultMessage = message;
	}
	
	public void setUserName(String name){
		userName = name;
	}
	
	public String getUserName(){
		return userName;
	}
	
	public void setResultStatus(String status){
		resultStatus = status;
	}
	
	public String getResultStatus(){
		return resultStatus;
	}
	
	public void setResultMessage(String message){
		resultMessage = message;
	}
	
	public String getResultMessage(){
		return resultMessage;
	}

}
