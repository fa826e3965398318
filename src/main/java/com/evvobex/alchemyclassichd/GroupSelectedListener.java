/*
 * Delegates to ElementGroupAdapter.handleSelection with the game screen's gallery, element and
 * group adapters; unlike the add screen's GroupSelectListener it passes an empty search text and
 * true as the last argument.
 */
package com.evvobex.alchemyclassichd;

import android.view.View;
import android.widget.AdapterView;

// Filters the ribbon by the group chosen in the gallery.
final class GroupSelectedListener implements AdapterView.OnItemSelectedListener {
	private final GameScreen screen;

	GroupSelectedListener(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		ElementGroupAdapter.handleSelection(screen.groupGallery, screen.elementAdapter, screen.groupAdapter, position, "", true);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
