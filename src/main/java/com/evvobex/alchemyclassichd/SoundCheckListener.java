/*
 * Click handler that copies the settings screen's sound-effects checkbox state into the stored
 * setting on every click.
 */
package com.evvobex.alchemyclassichd;

import android.view.View;

import com.evvobex.alchemyclassic.legacy.Settings;

final class SoundCheckListener implements View.OnClickListener {
	private final SettingsScreen screen;

	SoundCheckListener(SettingsScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		Settings.SetPlaySoundEffects(screen.soundEffectsCheckBox.isChecked(), screen.getApplicationContext());
	}
}
