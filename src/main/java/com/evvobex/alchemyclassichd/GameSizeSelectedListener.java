/*
 * Copies the chosen icon size into the screen's field and, with a synchronous commit, into the
 * common settings.
 */
package com.evvobex.alchemyclassichd;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.evvobex.alchemyclassic.legacy.Settings;

// Position 0 is small, 1 normal, 2 big.
final class GameSizeSelectedListener implements AdapterView.OnItemSelectedListener {
	private final SettingsScreen screen;

	GameSizeSelectedListener(SettingsScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The spinner position itself is stored, so the item order must match the size codes.
		screen.gameIconsSize = position;
		screen.getSharedPreferences(Settings.COMMON_SETTINGS_NAME, Context.MODE_PRIVATE).edit()
				.putInt(Settings.GAME_ICONS_SIZE, position).commit();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
