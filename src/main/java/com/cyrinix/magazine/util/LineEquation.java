package com.cyrinix.magazine.util;

/**
 * The line y = kx + b. A vertical line has an infinite k, as float division gives it.
 */
public class LineEquation {
	private float k, b;

	private LineEquation(float k, float b) {
		this.k = k;
		this.b = b;
	}

	/**
	 * The line through two points.
	 */
	public LineEquation(Point p1, Point p2) {
		// Two points with the same x give an infinite k. The same point twice gives NaN, and b
		// follows.
		this.k = (p2.getY() - p1.getY()) / (p2.getX() - p1.getX());
		this.b = p1.getY() - k * p1.getX();
	}

	public float getK() {
		return k;
	}

	public float getYbyX(float x) {
		return k * x + b;
	}

	public float getXbyY(float y) {
		// A horizontal line, with k 0, gives an infinite x.
		return (y - b) / k;
	}

	/**
	 * The line through the point perpendicular to this one; through the midpoint of two points it
	 * is their perpendicular bisector.
	 */
	public LineEquation getPBLine(Point p) {
		return getPBLine(p.getX(), p.getY());
	}

	public LineEquation getPBLine(float x, float y) {
		// k 2 gives a perpendicular slope of -0.5. A k of 0 gives an infinite one.
		float pk = -1 / k;
		return new LineEquation(pk, y - pk * x);
	}

	/**
	 * The line through the point parallel to this one.
	 */
	public LineEquation parallelLine(Point p) {
		return new LineEquation(k, p.getY() - k * p.getX());
	}

	/**
	 * Where the two lines meet.
	 */
	public Point getCross(LineEquation other) {
		// Parallel lines have equal k, so this divides by zero and gives no finite point.
		float x = (other.b - b) / (k - other.k);
		return new Point(x, getYbyX(x));
	}
}
