/*
 * Toggles the tapped element's id as a key in the add screen's selectedElements, where only the
 * key matters (the value is 0). The grid is then redrawn so the selection background updates.
 */
package com.evvobex.alchemyclassichd;

import android.view.View;
import android.widget.AdapterView;

// Tapping an element selects it, tapping it again deselects it.
final class ElementItemClickListener implements AdapterView.OnItemClickListener {
	private final AddElementScreen screen;

	ElementItemClickListener(AddElementScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Element element = (Element) screen.gridAdapter.getItem(position);
		if (screen.isSelected(element.getId())) {
			screen.selectedElements.remove(element.getId());
		} else {
			screen.selectedElements.put(element.getId(), 0);
		}
		screen.gridAdapter.notifyDataSetChanged();
	}
}
