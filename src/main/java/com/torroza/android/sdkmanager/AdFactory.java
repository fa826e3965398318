/*
 * Chooses an SDK provider by the tag's network id (ADMOB, GREYSTRIPE or INMOBI) and wraps it in a
 * GenericSDKAd. Each provider is created and initialised on first use, then kept in a static field
 * for later calls. createAd returns null when the network is unsupported, when the SDK is not
 * loaded, when construction throws anything other than IllegalStateException, or when the new ad
 * reports a negative status.
 */
package com.torroza.android.sdkmanager;

import android.app.Activity;

import com.torroza.android.internal.Ad;
import com.torroza.android.internal.TorrozaContext;
import com.torroza.android.internal.TorrozaLog;
import com.torroza.android.interstitial.InterstitialLayout;
import com.torroza.android.reports2.AdService2;
import com.torroza.android.rules.AdTag;
import com.torroza.android.sdks.GoogleAdMobProvider;
import com.torroza.android.sdks.GreystripeProvider;
import com.torroza.android.sdks.InMobiProvider;

public class AdFactory {
    private static SDKProvider inMobiProvider;
    private static SDKProvider greystripeProvider;
    private static SDKProvider googleAdMobProvider;
    
    public static Ad createAd(String logLabel, TorrozaContext context, AdService2 service, Activity activity, AdTag tag, int requestTimeout, InterstitialLayout layout)
    {
    	Ad result = null;
    	try {
    		// A null networkId throws NullPointerException here; the generic catch logs it and the
    		// result stays null.
    		if (tag.networkId.equals("ADMOB")) {
        		if (getGoogleAdMobProvider().sdkLoaded()) {
        			result = new GenericSDKAd(getGoogleAdMobProvider(), context, service, activity, tag, requestTimeout);
        		} else {
    				TorrozaLog.e(logLabel, "Did you include the Google AdMob SDK JAR as a referenced library?");
    			}
    		} else if (tag.networkId.equals("GREYSTRIPE")) {
        		if (getGreystripeProvider().sdkLoaded()) {
    				result = new GenericSDKAd(getGreystripeProvider(), context, service, activity, tag, requestTimeout);
    			} else {
    				TorrozaLog.e(logLabel, "Did you include the Greystripe SDK JAR as a referenced library?");
    			}
    		} else if (tag.networkId.equals("INMOBI")) {
        		if (getInMobiProvider().sdkLoaded()) {
    				result = new GenericSDKAd(getInMobiProvider(), context, service, activity, tag, requestTimeout);
    			} else {
    				TorrozaLog.e(logLabel, "Did you include InMobi SDK JAR as a referenced library?");
    			}
    		} else {
	            // layout only picks the wording of this message and is not used anywhere else in
	            // the method.
	            String strLog = "'" + tag.networkId + "' " + (layout != null ? "Interstitial Ad" : "Banner Ad") + " is not supported";
	            TorrozaLog.e(logLabel, strLog);
	        }
    	} catch (IllegalStateException e) {
            // IllegalStateException is rethrown to the caller, while every other exception is
            // logged and yields null.
            throw e;
        } catch (Exception e) {
        	TorrozaLog.w(logLabel, "Fetch (" + tag.networkId + ") ad exception:" + e.getMessage() + ":" + e.toString());
			TorrozaLog.e(logLabel, "", e);
		}
    	    	
    	if (result instanceof GenericSDKAd) {
    		// An ad whose getStatus() is negative is discarded, and null is returned in its place.
    		if (((GenericSDKAd)result).getStatus() < 0) {
    			result = null;
    		}
    	}   	
    	
    	return result;
    }
    
    /**
     * Created and initialised on the first call only; later calls return the same instance.
     */
    private static SDKProvider getInMobiProvider() {
        if(inMobiProvider == null) {
            inMobiProvider = new InMobiProvider();
            inMobiProvider.init();
        }
        return inMobiProvider;
    }
    
    private static SDKProvider getGreystripeProvider() {
        if(greystripeProvider == null) {
            greystripeProvider = new GreystripeProvider();
            greystripeProvider.init();
        }
        return greystripeProvider;
    }
    
    private static SDKProvider getGoogleAdMobProvider() {
        if(googleAdMobProvider == null) {
            googleAdMobProvider = new GoogleAdMobProvider();
            googleAdMobProvider.init();
        }
        return googleAdMobProvider;
    }
}
