package com.evvobex.alchemyclassichd;

import android.view.View;

// Coins come from the Tapjoy offer service, which is not part of this program: shows the cannot-connect dialog (1).
final class GetCoinsClickListener implements View.OnClickListener {
	private final GetMoreScreen screen;

	GetCoinsClickListener(GetMoreScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		// The tap only opens the dialog; nothing is tracked or requested here.
		screen.showDialog(1);
	}
}
