package com.cyrinix.magazine.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * Draws on a band of a canvas, from top and of the given width and height, with one text colour,
 * background colour and typeface.
 */
public class PaintContext {
	private Canvas canvas;
	private int width, top, height;
	private int background;
	private Paint paint = new Paint();

	public PaintContext(Canvas canvas, int width, int top, int height) {
		this.canvas = canvas;
		this.width = width;
		this.top = top;
		this.height = height;
		paint.setAntiAlias(true);
	}

	public void setColor(int text, int background) {
		paint.setColor(text);
		this.background = background;
	}

	/**
	 * @param style a Typeface style, such as Typeface.ITALIC
	 */
	public void initTypeface(int size, int style) {
		paint.setTextSize(size);
		paint.setTypeface(Typeface.defaultFromStyle(style));
	}

	public void clear() {
		// A separate paint, so the fill colour leaves the text colour of paint unchanged.
		Paint fill = new Paint();
		fill.setColor(background);
		// Fills only this band of the canvas, from x 0 to width.
		canvas.drawRect(0, top, width, top + height, fill);
	}

	public int getStringWidth(String text) {
		// Rounded to the nearest pixel: a width of 41.5 becomes 42.
		return (int) (paint.measureText(text) + 0.5f);
	}

	public int getStringHeight() {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// The ascent is negative, so this is the full line height. An ascent of -11.2 and a
		// descent of 2.9 give 14.
		return (int) (metrics.descent - metrics.ascent + 0.5f);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void drawBitmap(Bitmap bitmap, Rect src, Rect dst) {
		// dst is given in band coordinates, so only its top and bottom shift by top.
		canvas.drawBitmap(bitmap, src, new Rect(dst.left, top + dst.top, dst.right, top + dst.bottom), paint);
	}

	/**
	 * Draws the text with its top at y.
	 */
	public void drawString(int x, int y, String text) {
		// drawText places the baseline, so subtracting the negative ascent puts the top of the
		// text at y.
		canvas.drawText(text, x, top + y - paint.getFontMetrics().ascent, paint);
	}
}
