/*
 * Records the tap through ElementCardScreen's static tracker, then opens GetMoreScreen on top of
 * the element card screen.
 */
package com.evvobex.alchemyclassichd;

import android.content.Intent;
import android.view.View;

final class GetMoreScoresClickListener implements View.OnClickListener {
	private final ElementCardScreen screen;

	GetMoreScoresClickListener(ElementCardScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		ElementCardScreen.trackClick("Get more scores");
		screen.startActivity(new Intent(screen, GetMoreScreen.class));
	}
}
