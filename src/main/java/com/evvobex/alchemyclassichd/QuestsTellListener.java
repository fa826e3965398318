package com.evvobex.alchemyclassichd;

import android.content.DialogInterface;

// The quests hint's button offers the quests at once.
final class QuestsTellListener implements DialogInterface.OnClickListener {
	private final GameScreen screen;

	QuestsTellListener(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The onClick of ShowQuestsClickListener must not use its view, which is null here.
		new ShowQuestsClickListener(screen).onClick(null);
	}
}
