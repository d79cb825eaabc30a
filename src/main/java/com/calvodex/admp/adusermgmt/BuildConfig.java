package com.calvodex.admp.adusermgmt;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
