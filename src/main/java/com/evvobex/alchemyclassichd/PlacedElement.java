/*
 * Holds one element's board position and bitmap size, answers hit and overlap tests from the same
 * bounds rectangle, and draws itself with an optional yellow frame. The size comes only from
 * setBitmap, so the bounds are empty until a bitmap is set.
 */
package com.evvobex.alchemyclassichd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * An element on the board at a position, drawn with its bitmap.
 */
public class PlacedElement {
	private int x;
	private int y;
	private int width;
	private int height;
	private Element element;
	private Bitmap bitmap;
	// Copies (the undo snapshot) do not own a bitmap and never recycle one
	private boolean ownsBitmap;
	private static Paint selectionPaint;

	public PlacedElement(int x, int y, Element element, boolean ownsBitmap) {
		this.x = x;
		this.y = y;
		this.element = element;
		this.ownsBitmap = ownsBitmap;
	}

	/**
	 * The bitmap must be non-null; its size becomes the element's width and height.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	public Element getElement() {
		return element;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Rect getBounds() {
		// Right and bottom are exclusive: at (10, 20) with a 32x32 bitmap the rect spans 10 to 42
		// across and 20 to 52 down.
		return new Rect(x, y, x + width, y + height);
	}

	public boolean overlaps(PlacedElement other) {
		return Rect.intersects(getBounds(), other.getBounds());
	}

	public boolean contains(int px, int py) {
		return getBounds().contains(px, py);
	}

	public String getStatusText() {
		return element.getName();
	}

	public void draw(Canvas canvas, Boolean selected) {
		// Nothing is drawn for a missing or recycled bitmap.
		if (bitmap == null || bitmap.isRecycled())
			return;
		canvas.drawBitmap(bitmap, x, y, null);
		if (selected.booleanValue()) {
			// One paint is created on the first selected draw and shared by every instance.
			if (selectionPaint == null) {
				selectionPaint = new Paint();
				selectionPaint.setStyle(Paint.Style.STROKE);
				selectionPaint.setColor(Color.YELLOW);
				selectionPaint.setStrokeWidth(2);
			}
			canvas.drawRect(getBounds(), selectionPaint);
		}
	}

	public void recycle() {
		if (ownsBitmap && bitmap != null)
			bitmap.recycle();
	}
}
