/*
 * Click handler on the game screen that logs the click and opens GetMoreScreen as a new activity.
 */
package com.evvobex.alchemyclassichd;

import android.content.Intent;
import android.view.View;

final class TapjoyInfoClickListener implements View.OnClickListener {
	private final GameScreen screen;

	TapjoyInfoClickListener(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		screen.trackClick("TapjoyInfo");
		screen.startActivity(new Intent(screen, GetMoreScreen.class));
	}
}
