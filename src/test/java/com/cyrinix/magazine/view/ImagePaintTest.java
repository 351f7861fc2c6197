package com.cyrinix.magazine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImagePaintTest {
	private static Bitmap image(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	}

	@Test
	public void fitShowsTheWholeImageCentred() {
		ImagePaint paint = new ImagePaint();
		// A 900x300 image on a 300x300 screen fits its width: a third of its size.
		paint.fit(300, 300, image(900, 300));
		// The zoom is the smaller of 300 / 900 and 300 / 300.
		assertEquals(1f / 3, paint.getZoom(), 0.0001f);
		assertEquals(0.5f, paint.getMoveRatioX(), 0.0001f);
		assertEquals(0.5f, paint.getMoveRatioY(), 0.0001f);
		// Right after fit, the zoom is at its minimum.
		assertTrue(paint.isMinZoom());
		// Zoom never goes below the fit.
		paint.setZoom(0.1f);
		assertEquals(1f / 3, paint.getZoom(), 0.0001f);
	}

	@Test
	public void aZoomedImagePansUpToItsEdges() {
		ImagePaint paint = new ImagePaint();
		Bitmap image = image(450, 600);
		Canvas canvas = new Canvas(image(320, 420));
		paint.fit(320, 420, image);
		paint.setZoom(1);
		// Half a screen of image stays on each side of the centre: 160 of 450 across.
		paint.setMoveRatioX(0);
		paint.setMoveRatioY(2);
		paint.draw(320, 420, image, canvas);
		// At zoom 1 the image is 450 x 600 on a 320 x 420 screen. The centre keeps 160 from the
		// left edge and 210 from the bottom, so 0 and 2 are clamped.
		assertEquals(160f / 450, paint.getMoveRatioX(), 0.0001f);
		assertEquals(1 - 210f / 600, paint.getMoveRatioY(), 0.0001f);

		// At the fit, the image is narrower than the screen and stays centred.
		paint.setZoom(0);
		paint.setMoveRatioX(0);
		paint.draw(320, 420, image, canvas);
		assertEquals(0.5f, paint.getMoveRatioX(), 0.0001f);
	}

	@Test
	public void pressesOnTheBorderTurnAndOthersPan() {
		ImagePaint paint = new ImagePaint();
		// Fitted, 200 wide in the middle of 400: its outer fifths, 40 wide, are its border.
		paint.fit(400, 400, image(200, 400));
		// The fit zoom is 1, so the image spans 100 to 300 and its borders are 100-140 and
		// 260-300.
		assertEquals(ImagePaint.POINT_BORDER, paint.pointPosition(139, 200, 400, 400));
		assertEquals(ImagePaint.POINT_CENTER, paint.pointPosition(141, 200, 400, 400));
		assertEquals(ImagePaint.POINT_CENTER, paint.pointPosition(259, 200, 400, 400));
		assertEquals(ImagePaint.POINT_BORDER, paint.pointPosition(261, 10, 400, 400));

		// Zoomed past the screen, only the corners of the screen are border.
		paint.setZoom(4);
		assertEquals(ImagePaint.POINT_BORDER, paint.pointPosition(10, 10, 400, 400));
		assertEquals(ImagePaint.POINT_BORDER, paint.pointPosition(390, 390, 400, 400));
		assertEquals(ImagePaint.POINT_CENTER, paint.pointPosition(10, 200, 400, 400));
		assertEquals(ImagePaint.POINT_CENTER, paint.pointPosition(200, 10, 400, 400));
	}

	@Test
	public void tapsInTheTopAndBottomCornersTurn() {
		ImagePaint paint = new ImagePaint();
		// This needs no fit first. Left corners give -1, right corners give 1, and the top middle
		// and left middle give 0.
		assertEquals(-1, paint.clickToFlip(10, 10, 500, 500));
		assertEquals(-1, paint.clickToFlip(100, 490, 500, 500));
		assertEquals(1, paint.clickToFlip(400, 10, 500, 500));
		assertEquals(1, paint.clickToFlip(490, 490, 500, 500));
		assertEquals(0, paint.clickToFlip(250, 10, 500, 500));
		assertEquals(0, paint.clickToFlip(10, 250, 500, 500));
	}
}
