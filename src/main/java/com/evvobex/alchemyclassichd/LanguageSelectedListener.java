package com.evvobex.alchemyclassichd;

import android.view.View;
import android.widget.AdapterView;

import com.evvobex.alchemyclassic.legacy.Settings;

// Stores the chosen language, applies it at once and marks the element list changed.
final class LanguageSelectedListener implements AdapterView.OnItemSelectedListener {
	private final SettingsScreen screen;

	LanguageSelectedListener(SettingsScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		String code = ((LanguageOption) parent.getItemAtPosition(position)).getCode();
		String current = Settings.GetLanguageCode(screen.getApplicationContext());
		// The spinner reports its initial selection too; an unchanged language does nothing.
		if (code == null ? current == null : code.equalsIgnoreCase(current)) {
			return;
		}
		// The code is stored before the texts are updated and the element list is marked changed.
		Settings.SetLanguageCode(code, screen.getApplicationContext());
		screen.updateTexts();
		// Elements carry names in the old language until the list is rebuilt.
		Settings.SetElementListChanged(screen.getApplicationContext(), true);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
