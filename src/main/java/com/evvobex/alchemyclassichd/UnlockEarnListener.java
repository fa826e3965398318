package com.evvobex.alchemyclassichd;

import android.content.DialogInterface;
import android.content.Intent;

// Opens the store screen where the locked elements can be unlocked.
final class UnlockEarnListener implements DialogInterface.OnClickListener {
	private final GameScreen screen;

	UnlockEarnListener(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		screen.trackClick("UnlockEarn");
		// The dialog is dismissed before the new screen starts, so it is gone on return.
		dialog.dismiss();
		screen.startActivity(new Intent(screen, GetMoreScreen.class));
	}
}
