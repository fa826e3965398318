/*
 * Wraps a third-party SDK ad behind the internal Ad type, building either a banner layout or an
 * interstitial through an SDK adapter chosen by the provider. The constructor posts the creation
 * work to a handler or the ad view, then blocks on this object's monitor until notified or timed
 * out, and reports the resulting status. CreateAD sets the banner layout and status under the same
 * lock and notifies the waiting constructor. For interstitials, an InterstitialListenerProxy
 * receives SDK callbacks, and clearing m_InterstitialListenerProxy after the wait makes it ignore
 * later callbacks.
 */
package com.torroza.android.sdkmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.torroza.android.TorrozaActivity;
import com.torroza.android.TorrozaAdView;
import com.torroza.android.TorrozaAdViewListener;
import com.torroza.android.internal.Ad;
import com.torroza.android.internal.AdLayout;
import com.torroza.android.internal.TorrozaContext;
import com.torroza.android.reports2.AdService2;
import com.torroza.android.rules.AdTag;
import com.torroza.android.sdks.GoogleAdMobProvider;
import com.torroza.android.sdks.GreystripeProvider;

public class GenericSDKAd extends Ad {
	private static final String TAG = "GenericSDKAd";
	private static final int APP_START = 0;
	private static final int SCREEN_CHANGE = 1;
	private static final int PRE_ROLL = 2;
	private static final int POST_ROLL = 3;
	private static final int OTHER = 4;
	int m_AdType;
	AdLayout m_Layout;
	/**
	 * Status codes: -2 means creation never finished within the wait, -1 means the SDK returned no
	 * ad, 1 means an ad is ready; display requires 1.
	 */
	int m_Status = -2;
	/**
	 * Static, so the 500 ms throttle in CreateInterstitial applies across every instance, not per
	 * ad.
	 */
	static long lastOnReceiveAd = 0;
	boolean isAlreadyClicked = false;

	private TorrozaActivity m_TorrozaActivity;
	InterstitialListenerProxy m_InterstitialListenerProxy;
	private String m_siteId;
	private String m_secondaryId;

	final Activity m_AppActivity;

	private int m_width;
	private int m_height;
	Object m_listenerProxy;
	Object m_interstitialAd = null;
	SDKProvider sdkProvider;
	SDKAdapterBase sdkAdapter;

	TorrozaAdView adView;
	TorrozaAdViewListener adViewListener;
	private Object m_requestManager;

	public GenericSDKAd(SDKProvider sdkProvider, final TorrozaContext context, final AdService2 adService, final Activity appActivity, final AdTag _tag, final int _timeout)
	{
		super(context, adService);
		int timeout = _timeout;

		this.sdkProvider = sdkProvider;
		tag = _tag;
		adView = (TorrozaAdView)context.getView();
		if(adView != null) {
			TorrozaAdViewListener listener = adView.getListener();
			if(listener != null) {
				adViewListener = listener;
			}
		}
		m_AppActivity = appActivity;
		m_siteId = _tag.siteId;
		m_secondaryId = _tag.adSpaceId;

		// Sizes are raised to at least 320 by 50, e.g. a width of 0 becomes 320 and a height of 90
		// stays 90.
		sdkAdapter = sdkProvider.getAdapter(m_AppActivity, m_width >= 320 ? m_width : 320, m_height >= 50 ? m_height : 50, m_siteId, m_secondaryId);
		sdkAdapter.initAdapter();

		// A non-null interstitial layout selects the interstitial path; otherwise a banner is
		// built on the ad view's thread.
		if(context.interstitialLayout() != null) {
			if(tag.adSpaceId.length() > 1 && tag.adSpaceId.equalsIgnoreCase("inapp")) {
				m_AdType = SCREEN_CHANGE;
			}
			else if(tag.adSpaceId.length() > 1 && tag.adSpaceId.equalsIgnoreCase("preapp")) {
				m_AdType = APP_START;
			}
			else if(tag.adSpaceId.length() > 1 && tag.adSpaceId.equalsIgnoreCase("preroll")) {
				m_AdType = PRE_ROLL;
			}
			else if(tag.adSpaceId.length() > 1 && tag.adSpaceId.equalsIgnoreCase("postroll")) {
				m_AdType = POST_ROLL;
			}
			else {
				m_AdType = OTHER;
			}
			m_AdType = APP_START;
			Handler handler = context.getHandler();
			if(handler != null)
				handler.post(new CreateInterstitial());
			// Interstitials wait a fixed 5000 ms regardless of the timeout passed in.
			timeout = 5000;
		}
		else {
			context.getView().post(new CreateAD());
		}

		// Wait for the ad to be created, at most the timeout
		synchronized( this ) {
			try {
				this.wait(timeout);

				// A banner that came back with status -1 has its listener detached and its layout
				// dropped, so getLayout returns null for it.
				if(m_Layout != null) {
					if(context.interstitialLayout() != null) {
						m_InterstitialListenerProxy = null;
					}
					else if(m_Status == -1) {
						sdkAdapter.setBannerViewListener(m_Layout.getView(), null);
						m_Layout = null;
					}
				}
				else {
					// If no layout appeared for an interstitial, any interstitial activity already
					// attached is closed.
					if(context.interstitialLayout() != null) {
						if(m_TorrozaActivity != null) {
							m_TorrozaActivity.finish();
						}
						m_InterstitialListenerProxy = null;
					}
				}
			}
			catch(Exception e) {
			}
		}
		// Report the event
		addRequestToReport(m_Status, tag);
	}

