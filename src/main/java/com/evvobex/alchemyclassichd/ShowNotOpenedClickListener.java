/*
 * Click handler on the help screen that turns on the only-not-opened filter. It stores the
 * setting, switches the element adapter and then redraws the list.
 */
package com.evvobex.alchemyclassichd;

import android.view.View;

import com.evvobex.alchemyclassic.legacy.Settings;

final class ShowNotOpenedClickListener implements View.OnClickListener {
	private final HelpScreen screen;

	ShowNotOpenedClickListener(HelpScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		Settings.SetShowOnlyNotOpenedElements(true, screen.getBaseContext());
		screen.elementAdapter.setShowNotOpenedOnly(true);
		screen.elementAdapter.notifyDataSetChanged();
	}
}
