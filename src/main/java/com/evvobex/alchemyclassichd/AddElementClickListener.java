/*
 * The owner's type decides the action: a GameScreen records the click and opens the add screen,
 * and any other owner is cast to AddElementScreen.
 */
package com.evvobex.alchemyclassichd;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

// The game's add button opens the add screen; the add screen's button returns the selection.
final class AddElementClickListener implements View.OnClickListener {
	private final Activity owner;

	AddElementClickListener(Activity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (owner instanceof GameScreen) {
			((GameScreen) owner).trackClick("AddElement");
			((GameScreen) owner).openAddElement();
			return;
		}
		AddElementScreen screen = (AddElementScreen) owner;
		// Only the keys of selectedElements matter here; the ids follow the key set's iteration
		// order.
		ArrayList<Integer> ids = new ArrayList<Integer>(screen.selectedElements.keySet());
		int[] selected = new int[ids.size()];
		for (int i = 0; i < selected.length; i++) {
			selected[i] = ids.get(i);
		}
		Intent result = new Intent();
		result.putExtra("SELECTED_ELEMENTS", selected);
		// The result is set before finish so that it reaches the calling activity.
		screen.setResult(Activity.RESULT_OK, result);
		screen.finish();
	}
}
