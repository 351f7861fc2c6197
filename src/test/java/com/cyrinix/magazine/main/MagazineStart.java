package com.cyrinix.magazine.main;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the reader as Android does, on a device with an SD card, lets it load and
 * draw its page for two seconds, and saves its first frame to target/loading.png and what the
 * window shows then to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagazineStart {
	@Test
	public void start() throws Exception {
		Reader reader = new Reader(true);
		// 40 frames 50 ms apart give the background loading about two seconds of real time.
		for (int frame = 0; frame < 40; frame++) {
			reader.frame();
			Thread.sleep(50);
		}
		// Both paths are relative to the working directory, whose target folder must already
		// exist.
		save(reader.firstFrame, "target/loading.png");
		save(reader.screen, "target/screenshot.png");
	}

	private static void save(Bitmap bitmap, String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
