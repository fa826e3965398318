package com.evvobex.alchemyclassichd;

import android.media.MediaPlayer;

// Releases a recipe's sound player once the sound has played.
final class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
	@Override
	public void onCompletion(MediaPlayer player) {
		// A released player cannot be reused, so each sound needs a new one.
		player.release();
	}
}
