package com.cyrinix.magazine.util;

/**
 * A point of the page, in view pixels.
 */
public class Point {
	/**
	 * Floats keep fold positions below a pixel. Points are mutable, so moving a shared one moves
	 * it for every holder.
	 */
	private float x, y;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
}
