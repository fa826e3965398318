/*
 * Click handler on an element card that logs the click through the static tracker and opens
 * GetMoreScreen.
 */
package com.evvobex.alchemyclassichd;

import android.content.Intent;
import android.view.View;

// Points are earned on GetMoreScreen.
final class SurveyClickListener implements View.OnClickListener {
	private final ElementCardScreen screen;

	SurveyClickListener(ElementCardScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		ElementCardScreen.trackClick("Survey");
		screen.startActivity(new Intent(screen, GetMoreScreen.class));
	}
}
