/*
 * Serves as the invocation handler for a dynamic proxy that stands in for an SDK's interstitial
 * listener, routing calls by method name to the received-ad or failed-ad handler named by the
 * provider's protocol. It locks the ad's monitor and acts only while the ad still references a
 * proxy, so callbacks after the constructor's wait are ignored.
 */
package com.torroza.android.sdkmanager;

import com.torroza.android.internal.TorrozaLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class InterstitialListenerProxy implements InvocationHandler {
    InterstitialListener m_Listener;
    final GenericSDKAd ad;

    public InterstitialListenerProxy(GenericSDKAd ad) {
        this.ad = ad;
        m_Listener = new InterstitialListener(ad);

    }	
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            synchronized( ad ) {
                if(ad.m_InterstitialListenerProxy != null) {
                    if(method.getName().equals(ad.sdkProvider.getInterstitialListenerProtocol().getOnReceiveAdMethodName())) {
                        m_Listener.onReceiveInterstitial(args[0]);
                    }
                    else if(method.getName().equals(ad.sdkProvider.getInterstitialListenerProtocol().getOnFailedToReceiveAdMethodName())) {
                        m_Listener.onFailedToReceiveInterstitial(args[0]);
                    }
                }
            }
        } catch (Exception e) {
            TorrozaLog.w("InterstitialListener invoke Exception: " + e);
        }
        // Every proxied call returns null, whatever it is.
        return null;
    }
}
