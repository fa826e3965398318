/*
 * Fetches a tracking ID (TPID) from an external SDK that is reached only through reflection, and
 * hands the outcome to registered listeners. One shared manager reads four values from the app's
 * manifest metadata and resolves the SDK's classes, methods and constants. On the UI thread it
 * then builds the SDK objects and starts the SDK's service with a result receiver, whose callbacks
 * arrive through a dynamic proxy. While a first request is in flight, isProcessing makes further
 * requests return early; broadcast clears that flag, and a five-second timer broadcasts failure if
 * no answer comes. Once initialized, later requests read the TPID straight from the SDK.
 */
package com.torroza.android.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TRUSTeManager {
	private static final String TAG = "TRUSTeManager";
	
    /**
     * Single shared instance: the first Context passed to getInstance is kept for all later work,
     * and getTRUSTeTPID casts it to Activity.
     */
    private static TRUSTeManager instance = null;
    /**
     * Raw list of Listener objects; addListener keeps the entries unique by reference.
     */
    private List listeners = new ArrayList();
    private Context context;
    private String appURL;
    private String appID;
    private String refreshToken;
    private String accessToken;
    /**
     * Set once the SDK service has been started; after that, requests skip setup and call the SDK
     * getter directly.
     */
    private boolean isInitialized;
    /**
     * True while a first-time setup request runs; getTRUSTeTPID returns early while it is set, and
     * broadcast clears it.
     */
    private boolean isProcessing;
    private Timer timeoutTimer;
    
    // REFLECTION
    private Class ReceiverClass;
    private Class ServiceResultReceiverClass;
    private Constructor ServiceResultReceiverConstructor;
    private Class TPIDServiceClass;
    private Method setReceiverMethod;
    private Class AppInfoClass;
    private Constructor AppInfoConstructor;
    private Class TRUSTeSDKClass;
    private Constructor TRUSTeSDKConstructor;
    private Object teSDK;
    
    private Method getTPIDMethod;

    private Class TRUSTeSDKConstantsClass;
    /**
     * These constants are read from the SDK's constants class by initReflection and stay null or
     * zero until that succeeds.
     */
    static String CONSTANT_ERROR_MESSAGE;
    private static String CONSTANT_PROD_ENV;
    private static String CONSTANT_APP_INFO;
    private static String CONSTANT_RECEIVER_KEY;
    static String CONSTANT_TPID;
    static int CONSTANT_STATUS_FINISHED;
    
    /**
     * Checked before the SDK getter is called; while it is false, an initialized manager reports
     * failure instead. This class only reads it.
     */
    boolean gotFirstTPID;
    
    
    
    /**
     * Milliseconds before a started request is reported as failed, so five seconds.
     */
    private static final long TIMEOUT_DELAY = 5000;
    
    private TRUSTeManager(Context context) {
        this.context = context;
    }
    
    /*
     * Broadcast result when available
     */
    final synchronized void broadcast(boolean isSuccessful, String tpId) {
    	// Reports success with tpId, or failure, to every listener, then clears isProcessing so
    	// the next getTRUSTeTPID can start; being synchronized, it cannot interleave with add or
    	// remove.
    	TorrozaLog.d(TAG, "broadcast " + isSuccessful + " " + tpId);
    	
        // A copy, so listeners may remove themselves from inside their callback.
        List current = new ArrayList(listeners);
        int count = current.size();
        for (int index = 0; index < count; index++) {
            Listener temp = (Listener) current.get(index);
            if (isSuccessful) {
            	temp.onReceiveTPID(tpId);
            }
            else {
            	temp.onFailedToReceiveTPID();
            }
        }
        
        isProcessing = false;
    }
    
    
    public static TRUSTeManager getInstance(Context context) {
    	
        // Only the first call creates the manager; the context passed to later calls is ignored.
        if (instance == null) {
            instance = new TRUSTeManager(context);
        }
        return instance;
    }

	
    private boolean initMetadata() {
    	boolean rval = false;
    	// Returns true only when the access token, refresh token and app ID are all non-empty; if
    	// none of the four values is present, or the lookup throws, it returns false.
    	TorrozaLog.d(TAG, "initMetadata");
 
    	try {
	     	ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	     	if (ai != null && ai.metaData != null) {
	        	accessToken = ai.metaData.getString("TRUSTE_ACCESS_TOKEN");
	        	refreshToken = ai.metaData.getString("TRUSTE_REFRESH_TOKEN");
	        	appID = ai.metaData.getString("TRUSTE_APP_ID");
	        	appURL = ai.metaData.getString("TRUSTE_APP_URL");
	        	
	        	// only when some TRUSTe metadata is present, report what is missing
	        	if (!TextUtils.isEmpty(accessToken) || !TextUtils.isEmpty(refreshToken) || 
	        			!TextUtils.isEmpty(appID) || !TextUtils.isEmpty(appURL)) {
	        		rval = true;
	            	if (TextUtils.isEmpty(accessToken)) {
	            		TorrozaLog.d(TAG, "access token is unavailable");
	            		rval = false;
	            	}
	            	if (TextUtils.isEmpty(refreshToken)) {
	            		TorrozaLog.d(TAG, "refresh token is unavailable");
	            		rval = false;
	            	}
	            	if (TextUtils.isEmpty(appID)) {
	            		TorrozaLog.d(TAG, "app ID is unavailable");
	            		rval = false;
	            	}
	            	// The URL is optional: null becomes an empty string and does not fail the
	            	// check.
	            	if (appURL == null) {
	            		appURL = "";
	            	}
	        	}
	     	} 
        }
        catch (Exception e) {
        	TorrozaLog.d(TAG, "initMetadata failed " + e.getLocalizedMessage());
        }
      
        return rval;
    }
    
    
    private boolean initReflection() {
    	boolean rval = false;
    	// Every SDK class, constructor, method and static constant is resolved by name; if any one
    	// is missing, the exception is logged and the step returns false.
    	TorrozaLog.d(TAG, "initReflection");
    	try {
    		// result receiver and its setReceiver method
    		ReceiverClass = Class.forName("com.truste.mobile.sdk.ServiceResultReceiver$Receiver");
    		ServiceResultReceiverClass = Class.forName("com.truste.mobile.sdk.ServiceResultReceiver");
			ServiceResultReceiverConstructor = ServiceResultReceiverClass.getConstructor(android.os.Handler.class);
			setReceiverMethod = ServiceResultReceiverClass.getMethod("setReceiver", ReceiverClass);
			
			// service that is started to obtain the TPID
    		TPIDServiceClass = Class.forName("com.truste.mobile.sdk.TPIDService");
			
			// app info passed to the SDK and the service
			AppInfoClass = Class.forName("com.truste.mobile.sdk.AppInfo");
    		// Six parameters in the order used by initTRUSTeSDK: access token, refresh token, app
    		// ID, app URL, a map (passed as null) and the environment string.
    		AppInfoConstructor = AppInfoClass.getConstructor(
					    String.class,
					    String.class,
					    String.class,
					    String.class,
					    Map.class,
					    String.class
					);

    		// SDK built from the application context and the app info
    		TRUSTeSDKClass = Class.forName("com.truste.mobile.sdk.TRUSTeSDK");
    		TRUSTeSDKConstructor = TRUSTeSDKClass.getConstructor(Context.class, AppInfoClass);
    		
    		// TPID getter of the SDK
    		getTPIDMethod = TRUSTeSDKClass.getMethod("getTPID");
    		    				
			// constants from TRUSTeSDKConstants
			TRUSTeSDKConstantsClass = Class.forName("com.truste.mobile.sdk.TRUSTeSDKConstants");
			// The fields are static, so get(null) reads them without an instance.
			CONSTANT_APP_INFO = (String) TRUSTeSDKConstantsClass.getField("APP_INFO").get(null);
			CONSTANT_ERROR_MESSAGE = (String) TRUSTeSDKConstantsClass.getField("ERROR_MESSAGE").get(null);
			CONSTANT_PROD_ENV = (String) TRUSTeSDKConstantsClass.getField("PROD_ENV").get(null);
			CONSTANT_RECEIVER_KEY = (String) TRUSTeSDKConstantsClass.getField("RECEIVER_KEY").get(null);
			CONSTANT_STATUS_FINISHED = TRUSTeSDKConstantsClass.getField("STATUS_FINISHED").getInt(null);
			CONSTANT_TPID = (String) TRUSTeSDKConstantsClass.getField("TPID").get(null);
			
			rval = true;
		} catch (Exception e) {
			TorrozaLog.d(TAG, "initReflection failed " + e.getLocalizedMessage());
		}
		
    	return rval;
    }
    
    /**
     * Initialize all connections to TRUSTe service
     */
	final void initTRUSTeSDK() {
		// Posted to the UI thread by getTRUSTeTPID only after metadata and reflection have
		// succeeded, since it uses every resolved member.
		TorrozaLog.d(TAG,"initTRUSTeSDK");
		
		try {
			Object appInfo = AppInfoConstructor.newInstance(accessToken, refreshToken, appID, appURL, null, CONSTANT_PROD_ENV);
            teSDK = TRUSTeSDKConstructor.newInstance(context.getApplicationContext(), appInfo);
            
			// new Handler() binds to the calling thread's looper, here the UI thread, so receiver
			// callbacks are delivered there.
			ResultReceiver receiver = (ResultReceiver) ServiceResultReceiverConstructor.newInstance(new Handler());
			// The SDK's Receiver interface is unknown at compile time, so a proxy implements it
			// and routes its calls to ReceiverHandler with this manager.
			Object realReceiver = Proxy.newProxyInstance(ReceiverClass.getClassLoader(),
					new Class[] { ReceiverClass }, new ReceiverHandler(this));
			setReceiverMethod.invoke(receiver, realReceiver);
			
			Intent service = new Intent(context, TPIDServiceClass);
			// AppInfo is cast to Serializable to fit the intent extra; the receiver goes in as a
			// ResultReceiver, which is Parcelable.
			service.putExtra(CONSTANT_APP_INFO,  (Serializable) appInfo);
			service.putExtra(CONSTANT_RECEIVER_KEY, receiver);
			context.startService(service);
			
			// Marked initialized only after the service starts; a failure is broadcast, which
			// ends processing, so a later request tries again.
			isInitialized = true;
		    // Armed after the service starts; unless something stops it within TIMEOUT_DELAY,
		    // failure is broadcast.
		    startTimeoutTimer(); 
            
		} catch (Exception e) {
			TorrozaLog.d(TAG,"initTRUSTeSDK failed " + e.getLocalizedMessage());
			broadcast(false, null);
		} 
	}
	
	
	/*
	 * In case something unexpected, just broadcast as failed
	 */
    private synchronized void startTimeoutTimer() {
    	// Any running timer is cancelled first, so at most one timeout is pending.
    	stopTimeoutTimer();
    	
    	TorrozaLog.d(TAG, "startTimeoutTimer");
 
    	timeoutTimer = new Timer();
    	TimerTask task = new TimerTask() {

            @Override
            public void run() {
            	TorrozaLog.d(TAG, "timeoutTimer has timed out");
            	// The task runs on the Timer's own thread, so it takes the manager's lock before
            	// changing state.
            	synchronized (TRUSTeManager.this) {
                    isProcessing = false;
                    broadcast(false, null);
            	}
            }
        };
        timeoutTimer.schedule(task, TIMEOUT_DELAY);
		
	}
    
	/*
	 * When the expected response has come back, clean up timer
	 */
    final synchronized void stopTimeoutTimer() {
 
    	// Package-visible so the response path can cancel the pending timeout; does nothing when
    	// no timer exists.
    	TorrozaLog.d(TAG, "stopTimeoutTimer");
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
	}
	
	
	
    // delegates
    /*
     * Add a delegate which is responsible for receiving the result of the TPID.
     */
    public synchronized void addListener(Listener listener) {

    	TorrozaLog.d(TAG,"addListener");
    	
        // Identity comparison, so the same object is never added twice.
        int count = listeners.size();
        for (int index = 0; index < count; index++) {
            Listener temp = (Listener) listeners.get(index);
            if (temp == listener) {
                return;
            }
        }
        TorrozaLog.d(TAG,"adding...");
        listeners.add(listener);
    }

    /*
     * get TPID from server
     */
    public synchronized void getTRUSTeTPID() {
 
    	// Returns early while a request runs or when no listener is registered, since the result
    	// would have nowhere to go.
    	TorrozaLog.d(TAG, "getTRUSTeTPID");
    	if (isProcessing) {
    		TorrozaLog.d(TAG, "currently processing request, leaving getTRUSTeTPID ");
			return;
    	}
    	if (listeners.size() == 0) {
    		TorrozaLog.d(TAG, "no listeners registered, leaving getTRUSTeTPID ");
			return;
    	}
    	if (!isInitialized) {
    		// start
          	isProcessing = true;
          	  
          	// init meta data to use
    		if (!initMetadata()) {
    			// Setup failed: broadcast failure, which also clears the isProcessing set above,
    			// so a later call retries from the start.
    			broadcast(false, null);
    		}
    		// now initialize reflection
    		else if (!initReflection()) {
    			broadcast(false, null);
    		}
    		else {
    			// if ok, init on UI thread
             	((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {	
                    	// runOnUiThread needs the manager's context to be an Activity; this method
                    	// returns at once, and isProcessing stays set until a broadcast.
                    	initTRUSTeSDK();
                    }
                });	
    		}
    		return;
    	}
    	
    	// Initialized path: the SDK getter runs only after gotFirstTPID is set, and a null result
    	// or a thrown exception both report failure.
    	String tpid = null;
    	if (gotFirstTPID) {
    		try {
    			tpid = (String) getTPIDMethod.invoke(teSDK);
    		}
    		catch (Exception e) {
    			TorrozaLog.d(TAG, "getTPID failed " + e.getLocalizedMessage());
    		}
    		broadcast(tpid != null, tpid);
    	}
    	else {
    		broadcast(false, null);
    	}
    }
    

    /*
     * Remove a delegate which will no longer be receiving TPID.
     */
    public synchronized void removeListener(Listener listener) {

    	TorrozaLog.d(TAG,"removeListener");
    	
        int count = listeners.size();
        // Linear search by identity, matching addListener.
        for (int index = 0; index < count; index++) {
            Listener temp = (Listener) listeners.get(index);
            if (temp == listener) {
            	TorrozaLog.d(TAG,"removing...");
            	listeners.remove(index);
            	// addListener keeps entries unique; the list is now shorter than count
            	break;
            }
        }
    }
    
}
