/*
 * Connects the mediation layer to the Google AdMob SDK entirely through reflection, so the SDK
 * classes are looked up only at run time. initAPI resolves the SDK classes, constructors and
 * methods once and stores them in provider fields. Each GoogleAdMobAdapter reads those fields
 * through its provider reference to build banner views and interstitials, fill an AdRequest from
 * the ad manager's targeting settings, and invoke the load, show and listener calls. initAPI has
 * to complete before any adapter method runs; otherwise the adapter finds null handles, and each
 * call only logs the resulting exception. Reflection failures inside the adapter are caught and
 * logged rather than thrown.
 */
package com.torroza.android.sdks;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.View;

import com.torroza.android.TorrozaAdManager;
import com.torroza.android.internal.TorrozaContext;
import com.torroza.android.internal.TorrozaLog;
import com.torroza.android.sdkmanager.SDKAdapterBase;
import com.torroza.android.sdkmanager.SDKListenerProtocol;
import com.torroza.android.sdkmanager.SDKProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * GoogleAdMobProvider implements methods for communicating with the 
 * GoogleAdMobAdapter.  Implements the methods specified by "sdkListenerProtocol" 
 * and overrides {@link SDKProvider#initAPI()} to initialize APIs.
 */
public class GoogleAdMobProvider extends SDKProvider {
	public static final String LOG_LABEL = "GoogleAdMobProvider";
	
    /**
     * Class handles resolved in initAPI; they stay null until it runs, and a failed lookup there
     * propagates as ClassNotFoundException.
     */
    protected Class NetworkExtrasClass;
    protected Class AdSizeClass;
    protected Class AdListenerClass;
    protected Class AdRequestClass;
    protected Class AdRequestGenderClass;
    protected Class AdViewClass;
    protected Class InterstitialListenerClass;
    protected Class InterstitialViewClass;
    protected Class AdMobAdapterExtrasClass;
    
    protected Constructor AdMobAdapterExtrasConstructor;
    protected Constructor AdRequestConstructor;
    protected Constructor AdSizeConstructor;
    protected Constructor AdViewConstructor;
    protected Constructor InterstitialConstructor;
    
    /**
     * Method handles invoked reflectively by the adapter; valueOfGenderMethod is static and is
     * called with a null receiver.
     */
    protected Method LoadInterstitialMethod;
    protected Method ShowInterstitialMethod;
    protected Method SetInterstitialListenerMethod;
    protected Method valueOfGenderMethod;
    protected Method addTestDeviceMethod;
    protected Method setAdListenerMethod;
    protected Method setBirthdayMethod;
    protected Method setExtrasMethod;
    protected Method setGenderMethod;
    protected Method setKeywordsMethod;
    protected Method setLocationMethod;
    protected Method setNetworkExtrasMethod;
    protected Method loadAdMethod;

    protected Object[] events;

	/**
	 * Maps each listener callback role to the AdListener method name the SDK calls; one instance
	 * serves both banners and interstitials because both use the same listener class.
	 */
	private static SDKListenerProtocol sdkListenerProtocol = new SDKListenerProtocol() {
		public final String getOnDismissScreenMethodName() { return "onDismissScreen"; }
		public final String getOnFailedToReceiveAdMethodName() { return "onFailedToReceiveAd"; }
		public final String getOnFullScreenMethodName() { return "onPresentScreen"; }
		public final String getOnLeaveApplicationMethodName() { return "onLeaveApplication"; }
		public final String getOnReceiveAdMethodName() { return "onReceiveAd"; }
	};

    @Override
	protected void initAPI() throws ClassNotFoundException, NoSuchMethodException {
        // new NetworkExtras
        NetworkExtrasClass = Class.forName("com.google.ads.mediation.NetworkExtras");
        AdMobAdapterExtrasClass = Class.forName("com.google.ads.mediation.admob.AdMobAdapterExtras");
        AdMobAdapterExtrasConstructor = AdMobAdapterExtrasClass.getConstructor();
        // getDeclaredMethod matches only methods declared by that class itself with exactly these
        // parameter types, so setExtras must take a Map.
        setExtrasMethod = AdMobAdapterExtrasClass.getDeclaredMethod("setExtras", Map.class);
        
        // AdView
        AdListenerClass = Class.forName("com.google.ads.AdListener");
        
        // The nested enum is named with $ as Class.forName requires; its static valueOf turns a
        // constant name into a Gender value.
        AdRequestGenderClass = Class.forName("com.google.ads.AdRequest$Gender");
        valueOfGenderMethod = AdRequestGenderClass.getDeclaredMethod("valueOf", String.class);
        
        AdRequestClass = Class.forName("com.google.ads.AdRequest");
        AdRequestConstructor = AdRequestClass.getConstructor();
        addTestDeviceMethod = AdRequestClass.getDeclaredMethod("addTestDevice", String.class);
        setBirthdayMethod = AdRequestClass.getDeclaredMethod("setBirthday", Date.class);
        // setGender and setNetworkExtras take SDK types as parameters, so AdRequestGenderClass and
        // NetworkExtrasClass must be resolved before these lookups.
        setGenderMethod = AdRequestClass.getDeclaredMethod("setGender", AdRequestGenderClass);
        setKeywordsMethod = AdRequestClass.getDeclaredMethod("setKeywords", Set.class);
        setLocationMethod = AdRequestClass.getDeclaredMethod("setLocation", Location.class);
        setNetworkExtrasMethod = AdRequestClass.getDeclaredMethod("setNetworkExtras", NetworkExtrasClass);
        
        AdSizeClass = Class.forName("com.google.ads.AdSize");
        AdSizeConstructor = AdSizeClass.getConstructor(int.class, int.class);
        
        // AdMob Banner View        
        AdViewClass = Class.forName("com.google.ads.AdView");
        // The AdView constructor takes an Activity, so the adapter's context must be an Activity
        // instance for newInstance to succeed.
        AdViewConstructor = AdViewClass.getConstructor(Activity.class, AdSizeClass, String.class);
        setAdListenerMethod = AdViewClass.getDeclaredMethod("setAdListener", AdListenerClass);
        loadAdMethod = AdViewClass.getDeclaredMethod("loadAd", AdRequestClass);

        // AdMob Interstitial
        InterstitialListenerClass = Class.forName("com.google.ads.AdListener");
        Class<?> interstitialClass = Class.forName("com.google.ads.InterstitialAd");
        InterstitialConstructor = interstitialClass.getConstructor(Activity.class, String.class);
        LoadInterstitialMethod = interstitialClass.getDeclaredMethod("loadAd", AdRequestClass);
        ShowInterstitialMethod = interstitialClass.getDeclaredMethod("show");
        SetInterstitialListenerMethod = interstitialClass.getDeclaredMethod("setAdListener", AdListenerClass);
    }

	@Override
	protected Class getBannerListenerClass() {
		return AdListenerClass;
	}

	@Override
	protected Class getInterstiatialListenerClass() {
		return InterstitialListenerClass;
	}

	@Override
	public SDKListenerProtocol getAdListenerProtocol() {
		return sdkListenerProtocol;
	}

	@Override
	public SDKListenerProtocol getInterstitialListenerProtocol() {
		return sdkListenerProtocol;
	}
	
	/**
	 * Each call creates a new adapter bound to this provider, whose cached reflection handles the
	 * adapter then uses.
	 */
	@Override
	public SDKAdapterBase getAdapter(Context context, int adWidth, int adHeight, String dsp, String adSpace) {
		return new GoogleAdMobAdapter(this, context, adWidth, adHeight, dsp, adSpace);
	}

	/**
	 * Google AdMob adapter implementation.
	 */
	public static class GoogleAdMobAdapter extends SDKAdapterBase {
	    /**
	     * Provider whose reflection handles this adapter invokes; all of them must already have
	     * been set by initAPI.
	     */
	    final GoogleAdMobProvider provider;
	    
	    /**
	     * Built by initAdapter and reused by loadAd and loadInterstitial; it stays null until
	     * initAdapter creates it.
	     */
	    private Object adRequest;
	    Object interstitial;
	    
	    public GoogleAdMobAdapter(GoogleAdMobProvider provider, Context context,
				int adWidth, int adHeight, String dsp) {
			// The dsp value is passed to the base constructor twice, once in the ad space
			// position.
			super(context, adWidth, adHeight, dsp, dsp);
			this.provider = provider;
		}
	    
	    public GoogleAdMobAdapter(GoogleAdMobProvider provider, Context context,
				int adWidth, int adHeight, String dsp, String adSpace) {
			super(context, adWidth, adHeight, dsp, adSpace);
			this.provider = provider;
		}

		@Override
	    protected View createBannerView(Object listener) {
	        View view = null;
	        try {
		        // adWidth, adHeight, context and networkId come from the base class; if either
		        // constructor throws, the error is logged and null is returned.
		        Object adSize = provider.AdSizeConstructor.newInstance(adWidth, adHeight);
		        view = (View)provider.AdViewConstructor.newInstance(context, adSize, networkId);
	        } catch (Exception e) {
				TorrozaLog.e(GoogleAdMobProvider.LOG_LABEL, "createBannerView:", e);
			}

	        return view;
	    }
	    
	    @Override
	    protected Object createInterstitial(int supportedAdTypes, Object listener) {
	        try {
	            // The interstitial is kept in a field so that loadInterstitial and
	            // showInterstitial act on it; if setting the listener fails, the field still holds
	            // the new object.
	            interstitial = provider.InterstitialConstructor.newInstance(context, networkId);
	            provider.SetInterstitialListenerMethod.invoke(interstitial, listener);
	        }
	        catch (Exception e) {
	            TorrozaLog.e(GoogleAdMobProvider.LOG_LABEL, "createInterstitial:", e);
	        }
	        return interstitial;
	    }
	    
		@Override
	    protected void initAdapter() {
	    	try {
	            adRequest = provider.AdRequestConstructor.newInstance();
	            
	            // In test mode the request registers this device as a test device, using the
	            // MD5-based id from TorrozaContext.
	            if (TorrozaAdManager.isTestMode()) {
	                TorrozaLog.i(GoogleAdMobProvider.LOG_LABEL, "setting test mode");
	                String hashedId = TorrozaContext.getMD5Uuid();
	                provider.addTestDeviceMethod.invoke(adRequest, hashedId);
	            }
	            
	            // set birthday
	            GregorianCalendar birthday = TorrozaAdManager.getBirthday();
	            if (birthday != null) {
	                provider.setBirthdayMethod.invoke(adRequest, birthday.getTime());
	            }
	            
	            // set gender
	            if (TorrozaAdManager.getGender() != null) {
	                // The gender text is upper-cased before valueOf; if it names no enum constant,
	                // invoke throws, and the remaining setup steps are skipped.
	                String gender = TorrozaAdManager.getGender().toString().toUpperCase();
	            	Object value = provider.valueOfGenderMethod.invoke(null, gender);
	            	provider.setGenderMethod.invoke(adRequest, value);
	            }
	            
	            // set keywords
	            String keywords = TorrozaAdManager.getKeywords();
	            if (keywords != null) {
	                // Keywords are split on commas with no trimming, so "a, b,a" yields "a", " b"
	                // and "a"; the set then drops the duplicate "a".
	                List<String> keywordList = Arrays.asList(keywords.split(","));
	                Set<String> keywordSet = new HashSet<String>(keywordList);
	            	provider.setKeywordsMethod.invoke(adRequest, keywordSet);
	            }
	            
	            Location loc = null;
	            if(TorrozaAdManager.getLocationAwareness() != null) {
	            	loc = TorrozaAdManager.getLocationAwareness().getLocation();
	            }
	        	// setLocation is called even when no location is available, in which case it
	        	// receives null.
	        	provider.setLocationMethod.invoke(adRequest, loc);

	        	// set extra params
	    		Object adapterExtras = provider.AdMobAdapterExtrasConstructor.newInstance();
	            // Extras are copied into a HashMap before being handed to the SDK; the extras
	            // object is attached to the request only when extra parameters exist.
	            Hashtable<String, String> extraParams = TorrozaAdManager.getExtraParameters();
	            if (extraParams != null) {
	                Map<String, String> map = new HashMap<String, String>();
	                for (Map.Entry<String, String> entry : extraParams.entrySet()) {
	                    String key = entry.getKey();
	                    String value = entry.getValue();
	                    map.put(key, value);
	                }
					provider.setExtrasMethod.invoke(adapterExtras, map);
					
					// add the extra params to the AdRequest
					provider.setNetworkExtrasMethod.invoke(adRequest, adapterExtras);
	            }
	    	} catch (Exception e) {
	    		// A failure at any step leaves adRequest partly configured, or null if its
	    		// constructor failed, and the steps after it are not run.
	    		TorrozaLog.e(GoogleAdMobProvider.LOG_LABEL, "error starting Google Ad Mob SDK integration:", e);
	    	}
	    }
	    
	    @Override
	    protected boolean isInterstitialReady() {
	        return false;
	    }

	    @Override
	    protected void loadAd(Object view) {
	    	try {
	        	// Loads the banner using the request that initAdapter built.
	        	provider.loadAdMethod.invoke(view, adRequest);
	    	} catch (Exception e) {
	    		TorrozaLog.e(GoogleAdMobProvider.LOG_LABEL, "loadAd:", e);
	    	}
	    }

	    @Override
	    protected Object loadInterstitial(Object view) {
	    	try {
	        	// Uses the interstitial stored by createInterstitial and the request from
	        	// initAdapter; null is returned whether or not the call succeeds.
	        	provider.LoadInterstitialMethod.invoke(interstitial, adRequest);
	    	} catch (Exception e) {
	    		TorrozaLog.e(GoogleAdMobProvider.LOG_LABEL, "createInterstitial:", e);
	    	}
	        return null;
	    }

	    @Override
	    protected void setBannerViewListener(Object adView, Object listener) {
	    	try {
	            provider.setAdListenerMethod.invoke(adView, listener);
	    	} catch (Exception e) {
	    		TorrozaLog.e(GoogleAdMobProvider.LOG_LABEL, "setBannerViewListener:", e);
	    	}
	    }

	    @Override
	    protected Object showInterstitial(Object view) {
	    	try {
	            // Shows the interstitial stored by createInterstitial; failures are logged, and
	            // null is returned in every case.
	            provider.ShowInterstitialMethod.invoke(interstitial);
	    	} catch (Exception e) {
	    		TorrozaLog.e(GoogleAdMobProvider.LOG_LABEL, "showInterstitial:", e);
	    	}
	        return null;
	    }
	}
}
