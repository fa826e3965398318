/*
 * Flips the stored sort flag, then relabels the button and reapplies the grid filter with the
 * current group and search text so the grid re-sorts.
 */
package com.evvobex.alchemyclassichd;

import android.view.View;

import com.evvobex.alchemyclassic.legacy.Settings;

// Switches between by-name and by-opened order, stores it and relabels the button.
final class SortClickListener implements View.OnClickListener {
	private final AddElementScreen screen;

	SortClickListener(AddElementScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		// Reads and then writes the same setting, so each click toggles it.
		Settings.SetSortOpenedElements(!Settings.GetSortOpenedElements(screen.getBaseContext()), screen.getBaseContext());
		screen.sortButton.setText(screen.getSortLabel());
		screen.gridAdapter.setFilter(screen.groupAdapter.selectedGroup, screen.searchTextEdit.getText().toString(), Boolean.FALSE);
		screen.gridAdapter.notifyDataSetChanged();
	}
}
