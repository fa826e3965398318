/*
 * Re-filters the grid after every edit, keeping the group the group adapter has selected and
 * passing Boolean.FALSE as the last flag; notifyDataSetChanged makes the grid redraw with the new
 * filter.
 */
package com.evvobex.alchemyclassichd;

import android.text.Editable;
import android.text.TextWatcher;

// Filters the add screen's grid by the typed name within the chosen group.
final class SearchTextWatcher implements TextWatcher {
	private final AddElementScreen screen;

	SearchTextWatcher(AddElementScreen screen) {
		this.screen = screen;
	}

	@Override
	public void afterTextChanged(Editable s) {
		screen.gridAdapter.setFilter(screen.groupAdapter.selectedGroup, s.toString(), Boolean.FALSE);
		screen.gridAdapter.notifyDataSetChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
