package com.cyrinix.magazine.util;

import android.graphics.Path;

/**
 * The areas of a page turn: the page beneath and the back of the turned page.
 */
public class PageAreas {
	/**
	 * Both paths start null, and this class never sets them.
	 */
	public Path nextPath;
	public Path backPath;
}
