/*
 * Mutable holder for one group's name, type, distinguished name, primary group token, checkbox
 * state and an int id, carried in the group lists that AdmpApplication shares between screens.
 */
package com.calvodex.admp.adusermgmt;

public class GroupDetails {
	String groupName = "";
	String groupType = "";
	String groupDistinguishedName = "";
	String primaryGroupToken = "";
	boolean selected = false;
	int id = 0;
	
	/**
	 * The argument order differs from the field order: the checkbox state comes fourth, the id
	 * fifth and the token last.
	 */
	public GroupDetails(String name,String type,String distinguishedName,boolean checkBoxValue,int Id,String tokenId){
		this.groupName = name;
		this.groupType = type;
		this.groupDistinguishedName =distinguishedName;
		this.selected = checkBoxValue;
		this.id = Id;
		this.primaryGroupToken = tokenId;
	}
	
	public void setGroupName(String name){
		this.groupName = name;
	}
	
	public String getGroupName(){
		return groupName;
	}
	
	public void setGroupDistinguishedName(String distinguishedName){
		this.groupDistinguishedName = distinguishedName;
	}
	
	public String getGroupDistinguishedName(){
		return groupDistinguishedName;
	}
	
	public void setGroupType(String type){
		this.groupType = type;
	}
	
	public String getGroupType(){
		return groupType;
	}
	
	public void setSelected(boolean selected){
		this.selected = selected;
	}
	
	public boolean isSelected(){
		return this.selected;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setPrimaryGroupToken(String primaryGroupToken){
		this.primaryGroupToken = primaryGroupToken;
	}
	public String getPrimaryGroupToken(){
		return this.primaryGroupToken;
	}
}
