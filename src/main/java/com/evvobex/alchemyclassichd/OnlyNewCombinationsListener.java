/*
 * Saves the checkbox's state through Settings on each click; by the time onClick runs the box has
 * already toggled, so isChecked gives the new value.
 */
package com.evvobex.alchemyclassichd;

import android.view.View;

import com.evvobex.alchemyclassic.legacy.Settings;

final class OnlyNewCombinationsListener implements View.OnClickListener {
	private final SettingsScreen screen;

	OnlyNewCombinationsListener(SettingsScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		Settings.SetOnlyNewCombination(screen.onlyNewCombinationsCheckBox.isChecked(), screen.getApplicationContext());
	}
}
