package com.evvobex.alchemyclassichd;

import android.content.DialogInterface;

/**
 * "Later": closes the Samsung offer (PromoHelper shows it only once).
 */
class SamsungLaterListener implements DialogInterface.OnClickListener {

	private final Alchemy alchemy;

	SamsungLaterListener(Alchemy alchemy) {
		this.alchemy = alchemy;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is closed without a flag of its own; its once-only flag was set before it
		// opened.
		alchemy.dismissDialog(Alchemy.SAMSUNG_PROMO_DLG);
	}
}
