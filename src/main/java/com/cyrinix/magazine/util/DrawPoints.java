package com.cyrinix.magazine.util;

/**
 * The points of a page turn. The four corners are fixed by the page size; the setters make new
 * points, so a point that refers to a corner never moves it.
 */
public class DrawPoints {
	public Point leftTop, rightTop, leftBottom, rightBottom;
	public Point finger, startPoint, lastPoint;
	public Point crossH, crossV, upVertex;
	public Point downLine, upLine, downBorder, upBorder, downCenter, upCenter;
	/**
	 * Whether the page completes the turn when the finger is released.
	 */
	public boolean doFlip;

	/**
	 * Only the corners are made here. Every other point stays null until its setter runs.
	 */
	public DrawPoints(int width, int height) {
		leftTop = new Point(0, 0);
		rightTop = new Point(width, 0);
		leftBottom = new Point(0, height);
		rightBottom = new Point(width, height);
	}

	public void setFinger(float x, float y) {
		finger = new Point(x, y);
	}

	public void setStartPoint(float x, float y) {
		startPoint = new Point(x, y);
	}

	public void setLastPoint(float x, float y) {
		lastPoint = new Point(x, y);
	}

	/**
	 * Moves the existing point in place, so setFinger must have run first or finger is null.
	 */
	public void moveFinger(float dx, float dy) {
		finger.setX(finger.getX() + dx);
		finger.setY(finger.getY() + dy);
	}
}
