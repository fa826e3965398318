/*
 * Recomputes the points preview after each edit: enteredCoins checks the text against the player's
 * coins, and the converted points, or -1, go to the screen's buildPointsInfo for the status line.
 */
package com.evvobex.alchemyclassichd;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.evvobex.alchemyclassic.legacy.PointsHelper;

// Shows the points that the entered coins convert to.
final class PointsTextWatcher implements TextWatcher {
	private final GetMoreScreen screen;
	private final EditText editText;
	private final TextView statusTextView;

	PointsTextWatcher(GetMoreScreen screen, EditText editText, TextView statusTextView) {
		this.screen = screen;
		this.editText = editText;
		this.statusTextView = statusTextView;
	}

	// The entered coins, or -1 when the text is no amount the player has
	static int enteredCoins(GetMoreScreen screen, EditText editText) {
		String text = editText.getText().toString().trim();
		try {
			// Empty or blank text counts as zero coins; text such as "12a", or a number too big
			// for an int, throws and returns -1.
			int coins = text.length() == 0 ? 0 : Integer.parseInt(text);
			// With 50 coins held, 50 passes while 51 or -3 give -1.
			return coins >= 0 && coins <= screen.coinsAmount ? coins : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		int coins = enteredCoins(screen, editText);
		statusTextView.setText(screen.buildPointsInfo(coins < 0 ? -1 : PointsHelper.getPointsForCoins(coins)));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
