package com.evvobex.alchemyclassichd;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.evvobex.alchemyclassic.legacy.Settings;
import com.evvobex.alchemyclassic.legacy.billing.LicenseManager;

/**
 * Shows the promo dialogs that the screens build, each at most once and only while the promo flag
 * is on, and the game screen's hide-ads info button.
 */
final class PromoHelper {

	private PromoHelper() {
	}

	static void init(Alchemy alchemy) {
		// Shown from the main screen.
		showOnce(alchemy, Settings.DOWNLOAD_FROM_SAMSUNG_DIALOG_SHOWN, Alchemy.SAMSUNG_PROMO_DLG);
	}

	static void setup(GameScreen screen) {
		// Layouts without the info button skip it.
		if (screen.hideAdsInfoButton != null) {
			// The button stays visible until the remove-ads item is valid.
			boolean adsRemoved = LicenseManager.getRemoveAdvertItem(screen).isValid();
			screen.hideAdsInfoButton.setVisibility(adsRemoved ? View.GONE : View.VISIBLE);
		}
		// At most one dialog per call: the second is tried only when the first was not shown, so
		// it comes on a later visit.
		if (!showOnce(screen, Settings.UNLOCK_CONTENT_DESCRIPTION_DIALOG_SHOWN, 256)) {
			showOnce(screen, Settings.ASK_DOWNLOAD_HD_VERSION_DIALOG_SHOWN, 16384);
		}
	}

	/**
	 * Shows the dialog and sets its flag, unless the flag is set or promos are off.
	 */
	private static boolean showOnce(Activity activity, String shownFlag, int dialogId) {
		SharedPreferences settings = activity.getSharedPreferences(Settings.COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		// With promos off, nothing is shown and no flag is set.
		if (!BuildFlags.promoEnabled || settings.getBoolean(shownFlag, false)) {
			return false;
		}
		// The flag is committed before the dialog opens, so closing it any way still counts as
		// shown.
		settings.edit().putBoolean(shownFlag, true).commit();
		activity.showDialog(dialogId);
		return true;
	}
}
