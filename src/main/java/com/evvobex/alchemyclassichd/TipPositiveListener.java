/*
 * Dialog button handler on an element card that asks the combination adapter to buy the element
 * view for the combination at the card's selected index, using the context given at construction.
 */
package com.evvobex.alchemyclassichd;

import android.content.Context;
import android.content.DialogInterface;

import com.evvobex.alchemyclassic.legacy.ElementCombinationStatus;

// Buys the element hint of the chosen combination.
final class TipPositiveListener implements DialogInterface.OnClickListener {
	private final ElementCardScreen screen;
	private final Context context;

	TipPositiveListener(ElementCardScreen screen, Context context) {
		this.screen = screen;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		screen.combinationAdapter.buyHint(context, screen.selectedIndex, ElementCombinationStatus.ElementView);
	}
}
