package com.cyrinix.magazine.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The page's gestures beside its taps: it takes each press, so that the page gets the moves and
 * the release that follow it.
 */
public class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false would cost the view the moves and release that follow this press.
		return true;
	}
}
