/*
 * Each click reads the stored column count, steps it, stores it back, resizes the element list and
 * updates the ribbon buttons, allowing more only while below maxColumns.
 */
package com.evvobex.alchemyclassichd;

import android.content.Context;
import android.view.View;

import com.evvobex.alchemyclassic.legacy.Settings;

// Widens the ribbon by one column, up to the most that leave room for the board.
final class ShowRibbonClickListener implements View.OnClickListener {
	private final GameScreen screen;
	private final Context context;
	private final int maxColumns;
	private final int columnWidth;

	ShowRibbonClickListener(GameScreen screen, Context context, int maxColumns, int columnWidth) {
		this.screen = screen;
		this.context = context;
		this.maxColumns = maxColumns;
		this.columnWidth = columnWidth;
	}

	@Override
	public void onClick(View v) {
		screen.trackClick("ShowRibbon");
		int columns = Settings.GetElementColCount(context);
		// A stored count below 1 resets to 1; otherwise add one, capped: with maxColumns 3, a
		// count of 2 gives 3 and 3 stays 3.
		columns = columns < 1 ? 1 : Math.min(columns + 1, maxColumns);
		Settings.SetElementColCount(context, columns);
		GameScreen.applyElementListColumns(screen, columns, columnWidth);
		HideRibbonClickListener.showColumns(screen, columns, columnWidth, columns < maxColumns);
	}
}
