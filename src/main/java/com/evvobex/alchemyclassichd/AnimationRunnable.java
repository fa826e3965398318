/*
 * Runnable that moves the game screen's animation on by one frame.
 */
package com.evvobex.alchemyclassichd;

final class AnimationRunnable implements Runnable {
	private final GameScreen screen;

	AnimationRunnable(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		GameScreen.showNextAnimationFrame(screen);
	}
}
