package com.evvobex.alchemyclassichd;

import android.view.View;
import android.widget.AdapterView;

// Filters the add screen's grid by the group chosen in the gallery, keeping the search text.
final class GroupSelectListener implements AdapterView.OnItemSelectedListener {
	private final AddElementScreen screen;

	GroupSelectListener(AddElementScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The current search text is kept, and false is passed where the game ribbon passes true.
		ElementGroupAdapter.handleSelection(screen.groupGallery, screen.gridAdapter, screen.groupAdapter, position,
				screen.searchTextEdit.getText().toString(), false);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
