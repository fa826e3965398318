/*
 * Hosts an MRAID ad in a WebView: it splices the bundled mraid.js into the ad markup, or evaluates
 * it before a URL load, and then pushes screen, size, position, state and feature values to the
 * page as javascript: URLs. Layout passes drive updateJavaScriptSizes, which measures the Activity
 * window and converts pixels to dips. On its first pass after the page is marked finished, it
 * moves a one-part ad from LOADING to DEFAULT and fires the ready event once. The listener setters
 * only store callbacks in mListenerInfo or mraidViewListener for other classes to read through the
 * getters.
 */
package com.torroza.android.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.torroza.android.TorrozaAdManager;
import com.torroza.android.internal.MraidAdLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MraidView extends WebView {


	private final static String TAG = "MraidView";
	
	/**
	 * Created in initialize, so it is never null once a constructor returns; it owns the view
	 * state and the resize dimensions that getResizeWidth and getResizeHeight read.
	 */
	MraidDisplayController displayController;

	/**
	 * The listener that receives the MRAID events of this view.
	 */
	MraidViewListener mraidViewListener;

	/**
	 * Holder for the individual event listeners.
	 */
	MraidListenerInfo mListenerInfo;

	/**
	 * The most recently set width (in pixels) of the view.
	 */
	private int currentWidth = 0;

	/**
	 * The most recently set height (in pixels) of the view.
	 */
	private int currentHeight = 0;

	/**
	 * Tells the javascript app whether orientation changes are allowed.
	 */
	boolean allowOrientationChange = true;

	/**
	 * Tells the javascript app forced orientation.
	 */
	ForceOrientation forceOrientation = ForceOrientation.NONE;

	/**
	 * Flag as to whether the web view contents have finished loading into the
	 * view.
	 */
	boolean isPageFinished;

	/**
	 * Flag to protect firing twice
	 */
	boolean hasFiredReadyEvent;

	/**
	 * Flag as to whether the MRAID JS is initialized.
	 */
	boolean isUpdated;

	/**
	 * Reset to false by loadHtmlData and loadUrl, so each new ad starts untouched.
	 */
	boolean isTouched;
	/**
	 * Becomes true only after the first onLayout has pushed sizes to the page.
	 */
	boolean isLaidOut;

	boolean hasBeenClicked;

	/**
	 * Holds the markup with mraid.js already spliced in, as last passed to loadDataWithBaseURL; it
	 * stays null after plain URL loads.
	 */
	protected String adHtml = null;

	/**
	 * Flag as to whether the WebView is a two-part expandable.
	 */
	private final boolean isTwoPartExpansionView;
	
	/**
	 * Flag as to whether the ad is served into an interstitial view.
	 */
	final boolean isInterstitial;

	protected final boolean isAutoActionAllowed;
	

	/**
	 * The type of view that is hosting this MRAID ad. Can be one of
	 * PlacementType.INLINE or PlacementType.INTERSTITIAL.
	 */
	private final PlacementType placementType;
	
	  /**
	   * Fed every touch in onTouchEvent; when its ScrollEater listener consumes a gesture, that
	   * event is cancelled before the WebView sees it.
	   */
	  private GestureDetector gestureDetector;
	  
	  /**
	   * Stores the placement settings before initialize runs, so every final field is set before
	   * clients and the bridge are attached.
	   */
	  @SuppressWarnings("deprecation")
	public MraidView(Context context, ExpansionStyle expStyle, 
		      NativeCloseButtonStyle nativeCloseStyle,
		      PlacementType placementType, 
		      boolean isTwoPartExpansionView, boolean	isInterstitial,
		      boolean isAutoActionAllowed) {
		    super(context);
		    MraidLog.d(TAG, "creating " + this);
		    
		    this.placementType = placementType;
		    this.isTwoPartExpansionView = isTwoPartExpansionView;
		    this.isInterstitial = isInterstitial;
		    this.isAutoActionAllowed = isAutoActionAllowed;
		    initialize(expStyle, nativeCloseStyle);
		  }
	
	  /**
	   * An interstitial gets expansion disabled and the INTERSTITIAL placement; any other ad gets
	   * expansion enabled and INLINE. Both are one-part, with the close button left to the ad.
	   */
	  @SuppressWarnings("deprecation")
	public MraidView(Context context, boolean isInterstitial, boolean isAutoActionAllowed) {
		    this(context, (isInterstitial) ? ExpansionStyle.DISABLED
		        : ExpansionStyle.ENABLED, NativeCloseButtonStyle.AD_CONTROLLED,
		        (isInterstitial) ? PlacementType.INTERSTITIAL : PlacementType.INLINE,
		        false, isInterstitial, isAutoActionAllowed);
		  }

	/**
	 * Scales pixels to dips against the 160 dpi baseline using integer maths, which truncates; for
	 * example, 480 px at 240 dpi gives 480*160/240 = 320.
	 */
	private int convertToDip(int pixel, int density) {
		return (pixel*DisplayMetrics.DENSITY_DEFAULT)/density;
		}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1; any failure is logged and rethrown to the
	 * caller, and neither stream is closed here.
	 */
	private void copyStream(InputStream is, OutputStream os) throws IOException
	{
		try
        {
            final int buffer_size = 1024;

            byte[] bytes = new byte[buffer_size];
            for(;;)
            {
            	int count = is.read(bytes, 0, buffer_size);
                if(count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        }
        catch(Exception ex)
        {
            MraidLog.i("Error saving picture: " + ex.getLocalizedMessage());
            throw ex;
        }
	}
	
	/**
	 * Returns the public Pictures/TorrozaAd folder, creating it if needed. mkdirs also returns
	 * false when the folder already exists, so the exists check keeps that case. The result is
	 * null when storage is not mounted or the folder cannot be made.
	 */
	private File getAlbumDir() {
		File albumDir = null;
	    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	        albumDir = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES), "TorrozaAd");
	        if (!albumDir.mkdirs()) {
	        	if (!albumDir.exists()) {
		            MraidLog.i("Failed to create camera directory");
		            albumDir = null;
	        	}
	        }
	    } else {
	        MraidLog.i("External storage is not mounted READ/WRITE.");
	    }

	    return albumDir;
	}

	/**
	 * Turns off scrolling and focus in touch mode, enables JavaScript, and exposes MraidBridge to
	 * page scripts as window.mraidbridge before any content is loaded.
	 */
	@SuppressWarnings("deprecation")
	private void initialize(ExpansionStyle expansionStyle,
			NativeCloseButtonStyle buttonStyle) {
		MraidLog.d(TAG, "initialize");

		setScrollContainer(false);
	    setVerticalScrollBarEnabled(false);
	    setHorizontalScrollBarEnabled(false);
	    setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	    
	    gestureDetector = new GestureDetector(getContext(), new ScrollEater(this));
	    setFocusableInTouchMode(false);
	    
	    setOnTouchListener(new TouchListener(this));

		getSettings().setJavaScriptEnabled(true);

		setWebChromeClient(new MraidWebChromeClient(this));
		setWebViewClient(new MraidWebViewClient(this));
		addJavascriptInterface(new MraidBridge(this), "mraidbridge");

		displayController = new MraidDisplayController(this, expansionStyle,
				buttonStyle);

		mListenerInfo = new MraidListenerInfo();
	}

	/**
	 * Sends the placement in lower case, for example INTERSTITIAL becomes 'interstitial', using
	 * Locale.US so the result does not depend on the device language.
	 */
	final void initializeJavaScriptPlacementType() {
		MraidLog.d(TAG, "initializeJavaScriptPlacementType");
		injectJavaScript("mraid.setPlacementType('"
				+ placementType.toString().toLowerCase(Locale.US) + "');");
	}

	/**
	 * Each flag is sent as a literal true or false in its own call. Inline video is always
	 * reported as supported.
	 */
	final void initializeJavaScriptSupportedFeatures() {
		MraidLog.d(TAG, "initializeSupportedFeatures");
		injectJavaScript("mraid.setSupports(" + "mraid.SUPPORTED_FEATURES.SMS, "
				+ isSMSSupported() + ");");
		injectJavaScript("mraid.setSupports(" + "mraid.SUPPORTED_FEATURES.TEL, "
				+ isPhoneCallSupported() + ");");
		injectJavaScript("mraid.setSupports(" + "mraid.SUPPORTED_FEATURES.CALENDAR, "
				+ isCalendarSupported() + ");");
		injectJavaScript("mraid.setSupports(" + "mraid.SUPPORTED_FEATURES.STOREPICTURE, "
				+ isPhotoSaveSupported() + ");");
		injectJavaScript("mraid.setSupports(" + "mraid.SUPPORTED_FEATURES.INLINEVIDEO, "
				+ true + ");");
	}

	/**
	 * Reads mraid.js from the class's resources and returns null if reading throws an IOException.
	 * The script is inserted at the first matching spot of three: in place of an external mraid.js
	 * script tag, then just after the head tag, then in a new head after the html tag.
	 */
	private String injectMraidJs(String html) {
		
		InputStream is = null;
		String js = null;
		try {
			is = getClass().getResourceAsStream("assets/web/mraid.js");
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			copyStream(is, data);
			is.close();
			js = new String(data.toByteArray());
		} catch (IOException e) {
			MraidLog.e(TAG, "injectMraidJs failed " + e.getLocalizedMessage());
			return null;
		}

		// Matches a script tag whose src is exactly mraid.js in single or double quotes; the
		// back-reference \1 makes the closing quote match the opening one. The tag must have an
		// empty body.
		String pattern = "<script\\s+[^>]*\\bsrc\\s*=\\s*([\"\'])mraid\\.js\\1[^>]*>\\s*</script>";
		Pattern Html_pattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		String retval = null;

		// If the mraid.js script has an external tag, inject there.
		Matcher m = Html_pattern.matcher(html);
		// String.replace swaps every copy of the matched tag text, not only the first.
		if (m.find()) {
			String tag = m.group();
			retval = html.replace(tag, "<script>" + System.getProperty("line.separator") + js 
					+ System.getProperty("line.separator") + "</script>");
			return retval;
		} else { 	
			// If the mraid.js script does not have a external tag, at least put the script in <head> tag.
			pattern = "<head[^>]*>";
			// Keeps the head tag with its attributes and puts the script right after it, so it
			// runs before the rest of the head.
			Html_pattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
			m = Html_pattern.matcher(html);
			if (m.find()) {
				String tag = m.group();
				retval = html.replace(tag, tag + "<script>" + js + "</script>");
				return retval;
			}
			// If there is no head tag, create a head tag and add injection
			pattern = "<html[^>]*>";
			// Reached only when neither an mraid.js tag nor a head tag was found; loadHtmlData
			// makes sure "<html" is present first.
			Html_pattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
			m = Html_pattern.matcher(html);
			m.find();
			String tag = m.group();
			retval = html.replace(tag, tag + "<head><script>" + js + "</script></head>");
			return retval;
		}	
	}

	/**
	 * Same resource read as injectMraidJs, but the script is run in whatever page is currently
	 * loaded instead of being spliced into markup; on read failure nothing is injected.
	 */
	private void injectMraidJsDirectly() {
		
		InputStream is = null;
		String js = null;
		try {
			is = getClass().getResourceAsStream("assets/web/mraid.js");
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			copyStream(is, data);
			is.close();
			js = new String(data.toByteArray());
		} catch (IOException e) {
			MraidLog.e(TAG, "injectMraidJs failed " + e.getLocalizedMessage());
			return;
		}
		injectJavaScript(js);
	}
	
	/**
	 * True only if calendar support is not switched off with "no-calendar", the API level is at
	 * least 14, and WRITE_CALENDAR is granted.
	 */
	final boolean isCalendarSupported() {
		MraidLog.d(TAG, "isCalendarSupported");
		boolean isCalendarSaveSupported = (!TorrozaAdManager
				.IsFeatureSupportNeeded("no-calendar"))
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
				&& getContext().checkCallingOrSelfPermission(
						android.Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
		MraidLog.d(TAG, "Calendar save support: " + isCalendarSaveSupported);
		return isCalendarSaveSupported;
	}

	/**
	 * Asks the enclosing ad view whether it is fetching. Any exception, such as a parent that is
	 * not an MraidAdLayout or is null, is swallowed and gives false.
	 */
	final boolean isFetching() {
		boolean isFetching = false;
		
		try {
			MraidAdLayout adLayout = (MraidAdLayout) this.getParent();

			isFetching = adLayout.getTorrozaAdView().isFetching();
		} catch (Exception ex) {}
		
		return isFetching;
	}	

	/**
	 * Needs both the "no-phone" switch unset and the CALL_PHONE permission.
	 */
	private boolean isPhoneCallSupported() {
		boolean isPhoneCallSupported = (!TorrozaAdManager
				.IsFeatureSupportNeeded("no-phone"))
				&& getContext().checkCallingOrSelfPermission(
						android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
		MraidLog.v("Phone call support: " + isPhoneCallSupported);
		return isPhoneCallSupported;
	}

	/**
	 * Checks only the "no-photo" switch; no storage permission is tested here.
	 */
	final boolean isPhotoSaveSupported() {
		boolean isPhotoSaveSupported = (!TorrozaAdManager
				.IsFeatureSupportNeeded("no-photo"));
		MraidLog.v("Photo save support: " + isPhotoSaveSupported);
		return isPhotoSaveSupported;
	}

	/**
	 * Needs both the "no-sms" switch unset and the SEND_SMS permission.
	 */
	private boolean isSMSSupported() {
		boolean isSMSSupported = (!TorrozaAdManager
				.IsFeatureSupportNeeded("no-sms"))
				&& getContext().checkCallingOrSelfPermission(
						android.Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
		MraidLog.v("SMS support: " + isSMSSupported);
		return isSMSSupported; 
	}

	/**
	 * Downloads the URL into a timestamped PNG file name in the album folder and then has the
	 * media scanner index it. Errors are logged and not passed to the caller.
	 */
	final void savePictureIntoGallery(String urlstring) {
		SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd-HHmmss");
		// The name has one-second precision, so two saves in the same second get the same path and
		// the second overwrites the first.
		String path = getAlbumDir() + "/img" + sdformat.format(new Date()) + ".png";
		MraidLog.i("Saving image into: "+path);
		File destinf = new File(path);
		// try-with-resources closes both streams before the scan is requested, so the scanner sees
		// a complete file.
		try {
			URL url = new URL(urlstring);
			try (InputStream reader = url.openStream(); 
					FileOutputStream writer = new FileOutputStream(destinf)) {
				copyStream(reader, writer);
			}

			// Tell the media scanner about the new file so that it is
			// immediately available to the user.
			Context context = this.getContext();
			MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
			MraidLog.i("Saved image successfully");
		} catch (MalformedURLException e) {
			MraidLog.e("Not able to save image due to invalid URL: " + e.getLocalizedMessage());
		} catch (IOException e) {
			MraidLog.e("Unable to save image: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Does nothing until isPageFinished is true, because injected calls need the mraid object to
	 * exist in the page. It sets isUpdated once the values are pushed.
	 */
	final void updateJavaScriptSizes() {
		MraidLog.d(TAG, "updateJavaScriptSizes");
		if (!isPageFinished) {
			MraidLog.d(TAG, "updateJavaScriptSizes: isPageFinished is false, returning");
			return;
		}

		// Needs the view's context to be an Activity, since both the window manager and the window
		// come from it.
		Activity activity = (Activity) getContext();

		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		float density = metrics.density;
		// densityDpi, not the float scale factor, is the divisor for every dip conversion below.
		int defaultDensity = metrics.densityDpi;

		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;
		
		MraidLog.d(TAG, "density " + density);
		// Only logs the density bucket; other values fall through without effect.
		switch (defaultDensity) {
		case DisplayMetrics.DENSITY_HIGH:
			MraidLog.d(TAG, "densityDpi DENSITY_HIGH");
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			MraidLog.d(TAG, "densityDpi DENSITY_MEDIUM");
			break;
		case DisplayMetrics.DENSITY_LOW:
			MraidLog.d(TAG, "densityDpi DENSITY_LOW");
			break;
		}

		MraidLog.d(TAG, "widthPixels " + widthPixels);
		MraidLog.d(TAG, "heightPixels " + heightPixels);
		
		Window window = activity.getWindow();
		Rect rectgle= new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		
		// The visible frame's top is taken as the status bar height, and the content view's top
		// minus that as the title bar height; without a title bar that height is 0.
		int statusBarHeight= rectgle.top;
		int contentViewTop= window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		int titleBarHeight= contentViewTop - statusBarHeight;

		
		MraidLog.d(TAG, "statusBarHeight " + statusBarHeight);
		MraidLog.d(TAG, "titleBarHeight " + titleBarHeight);
		MraidLog.d(TAG, "contentViewTop " + contentViewTop);
		
		int screenWidth = convertToDip(widthPixels, defaultDensity);
		int screenHeight = convertToDip(heightPixels, defaultDensity);
		
		MraidLog.d(TAG, "screen " + screenWidth + "x" + screenHeight);
		
		displayController.setDensity(density);
		
		// maxSize
		int w = screenWidth ;
		// The maximum height leaves out both bars; for example, 1280 px high, a 50 px status bar
		// and no title bar at 320 dpi give (1280-50-0)*160/320 = 615.
		int h = convertToDip(heightPixels - statusBarHeight - titleBarHeight, defaultDensity);
		MraidLog.d(TAG, "max " + w + "x" + h);

		MraidLog.d(TAG, "view* " + getWidth() + "x" + getHeight());

		int pos[] = new int[2];
		getLocationOnScreen(pos);
		MraidLog.d(TAG, "getLocationOnScreen " + pos[0] + "," + pos[1]);
		getLocationInWindow(pos);
		MraidLog.d(TAG, "getLocationInWindow " + pos[0] + "," + pos[1]);
		
		// Screen and expand sizes are the full display in dips, while the maximum size uses the
		// reduced height.
		injectJavaScript("mraid.setScreenSize(" + screenWidth + "," + screenHeight + ");");
		injectJavaScript("mraid.setMaxSize(" + screenWidth + "," + h + ");");
		injectJavaScript("mraid.setExpandSize(" + screenWidth + "," + screenHeight + ");");

		// The previous pixel size is kept so a size-change event fires only when the view's pixel
		// size differs from the last pass.
		int oldWidth = currentWidth;
		int oldHeight = currentHeight;
		// Javascript for current position
		currentWidth = getWidth();
		currentHeight = getHeight();

		getLocationInWindow(pos);
		MraidLog.d(TAG, "current pixels " + pos[0] + "," + pos[1] + " " + currentWidth + "x" + currentHeight);
		
		int x = convertToDip(pos[0], defaultDensity);
		int y = convertToDip(pos[1], defaultDensity);
		w= convertToDip(currentWidth, defaultDensity);
		h= convertToDip(currentHeight, defaultDensity);

		injectJavaScript("mraid.setCurrentPosition(" + x + "," + y + "," + w + "," + h + ");");
		// reset size only if it has changed
		if (oldWidth != currentWidth || oldHeight != currentHeight) {
			// The event carries dip values even though the change test compared pixels.
			fireSizeChangeEvent(w, h);
		}

		// One part and two part expandables have different behavior
		if (!isTwoPartExpansionView) {
			// Only one-part ads go through this state step; a two-part view gets no state change,
			// default position or ready event from here.
			ViewState currentState = displayController.getViewState();
			MraidLog.d(TAG,"current view state is " + currentState.toString());
			// set state to default if it was loading
			if (currentState == ViewState.LOADING) {
				// The LOADING to DEFAULT move happens once; later passes find DEFAULT and only
				// refresh the default position.
				currentState = ViewState.DEFAULT;
				displayController.setViewState(currentState);
				fireStateChangeEvent(currentState);
			}
			if (currentState == ViewState.DEFAULT) {
				injectJavaScript("mraid.setDefaultPosition(" + x + "," + y
						+ "," + w + "," + h + ");");
			}

			MraidLog.d(TAG, "checking hasFiredReadyEvent in updateJavaScriptSizes: " + hasFiredReadyEvent);
			// hasFiredReadyEvent keeps repeated layout passes from firing ready more than once.
			if (!hasFiredReadyEvent) {
				fireReadyEvent();
				MraidLog.d(TAG, "setting hasFiredReadyEvent to "	+ true + " in updateJavaScriptSizes");
				hasFiredReadyEvent = true;
			}
			
			
		}
		isUpdated = true;
	}

	public boolean allowOrientationChange() {
		return allowOrientationChange;
	}

	/**
	 * Both values are placed inside single-quoted JavaScript string literals without escaping.
	 */
	protected void fireErrorEvent(String action, String message) {
		injectJavaScript("mraid.fireErrorEvent('" + action + "', '" + message + "');");
	}

	protected void fireReadyEvent() {
		injectJavaScript("mraid.fireReadyEvent();");
	}

	protected void fireSizeChangeEvent(int width, int height) {
		injectJavaScript("mraid.fireSizeChangeEvent('" + width + "', '" + height + "');");
	}

	/**
	 * setState runs before the event so handlers that read the state see the new value.
	 */
	protected void fireStateChangeEvent(ViewState state) {
		String stateString = state.toString().toLowerCase(Locale.US);
		injectJavaScript("mraid.setState('" + stateString+ "');");
		injectJavaScript("mraid.fireStateChangeEvent('" + stateString + "');");
	}

	protected void fireViewableChangeEvent(boolean isViewable) {
		injectJavaScript("mraid.fireViewableChangeEvent(" + isViewable + ");");
	}

	public MraidDisplayController getDisplayController() {
		return displayController;
	}

	public ForceOrientation getForceOrientation() {
		return forceOrientation;
	}

	/*
	 * Get the listener that receives the MRAID events of this view.
	 * 
	 * @return The listener that receives MRAID events.
	 */
	public MraidViewListener getListener() {
		return mraidViewListener;
	}

	public OnCloseButtonStateChangeListener getOnCloseButtonStateChangeListener() {
		return mListenerInfo.mOnCloseButtonListener;
	}

	public OnCloseListener getOnCloseListener() {
		return mListenerInfo.mOnCloseListener;
	}

	public OnExpandListener getOnExpandListener() {
		return mListenerInfo.mOnExpandListener;
	}

	public OnFailureListener getOnFailureListener() {
		return mListenerInfo.mOnFailureListener;
	}

	public OnOpenListener getOnOpenListener() {
		return mListenerInfo.mOnOpenListener;
	}

	public OnReadyListener getOnReadyListener() {
		return mListenerInfo.mOnReadyListener;
	}

	public OnRequestOrientationListener getOnRequestOrientationListener() {
		return mListenerInfo.mOnRequestOrientationListener;
	}

	protected PlacementType getPlacementType() {
		return placementType;
	}

	public int getResizeHeight() {
		return displayController.resizeHeight;
	}

	public int getResizeWidth() {
		return displayController.resizeWidth;
	}
	
	/**
	 * Any value other than the three View constants maps to "UNKNOWN".
	 */
	protected String getVisibilityString(int visibility) {
		String visibilityString;
		switch (visibility) {
		case View.VISIBLE:
			visibilityString = "VISIBLE";
			break;
		case View.INVISIBLE:
			visibilityString = "INVISIBLE";
			break;
		case View.GONE:
			visibilityString = "GONE";
			break;
		default:
			visibilityString = "UNKNOWN";
		}
		return visibilityString;
	}

	/**
	 * Goes through super.loadUrl on purpose. The overridden loadUrl would reset the page flags and
	 * inject mraid.js again, and since injectMraidJsDirectly calls this method, that path would
	 * recurse. A null script is ignored.
	 */
	protected void injectJavaScript(String js) {
	    if (js != null)
	      super.loadUrl("javascript:" + js);
	  }

	public boolean isExpanded() {
		return displayController.getViewState() == ViewState.EXPANDED;
	}

	protected boolean isInterstitial() {
		return isInterstitial;
	}
	
	/**
	 * data must not be null, since indexOf is called on it.
	 */
	public void loadHtmlData(String data) {
		MraidLog.v(TAG, "loadHtmlData (raw):" + "\n" + data);

		// The check is case-sensitive. Markup without "<html" is wrapped in a full page whose
		// viewport uses device width at scale 1.0 with zoom disabled.
		if (data.indexOf("<html") == -1) {
			data = "<html><head><meta name='viewport' content='target-densitydpi="
					+ "device-dpi, width=device-width, initial-scale=1.0, user-scalable=no' "
					+ "/></head><body>" + data + "</body></html>";
			MraidLog.v(TAG, "loadHtmlData (wrapped):" + "\n" + data);
		}

		// Clearing isPageFinished makes updateJavaScriptSizes skip every layout pass until the
		// flag is set again.
		isPageFinished = false;
		isTouched = false;

		// Inject js and load the content.
		String html = injectMraidJs(data);
		// A null base URL loads the markup as data; if injectMraidJs returned null, that null is
		// loaded and stored.
		loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		// The stored value is the markup after the script was spliced in, not the raw input.
		adHtml = html;
	}

	/**
	 * Every external URL load resets the same flags as loadHtmlData.
	 */
	@Override
	public void loadUrl(String url) {
		isPageFinished = false;
		isTouched = false;

		// The script is run in the page currently shown, just before the new URL starts loading.
		injectMraidJsDirectly();
		super.loadUrl(url);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		MraidLog.d(TAG, "onAttachedToWindow");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		MraidLog.d(TAG,"onConfigurationChanged " + ((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) ? "portrait" : "landscape"));
	}

	/**
	 * Only interstitials report HIDDEN to the page when detached; inline ads get no state change
	 * here.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		MraidLog.d(TAG, "onDetachedFromWindow");
		if (isInterstitial) {
			fireStateChangeEvent(ViewState.HIDDEN);
		}
	}

	/**
	 * Every layout pass pushes fresh sizes, and isLaidOut is set only after that push.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		MraidLog.d(TAG, "onLayout " + changed + " " + l + " " + t + " " + r
				+ " " + b);
		updateJavaScriptSizes();
		isLaidOut = true;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		MraidLog.d(TAG, "onSizeChanged " + oldw + "x" + oldh + " --> " + w + "x" + h);
	}	
	
	  /**
	   * Gestures the detector consumes are passed on as ACTION_CANCEL.
	   */
	  @Override
	  public boolean onTouchEvent(MotionEvent event) {
	    if (gestureDetector.onTouchEvent(event))
	      // this only tells android that we have gobbled the event
	      // in actuality, we have already handled all of the scroll events ourselves
	      // and are telling android to doooo-nothing-please
	      event.setAction(MotionEvent.ACTION_CANCEL);
	    return super.onTouchEvent(event);
	  }

	/**
	 * Clears the global popup flag when this window gets focus back, then lets WebView handle
	 * focus as usual.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (hasWindowFocus && TorrozaAdManager.getIsPopupDisplayed()) {
			TorrozaAdManager.setIsPopupDisplayed(false);
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		MraidLog.d(TAG,
				"onWindowVisibilityChanged " + getVisibilityString(visibility));
		
		super.onWindowVisibilityChanged(visibility);

	}

	/**
	 * Clears only the main listener; the callbacks held in mListenerInfo stay set.
	 */
	public void removeListener() {
		mraidViewListener = null;
	}
	/*
	 * Set the listener that will receive the MRAID events that fire during the
	 * lifecycle of the currently loaded ad and any subsequently loaded ads.
	 * 
	 * @param listener The listener that will receive MRAID events.
	 */
	public void setListener(MraidViewListener listener) {
		this.mraidViewListener = listener;
	}

	public void setOnCloseButtonStateChange(OnCloseButtonStateChangeListener l) {
		mListenerInfo.mOnCloseButtonListener = l;
	}

	public void setOnCloseListener(OnCloseListener l) {
		mListenerInfo.mOnCloseListener = l;
	}

	public void setOnExpandListener(OnExpandListener l) {
		mListenerInfo.mOnExpandListener = l;
	}

	public void setOnFailureListener(OnFailureListener l) {
		mListenerInfo.mOnFailureListener = l;
	}

	public void setOnOpenListener(OnOpenListener l) {
		mListenerInfo.mOnOpenListener = l;
	}

	public void setOnReadyListener(OnReadyListener l) {
		mListenerInfo.mOnReadyListener = l;
	}

	public void setOnRequestOrientationListener(OnRequestOrientationListener l) {
		mListenerInfo.mOnRequestOrientationListener = l;
	}

}
