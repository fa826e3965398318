/*
 * One listener serves both buttons: only BUTTON_POSITIVE logs and calls clearAll, and every button
 * then dismisses the dialog.
 */
package com.evvobex.alchemyclassichd;

import android.content.DialogInterface;

// Yes resets all progress, No leaves it.
final class ResetDialogListener implements DialogInterface.OnClickListener {
	private final GameScreen screen;

	ResetDialogListener(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			screen.trackClick("ResetAll");
			screen.clearAll();
		}
		dialog.dismiss();
	}
}
