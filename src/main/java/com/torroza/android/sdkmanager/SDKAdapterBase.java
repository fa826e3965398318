/*
 * Abstract base for ad network adapters: it keeps the context, ad size, network id and space id
 * passed to its constructor, and declares the banner and interstitial operations that subclasses
 * implement.
 */
package com.torroza.android.sdkmanager;

import android.content.Context;
import android.view.View;

public abstract class SDKAdapterBase {
    protected Context context;
    protected int adWidth;
    protected int adHeight;
    protected String networkId;
    protected String spaceId;
    
	protected SDKAdapterBase(Context context, int adWidth, int adHeight, String networkId, String spaceId) {
		this.context = context;
		this.adWidth = adWidth;
		this.adHeight = adHeight;
		this.networkId = networkId;
		this.spaceId = spaceId;
	}
			
	protected abstract void initAdapter();
	/**
	 * Views, listeners and interstitials are passed as Object, so each subclass must cast them to
	 * its own SDK's types.
	 */
	protected abstract View createBannerView(Object listener);
	protected abstract void loadAd(Object view);
	protected abstract void setBannerViewListener(Object bannerAdView, Object listener);
	
	protected abstract Object createInterstitial(int delay, Object listener);
	protected abstract Object loadInterstitial(Object interstitial);
	protected abstract Object showInterstitial(Object interstitial);
	protected abstract boolean isInterstitialReady();
}
