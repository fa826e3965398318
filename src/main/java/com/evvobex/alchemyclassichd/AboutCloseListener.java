/*
 * Dialog button handler that closes the about dialog through the activity's dismissDialog with
 * Alchemy.INTRO_DLG.
 */
package com.evvobex.alchemyclassichd;

import android.content.DialogInterface;

/**
 * Closes the about dialog.
 */
class AboutCloseListener implements DialogInterface.OnClickListener {

	private final Alchemy alchemy;

	AboutCloseListener(Alchemy alchemy) {
		this.alchemy = alchemy;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		alchemy.dismissDialog(Alchemy.INTRO_DLG);
	}
}
