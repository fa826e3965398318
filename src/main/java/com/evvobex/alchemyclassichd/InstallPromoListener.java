package com.evvobex.alchemyclassichd;

import android.content.DialogInterface;

// Opens the store page of the version the promo dialog names.
final class InstallPromoListener implements DialogInterface.OnClickListener {
	private final GameScreen screen;

	InstallPromoListener(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		screen.trackClick("InstallPromo");
		dialog.dismiss();
		// The package comes from a string resource; without a store app the tap does nothing.
		RateYesListener.openStorePage(screen, screen.getString(R.string.base_version_package));
	}
}
