/*
 * Dialog button handler that shares an element card's combination. It formats the ingredients text
 * for the card's selected quest and the element name into one string, then passes it to the card's
 * share method.
 */
package com.evvobex.alchemyclassichd;

import android.content.DialogInterface;

final class ShareCombinationListener implements DialogInterface.OnClickListener {
	private final ElementCardScreen screen;

	ShareCombinationListener(ElementCardScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String ingredients = screen.combinationAdapter.getIngredientsText(screen, screen.selectedQuest);
		String element = screen.combinationAdapter.getElementName();
		screen.share(screen.getString(R.string.card_share_combination, ingredients, element));
	}
}
