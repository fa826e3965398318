/*
 * Holds process-wide device state and helpers shared by the ad code, plus the abstract callbacks a
 * subclass must supply. The static helpers read s_Context, which must be set before any of them is
 * used. They cover a cached best last-known location, network type, operator name, lazily built
 * hashed identifiers, browser launching, and MD5 and SHA-1 hex digests. The abstract members let
 * the ad code ask a subclass for its activity, view, position, interstitial layout and fetch
 * readiness, and report show, expand, restore, visibility and failure events.
 */
package com.torroza.android.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;

import com.torroza.android.interstitial.InterstitialLayout;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

abstract public class TorrozaContext {
    /**
     * 120000 ms; getCoordinates returns its cached result while the last lookup is younger than
     * this.
     */
    public static final int CHECK_LOCATION_UPDATE_INTERVAL = 1000*60*2;	// two minute interval
	private static LocationManager locationManager;
	/**
	 * Cache for getCoordinates; a null result is cached as well.
	 */
	private static long timeLastLocationObtained;
	private static Location lastLocationObtained;


    public static float s_Dip2Px;

    public static Context s_Context;
    private static String s_Operator;
    public static volatile String s_UserAgent;
    public static int s_LandscapeHeight, s_LandscapeWidth;
    
    private static HashedIDs hashedIDs;
    
    public static Location getCoordinates() {

		Location coord = null;

		// Example: a lookup at t=1,000,000 ms is reused by calls until t=1,120,000, even when it
		// found no location.
		if (timeLastLocationObtained > System.currentTimeMillis() - CHECK_LOCATION_UPDATE_INTERVAL) {
			return lastLocationObtained;
		}
		
		TorrozaLog.d("getCoordinates start");
		
		// Time of the chosen fix; it starts at the minimum so any real time beats it.
		long oldestLocationTime = Long.MIN_VALUE;
		float bestAccuracy = Float.MAX_VALUE;

		if (locationManager == null) {
			locationManager = (LocationManager) s_Context.getSystemService(Context.LOCATION_SERVICE);
		}
		
	    // getAllProviders also lists disabled providers; when getLastKnownLocation returns null
	    // for one, the null check skips it.
	    List<String> providers = locationManager.getAllProviders();
        for (String provider : providers) {
            
            // no provider is skipped; every one is considered below
            if (provider.equals(LocationManager.GPS_PROVIDER)) {
            }
            else if (provider.equals(LocationManager.PASSIVE_PROVIDER)) {
            }
            
            Location thisLocation = locationManager.getLastKnownLocation(provider);
            if (null != thisLocation) {
            	
             	float accuracy = thisLocation.getAccuracy();
            	long lastTimeObtained = thisLocation.getTime();
            	
            	// A GPS fix stamped in the future is moved back one day (86,400,000 ms) before it
            	// is compared.
            	if ((lastTimeObtained > System.currentTimeMillis()) && provider.equals(LocationManager.GPS_PROVIDER)) {
                  lastTimeObtained -= 1000*60*60*24; // 1 day
                }
                
                // A smaller accuracy value is a tighter radius, so the smallest wins; it also
                // resets the time baseline to this fix.
                if (accuracy < bestAccuracy) {
                	TorrozaLog.d("getCoordinates 1: " + provider);
                	
                    coord = thisLocation;
                    bestAccuracy = accuracy;
                    oldestLocationTime = lastTimeObtained;
                	
                } else if (bestAccuracy == Float.MAX_VALUE) {
                    
                	// Reached only while no fix has brought bestAccuracy below Float.MAX_VALUE;
                	// among such fixes, the most recent is kept.
                	if (lastTimeObtained > oldestLocationTime) {
                    	TorrozaLog.d("getCoordinates 2: " + provider);
                    	
                    	coord = thisLocation;
                        oldestLocationTime = lastTimeObtained;
                    }
                }
                
            }
        } // for loop
        
 
        lastLocationObtained = coord;
        timeLastLocationObtained = System.currentTimeMillis();

        return coord;
    } // getCoordinates() end
    
    
    
	public abstract boolean visible();
    
