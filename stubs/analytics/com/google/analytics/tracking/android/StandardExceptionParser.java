/*
 * Stand-in for Google Analytics' StandardExceptionParser: describes an exception for the
 * EasyTracker stand-in, which sends nothing.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {
	public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
	}

	public String getDescription(String threadName, Throwable t) {
		// Gives only the simple class name and the thread name, whereas the real parser also names
		// the place the exception came from.
		return t.getClass().getSimpleName() + " (@" + threadName + ")";
	}
}
