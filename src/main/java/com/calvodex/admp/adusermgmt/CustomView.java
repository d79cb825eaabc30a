/*
 * Holds one row of the user list: an account name, an OU text and a selection flag that adapters
 * read and flip through setSelected.
 */
package com.calvodex.admp.adusermgmt;

/*
 * One user row: the sAMAccountName, the OU taken from canonicalName and whether the row is ticked.
 */
public class CustomView {
	String name = "";
	String ou = "";
	boolean selected = false;

	public CustomView(String name, String ou, boolean selected) {
		this.name = name;
		this.ou = ou;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public String getOU() {
		return ou;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
