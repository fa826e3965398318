/*
 * Shared AdMob groundwork for the v2 providers. init resolves the AdMob request classes and
 * setters by reflection. createAdRequest builds the public adRequest from the ad manager's test
 * mode, birthday, gender, keywords, location and extra parameters. AdListenerHandler receives the
 * SDK's listener callbacks through a dynamic proxy and turns them into provider events. init must
 * run before createAdRequest, whose reflective calls use the handles it fills, and createAdRequest
 * lets reflection exceptions propagate to its caller.
 */
package com.torroza.android.v2.provider;

import android.location.Location;

import com.torroza.android.TorrozaAdManager;
import com.torroza.android.internal.TorrozaContext;
import com.torroza.android.internal.TorrozaGlobalHandler;
import com.torroza.android.internal.TorrozaLog;
import com.torroza.android.v2.Task;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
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

public abstract class GoogleAdMobBaseProvider extends BaseProvider {
	
    private static final String TAG = "GAdMobBaseProvider";
    /**
     * Task passed to fireAdFailed and fireAdReceived when AdListenerHandler reports the outcome of
     * a request.
     */
    protected Task task;
    /**
     * The ad request that will be used by AdMob.
     */
    public Object adRequest;
    protected Class NetworkExtrasClass;
    public Class AdListenerClass;
    protected Class AdRequestClass;
    protected Class AdRequestGenderClass;
    protected Class AdMobAdapterExtrasClass;
    protected Constructor AdMobAdapterExtrasConstructor;
    protected Constructor AdRequestConstructor;
    protected Method valueOfGenderMethod;
    protected Method addTestDeviceMethod;
    protected Method setBirthdayMethod;
    protected Method setExtrasMethod;
    protected Method setGenderMethod;
    protected Method setKeywordsMethod;
    protected Method setLocationMethod;
    protected Method setNetworkExtrasMethod;
    /**
     * Lookup failures propagate to the caller; classes are resolved before the methods whose
     * parameter types depend on them.
     */
    protected void init() throws ClassNotFoundException, NoSuchMethodException {
    	 TorrozaLog.i(TAG, "entering base class init");
         NetworkExtrasClass = Class.forName("com.google.ads.mediation.NetworkExtras");
         AdMobAdapterExtrasClass = Class.forName("com.google.ads.mediation.admob.AdMobAdapterExtras");
         AdMobAdapterExtrasConstructor = AdMobAdapterExtrasClass.getConstructor();
         setExtrasMethod = AdMobAdapterExtrasClass.getDeclaredMethod("setExtras", Map.class);
         // AdView
         AdListenerClass = Class.forName("com.google.ads.AdListener");
         AdRequestGenderClass = Class.forName("com.google.ads.AdRequest$Gender");
         valueOfGenderMethod = AdRequestGenderClass.getDeclaredMethod("valueOf", String.class);
         AdRequestClass = Class.forName("com.google.ads.AdRequest");
         AdRequestConstructor = AdRequestClass.getConstructor();
         addTestDeviceMethod = AdRequestClass.getDeclaredMethod("addTestDevice", String.class);
         setBirthdayMethod = AdRequestClass.getDeclaredMethod("setBirthday", Date.class);
         setGenderMethod = AdRequestClass.getDeclaredMethod("setGender", AdRequestGenderClass);
         setKeywordsMethod = AdRequestClass.getDeclaredMethod("setKeywords", Set.class);
         setLocationMethod = AdRequestClass.getDeclaredMethod("setLocation", Location.class);
         setNetworkExtrasMethod = AdRequestClass.getDeclaredMethod("setNetworkExtras", NetworkExtrasClass);
         TorrozaLog.i(TAG, "exiting base class init");
    }

