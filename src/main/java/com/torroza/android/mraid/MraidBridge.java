/*
 * Relays calls from MRAID ad content to the hosting MraidView and its display controller, and
 * launches system activities for calendar events, dialing, SMS, browsing, video and photo saving.
 * Every user-facing action first passes the same gate: it runs only if the view allows automatic
 * actions or has already been touched, and the first action to pass fires the view listener's
 * onClick exactly once through the shared hasBeenClicked flag. Expand and resize are handed to the
 * UI thread, while storePicture downloads on a new thread. The property setters only log their
 * arguments or forward the subset the display controller accepts.
 */
package com.torroza.android.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.MediaStore;

import com.torroza.android.TorrozaAdManager;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * Holds no state beyond the MraidView reference; each method reads or changes that view's fields,
 * so this bridge and the view must share one lifetime.
 */
class MraidBridge {
	
	private static final String TAG = "MraidBridge";
	final MraidView mraidView;
	
	MraidBridge(MraidView mraidView) {
		this.mraidView = mraidView;
	}
	
	public void close() {
		MraidLog.d(TAG, "close");
		mraidView.displayController.close();
	}
	
	public void createCalendarEvent(String params) {
		MraidLog.d(TAG, "createCalendarEvent " + params);
		// An action that arrives before any touch is dropped silently unless the view allows
		// automatic actions; the same check opens every action method below.
		if (!mraidView.isAutoActionAllowed && !mraidView.isTouched) {
			MraidLog.d(TAG, "auto-action not allowed and not touched yet -- returning from createCalendarEvent");
			return;
		}
		
		// hasBeenClicked is set before onClick is called, so the listener hears one click per view
		// no matter how many actions follow.
		if ((mraidView.mraidViewListener != null) && !mraidView.hasBeenClicked) {
			mraidView.hasBeenClicked = true;
			mraidView.mraidViewListener.onClick();
		}
		
		if (mraidView.isCalendarSupported()) {
			String description = "Untitled";
			String location = "Unknown";
			String summary = "";
			long eventStartMillis = 0;
			long eventEndMillis = 0;
			
			try {
				// Any missing key or unparsable time throws into the catch below, which keeps the
				// defaults for that field and for every field read after it.
				JSONObject eventJSON = new JSONObject(params);
				description = eventJSON.getString("description");
				location = eventJSON.getString("location");
				summary = eventJSON.getString("summary");
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
				eventStartMillis = dateFormat.parse(eventJSON.getString("start")).getTime();
				// With org.json, getString throws for an absent key rather than returning null, so
				// a missing "end" leaves eventEndMillis at 0 through the catch.
				if (eventJSON.getString("end") != null) {
					eventEndMillis = dateFormat.parse(eventJSON.getString("end")).getTime();
				}
			}
			catch (Exception e) {
				MraidLog.e("Error parsing event JSON: " + e.getLocalizedMessage());
			}
			
			// The insert intent opens the calendar app's event editor prefilled with these extras;
			// the user still confirms the event there.
			Intent intent = new Intent(Intent.ACTION_INSERT)
				.setType("vnd.android.cursor.item/event");
		    intent.putExtra("title", description);
		    intent.putExtra("description", summary);
		    intent.putExtra("eventLocation", location);
		    // A time that never parsed stays 0 and its extra is left out, so the editor falls back
		    // to its own default begin or end time.
		    if (eventStartMillis > 0) {
		    	intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, eventStartMillis);
		    }
		    if (eventEndMillis > 0) {
		    	intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, eventEndMillis);
		    }
		    mraidView.getContext().startActivity(intent);
		}
		else {
			MraidLog.e("Calendar not supported on this platform");
		}
	}
	
	public void expand(String url, boolean useCustomClose, boolean isModal, String lockOrientationDirection) {
		MraidLog.d(TAG, "expand " + url + " " + useCustomClose + " " + isModal + " " + lockOrientationDirection);
		if (!mraidView.isAutoActionAllowed && !mraidView.isTouched) {
			MraidLog.d(TAG, "auto-action not allowed and not touched yet -- returning from expand");
			return;
		}
		
		if ((mraidView.mraidViewListener != null) && !mraidView.hasBeenClicked) {
			mraidView.hasBeenClicked = true;
			mraidView.mraidViewListener.onClick();
		}
		
		// While the view is fetching, the expand request is dropped rather than queued.
		if (mraidView.isFetching()) {
			MraidLog.d(TAG, "currently fetching -- returning from expand");
			return;
		}
		((Activity) mraidView.getContext()).runOnUiThread(new Runnable () {
			
			public void run () {
				mraidView.displayController.expand(url, useCustomClose, isModal, lockOrientationDirection);
			}
		});
	}
	
	/**
	 * Notifies the open listener and the click listener, then dials tel: URLs,
	 * composes sms: URLs and shows http(s) URLs in the MRAID browser.
	 */
	public void open(String url) {
		MraidLog.d(TAG, "open " + url);
		if (!mraidView.isAutoActionAllowed && !mraidView.isTouched) {
			MraidLog.d(TAG, "auto-action not allowed and not touched yet -- returning from open");
			return;
		}
		
		if (mraidView.mListenerInfo.mOnOpenListener != null) {
			mraidView.mListenerInfo.mOnOpenListener.onOpen(mraidView);
		}

		if ((mraidView.mraidViewListener != null) && !mraidView.hasBeenClicked) {
			mraidView.hasBeenClicked = true;
			mraidView.mraidViewListener.onClick();
		}
		
		Context context = mraidView.getContext();
		// Only tel:, sms:, http: and https: prefixes are handled, and the match is case-sensitive,
		// so "HTTP:" or any other scheme opens nothing after the listeners have been notified.
		if (url.startsWith("tel:")) {
			// A true result for the "no-phone" feature suppresses the dialer; the "no-sms" check
			// below works the same way for SMS.
			if (!TorrozaAdManager.IsFeatureSupportNeeded("no-phone")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				context.startActivity(intent);
			}
		}
		else if (url.startsWith("sms:")) {
			if (!TorrozaAdManager.IsFeatureSupportNeeded("no-sms")) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				context.startActivity(intent);
			}
		}
		else if (url.startsWith("http:") || url.startsWith("https:")) {
			Intent intent = new Intent(context, MraidBrowser.class);
			intent.putExtra("extra_url", url);
	        // The view's context may not be an Activity, and starting an activity from a
	        // non-Activity context requires NEW_TASK.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	public void playVideo(String url) {
		MraidLog.d(TAG, "playVideo " + url);
		if (!mraidView.isAutoActionAllowed && !mraidView.isTouched) {
			MraidLog.d(TAG, "auto-action not allowed and not touched yet -- returning from playVideo");
			return;
		}
		
		if ((mraidView.mraidViewListener != null) && !mraidView.hasBeenClicked) {
			mraidView.hasBeenClicked = true;
			mraidView.mraidViewListener.onClick();
		}
		
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		// A URL with no scheme yields a null scheme, which matches neither check, so relative URLs
		// are rejected along with non-web schemes.
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			MraidLog.d(TAG, "unsupported video URL scheme -- returning from playVideo");
			return;
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    	mraidView.getContext().startActivity(intent);
	}
	
	public void resize() {
		MraidLog.d(TAG, "resize");
		if (!mraidView.isAutoActionAllowed && !mraidView.isTouched) {
			MraidLog.d(TAG, "auto-action not allowed and not touched yet -- returning from resize");
			return;
		}
		
		if ((mraidView.mraidViewListener != null) && !mraidView.hasBeenClicked) {
			mraidView.hasBeenClicked = true;
			mraidView.mraidViewListener.onClick();
		}
		
		if (mraidView.isFetching()) {
			MraidLog.d(TAG, "currently fetching -- returning from resize");
			return;
		}
		((Activity) mraidView.getContext()).runOnUiThread(new Runnable () {
			
			public void run () {  mraidView.displayController.resize(); }
		});
	}
	
	public void setExpandProperties(int width, int height, boolean useCustomClose, boolean lockOrientation) {
		MraidLog.d(TAG, "setExpandProperties " + width + " " + height + " " + useCustomClose + " " + lockOrientation);
		// Only useCustomClose reaches the display controller; width, height and lockOrientation
		// are only logged.
		mraidView.displayController.useCustomClose(useCustomClose);
	}
	
	public void setOrientationProperties(boolean allowOrientationChange, String forceOrientation) {
		MraidLog.d(TAG, "setOrientationProperties " + allowOrientationChange + " " + forceOrientation);
		mraidView.allowOrientationChange = allowOrientationChange;
		// Any value other than "portrait", "landscape" or "none" leaves the previous
		// forceOrientation in place, while allowOrientationChange is always updated.
		if (forceOrientation.equals("portrait")) {
			mraidView.forceOrientation = MraidView.ForceOrientation.PORTRAIT;
		}
		else if (forceOrientation.equals("landscape")){
			mraidView.forceOrientation = MraidView.ForceOrientation.LANDSCAPE;
		}
		else if (forceOrientation.equals("none")){
			mraidView.forceOrientation = MraidView.ForceOrientation.NONE;
		}
		
		// The listener receives the values just stored on the view, so it sees the same state the
		// view now holds.
		if (mraidView.mListenerInfo.mOnRequestOrientationListener != null) {
			mraidView.mListenerInfo.mOnRequestOrientationListener.onRequestOrientation(mraidView, mraidView.allowOrientationChange, mraidView.forceOrientation);
		}
		else {
			MraidLog.d(TAG, "no OnRequestOrientationListener found");
		}
	}
	
	public void setResizeProperties(int width, int height, String offsetX, int offsetY, int customClosePosition, boolean allowOffscreen) {
		MraidLog.d(TAG, "setResizeProperties " + width + " " + height + " " + offsetX + " " + offsetY + " " + customClosePosition + " " + allowOffscreen);
		// Only the size is forwarded; the offsets, close position and allowOffscreen are only
		// logged.
		mraidView.displayController.setResizeSize(width, height);
	}
	
	public void storePicture(String url) {
		MraidLog.d(TAG, "storePicture -> " + url);
		if (!mraidView.isAutoActionAllowed && !mraidView.isTouched) {
			MraidLog.d(TAG, "auto-action not allowed and not touched yet -- returning from storePicture");
			return;
		}
		
		if ((mraidView.mraidViewListener != null) && !mraidView.hasBeenClicked) {
			mraidView.hasBeenClicked = true;
			mraidView.mraidViewListener.onClick();
		}

		if (mraidView.isPhotoSaveSupported()) {
			// The image download runs off the calling thread; the thread is neither joined nor
			// tracked, so the call returns before the picture is saved.
			Thread t = new Thread(new Runnable() {
				public void run() {
					Bitmap bitmap = mraidView.getBitmapFromURL(url);

					MediaStore.Images.Media.insertImage(mraidView.getContext().getContentResolver(), bitmap, null, "Added via Ad");
				}
			});
			t.start();
		}
	}
	
	public void useCustomClose(boolean useCustomClose) {
		MraidLog.d(TAG, "useCustomClose " + useCustomClose);
		mraidView.displayController.useCustomClose(useCustomClose);
	}
}
