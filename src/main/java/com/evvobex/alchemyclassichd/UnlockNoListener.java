/*
 * Dialog button handler that logs the choice under UnlockNo and closes the dialog, doing nothing
 * else.
 */
package com.evvobex.alchemyclassichd;

import android.content.DialogInterface;

final class UnlockNoListener implements DialogInterface.OnClickListener {
	private final GameScreen screen;

	UnlockNoListener(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		screen.trackClick("UnlockNo");
		dialog.dismiss();
	}
}
