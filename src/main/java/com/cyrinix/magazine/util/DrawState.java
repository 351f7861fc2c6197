package com.cyrinix.magazine.util;

/**
 * What the page view is doing: showing the page, starting or following a gesture, or turning the
 * page from one of its corners.
 */
public enum DrawState {
	DRAW_STATIC, DRAW_START_FLIP, DRAW_START_MOVE, DRAW_START_SCALE, DRAW_MOVING, DRAW_SCALING, DRAW_HAND_SCALE,
	/**
	 * The last four name the corner the page is turned from.
	 */
	DRAW_LEFT_TOP, DRAW_LEFT_BOTTOM, DRAW_RIGHT_TOP, DRAW_RIGHT_BOTTOM
}
