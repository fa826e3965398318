/*
 * Abstract interstitial interface in which only create must be implemented; requestAd and show by
 * default just log an error under the SDKManager label and do nothing else.
 */
package com.torroza.android.sdkmanager;

import android.app.Activity;
import android.content.Context;

import com.torroza.android.internal.TorrozaLog;

public abstract class SDKInterstitialAPI {
	protected Class InterstitialAdListenerClass;
	public static final String LOG_LABEL = "SDKManager";
	
	protected abstract Object create(int timeout, Object listener);
	
	protected void requestAd(Object tag, Context appContext, Object ad) {
		TorrozaLog.e(LOG_LABEL, "requestAd not implemented");
		
	}
	protected void show(Object ad, Activity activity) {
		TorrozaLog.e(LOG_LABEL, "show not implemented");
	}
	
}
