package com.cyrinix.magazine.main;

import static com.cyrinix.magazine.main.Reader.assertColour;
import static com.cyrinix.magazine.main.Reader.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrinix.magazine.util.Application;
import com.cyrinix.magazine.util.MagazineConfig;
import com.cyrinix.magazine.view.ImagePaint;
import com.cyrinix.magazine.view.ImageResource;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the reader does, on the sample magazine: pages 1 to 3 are red, green and blue
 * images, 4 and 5 the yellow and purple pages of magazine.pdf, and 6 the cyan page of
 * backcover.pdf. The page view is 320x420 under the banner; its pages are fitted to 315x420.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagazineActivityTest {
	/**
	 * Each sample page's colour, compared per channel with a tolerance of 12.
	 */
	private static final int RED = 0xFFE53935, GREEN = 0xFF43A047, YELLOW = 0xFFFFCC00, CYAN = 0xFF00ABC2;
	/**
	 * The backdrop around a page narrower than the view, the load icon, and the thumbnail
	 * placeholder.
	 */
	private static final int BACKGROUND = 0xFFAAAAAA, LOAD_ICON = 0xFFFB8C00, PLACEHOLDER = 0xFFE0E0E0;

	@Test
	public void opensTheMagazineOnItsFirstPageFitted() {
		Reader reader = new Reader(true);
		// The first frame is the loading screen: the load icon above its text on white.
		assertColour(0xFFFFFFFF, reader.firstFrame.getPixel(10, 10));
		assertColour(LOAD_ICON, reader.firstFrame.getPixel(160, 150));

		// The page is fitted to the screen as it was at its first draw, 320x470, before the banner
		// came: to its width.
		assertEquals("1 / 6", reader.index());
		ImagePaint paint = ReflectionHelpers.getField(reader.page, "__mainPaint");
		// Page 1 is 450x600. Fitted to the 320 width, the zoom is 0.711, which makes it 427 high,
		// more than the later 420.
		assertEquals(320f / 450, paint.getZoom(), 0.001f);
		assertColour(RED, reader.pixel(0, 100));
		// Red covers the whole width, from x 0 to x 319.
		assertColour(RED, reader.pixel(319, 100));
		// Opening leaves both PDFs in the magazine's folder on the SD card.
		assertTrue(new File(Application.magazineRoot(), "magazine.pdf").exists());
		assertTrue(new File(Application.magazineRoot(), "backcover.pdf").exists());
		assertEquals(View.VISIBLE, reader.activity.findViewById(R.id.btn_next).getVisibility());
		assertEquals(View.VISIBLE, reader.activity.findViewById(R.id.thumb_view).getVisibility());
	}

	@Test
	public void turnsOnePageWithTheToolbar() {
		Reader reader = new Reader(true);
		View back = reader.activity.findViewById(R.id.btn_back);
		View next = reader.activity.findViewById(R.id.btn_next);
		// There is nothing before page 1, so back starts disabled.
		assertFalse(back.isEnabled());

		next.performClick();
		// While it turns, the page beneath shows at the right and the page itself at the left.
		reader.until(() -> near(GREEN, reader.pixel(310, 250)) && near(RED, reader.pixel(10, 100)));
		// settle, not frame, because the turn runs in the background.
		reader.settle();
		assertEquals("2 / 6", reader.index());
		assertColour(GREEN, reader.pixel(160, 100));
		assertTrue(back.isEnabled());

		back.performClick();
		reader.settle();
		assertEquals("1 / 6", reader.index());
		assertFalse(back.isEnabled());

		// Five more turns lead from page 1 to page 6.
		for (int page = 2; page <= 6; page++) {
			next.performClick();
			reader.settle();
		}
		assertEquals("6 / 6", reader.index());
		assertFalse(next.isEnabled());
		assertTrue(back.isEnabled());
	}

	@Test
	public void tapsTurnPagesAndToggleTheToolbar() {
		Reader reader = new Reader(true);
		// The top left on page 1 turns nothing and shows a hint instead.
		reader.tap(10, 20);
		assertEquals(reader.activity.getString(R.string.first_page), ShadowToast.getTextOfLatestToast());
		assertEquals("1 / 6", reader.index());

		reader.tap(310, 20);
		reader.settle();
		assertEquals("2 / 6", reader.index());
		reader.tap(10, 20);
		reader.settle();
		assertEquals("1 / 6", reader.index());

		// A tap in the middle hides the toolbar.
		reader.tap(160, 200);
		assertEquals(View.GONE, reader.activity.findViewById(R.id.btn_back).getVisibility());
		assertEquals(View.GONE, reader.activity.findViewById(R.id.thumb_view).getVisibility());
		// Without the toolbar, the bottom corners are free to tap.
		reader.tap(310, 410);
		reader.settle();
		assertEquals("2 / 6", reader.index());
		// The choice is saved, so a new launch also starts without the toolbar.
		assertFalse(MagazineConfig.getShowToolbar());
		Reader again = new Reader(true);
		assertEquals(View.GONE, again.activity.findViewById(R.id.btn_back).getVisibility());

		again.tap(160, 200);
		assertEquals(View.VISIBLE, again.activity.findViewById(R.id.btn_back).getVisibility());
		assertTrue(MagazineConfig.getShowToolbar());
	}

	@Test
	public void draggedCornersTurnOrFallBack() {
		Reader reader = new Reader(true);
		// Bottom right, then top right, turn forward; bottom left, then top left, turn back.
		reader.drag(310, 250, 20, 150);
		assertEquals("2 / 6", reader.index());
		reader.drag(310, 20, 60, 150);
		assertEquals("3 / 6", reader.index());
		reader.drag(10, 250, 300, 150);
		assertEquals("2 / 6", reader.index());
		reader.drag(10, 20, 260, 150);
		assertEquals("1 / 6", reader.index());

		// Moving back towards its corner before the release, the page falls back.
		reader.drag(310, 250, 100, 150, 200, 140);
		assertEquals("1 / 6", reader.index());
		// Reaching the far edge turns it, whatever follows.
		reader.drag(310, 250, 2, 200, 200, 140);
		assertEquals("2 / 6", reader.index());
		// From the left too, moved back near the left edge.
		reader.drag(10, 250, 200, 150, 20, 240);
		assertEquals("2 / 6", reader.index());
		// A press on the right that barely moves chooses no corner and turns nothing.
		reader.drag(310, 250, 308, 251);
		assertEquals("2 / 6", reader.index());

		// Position 5 is page 6, the last. A forward turn from it leaves the page and shows a hint.
		reader.goTo(5);
		reader.drag(310, 250, 20, 150);
		assertEquals("6 / 6", reader.index());
		assertEquals(reader.activity.getString(R.string.last_page), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goesToATypedPageNumber() {
		Reader reader = new Reader(true);
		AlertDialog dialog = openPageDialog(reader);
		// The dialog opens holding the current page number.
		assertEquals("1", pageInput(dialog).getText().toString());
		pageInput(dialog).setText("3");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		reader.settle();
		assertEquals("3 / 6", reader.index());

		// Empty, non-numeric and out-of-range entries, below 1 or above 6, all leave the page
		// where it is.
		for (String entry : new String[] { "", "two", "0", "7" }) {
			dialog = openPageDialog(reader);
			pageInput(dialog).setText(entry);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			reader.settle();
			assertEquals(entry, "3 / 6", reader.index());
		}

		dialog = openPageDialog(reader);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		reader.frame();
		assertFalse(dialog.isShowing());
		assertEquals("3 / 6", reader.index());
	}

	/**
	 * A tap on the page number opens the page dialog.
	 */
	private static AlertDialog openPageDialog(Reader reader) {
		reader.activity.findViewById(R.id.text_index).performClick();
		reader.frame();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static EditText pageInput(AlertDialog dialog) {
		// The input field is the first child of the dialog's custom view.
		return (EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
	}

	@Test
	public void goesToATappedThumbnail() {
		Reader reader = new Reader(true);
		reader.goTo(2);
		assertEquals("3 / 6", reader.index());
		// Tapping the thumbnail of the page already shown starts no turn, so the reader stays
		// idle.
		reader.goTo(2);
		assertFalse((Boolean) ReflectionHelpers.getField(reader.activity, "__busy"));
		assertEquals("3 / 6", reader.index());
	}

	@Test
	public void makesThumbnailsFromThePagesAndReusesThem() throws Exception {
		// A thumbnail already saved for page 2 is shown as it is.
		File saved = new File(Environment.getExternalStorageDirectory(), "SampleMagazine/thumbnails/images2.png");
		saved.getParentFile().mkdirs();
		// 60x80, the same size as the thumbnails the reader makes.
		Bitmap black = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		black.eraseColor(0xFF000000);
		try (FileOutputStream out = new FileOutputStream(saved)) {
			black.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Reader reader = new Reader(true);
		Gallery thumbs = (Gallery) reader.activity.findViewById(R.id.thumb_view);
		// Page 1's thumbnail is made from the page itself. Page 2's is the saved black one.
		reader.until(() -> near(RED, thumbnail(thumbs, 0)) && near(0xFF000000, thumbnail(thumbs, 1)));

		// Position 3 is page 4, the first page of magazine.pdf.
		reader.goTo(3);
		File pdfPage = new File(Application.magazineThumbRoot(), "images4.png");
		reader.until(() -> near(YELLOW, thumbnail(thumbs, 3)));
		Bitmap made = BitmapFactory.decodeFile(pdfPage.getPath());
		assertEquals(60, made.getWidth());
		assertEquals(80, made.getHeight());
		// (15, 20) is a quarter of the way in on each axis of 60x80.
		assertColour(YELLOW, made.getPixel(15, 20));
	}

	/** The colour of the thumbnail shown for a position, at a point off its number and lines. */
	private static int thumbnail(Gallery thumbs, int position) {
		// Gallery children are only the visible items, hence the offset. A position off screen
		// gives 0.
		View view = thumbs.getChildAt(position - thumbs.getFirstVisiblePosition());
		if (view == null)
			return 0;
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getPixel(15, 20);
	}

	@Test
	public void zoomsAndPans() {
		Reader reader = new Reader(true);
		ImagePaint paint = ReflectionHelpers.getField(reader.page, "__mainPaint");
		// A double tap toggles between the fit to the view, 315x420 under the banner, and 1:1.
		doubleTap(reader, 160, 200);
		// 0.7 fits 450x600 into 315x420, since 315 / 450 and 420 / 600 are both 0.7.
		assertEquals(0.7f, paint.getZoom(), 0.001f);
		// At 315 wide inside the 320 view, x 1 shows the backdrop.
		assertColour(BACKGROUND, reader.pixel(1, 100));
		doubleTap(reader, 160, 200);
		// At 1:1 the 450-wide page overflows the view and covers x 1.
		assertEquals(1.0f, paint.getZoom(), 0.001f);
		assertColour(RED, reader.pixel(1, 100));

		// Panning right shows the page's left part, up to its edge.
		reader.drag(150, 200, 400, 200);
		// The 250-pixel drag goes past the page's edge, so the pan stops there at 160 / 450.
		assertEquals(160f / 450, paint.getMoveRatioX(), 0.001f);
		// Panning while zoomed does not turn the page.
		assertEquals("1 / 6", reader.index());

		doubleTap(reader, 160, 200);
		assertEquals(0.7f, paint.getZoom(), 0.001f);
		pinch(reader, 40, 120);
		assertTrue(paint.getZoom() > 0.71f);
		// Above 0.71 the page is wider than 319.5, so x 1 is red again.
		assertColour(RED, reader.pixel(1, 100));
	}

	private static void doubleTap(Reader reader, float x, float y) {
		reader.touch(MotionEvent.ACTION_DOWN, x, y);
		reader.touch(MotionEvent.ACTION_UP, x, y);
		// 100 ms is within the double-tap timeout, so the second press makes a double tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		reader.touch(MotionEvent.ACTION_DOWN, x, y);
		reader.frame();
		reader.touch(MotionEvent.ACTION_UP, x, y);
		reader.frame();
	}

	/** Two fingers on the page's middle row, moved apart from the one distance to the other. */
	private static void pinch(Reader reader, float from, float to) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		for (int id = 0; id < 2; id++) {
			properties[id] = new MotionEvent.PointerProperties();
			properties[id].id = id;
		}
		reader.touch(MotionEvent.ACTION_DOWN, 160 - from / 2, 200);
		// Pointer index 1 is placed in the action's index bits: the second finger goes down, both
		// move, then it lifts.
		int[] actions = { MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT };
		// The distance between the fingers at each of the three events.
		float[] distances = { from, to, to };
		int[] at = new int[2];
		reader.page.getLocationInWindow(at);
		for (int step = 0; step < 3; step++) {
			MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
			for (int id = 0; id < 2; id++) {
				coords[id] = new MotionEvent.PointerCoords();
				// Window coordinates: each finger sits half the distance either side of the page's
				// x 160.
				coords[id].x = at[0] + 160 + (id == 0 ? -1 : 1) * distances[step] / 2;
				coords[id].y = at[1] + 200;
			}
			long time = android.os.SystemClock.uptimeMillis();
			reader.activity.getWindow().getDecorView().dispatchTouchEvent(
					MotionEvent.obtain(time, time, actions[step], 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
			reader.frame();
		}
		// The first finger lifts last, where the pinch left it.
		reader.touch(MotionEvent.ACTION_UP, 160 - to / 2, 200);
		reader.frame();
	}

	@Test
	public void showsAPdfPagePreviewThenRendered() {
		Reader reader = new Reader(true);
		// Position 4 is page 5, so the next turn leads to page 6.
		reader.goTo(4);

		// The last page is the only one of backcover.pdf: during the turn its preview, a quarter of
		// its 300x400 points, shows beneath; then it is rendered at 1.5 times its size.
		reader.activity.findViewById(R.id.btn_next).performClick();
		Bitmap preview = ReflectionHelpers.getField(reader.page, "__nextImage");
		// 75x100 is a quarter of 300x400 points.
		assertEquals(75, preview.getWidth());
		assertEquals(100, preview.getHeight());
		reader.settle();
		Bitmap page = ReflectionHelpers.getField(reader.page, "__mainImage");
		// 450x600 is 1.5 times 300x400.
		assertEquals(450, page.getWidth());
		assertEquals(600, page.getHeight());
		assertColour(CYAN, reader.pixel(160, 100));
	}

	@Test
	public void opensOnTheSavedPage() {
		Reader reader = new Reader(true);
		reader.activity.findViewById(R.id.btn_next).performClick();
		reader.settle();
		// Indices count from 0, so page 2 is stored as 1.
		assertEquals(1, MagazineConfig.getImageIndex());

		// A new launch reads the stored index back.
		Reader next = new Reader(true);
		assertEquals("2 / 6", next.index());
		assertColour(GREEN, next.pixel(160, 100));
	}

	@Test
	public void stopsWithoutAnSdCard() {
		Reader reader = new Reader(false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(reader.activity.getString(R.string.error_need_sdcard), shadowOf(dialog).getMessage());
		// The pages never get ready, and the thumbnails stay placeholders.
		assertColour(LOAD_ICON, reader.pixel(160, 150));
		assertColour(PLACEHOLDER, thumbnail((Gallery) reader.activity.findViewById(R.id.thumb_view), 0));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		reader.frame();
		// Confirming the error closes the reader.
		assertTrue(reader.activity.isFinishing());
	}

	@Test
	public void comesBackToTheSamePage() throws Exception {
		Reader reader = new Reader(true);
		reader.goTo(3);
		Bitmap shown = ReflectionHelpers.getField(reader.page, "__mainImage");

		reader.controller.pause().stop();
		// Stopping frees the bitmap of the page shown.
		assertTrue(shown.isRecycled());
		reader.controller.restart().start().resume();
		reader.settle();
		assertEquals("4 / 6", reader.index());
		// Page 4 is drawn again after the restart.
		assertColour(YELLOW, reader.pixel(100, 50));

		// Left while page 5 renders, the reader drops that render, and renders the page again on
		// its return.
		List<Throwable> failures = new ArrayList<>();
		Thread render;
		// Holding the lock on magazine.pdf's entry keeps page 5's render waiting until the reader
		// has stopped.
		synchronized (((HashMap<?, ?>) ReflectionHelpers.getField(ImageResource.Instance(), "__pdfs")).get("magazine.pdf")) {
			reader.activity.findViewById(R.id.btn_next).performClick();
			// BLOCKED means the render thread is waiting on that lock.
			reader.until(() -> ((Thread) ReflectionHelpers.getField(reader.page, "__drawMainThread")).getState() == Thread.State.BLOCKED);
			render = ReflectionHelpers.getField(reader.page, "__drawMainThread");
			// A failure on the render thread would not otherwise reach JUnit.
			render.setUncaughtExceptionHandler((thread, failure) -> failures.add(failure));
			reader.controller.pause().stop();
		}
		// Leaving the block lets the render go on, and join waits for it to end.
		render.join();
		assertEquals(List.of(), failures);
		reader.controller.restart().start().resume();
		reader.settle();
		assertEquals("5 / 6", reader.index());
		// 450 wide is the full render, not the 75-wide preview.
		assertEquals(450, ((Bitmap) ReflectionHelpers.getField(reader.page, "__mainImage")).getWidth());
	}

	@Test
	public void showsTheBannerAtTheTop() {
		Reader reader = new Reader(true);
		LinearLayout top = (LinearLayout) reader.activity.findViewById(R.id.top_layout);
		assertTrue(top.getChildAt(0) instanceof AdView);
		// The 470-high screen minus the 50-high banner leaves the page view its 420.
		assertEquals(50, top.getChildAt(0).getHeight());
		// y 25 is the middle row of the banner.
		assertColour(0xFF888888, reader.screen.getPixel(160, 25));
	}

}
