package com.evvobex.alchemyclassichd;

import android.content.DialogInterface;

/**
 * "No": closes the Samsung offer (PromoHelper shows it only once).
 */
class SamsungNoListener implements DialogInterface.OnClickListener {

	private final Alchemy alchemy;

	SamsungNoListener(Alchemy alchemy) {
		this.alchemy = alchemy;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Same as "Later": both only close the offer.
		alchemy.dismissDialog(Alchemy.SAMSUNG_PROMO_DLG);
	}
}