    public void createAdRequest() throws IllegalAccessException, InstantiationException,
            InvocationTargetException {
        // Each call replaces adRequest with a new instance; an exception partway through leaves
        // that instance partly configured.
        adRequest = AdRequestConstructor.newInstance();
        if (TorrozaAdManager.isTestMode()) {
            TorrozaLog.i(TAG, "setting test mode");
            String hashedId = TorrozaContext.getMD5Uuid();
            addTestDeviceMethod.invoke(adRequest, hashedId);
        }
        // set birthday
        GregorianCalendar birthday = TorrozaAdManager.getBirthday();
        if (birthday != null) {
            setBirthdayMethod.invoke(adRequest, birthday.getTime());
        }
        // set gender
        if (TorrozaAdManager.getGender() != null) {
            String gender = TorrozaAdManager.getGender().toString().toUpperCase();
            // valueOf is static, so it is invoked with a null receiver; a name that matches no
            // constant makes it throw, wrapped in InvocationTargetException.
            Object value = valueOfGenderMethod.invoke(null, gender);
            setGenderMethod.invoke(adRequest, value);
        }
        // set keywords
        String keywords = TorrozaAdManager.getKeywords();
        if (keywords != null) {
            // Splitting is on bare commas, so "x,y,x" gives the set {x, y}; spaces around the
            // commas stay in the keywords.
            List<String> keywordList = Arrays.asList(keywords.split(","));
            Set<String> keywordSet = new HashSet<String>(keywordList);
            setKeywordsMethod.invoke(adRequest, keywordSet);
        }
        Location loc = null;
        if (TorrozaAdManager.getLocationAwareness() != null) {
            loc = TorrozaAdManager.getLocationAwareness().getLocation();
        }
        // setLocation is called even when no location is available, in which case it receives
        // null.
        setLocationMethod.invoke(adRequest, loc);
        // set extra params
        Object adapterExtras = AdMobAdapterExtrasConstructor.newInstance();
        Hashtable<String, String> extraParams = TorrozaAdManager.getExtraParameters();
        // The extras object is attached to the request only when the ad manager supplies extra
        // parameters.
        if (extraParams != null) {
            Map<String, String> map = new HashMap<String, String>();
            for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                map.put(key, value);
            }
            setExtrasMethod.invoke(adapterExtras, map);
            // add the extra params to the AdRequest
            setNetworkExtrasMethod.invoke(adRequest, adapterExtras);
        }
    }

	/**
	 * Invocation handler for a dynamic proxy that stands in for the AdMob AdListener; it
	 * dispatches on the name of the called method.
	 */
	public static class AdListenerHandler implements InvocationHandler {
		final GoogleAdMobBaseProvider provider;
		public AdListenerHandler(GoogleAdMobBaseProvider prov) {
			provider = prov;
		}
		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
		{
			// Callbacks are ignored until the provider's isSdkInitialized flag is set.
			if(provider.isSdkInitialized)
			{
				try {
					// Locks on the provider, so handling a callback cannot interleave with other
					// code that synchronizes on the same provider.
					synchronized(provider)	{
						// Global ad serving is turned off while a full-screen ad is presented and
						// turned back on when that ad is dismissed.
						if(method.getName().equals("onDismissScreen")) {
							TorrozaLog.i(GoogleAdMobBaseProvider.TAG, "proxy --> onDismissScreen");
							TorrozaGlobalHandler.setGlobalAdServingEnabled(true);
						}
						else if(method.getName().equals("onFailedToReceiveAd")) {
							TorrozaLog.i(GoogleAdMobBaseProvider.TAG, "proxy --> onFailedToReceiveAd");
							provider.fireAdFailed(provider.task);
						}
						else if(method.getName().equals("onLeaveApplication")) {
							TorrozaLog.i(GoogleAdMobBaseProvider.TAG, "proxy --> onLeaveApplication");
						}
						else if(method.getName().equals("onPresentScreen")) {
							TorrozaLog.i(GoogleAdMobBaseProvider.TAG, "proxy --> onPresentScreen");
							TorrozaGlobalHandler.setGlobalAdServingEnabled(false);
						}
						else if(method.getName().equals("onReceiveAd")) {
							TorrozaLog.i(GoogleAdMobBaseProvider.TAG, "proxy --> onReceiveAd");
							provider.fireAdReceived(provider.task);
						}
					}
				} catch(Exception e) {
					// Exceptions from the event handling are logged and swallowed, so they never
					// reach the SDK's caller.
					TorrozaLog.w("InterstitialListener invoke Exception: " + e);
				}
			}
			// Returns null for every call, whichever method was invoked.
			return null;
		}
	}
}
