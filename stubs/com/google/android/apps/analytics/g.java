/*
 * Stand-in for the analytics tracker that the screens call under this name (no package served
 * here provides it). It sends nothing anywhere: it logs what it is given.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class g {

	private static final String TAG = "AnalyticsStandIn";
	private static final g instance = new g();

	/** The tracker. */
	public static g a() {
		return instance;
	}

	/** Records an event. */
	public void a(String category, String action, String label) {
		Log.i(TAG, "event " + category + " / " + action + " / " + label);
	}

	/** Starts a session for the account. */
	public void a(String account, Context context) {
		Log.i(TAG, "session " + account);
	}

	/** Records a page view. */
	public void a(String page) {
		Log.i(TAG, "page " + page);
	}

	/** Dispatches what was recorded. */
	public void b() {
		Log.i(TAG, "dispatch");
	}

	/** Ends the session. */
	public void d() {
		Log.i(TAG, "stop");
	}
}
