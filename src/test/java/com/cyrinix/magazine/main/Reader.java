package com.cyrinix.magazine.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.Gallery;
import android.widget.TextView;

import com.cyrinix.magazine.view.ImagePageWidget;
import com.cyrinix.magazine.view.ImageResource;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The reader as a user has it in the tests: MagazineActivity launched as Android launches it, its
 * window drawn frame by frame, and its page touched. Each launch is a new process for the
 * magazine's pages, as Robolectric keeps static fields from one test to the next.
 */
public class Reader {
	public final ActivityController<MagazineActivity> controller;
	public final MagazineActivity activity;
	public final ImagePageWidget page;
	private final View window;
	/** The first frame Android draws, before the UI thread runs anything else. */
	public Bitmap firstFrame;
	public Bitmap screen;

	/**
	 * The previous test's reader, whose background work must finish before a new launch.
	 */
	private static Reader last;

	public Reader(boolean sdCard) {
		// A page turn, render or thumbnail still at work for the test before would act on this one.
		while (last != null && last.working())
			pause();
		last = this;
		// Set before the launch, which checks the storage state.
		ShadowEnvironment.setExternalStorageState(sdCard ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
		// Clearing the cached ImageResource makes each launch load the magazine afresh.
		ReflectionHelpers.setStaticField(ImageResource.class, "__resource", null);
		// postCreate runs between start and resume, as Android calls it.
		controller = Robolectric.buildActivity(MagazineActivity.class).create().start().postCreate(null).resume();
		activity = controller.get();
		page = (ImagePageWidget) activity.findViewById(R.id.main_view);
		window = activity.getWindow().getDecorView();
		// Captures only the first frame. The listener removes itself so later draws cannot replace
		// it.
		window.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				window.getViewTreeObserver().removeOnPreDrawListener(this);
				firstFrame = draw();
				return true;
			}
		});
		// visible attaches the window, which brings the first layout and draw.
		controller.visible();
		// The magazine loads in the background: then the page number takes taps, or an error shows.
		until(() -> activity.findViewById(R.id.text_index).hasOnClickListeners() || ShadowAlertDialog.getLatestAlertDialog() != null);
		// The first page drawn adds the banner; the next frame lays the page out under it.
		frame();
	}

	private Bitmap draw() {
		// Covers the whole window, so a point on the page needs the page's offset added.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Lets the UI thread run what is due, then draws the window, as Android does after a change. */
	public void frame() {
		// Runs every message due on the paused main Looper.
		shadowOf(Looper.getMainLooper()).idle();
		screen = draw();
	}

	/** Draws frames until the condition holds; fails after ten seconds. */
	public void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// The condition is checked first, so one that already holds costs no wait, but a frame
			// still follows.
			assertTrue("timed out", System.currentTimeMillis() < end);
			frame();
			pause();
		}
		// One more frame draws the state the condition found.
		frame();
	}

	/** Lets the background threads run for a while of real time. */
	private static void pause() {
		try {
			// Real time, because the background threads do not run on the paused Looper.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Whether a page turn, a page render or a thumbnail is at work in the background. */
	private boolean working() {
		Thread render = ReflectionHelpers.getField(page, "__drawMainThread");
		// The render thread is null before the first render.
		return (Boolean) ReflectionHelpers.getField(activity, "__busy") || render != null && render.isAlive()
				|| ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
	}

	/**
	 * Draws frames until the page shows whole: the turn is over, and a PDF page, whose render the
	 * first frame after the turn starts, is rendered.
	 */
	public void settle() {
		until(() -> !working());
		// Waited for twice, because the first wait can end between the turn and the render that
		// its next frame starts.
		until(() -> !working());
	}

	/** Goes to a page by tapping its thumbnail. */
	public void goTo(int position) {
		Gallery thumbs = (Gallery) activity.findViewById(R.id.thumb_view);
		// Position and id are the same here. No view is passed.
		thumbs.performItemClick(null, position, position);
		settle();
	}

	public String index() {
		return ((TextView) activity.findViewById(R.id.text_index)).getText().toString();
	}

	/** Whether the colours differ by at most 12 in each channel, as a 565 bitmap dithers. */
	public static boolean near(int expected, int actual) {
		// All four bytes are compared, alpha included.
		for (int shift = 0; shift < 32; shift += 8)
			if (Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) > 12)
				return false;
		return true;
	}

	public static void assertColour(int expected, int actual) {
		assertTrue(Integer.toHexString(expected) + " expected, got " + Integer.toHexString(actual), near(expected, actual));
	}

	/** The colour of the screen at a point of the page. */
	public int pixel(float x, float y) {
		int[] at = new int[2];
		page.getLocationInWindow(at);
		// Page coordinates plus the page's offset in the window, truncated to whole pixels.
		return screen.getPixel(at[0] + (int) x, at[1] + (int) y);
	}

	/** A touch at a point of the page, given to the window, which hands it to the view there. */
	public void touch(int action, float x, float y) {
		long time = SystemClock.uptimeMillis();
		int[] at = new int[2];
		page.getLocationInWindow(at);
		// Down time and event time are the same. The meta state is 0.
		window.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0] + x, at[1] + y, 0));
	}

	/** A tap, confirmed once no second tap can follow. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// 10 ms past the double-tap timeout, so the single-tap confirmation has fired.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
		frame();
	}

	/** One finger pressed at the first point, moved in steps through the others and lifted at the last. */
	public void drag(float... path) {
		touch(MotionEvent.ACTION_DOWN, path[0], path[1]);
		// x, y pairs. Each leg is split into ten moves, each followed by a frame.
		for (int point = 2; point < path.length; point += 2) {
			for (int step = 1; step <= 10; step++) {
				// From (310, 250) to (20, 150), the first move is to (281, 240).
				touch(MotionEvent.ACTION_MOVE, path[point - 2] + (path[point] - path[point - 2]) * step / 10,
						path[point - 1] + (path[point + 1] - path[point - 1]) * step / 10);
				frame();
			}
		}
		// The release happens at the last point, which the final move has reached.
		touch(MotionEvent.ACTION_UP, path[path.length - 2], path[path.length - 1]);
		settle();
	}
}
