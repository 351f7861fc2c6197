package com.cyrinix.magazine.util;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

/**
 * A shadow of a page turn: its gradient and bounds, turned by angle around rotatePoint, and
 * clipped to path where one is set.
 */
public class ShadowObject {
	public GradientDrawable drawable;
	public Rect bounds;
	/**
	 * The point the shadow is turned about, in view pixels like every Point.
	 */
	public Point rotatePoint;
	public float angle;
	public Path path;
}
