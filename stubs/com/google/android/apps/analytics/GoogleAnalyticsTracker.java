/*
 * Stand-in for the analytics tracker that the screens call (no package served here provides it).
 * It sends nothing anywhere: it logs what it is given.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final String TAG = "AnalyticsStandIn";
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void trackEvent(String category, String action, String label) {
		Log.i(TAG, "event " + category + " / " + action + " / " + label);
	}

	/** Starts a session for the account. */
	public void start(String account, Context context) {
		Log.i(TAG, "session " + account);
	}

	public void trackPageView(String page) {
		Log.i(TAG, "page " + page);
	}

	/** Sends what was recorded. */
	public void dispatch() {
		// Only logs here. The real tracker sends its stored hits.
		Log.i(TAG, "dispatch");
	}

	/** Ends the session. */
	public void stop() {
		Log.i(TAG, "stop");
	}
}
