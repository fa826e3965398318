package com.evvobex.alchemyclassichd;

import android.content.Context;
import android.view.View;

import com.evvobex.alchemyclassic.legacy.Settings;

// Narrows the ribbon by one column; at none the ribbon and the gallery go.
final class HideRibbonClickListener implements View.OnClickListener {
	private final GameScreen screen;
	private final Context context;
	private final int columnWidth;

	HideRibbonClickListener(GameScreen screen, Context context, int columnWidth) {
		this.screen = screen;
		this.context = context;
		this.columnWidth = columnWidth;
	}

	@Override
	public void onClick(View v) {
		screen.trackClick("HideRibbon");
		// The count never drops below zero, so repeated taps at none keep the ribbon hidden.
		int columns = Math.max(Settings.GetElementColCount(context) - 1, 0);
		// The count is saved before applying, so the same width comes back the next time the game
		// starts.
		Settings.SetElementColCount(context, columns);
		GameScreen.applyElementListColumns(screen, columns, columnWidth);
		// After narrowing, the ribbon can always widen again, so the grow button stays visible.
		showColumns(screen, columns, columnWidth, true);
	}

	// Shows the ribbon at the given column count (none hides it), as onCreate lays it out.
	static void showColumns(GameScreen screen, int columns, int columnWidth, boolean canGrow) {
		int visibility = columns > 0 ? View.VISIBLE : View.GONE;
		// The status and quest texts start right of the ribbon, e.g. 2 columns of 60 px give a
		// padding of 120 px.
		int padding = columns > 0 ? columns * columnWidth : 0;
		screen.hideRibbonButton.setVisibility(visibility);
		screen.showRibbonButton.setVisibility(canGrow ? View.VISIBLE : View.GONE);
		screen.elementGrid.setVisibility(visibility);
		screen.groupGallery.setVisibility(visibility);
		screen.elementNameText.setPadding(padding, 0, 0, 0);
		// Some layouts have no quest text.
		if (screen.questText != null) {
			screen.questText.setPadding(padding, 0, 0, 0);
		}
		screen.gameView.setRibbonEnabled(columns > 0);
		// Redrawn last, once the ribbon state is final.
		screen.refreshBoard();
	}
}
