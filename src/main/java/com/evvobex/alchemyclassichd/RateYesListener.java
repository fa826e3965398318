/*
 * Marks the rating as answered before opening the store, so the dialog is not offered again even
 * if the page fails to open.
 */
package com.evvobex.alchemyclassichd;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

// Opens the game's store page and stops asking.
final class RateYesListener implements DialogInterface.OnClickListener {
	private final GameScreen screen;

	RateYesListener(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		RateNoListener.markAnswered(screen);
		screen.trackClick("RateYes");
		openStorePage(screen, screen.getPackageName());
	}

	static void openStorePage(Activity activity, String packageName) {
		// When no app handles market: links, the exception is swallowed and nothing opens;
		// InstallPromoListener reuses this method for another package.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
		}
	}
}
