/*
 * Builds a JSON string of launch settings once per instance and exposes it to page JavaScript
 * through create(). The constructor computes the string eagerly, so it captures the device key,
 * the flags and the display-cutout geometry as they are at construction time. Every later call to
 * create() returns that same string.
 */
package com.evvobex.alchemyclassic.support;

import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.webkit.JavascriptInterface;

import com.evvobex.alchemyclassic.MainActivity;
import com.evvobex.alchemyclassic.legacy.utils.DeviceKeyGenerator;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchParamsFactory {
    public static String GOOGLE_PLAY_API = "GOOGLE_PLAY_API";
    public static String AMAZON_API = "AMAZON_API";
    public static String SD_EDITION = "SD";
    public static String HD_EDITION = "HD";
    public static String PREMIUM_EDITION = "PREMIUM";

    /**
     * Holds the serialized JSON, or null if building it threw a JSONException.
     */
    private final String builtParams;

    public LaunchParamsFactory() {
        this.builtParams = this.buildParams();
    }

    /**
     * The annotation lets a WebView JavaScript bridge call this method; it returns the cached
     * string without rebuilding it.
     */
    @JavascriptInterface
    public String create() {
        return this.builtParams;
    }

    private String buildParams() {
        JSONObject params = new JSONObject();

        try {
            params.put("useAndroidFallback", true);
            // The tracker id comes from DeviceKeyGenerator, which combines device identifiers with
            // this fixed seed.
            params.put("trackerId", DeviceKeyGenerator.generateKey("Google Analytics Id", MainActivity.getInstance().getApplicationContext()));
            // Each edition flag compares a public static, non-final field with a literal. With the
            // current values, isHDEdition is true while isSDEdition and isPremiumEdition are
            // false. Reassigning these fields before construction changes the result.
            params.put("isHDEdition", HD_EDITION.equals("HD"));
            params.put("isSDEdition", SD_EDITION.equals("HD"));
            params.put("isPremiumEdition", PREMIUM_EDITION.equals("HD"));
            params.put("appVersion", "1.7.8.37");
            params.put("isDebug", false);
            // AMAZON_API currently holds "AMAZON_API", so this comparison yields false.
            params.put("PlatformAmazonNative", AMAZON_API.equals("GOOGLE_PLAY_API"));
            params.put("adsProvider", "admob");
            // The DisplayCutout APIs exist only from API 28, so older devices get no windowInsets
            // key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DisplayCutout displayCutout = MainActivity.getInstance().getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                // When there is no cutout, windowInsets is left out entirely, so readers must
                // treat the key as optional.
                if (displayCutout != null) {
                    JSONArray boundingRects = new JSONArray();
                    List<Rect> rects = displayCutout.getBoundingRects();
                    // Each cutout rectangle becomes a {left, top, height, width} object in pixels.
                    // For example, Rect(400, 0, 680, 80) gives left 400, top 0, height 80 and
                    // width 280.
                    for (int i = 0; i < rects.size(); i++) {
                        JSONObject rect = new JSONObject();
                        rect.put("left", rects.get(i).left);
                        rect.put("top", rects.get(i).top);
                        rect.put("height", rects.get(i).height());
                        rect.put("width", rects.get(i).width());
                        boundingRects.put(rect);
                    }
                    JSONObject windowInsets = new JSONObject();
                    windowInsets.put("safeInsetTop", displayCutout.getSafeInsetTop());
                    windowInsets.put("safeInsetBottom", displayCutout.getSafeInsetBottom());
                    windowInsets.put("safeInsetLeft", displayCutout.getSafeInsetLeft());
                    windowInsets.put("safeInsetRight", displayCutout.getSafeInsetRight());
                    windowInsets.put("boundingRects", boundingRects);

                    params.put("windowInsets", windowInsets);
                }
            }
        } catch (JSONException e) {
            // On a JSON failure the whole result becomes null rather than a partial object, and
            // create() then returns null.
            e.printStackTrace();
            return null;
        }

        return params.toString();
    }
}