    /**
     * Returns 1 when mobile data is connected or connecting, else 0; mobile wins even if wifi is
     * also up, and wifi, no network and unknown state all give 0.
     */
    public static int getNetType() {
        int netType = 0;
        ConnectivityManager conn = (ConnectivityManager) s_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null on devices without that radio; such a radio counts as down.
        NetworkInfo wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
        NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
        if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)
            netType = 1;
        else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            netType = 0;
        } else {
            // Couldn't get status for some reason, make sure to do something
            TorrozaLog.i("Couldn't detect network type (wifi/mobile)");
            netType = 0;
        }
        return netType;
    }
    
    /**
     * Cached after the first lookup; only a null result is looked up again.
     */
    public static String getOperator() {
        if (s_Operator == null)
            s_Operator = ((TelephonyManager)s_Context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        
        return s_Operator;
    }

    /**
     * Opens url with ACTION_VIEW from s_Context; FLAG_ACTIVITY_NEW_TASK is added because that
     * context need not be an Activity. A null url does nothing, and launch errors are logged under
     * tag.
     */
    public static void lauchBrowser(String url, String tag) {
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Need to make sure something like market is around
            try {
                s_Context.startActivity(intent);
            } catch (Exception e) {
                TorrozaLog.w(tag, "Launch browser: " + e.getMessage() + ":" + e.toString());
            }
        }
    }

    public abstract void SDKAdVisible(boolean v);

    public abstract void nudgeAdFetcher();

    /**
     * Returns true unless a subclass overrides it.
     */
    boolean mm4rmLock(Ad ad) {
        return true;
    }

    public abstract boolean showAd(Ad ad);

    public abstract boolean mm4rmExpanded(Ad ad);

    public abstract void mm4rmRestored(Ad ad);

    public abstract Activity getActivity();

    public abstract String getPosition();

    public abstract View getView();

    public abstract InterstitialLayout interstitialLayout();

    public abstract boolean readyForAdFetch();

    public abstract void failed();
    
    public void clicked(){
        /* Do nothing */
    }

    /**
     * Default has no handler; callers get null unless a subclass overrides it.
     */
    public Handler getHandler() {
        return null;
    }
    
    /**
     * Each hashed-ID getter reads a field of the one HashedIDs object shared by all of them.
     */
    public static String getMD5IMEI() {
    	return getHashedIDs().md5imei;
    }
    
    public static String getMD5MAC() {
    	return getHashedIDs().md5mac;
    }
    
    public static String getMD5Uuid() {
        return getHashedIDs().md5Uuid;
    }
    
    public static String getMccmnc() {
        return getHashedIDs().mccmnc;
    }
    
    
    public static String getSHA1Uuid() {
        return getHashedIDs().sha1Uuid;
    }
    
    public static String getSHA1IMEI() {

    	return getHashedIDs().sha1imei;
    }

    public static String getSHA1MAC() {
    	return getHashedIDs().sha1mac;
    }

    private static HashedIDs getHashedIDs() {
    	// Built on first use, then reused.
    	if (hashedIDs == null) hashedIDs = new HashedIDs();
    	return hashedIDs;
    }
    
    
    /**
     * Returns null for null or empty input, or if MD5 is unavailable; otherwise the 16-byte digest
     * of the string's default-charset bytes, appended byte by byte through OrmmaAd.byteToHex with
     * one reused char buffer.
     */
    static String md5(String in) {
        MessageDigest digest;
        try {
            if (in == null || in.length() <= 0) {
                return null;
            }
            digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(in.getBytes());
            byte[] a = digest.digest();
            int len = a.length;
            StringBuffer sb = new StringBuffer();
            char[] b = new char[2];
            for (int i = 0; i < len; i++) {
                // & 0xFF turns a signed byte such as -1 into 255 before conversion.
                sb.append(OrmmaAd.byteToHex(a[i] & 0xFF,b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }
    
    /**
     * Same steps as md5, but with SHA-1, a 20-byte digest.
     */
    static String sha1(String input) {
        MessageDigest md;
        try {
            if (input == null || input.length() <= 0) {
                return null;
            }
            md = MessageDigest.getInstance("SHA-1");
            md.update(input.getBytes());
            byte[] a = md.digest();
            int len = a.length;
            StringBuffer sb = new StringBuffer();
            char[] b = new char[2];
            for (int i = 0; i < len; i++) {
                sb.append(OrmmaAd.byteToHex(a[i] & 0xFF, b));
            }
            return sb.toString();
            
        } catch (NoSuchAlgorithmException e) {            
            e.printStackTrace();
        }

        return null;
    }

}
