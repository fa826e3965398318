package com.evvobex.alchemyclassichd;

import android.content.DialogInterface;

/**
 * "Later": closes the like dialog; the button asks again next time.
 */
class FacebookLikeLaterListener implements DialogInterface.OnClickListener {

	private final Alchemy alchemy;

	FacebookLikeLaterListener(Alchemy alchemy) {
		this.alchemy = alchemy;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No flag is written, so the next tap on the like button shows this dialog again.
		alchemy.dismissDialog(Alchemy.ASK_FB_LIKE_DLG);
	}
}