	public int getStatus() {
		return m_Status;
	}

	@Override
	public synchronized boolean display() {
		// AdMob and Greystripe ads add a display report before being added to the layout; other
		// providers are added without one, and only Greystripe shows its interstitial here.
		if(m_Status == 1) {
			if (this.sdkProvider instanceof GoogleAdMobProvider) {
				addDisplayToReport();
				return torrozaContext.interstitialLayout().add(m_AppActivity, null, this);
			} else {
				if (this.sdkProvider instanceof GreystripeProvider) {
					addDisplayToReport();
					sdkAdapter.showInterstitial(null);
				}
				return torrozaContext.interstitialLayout().add(m_AppActivity, null, this);
			}
		}
		return false;
	}

	@Override
	public AdLayout getLayout(Activity appActivity) {
		return m_Layout;
	}

	@Override
	public void init(TorrozaActivity torrozaActivity) {
		m_TorrozaActivity = torrozaActivity;
		
		// m_interstitialAd is not set in this class, so the activity shows the ad only once the
		// listener side has stored it, and finishes otherwise.
		if (m_interstitialAd != null) {
			sdkAdapter.showInterstitial(m_interstitialAd);
		} else {
			m_TorrozaActivity.finish();
		}
	}

	@Override
	public boolean activityFinished(Intent intent) {
		return intent != null && intent.getBooleanExtra("admob_activity", false);
	}

	class CreateAD implements Runnable {
		public void run() {
			try {
				synchronized (GenericSDKAd.this) {
					// Holding the ad's monitor orders these writes before the constructor reads
					// m_Layout and m_Status after waking.
					m_Layout = sdkAdapter.getAD();
					if(m_Layout != null) {
						m_Status = 1;
						loadTime = System.currentTimeMillis();
					}
					else {
						m_Status = -1;
					}
					GenericSDKAd.this.notifyAll();
				}
			} catch( Exception e ) {
				e.printStackTrace();
			}
			isreceiving = false;
		}
	}

	class CreateInterstitial implements Runnable {
		public void run() {
			// Skip requests that follow the previous one within 500 ms
			if(lastOnReceiveAd <= System.currentTimeMillis() - 500) {
				lastOnReceiveAd = System.currentTimeMillis();
				m_InterstitialListenerProxy = new InterstitialListenerProxy(GenericSDKAd.this);
				sdkAdapter.createInterstitial(m_width >= 320 ? m_width : 320, m_height >= 50 ? m_height : 50, m_AppActivity, m_InterstitialListenerProxy);
			}
		}
	}
}
