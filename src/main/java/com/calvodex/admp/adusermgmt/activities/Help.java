package com.calvodex.admp.adusermgmt.activities;

//Help page opened from the user list's menu; it shows the same help as the sign-in screen
public class Help extends MainHelp {
}
