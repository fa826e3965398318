/*
 * Click handler on the help screen that turns off the only-not-opened filter. It stores the
 * setting, switches the element adapter and then redraws the list.
 */
package com.evvobex.alchemyclassichd;

import android.view.View;

import com.evvobex.alchemyclassic.legacy.Settings;

final class ShowAllElementsClickListener implements View.OnClickListener {
	private final HelpScreen screen;

	ShowAllElementsClickListener(HelpScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		Settings.SetShowOnlyNotOpenedElements(false, screen.getBaseContext());
		screen.elementAdapter.setShowNotOpenedOnly(false);
		screen.elementAdapter.notifyDataSetChanged();
	}
}
