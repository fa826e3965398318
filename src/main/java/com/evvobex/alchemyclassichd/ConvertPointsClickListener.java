/*
 * Reads the coin count through PointsTextWatcher.enteredCoins. Only a positive count is taken from
 * the screen's coinsAmount and turned into points with getPointsForCoins, followed by a refresh.
 * The dialog closes in every case.
 */
package com.evvobex.alchemyclassichd;

import android.content.DialogInterface;
import android.widget.EditText;

import com.evvobex.alchemyclassic.legacy.PointsHelper;

// Converts the entered coins into points.
final class ConvertPointsClickListener implements DialogInterface.OnClickListener {
	private final GetMoreScreen screen;
	private final EditText editText;

	ConvertPointsClickListener(GetMoreScreen screen, EditText editText) {
		this.screen = screen;
		this.editText = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int coins = PointsTextWatcher.enteredCoins(screen, editText);
		if (coins > 0) {
			screen.coinsAmount -= coins;
			PointsHelper.awardPoints(screen, PointsHelper.getPointsForCoins(coins), true);
			screen.refreshViews();
		}
		dialog.dismiss();
	}
}
