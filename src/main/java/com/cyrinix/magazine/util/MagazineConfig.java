package com.cyrinix.magazine.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reader's settings, kept across launches in the app's preferences: the page shown and whether
 * the toolbar shows. A first run gets page 0 and a shown toolbar.
 */
public class MagazineConfig {
	private static final String PREFERENCES = "magazine";
	private static final String IMAGE_INDEX = "imageIndex";
	private static final String SHOW_TOOLBAR = "showToolbar";

	private static SharedPreferences preferences() {
		// MODE_PRIVATE keeps the file to this app. Application.context must be set before any read
		// or write.
		return Application.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static int getImageIndex() {
		return preferences().getInt(IMAGE_INDEX, 0);
	}

	public static void setImageIndex(int index) {
		// commit writes synchronously, so the page is stored before the next launch reads it.
		preferences().edit().putInt(IMAGE_INDEX, index).commit();
	}

	public static boolean getShowToolbar() {
		return preferences().getBoolean(SHOW_TOOLBAR, true);
	}

	public static void setShowToolbar(boolean show) {
		preferences().edit().putBoolean(SHOW_TOOLBAR, show).commit();
	}
}
