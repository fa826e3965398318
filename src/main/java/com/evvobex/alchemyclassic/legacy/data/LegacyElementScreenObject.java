package com.evvobex.alchemyclassic.legacy.data;

/**
 * One saved board entry: an element id at a position.
 */
public class LegacyElementScreenObject {
	public final int x;
	public final int y;
	public final int id;

	public LegacyElementScreenObject(int x, int y, int id) {
		this.x = x;
		this.y = y;
		this.id = id;
	}

	/**
	 * Returns the same value as the public id field; neither changes after construction.
	 */
	public int getElementId() {
		return id;
	}
}
