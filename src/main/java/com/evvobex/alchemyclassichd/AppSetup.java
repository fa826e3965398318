package com.evvobex.alchemyclassichd;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.evvobex.alchemyclassic.legacy.Settings;

import java.util.Locale;

/**
 * Start-up work shared by the screens: applies the language chosen in the settings.
 */
final class AppSetup {

	private AppSetup() {
	}

	/**
	 * Applies Settings.GetLanguageCode to the context's resources; no stored code means the
	 * device language.
	 */
	static void init(Context context) {
		String code = Settings.GetLanguageCode(context);
		// With no stored code, the system configuration's locale is used, not the app's own
		// (possibly changed) one.
		Locale locale = code == null ? Resources.getSystem().getConfiguration().locale : new Locale(code);
		Resources resources = context.getResources();
		// A copy is changed, and the live configuration is only replaced through
		// updateConfiguration.
		Configuration config = new Configuration(resources.getConfiguration());
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	/**
	 * No ad or analytics SDK is shipped, so there is no test mode to switch.
	 */
	static void setTestMode(boolean testMode) {
	}

	/**
	 * No ad or analytics SDK is shipped, so there is no session to start.
	 */
	static void startSession() {
	}
}
