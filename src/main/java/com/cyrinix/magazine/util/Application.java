package com.cyrinix.magazine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import com.cyrinix.magazine.main.MagazineActivity;
import com.cyrinix.magazine.main.R;

import java.io.InputStream;

/**
 * What the whole app shares: its context and activity, set by MagazineActivity.onCreate, and the
 * magazine that images.xml describes, with its folders on the SD card.
 */
public class Application {
	/**
	 * Null until MagazineActivity.onCreate sets it. LoadAssetFile, loadThumbnailBitmap, showHint
	 * and MagazineConfig all read it.
	 */
	public static Context context;
	public static MagazineActivity mainActivity;

	private static String name;
	private static String publishId;
	private static int createThumbnail;

	/**
	 * Opens an asset; null when there is none of that name.
	 */
	public static InputStream LoadAssetFile(String fileName) {
		try {
			return context.getAssets().open(fileName);
		} catch (Exception ex) {
			return null;
		}
	}

	public static boolean SDCardExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The magazine's folder on the SD card, named after the magazine, ending in '/'.
	 */
	public static String magazineRoot() {
		// Before setName runs, name is null and String.format writes it as "null", so the folder
		// would be ".../null/".
		return String.format("%s/%s/", Environment.getExternalStorageDirectory().getPath(), name);
	}

	public static String magazineImageRoot() {
		return magazineRoot() + "images/";
	}

	public static String magazineThumbRoot() {
		return magazineRoot() + "thumbnails/";
	}

	public static void setName(String appName) {
		name = appName;
	}

	public static void setPublishId(String id) {
		publishId = id;
	}

	public static String getPublishId() {
		return publishId;
	}

	public static void setCreateThumbnail(int create) {
		createThumbnail = create;
	}

	public static boolean isCreateThumbnail() {
		// Only 1 turns thumbnail making on. Any other value, 0 included, turns it off.
		return createThumbnail == 1;
	}

	/**
	 * The thumbnail placeholder; its size sets every thumbnail's size.
	 */
	public static Bitmap loadThumbnailBitmap() {
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.thumbnail);
	}

	/**
	 * Shows a short hint. The page-loading thread calls this too, so the toast is shown on the UI
	 * thread.
	 */
	public static void showHint(final int resId) {
		// mainActivity must be set before any hint, including one sent from a background thread.
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
