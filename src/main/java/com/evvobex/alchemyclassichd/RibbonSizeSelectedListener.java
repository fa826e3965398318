/*
 * Turns the spinner position into a flag kept both on the screen and in the common settings.
 */
package com.evvobex.alchemyclassichd;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.evvobex.alchemyclassic.legacy.Settings;

// Position 0 is small, 1 normal; read back by SettingsScreen, GameScreen and AddElementScreen.
final class RibbonSizeSelectedListener implements AdapterView.OnItemSelectedListener {
	private final SettingsScreen screen;

	RibbonSizeSelectedListener(SettingsScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Only position 0 means small; any other position stores false.
		screen.smallIconsInRibbon = position == 0;
		// commit saves the value before the call returns.
		screen.getSharedPreferences(Settings.COMMON_SETTINGS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(Settings.SMALL_ICONS_IN_RIBBON, screen.smallIconsInRibbon).commit();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
