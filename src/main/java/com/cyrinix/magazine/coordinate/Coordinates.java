/*
 * Base for the per-corner page geometry: subclasses fill and read the same DrawPoints, and this
 * class holds the shadow colors and sizes they share plus helpers for line angles and point
 * distances.
 */
package com.cyrinix.magazine.coordinate;

import com.cyrinix.magazine.util.DrawPoints;
import com.cyrinix.magazine.util.LineEquation;
import com.cyrinix.magazine.util.PageAreas;
import com.cyrinix.magazine.util.Point;
import com.cyrinix.magazine.util.ShadowObject;

public abstract class Coordinates {
	/**
	 * Android ARGB color ints: each pair runs from a shade with no alpha byte, and so fully
	 * transparent, to the same shade, opaque in deepColors and at half alpha in lightColors.
	 */
	public final int[] deepColors = new int[]{0x111111, 0xff111111};
	public final int[] lightColors = new int[]{0x444444, 0x80444444};
	public final int shadowWidthPercent = 20;
	/**
	 * FLIP_BORDER_LEN is the x distance isNearFlipBorder tests. BORDER_SHADOW_LEN is the
	 * border-shadow margin, and multiplied by BORDER_SHADOW_FINAL it gives the offset of that
	 * shadow path's first point.
	 */
	public final int FLIP_BORDER_LEN = 5;
	public final int BORDER_SHADOW_LEN = 25;
	public final double BORDER_SHADOW_FINAL = 1.414;
		
	public abstract void getCoordinates(DrawPoints drawPoints);	
	public abstract PageAreas getAreas(DrawPoints drawPoints);
	public abstract void limitFingerPoint(DrawPoints drawPoints);
	public abstract float getBackPageRotation(DrawPoints drawPoints);
	public abstract Point getBackPagePoint(DrawPoints drawPoints);
	public abstract ShadowObject getBackPageShadowObject(DrawPoints drawPoints);
	public abstract ShadowObject getNextPageShadowObject(DrawPoints drawPoints);
	public abstract ShadowObject getTopBorderShadowObject(DrawPoints drawPoints);
	public abstract ShadowObject getBottomBorderShadowObject(DrawPoints drawPoints);
	public abstract Point getFlipEndPoint(DrawPoints drawPoints);
	public abstract void isFlipOrNot(DrawPoints drawPoints, float x, float y);
	public abstract boolean isNearFlipBorder(DrawPoints drawPoints, float x, float y);
	public abstract void getDrawFinger(DrawPoints drawPoints);
	public abstract Point getCorner(DrawPoints drawPoints);
	@Override
	public abstract String toString();
	
	/**
	 * Converts the slope to degrees with atan, so results lie in (-90, 90); a slope of 1 gives 45.
	 */
	protected float getAngleOfLine(LineEquation line) {
		float degree = (float) (Math.atan(line.getK()) * 180 / Math.PI);
		return degree;
	}
	
	protected float getAngleOfPoints(Point a, Point b) {
		LineEquation line = new LineEquation(a, b);
		return getAngleOfLine(line);
	}
	
	/**
	 * Euclidean distance between the points; (0,0) and (3,4) give 5.
	 */
	protected float getLengthBetweenPoints(Point a, Point b) {
		float dx = Math.abs(b.getX() - a.getX());
		float dy = Math.abs(b.getY() - a.getY());
	
		float len = dx * dx + dy * dy;
		
		return (float) Math.sqrt(len);
	}

}
