/*
 * The view click reads the quest list into a field and shows a dialog of their names, or a
 * no-quests message. The same object is the dialog's item listener, so the later item click
 * indexes that stored list, records the chosen quest and hands it to the game screen.
 */
package com.evvobex.alchemyclassichd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.evvobex.alchemyclassic.legacy.QuestsProcessor;

import java.util.List;

// Offers elements to make next; the chosen one becomes the quest and its components are dropped.
final class ShowQuestsClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	private final GameScreen screen;
	/**
	 * Filled on each view click; the item click reads it, so the dialog must come from
	 * onClick(View) first.
	 */
	private List<Element> quests;

	ShowQuestsClickListener(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		screen.trackClick("ShowQuests");
		quests = QuestsProcessor.getQuestList(screen);
		AlertDialog.Builder builder = new AlertDialog.Builder(screen);
		builder.setTitle(R.string.quests_dialog_title);
		if (quests.isEmpty()) {
			builder.setMessage(R.string.quests_none_text);
		} else {
			String[] names = new String[quests.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = quests.get(i).getName();
			}
			builder.setItems(names, this);
		}
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is a position in the names array, built in list order, so it indexes the same
		// list.
		Element quest = quests.get(which);
		QuestsProcessor.setCurrentQuest(screen, quest);
		screen.selectQuest(quest);
	}
}
