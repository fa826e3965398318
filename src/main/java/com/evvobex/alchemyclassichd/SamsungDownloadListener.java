/*
 * Dismisses the offer first, then builds the store detail address by appending this app's package
 * name as the appId query value and opens it with ACTION_VIEW.
 */
package com.evvobex.alchemyclassichd;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "Download": opens the game's page in the Samsung store.
 */
class SamsungDownloadListener implements DialogInterface.OnClickListener {

	private final Alchemy alchemy;

	SamsungDownloadListener(Alchemy alchemy) {
		this.alchemy = alchemy;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Uri uri = Uri.parse("http://apps.samsung.example/appquery/appDetail.as?appId=" + alchemy.getPackageName());
		alchemy.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
