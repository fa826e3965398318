/*
 * Dialog button handler whose click only dismisses the dialog and leaves the GetMoreScreen it was
 * built with unchanged.
 */
package com.evvobex.alchemyclassichd;

import android.content.DialogInterface;

final class ActivateCancelClickListener implements DialogInterface.OnClickListener {
	private final GetMoreScreen screen;

	ActivateCancelClickListener(GetMoreScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
