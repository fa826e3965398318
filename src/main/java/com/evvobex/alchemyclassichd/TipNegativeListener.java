/*
 * Dialog button handler that only dismisses the dialog it was clicked in.
 */
package com.evvobex.alchemyclassichd;

import android.content.DialogInterface;

final class TipNegativeListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
