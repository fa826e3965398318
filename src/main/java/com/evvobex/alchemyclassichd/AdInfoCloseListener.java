/*
 * Dialog button handler that only dismisses its own dialog.
 */
package com.evvobex.alchemyclassichd;

import android.content.DialogInterface;

final class AdInfoCloseListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
