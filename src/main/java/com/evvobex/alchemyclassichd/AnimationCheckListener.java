/*
 * Saves the animation checkbox's state through Settings.SetPlayAnimation on each click.
 */
package com.evvobex.alchemyclassichd;

import android.view.View;

import com.evvobex.alchemyclassic.legacy.Settings;

final class AnimationCheckListener implements View.OnClickListener {
	private final SettingsScreen screen;

	AnimationCheckListener(SettingsScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		// A checkbox toggles before its click listener runs, so isChecked already gives the new
		// value.
		Settings.SetPlayAnimation(screen.animationEffectsCheckBox.isChecked(), screen.getApplicationContext());
	}
}
