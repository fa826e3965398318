/*
 * Dialog button handler that logs the choice under UnlockLater and closes the dialog, doing
 * nothing else.
 */
package com.evvobex.alchemyclassichd;

import android.content.DialogInterface;

final class UnlockLaterListener implements DialogInterface.OnClickListener {
	private final GameScreen screen;

	UnlockLaterListener(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		screen.trackClick("UnlockLater");
		dialog.dismiss();
	}
}
