/*
 * A custom Android view that shows one magazine page image at a time and lets the user pan,
 * pinch-zoom, double-tap zoom and turn pages with an animated corner curl. Touch events drive a
 * state machine held in __drawState. onDraw uses that state to decide whether to show the cached
 * page, re-render the zoomed or panned image, or compose the curl from the main page, a mirrored
 * faded back page and the adjacent page, using geometry from one of four corner Coordinates
 * objects over the shared DrawPoints. Page images come from ImageResource; a low-res image may be
 * shown first while a RefreshThread loads the full one. onDraw, freeBitmaps and the RefreshThread
 * swap lock the view, and finger updates lock __points; initRect, called from onSizeChanged, must
 * run before touches or drawing.
 */
package com.cyrinix.magazine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cyrinix.magazine.coordinate.BLCoordinates;
import com.cyrinix.magazine.coordinate.BRCoordinates;
import com.cyrinix.magazine.coordinate.Coordinates;
import com.cyrinix.magazine.coordinate.TLCoordinates;
import com.cyrinix.magazine.coordinate.TRCoordinates;
import com.cyrinix.magazine.main.R;
import com.cyrinix.magazine.util.Application;
import com.cyrinix.magazine.util.DrawPoints;
import com.cyrinix.magazine.util.DrawState;
import com.cyrinix.magazine.util.MagazineConfig;
import com.cyrinix.magazine.util.PageAreas;
import com.cyrinix.magazine.util.Point;
import com.cyrinix.magazine.util.ShadowObject;

public class ImagePageWidget extends View
{
	/**
	 * Holds one shared instance per page corner. getDrawState and autoFlipBy assign one of them to
	 * __coordinates, which then supplies all flip geometry and shadows for that corner.
	 */
	private static class CoordinatesFactory
	{
		public static final Coordinates TOP_LEFT = new TLCoordinates();
		public static final Coordinates TOP_RIGHT = new TRCoordinates();
		public static final Coordinates BOTTOM_LEFT = new BLCoordinates();
		public static final Coordinates BOTTOM_RIGHT = new BRCoordinates();
	}

	/**
	 * Loads the full-resolution page in the background after drawMainBitmap has shown a fuzzy one,
	 * then re-renders __mainBitmap and requests a redraw. drawMainBitmap stops the previous thread
	 * through done() before starting a new one.
	 */
	private class RefreshThread extends Thread
	{
		/**
		 * Volatile, so a done() call from the UI thread is seen by the loader without taking a
		 * lock.
		 */
		private volatile boolean __stop = false;

		public void done()
		{
			__stop = true;
		}

		public void run()
		{
			// The index is captured up front; comparing it with __imageIndex afterwards drops the
			// result if the page changed during the load.
			int iImageIndex = __imageIndex;
			if (!__stop)
			{
				Bitmap tempImage = ImageResource.Instance().getImage(iImageIndex);

				// The stop flag is checked again after the blocking load because done() may be
				// called while getImage runs. The check and the swap hold the view's lock, which
				// onDraw and freeBitmaps hold too, so neither sees the images half swapped.
				synchronized (ImagePageWidget.this)
				{
					if (!__stop)
						if (iImageIndex == __imageIndex)
						{
							if (__mainImage != null && !__mainImage.isRecycled())
								__mainImage.recycle();
							__mainImage = tempImage;

							Canvas canvas = new Canvas(__mainBitmap);
							// Calls zoomReduceTo with argument 6 and recomputes the minimum zoom
							// for the full image before drawing it; drawNextBitmap calls
							// zoomIncreaseTo with the same argument while the main page is
							// complete.
							__mainPaint.zoomReduceTo(6);
							__mainPaint.getMinZoom(__viewWidth, __viewHeight, __mainImage);
							// From here on, drawNextBitmap treats the main page as complete.
							__mainCompleted = true;
							__mainPaint.draw(__viewWidth, __viewHeight, __mainImage, canvas);
							if (iImageIndex == __imageIndex)
								postInvalidate();
						}
					// A load that is not kept is released at once.
					if (__mainImage != tempImage)
						tempImage.recycle();
				}
			}
		}
	}

	public ImagePageWidget(Context context)
	{
		super(context);
		init();
	}

	public ImagePageWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public ImagePageWidget(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Applies a zoom delta from outside the touch path. DRAW_HAND_SCALE makes the next onDraw
	 * re-render the main image once and then return to DRAW_STATIC.
	 */
	public void addZoom(float zoom)
	{
		__mainPaint.addZoom(zoom);
		__drawState = DrawState.DRAW_HAND_SCALE;
		postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// A new size rebuilds DrawPoints, drops any flip in progress and marks a resize.
		// drawMainBitmap then reloads the page without the fuzzy path and without copying the
		// position from __initPaint.
		initRect(w, h);
		__isAutoFlipping = false;
		__points.startPoint = null;
		__drawState = DrawState.DRAW_STATIC;
		__isResize = true;
		refresh();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Sets the defaults shared by all three constructors. __points and the view size stay unset
	 * until initRect runs from onSizeChanged.
	 */
	private void init()
	{
		// The stored page index is clamped at once; with zero images checkImageIndex leaves it at
		// -1.
		__imageIndex = MagazineConfig.getImageIndex();
		checkImageIndex();
		__drawState = DrawState.DRAW_STATIC;
		__isAutoFlipping = false;
		__mainBitmap = null;
		__drawMainThread = null;
		__nextBitmap = null;
		__coordinates = null;
		__points = null;
		__needUpdateMain = true;
		__needUpdateNext = true;
		__paint.setAntiAlias(true);
		__paint.setLinearText(true);
		__paint.setFakeBoldText(true);
		__paint.setFilterBitmap(true);
		__mainPaint = new ImagePaint();
		__initPaint = new ImagePaint();
		__isResize = false;
		__mainCompleted = true;
		// The detector handles single and double taps. onTouchEvent forwards events to it only
		// after its own handling.
		__gesture = new GestureDetector(new ImageGestureListener());
		__gesture.setOnDoubleTapListener(__doubleTap);
	}

	/**
	 * Records the view size and replaces the flip geometry holder, so any earlier start point is
	 * lost.
	 */
	public void initRect(int width, int height)
	{
		__viewWidth = width;
		__viewHeight = height;
		__points = new DrawPoints(width, height);
	}

	public float ViewWidth()
	{
		return __viewWidth;
	}

	public float ViewHeight()
	{
		return __viewHeight;
	}

	public int ImageCount()
	{
		return ImageResource.Instance().imageCount();
	}

	/**
	 * Recycles every page bitmap under the view lock, so onDraw and the RefreshThread swap cannot
	 * run while bitmaps are released. Null or already recycled bitmaps are skipped, so a second
	 * call does nothing more.
	 */
	public synchronized void freeBitmaps()
	{
		// A background load still at work must not draw into the bitmaps released here.
		if (__drawMainThread != null)
			__drawMainThread.done();
		if (__mainImage != null && !__mainImage.isRecycled())
			__mainImage.recycle();
		if (__mainBitmap != null && !__mainBitmap.isRecycled())
			__mainBitmap.recycle();
		if (__backBitmap != null && !__backBitmap.isRecycled())
			__backBitmap.recycle();
		if (__nextImage != null && !__nextImage.isRecycled())
			__nextImage.recycle();
		if (__nextBitmap != null && !__nextBitmap.isRecycled())
			__nextBitmap.recycle();
		if(__flipBitmap != null && !__flipBitmap.isRecycled())
			__flipBitmap.recycle();
	}

	private final int BACK_PAGE_BACKGROUND = 0xFFAAAAAA;

	/**
	 * Chooses the rendering by __drawState. Resting and just-started states show the cached page,
	 * or a loading image before ImageResource is ready; pan and zoom states re-render the source
	 * image each frame; corner states compose the page curl.
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		canvas.drawColor(BACK_PAGE_BACKGROUND);
		super.onDraw(canvas);

		if (__drawState == DrawState.DRAW_STATIC || __drawState == DrawState.DRAW_START_FLIP || __drawState == DrawState.DRAW_START_MOVE || __drawState == DrawState.DRAW_START_SCALE)
		{
			if (ImageResource.Instance().ready())
				drawStatic(canvas);
			else
				drawLoading(canvas);
		} else if (__drawState == DrawState.DRAW_MOVING || __drawState == DrawState.DRAW_SCALING || __drawState == DrawState.DRAW_HAND_SCALE)
		{
			// The source image is redrawn at the current zoom and offset into the page buffer, so
			// the buffer keeps matching what was last shown and static frames can reuse it.
			Canvas mainCanvas = new Canvas(__mainBitmap);
			mainCanvas.drawColor(BACK_PAGE_BACKGROUND);
			__mainPaint.draw(__viewWidth, __viewHeight, __mainImage, mainCanvas);
			canvas.drawBitmap(__mainBitmap, 0, 0, __paint);
			// A hand scale needs only one redraw, so the state falls back at once.
			if (__drawState == DrawState.DRAW_HAND_SCALE)
				__drawState = DrawState.DRAW_STATIC;
		} else
			synchronized (__points)
			{
				initFlipBitmap();
				
				Canvas tempCanvas = new Canvas(__flipBitmap);
				tempCanvas.drawColor(BACK_PAGE_BACKGROUND);
				drawOnFliping(tempCanvas);
				canvas.drawBitmap(__flipBitmap, 0, 0, null);
			}

	}

	/**
	 * Reuses the compositing buffer and rebuilds it only when it has been recycled or the view
	 * size changed, for example a 480x800 buffer after a rotation to 800x480.
	 */
	private void initFlipBitmap()
	{
		if (__flipBitmap != null && (__flipBitmap.getWidth() != __viewWidth || __flipBitmap.getHeight() != __viewHeight || __flipBitmap.isRecycled()))
			__flipBitmap = null;
		
		if (__flipBitmap == null)
			__flipBitmap = Bitmap.createBitmap(__viewWidth, __viewHeight, Bitmap.Config.RGB_565);
	}

	/**
	 * Decodes the loading drawable on each call and lets __mainPaint lay it out across the view.
	 */
	private void drawLoading(Canvas canvas)
	{
		PaintContext context = new PaintContext(canvas, __viewWidth, 0, __viewHeight);
		Bitmap loadImage = BitmapFactory.decodeResource(Application.mainActivity.getResources(), R.drawable.load);
		__mainPaint.paintLoading(context, loadImage);
	}

	/**
	 * Makes sure __mainBitmap holds the current page, copies it to the screen and reports the page
	 * index to the main activity.
	 */
	private void drawStatic(Canvas canvas)
	{
		drawMainBitmap();
		canvas.drawBitmap(__mainBitmap, 0, 0, __paint);
		
		Application.mainActivity.setImageProgress(__imageIndex);
	}

	/**
	 * Draws in three passes, each inside its own save and restore so clips and rotations don't
	 * leak: first the back of the turning sheet, then the adjacent page, then the main page with
	 * its border shadows. Nothing is drawn until a corner has been chosen.
	 */
	private void drawOnFliping(Canvas canvas)
	{
		if (__coordinates != null)
		{
			PageAreas areas = __coordinates.getAreas(__points);
			//共计4个区域
			//1)翻动页的正面，2)翻动页的背面，3)相邻页，4)主页面
			
			//翻动页正面+翻动页背面
			canvas.save();
			canvas.clipPath(areas.backPath, Region.Op.INTERSECT);
			float fDegree = __coordinates.getBackPageRotation(__points);
			// The back image is rotated about the finger by the angle the corner geometry gives,
			// then placed by drawBackBitmap.
			canvas.rotate(fDegree, __points.finger.getX(), __points.finger.getY());
			drawBackBitmap(canvas);
			//绘制翻动页背面阴影
			{
				canvas.save();
				ShadowObject shadow = __coordinates.getBackPageShadowObject(__points);
				canvas.rotate(shadow.angle, shadow.rotatePoint.getX(), shadow.rotatePoint.getY());
				shadow.drawable.draw(canvas);
				canvas.restore();
			}			
			canvas.restore();
			
			//相邻页
			canvas.save();
			canvas.clipPath(areas.nextPath, Region.Op.INTERSECT);
			if (__nextBitmap != null)
			{
				canvas.drawBitmap(__nextBitmap, 0, 0, __paint);
			}
			//绘制相邻页阴影
			{
				canvas.save();
				ShadowObject shadow = __coordinates.getNextPageShadowObject(__points);
				canvas.rotate(shadow.angle, shadow.rotatePoint.getX(), shadow.rotatePoint.getY());
				shadow.drawable.draw(canvas);
				canvas.restore();
			}		
			canvas.restore();
			
			//主页面
			canvas.save();
			// DIFFERENCE with the back path leaves the main page visible everywhere except under
			// the folded part.
			canvas.clipPath(areas.backPath, Region.Op.DIFFERENCE);
			if (__mainBitmap != null)
				canvas.drawBitmap(__mainBitmap, 0, 0, __paint);

			//主页面顶部边框的阴影
			{
				canvas.save();
				ShadowObject shadow = __coordinates.getTopBorderShadowObject(__points);
				// When a shadow path is given, it narrows the shadow to that outline; without one,
				// only the outer clip applies.
				if(shadow.path != null)
					canvas.clipPath(shadow.path);
				canvas.rotate(shadow.angle, shadow.rotatePoint.getX(), shadow.rotatePoint.getY());
				shadow.drawable.draw(canvas);
				canvas.restore();
			}
			
			//主页面底部边框的阴影
			{
				canvas.save();
				ShadowObject shadow = __coordinates.getBottomBorderShadowObject(__points);
				if(shadow.path != null)
					canvas.clipPath(shadow.path);
				canvas.rotate(shadow.angle, shadow.rotatePoint.getX(), shadow.rotatePoint.getY());
				shadow.drawable.draw(canvas);
				canvas.restore();
			}
			
			canvas.restore();
		}
	}

	/**
	 * Rebuilds the mirrored back image if it has been freed, then draws it at the offset the
	 * corner geometry gives for the current points.
	 */
	private void drawBackBitmap(Canvas canvas)
	{
		if (__coordinates != null)
		{
			if (__backBitmap == null || __backBitmap.isRecycled())
				initBackBitmap();
			Point fDraw = __coordinates.getBackPagePoint(__points);
			canvas.drawBitmap(__backBitmap, fDraw.getX(), fDraw.getY(), null);
		}
	}

	/**
	 * Rebuilds __mainBitmap only when a refresh was requested or the source image is gone. There
	 * are three cases. When isInit holds, the page is loaded and fitted to the view. When
	 * ImageResource asks for a fuzzy load and no resize is pending, the low-res image is shown at
	 * once and a RefreshThread fetches the full one. Otherwise the full image is loaded right
	 * here.
	 */
	private void drawMainBitmap()
	{
		if (__needUpdateMain || __mainImage == null || __mainImage.isRecycled())
		{ 
			Application.mainActivity.requestAdmob();
			// Any earlier background load is stopped first, so it cannot overwrite the page being
			// set up now.
			if (__drawMainThread != null)
				__drawMainThread.done();
			
			// The buffer is reused unless it has been recycled or was sized for another view size.
			if (__mainBitmap != null && (__mainBitmap.getWidth() != __viewWidth || __mainBitmap.getHeight() != __viewHeight || __mainBitmap.isRecycled()))
				__mainBitmap = null;
			if (__mainBitmap == null)
				__mainBitmap = Bitmap.createBitmap(__viewWidth, __viewHeight, Bitmap.Config.RGB_565);
			
			if (__mainPaint.isInit())
			{
				if (__mainImage != null && !__mainImage.isRecycled())
					__mainImage.recycle();

				__mainImage = ImageResource.Instance().getImage(__imageIndex);
				Canvas canvas = new Canvas(__mainBitmap);
				__mainPaint.fit(__viewWidth, __viewHeight, __mainImage);
				__mainPaint.endInit();
				canvas.drawColor(BACK_PAGE_BACKGROUND);
				__mainPaint.draw(__viewWidth, __viewHeight, __mainImage, canvas);
				__needUpdateMain = false;
				if (__isResize)
					__isResize = false;
			} 
			else if (ImageResource.Instance().needLoadFuzzy(__imageIndex) && !__isResize )
			{
				if (__mainImage != null && !__mainImage.isRecycled())
					__mainImage.recycle();

				__mainImage = ImageResource.Instance().loadFuzzy(__imageIndex);
				// __initPaint holds the layout that drawNextBitmap used for the adjacent page, so
				// a page that has just been turned keeps the zoom and position it had while shown
				// as the next page.
				__mainPaint.copyFrom(__initPaint);
				__mainPaint.getMinZoom(__viewWidth, __viewHeight, __mainImage);
				// Marks the page as fuzzy until RefreshThread finishes; drawNextBitmap reads this
				// flag.
				__mainCompleted = false;

				Canvas canvas = new Canvas(__mainBitmap);
				canvas.drawColor(BACK_PAGE_BACKGROUND);
				__mainPaint.draw(__viewWidth, __viewHeight, __mainImage, canvas);
				__needUpdateMain = false;

				__drawMainThread = new RefreshThread();
				__drawMainThread.setPriority(Thread.MAX_PRIORITY);
				__drawMainThread.start();

			} 
			else
			{
				if (__mainImage != null && !__mainImage.isRecycled())
					__mainImage.recycle();

				__mainImage = ImageResource.Instance().getImage(__imageIndex);
				Canvas canvas = new Canvas(__mainBitmap);
				// On a resize the current position is kept and only the minimum zoom is recomputed
				// for the new size.
				if(!__isResize)
					__mainPaint.copyPosition(__initPaint);
				__mainPaint.getMinZoom(__viewWidth, __viewHeight, __mainImage);
				canvas.drawColor(BACK_PAGE_BACKGROUND);
				__mainPaint.draw(__viewWidth, __viewHeight, __mainImage, canvas);
				__isResize = false;
				__needUpdateMain = false;
			}
		}
	}

	/**
	 * Builds the image for the back of the turning sheet: __mainBitmap mirrored left to right and
	 * faded by a color matrix. __mainBitmap is read without a null check, so it must already
	 * exist.
	 */
	private void initBackBitmap()
	{
		if (__backBitmap != null && (__backBitmap.getWidth() != __viewWidth || __backBitmap.getHeight() != __viewHeight || __backBitmap.isRecycled()))
			__backBitmap = null;
		if (__backBitmap == null)
			__backBitmap = Bitmap.createBitmap(__viewWidth, __viewHeight, Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(__backBitmap);
		canvas.drawColor(BACK_PAGE_BACKGROUND);

		ColorMatrix cm = new ColorMatrix();
		// These are the rows of a 4x5 ColorMatrix. Each color channel becomes 0.55 times its value
		// plus 80, and alpha is scaled by 0.2; a red value of 200 becomes 0.55*200+80 = 190.
		cm.set(new float[]
		{ 0.55f, 0, 0, 0, 80.0f, 0, 0.55f, 0, 0, 80.0f, 0, 0, 0.55f, 0, 80.0f, 0, 0, 0, 0.2f, 0 });
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColorFilter(colorFilter);

		Matrix matrix = new Matrix();
		matrix.reset();
		// Scaling x by -1 flips the image onto negative x, and translating by the width moves it
		// back, so a source pixel at x lands at width - x.
		matrix.setScale(-1, 1);
		matrix.postTranslate(__mainBitmap.getWidth(), 0);
		canvas.drawBitmap(__mainBitmap, matrix, paint);
	}

	/**
	 * Renders the page __pageStep away from the current one into __nextBitmap, at the main page's
	 * zoom and moved to the top left, using __initPaint.
	 */
	private void drawNextBitmap(int step)
	{
		if (__needUpdateNext || __nextImage == null || __nextImage.isRecycled())
		{if (__nextBitmap != null && (__nextBitmap.getWidth() != __viewWidth || __nextBitmap.getHeight() != __viewHeight || __nextBitmap.isRecycled()))
				__nextBitmap = null;
			if (__nextBitmap == null)
				__nextBitmap = Bitmap.createBitmap(__viewWidth, __viewHeight, Bitmap.Config.RGB_565);

			ImageResource resource = ImageResource.Instance();
			if (__nextImage != null && !__nextImage.isRecycled())
				__nextImage.recycle();

			int iNextPageIndex = __imageIndex + __pageStep; 
			// The fuzzy image is taken when ImageResource reports that one is needed; otherwise
			// the full image is loaded.
			if (resource.needLoadFuzzy(iNextPageIndex))
				__nextImage = resource.loadFuzzy(iNextPageIndex);
			else
				__nextImage = resource.getImage(iNextPageIndex);
			
			Canvas canvas = new Canvas(__nextBitmap);
			canvas.drawColor(BACK_PAGE_BACKGROUND);
			__initPaint.setZoom(__mainPaint.getZoom());
			if (resource.needLoadFuzzy(iNextPageIndex) && __mainCompleted)
				__initPaint.zoomIncreaseTo(6);
			__initPaint.moveToTopLeft();
			__initPaint.draw(__viewWidth, __viewHeight, __nextImage, canvas);
			__needUpdateNext = false;
		}
	}

	/**
	 * Marks both page buffers stale and schedules a redraw; they are rebuilt lazily by onDraw and
	 * the next flip.
	 */
	public void refresh()
	{
		__needUpdateMain = true;
		__needUpdateNext = true;
		postInvalidate();
	}

	/**
	 * A touch is swallowed while an automatic flip runs or before ImageResource is ready. One
	 * finger either flips or pans, depending on where it went down; two fingers pinch-zoom.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		
		if(__isAutoFlipping)
			return true;
		
		if (ImageResource.Instance().ready())
		{
			int iPointCount = event.getPointerCount();
			if (iPointCount == 1)
			{
				float finger_x = event.getX();
				float finger_y = event.getY();
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					// 按下动作
					if (__drawState == DrawState.DRAW_STATIC)
						initDrawState(finger_x, finger_y);
					break;
				case MotionEvent.ACTION_MOVE:
					// 移动动作
					if (__drawState == DrawState.DRAW_START_FLIP || __drawState == DrawState.DRAW_LEFT_TOP || __drawState == DrawState.DRAW_LEFT_BOTTOM || __drawState == DrawState.DRAW_RIGHT_TOP
							|| __drawState == DrawState.DRAW_RIGHT_BOTTOM)
					{
						getPoints(finger_x, finger_y);
						if (__coordinates != null)
							postInvalidate();
					} else if (__drawState == DrawState.DRAW_START_MOVE || __drawState == DrawState.DRAW_MOVING)
					{
						__drawState = DrawState.DRAW_MOVING;

						Point finger = __mainPaint.getFinger();
						if (__mainImage != null)
						{
							// The drag is turned into a fraction of the scaled image size. With a
							// 1000 px wide image at zoom 0.5, a 50 px drag gives dx = 50/500 =
							// 0.1, and the horizontal move ratio drops by 0.1. The finger is then
							// stored as the new anchor.
							float fWidth = __mainImage.getWidth() * __mainPaint.getZoom();
							float fHeight = __mainImage.getHeight() * __mainPaint.getZoom();
							float dx = (finger_x - finger.getX()) / fWidth;
							float dy = (finger_y - finger.getY()) / fHeight;
							float moveRatioX = __mainPaint.getMoveRatioX();
							float moveRatioY = __mainPaint.getMoveRatioY();
							__mainPaint.setMoveRatioX(moveRatioX - dx);
							__mainPaint.setMoveRatioY(moveRatioY - dy);
							__mainPaint.setFinger(finger_x, finger_y);
						}
						postInvalidate();
					}
					break;
				case MotionEvent.ACTION_UP:
					// 上抬动作
					if (__drawState == DrawState.DRAW_MOVING || __drawState == DrawState.DRAW_START_MOVE)
					{
						__drawState = DrawState.DRAW_STATIC;
					} else if (__drawState == DrawState.DRAW_STATIC || __coordinates == null)
					{
						__points.startPoint = null;
						__drawState = DrawState.DRAW_STATIC;
					} else
						autoFlip(finger_x, finger_y);
					break;
				}
			} else if (iPointCount == 2)
			{
				float finger_x0 = event.getX(0);
				float finger_y0 = event.getY(0);
				float finger_x1 = event.getX(1);
				float finger_y1 = event.getY(1);
				float fDistance = __mainPaint.distanceBetween(finger_x0, finger_y0, finger_x1, finger_y1);
				switch (event.getAction())
				{
				case MotionEvent.ACTION_POINTER_2_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					__drawState = DrawState.DRAW_START_SCALE;
					__mainPaint.setDistance(finger_x0, finger_y0, finger_x1, finger_y1);
					break;
				case MotionEvent.ACTION_MOVE:
					if (__drawState != DrawState.DRAW_STATIC)
					{
						__drawState = DrawState.DRAW_SCALING;
						// Zoom grows exponentially with the relative change in finger distance.
						// From 100 to 120 px, dgap is 0.2 and the zoom is multiplied by 5^0.2,
						// about 1.38. The new distance becomes the base for the next move.
						float dgap = (fDistance - __mainPaint.getDistance()) / __mainPaint.getDistance();
						__mainPaint.setZoom(__mainPaint.getZoom() * ((float) Math.pow(5.0f, dgap)));
						__mainPaint.setDistance(fDistance);
						postInvalidate();
					}
					break;
				// The action code carries the pointer index. POINTER_2_UP means the second finger
				// lifted, so finger 0 remains; plain POINTER_UP carries index 0, so finger 1
				// remains. The remaining finger becomes the pan anchor.
				case MotionEvent.ACTION_POINTER_2_UP:
					__drawState = DrawState.DRAW_START_MOVE;
					__mainPaint.setFinger(finger_x0, finger_y0);
					break;
				case MotionEvent.ACTION_POINTER_UP:
					__drawState = DrawState.DRAW_START_MOVE;
					__mainPaint.setFinger(finger_x1, finger_y1);
					break;
				}
			}
		}
		else
			return true;
		// Only events that get this far reach the gesture detector, so taps go unseen during a
		// flip or while loading.
		return __gesture.onTouchEvent(event);
	}

	/**
	 * Clears the chosen corner so the move handler picks one again, and asks for the next page to
	 * be rebuilt.
	 */
	public void initDrawState(float x, float y)
	{
		__needUpdateNext = true;
		__coordinates = null;
		// A press on the page border starts a page flip; any other position starts panning the image.
		int iPos = __mainPaint.pointPosition(x, y, __viewWidth, __viewHeight);
		if (iPos == ImagePaint.POINT_BORDER)
		{
			__drawState = DrawState.DRAW_START_FLIP;
			__points.setStartPoint(x, y);
			__points.setLastPoint(x, y);
			// The mirrored back image is built now from the current page, so the first move can
			// draw it.
			initBackBitmap();
		} 
		else
		{
			__drawState = DrawState.DRAW_START_MOVE;
			__mainPaint.setFinger(x, y);
		}
	}

	/**
	 * Chooses the corner and page direction from where the flip started and where the finger is
	 * now, then prepares the adjacent page. The finger must first move 5 px away from the start in
	 * the flip direction: from a start at x=460 in a 480 px view (half 240), it must reach x=455
	 * or less. A finger level with the start point picks no corner.
	 */
	public void getDrawState(float x, float y)
	{
		float fHalfWidth = __viewWidth / 2;
		__coordinates = null;
		float fX = __points.startPoint.getX();
		float fY = __points.startPoint.getY();
		if ((__drawState == DrawState.DRAW_STATIC || __drawState == DrawState.DRAW_START_FLIP)
				&& (fX <= fHalfWidth && x - fX < 5.0f || fX > fHalfWidth && fX - x < 5.0f))
			return;

		// A start on the left half turns backward (step -1) and a start on the right half turns
		// forward; a finger above the start picks the bottom corner, a finger below it the top
		// corner.
		if (fX < fHalfWidth)
		{
			if (y < fY)
			{
				__drawState = DrawState.DRAW_LEFT_BOTTOM;
				__coordinates = CoordinatesFactory.BOTTOM_LEFT;
				__pageStep = -1;// 1 越来越大，-1 越来越小
			} else if (y > fY)
			{
				__drawState = DrawState.DRAW_LEFT_TOP;
				__coordinates = CoordinatesFactory.TOP_LEFT;
				__pageStep = -1;
			} 
		} 
		if (fX >= fHalfWidth)
		{
			if (y < fY)
			{
				__drawState = DrawState.DRAW_RIGHT_BOTTOM;
				__coordinates = CoordinatesFactory.BOTTOM_RIGHT;
				__pageStep = 1;
			} else if (y > fY)
			{
				__drawState = DrawState.DRAW_RIGHT_TOP;
				__coordinates = CoordinatesFactory.TOP_RIGHT;
				__pageStep = 1;
			} 
		}
		// When no page exists in that direction, the flip is cancelled and a first-page or
		// last-page hint is shown.
		if(!ImageResource.Instance().canFlip(__imageIndex, __pageStep))
		{
			__coordinates = null;
			__drawState = DrawState.DRAW_STATIC;
			if (__pageStep > 0)
				Application.showHint(R.string.last_page);
			if (__pageStep < 0)
				Application.showHint(R.string.first_page);
		}
		
		if (__coordinates != null)
			drawNextBitmap(__pageStep);
	}

	/**
	 * Called on each move during a flip. Near the flip border the turn is completed automatically;
	 * otherwise the finger and last point are updated and the curl geometry is recomputed for the
	 * next draw.
	 */
	public void getPoints(float x, float y)
	{
		if (__points.startPoint != null)
		{
			getDrawState(x, y);
			if (__coordinates != null)
				if (__coordinates.isNearFlipBorder(__points, x, y))
					autoFlip(x, y);
				else
				{
					__coordinates.isFlipOrNot(__points, x, y);
					__points.setLastPoint(x, y);
					__points.setFinger(x, y);
					__coordinates.getDrawFinger(__points);
					__coordinates.getCoordinates(__points);
				}
		}
	}

	GestureDetector __gesture;

	GestureDetector.OnDoubleTapListener __doubleTap = new GestureDetector.OnDoubleTapListener()
	{
		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			// Only the middle three fifths of the height react: for an 800 px height, taps with
			// 160 < y < 640. At minimum zoom the zoom goes to 1.0; otherwise setZoom receives 0.0.
			float fMinY = __viewHeight / 5, fMaxY = fMinY * 4;
			if (e.getY() > fMinY && e.getY() < fMaxY)
			{
				if (__mainPaint.isMinZoom())
					__mainPaint.setZoom(1.0f);
				else
					__mainPaint.setZoom(0.0f);
				__drawState = DrawState.DRAW_HAND_SCALE;
				postInvalidate();
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			float fX = e.getX(), fY = e.getY();
			// A return of 0 toggles the toolbar; any other value is passed to autoFlipBy as the
			// page step.
			int iAutoFlip = __mainPaint.clickToFlip(fX, fY, __viewWidth, __viewHeight);
			if (iAutoFlip == 0)
			{
				Application.mainActivity.showOrHideToolbar();
			}
			else
				autoFlipBy(iAutoFlip);

			return true;
		}
	};

	/**
	 * Turns an absolute target index into a relative step; going from page 3 to page 7 gives step
	 * 4.
	 */
	public void autoFlipTo(int step)
	{
		autoFlipBy(step - __imageIndex);
	}
	
	/**
	 * Starts an animated flip by any number of pages. A forward step uses the bottom-right corner
	 * and a backward step the bottom-left one; the finger starts 50 px in from that corner, and
	 * autoFlip carries it to the end.
	 */
	public void autoFlipBy(int step)
	{
		if (step == 0)
			return;

		if (!ImageResource.Instance().canFlip(__imageIndex, step))
		{
			__coordinates = null;
			__drawState = DrawState.DRAW_STATIC;
			if (step > 0)
				Application.showHint(R.string.last_page);
			if (step < 0)
				Application.showHint(R.string.first_page);
		} 
		else
		{
			__pageStep = step;
			__needUpdateNext = true;
			initBackBitmap();
			drawNextBitmap(__pageStep);
			if(step > 0)
			{
				__drawState = DrawState.DRAW_RIGHT_BOTTOM;
				__coordinates = CoordinatesFactory.BOTTOM_RIGHT;
			}
			else
			{
				__drawState = DrawState.DRAW_LEFT_BOTTOM;
				__coordinates = CoordinatesFactory.BOTTOM_LEFT;
			}
			__points.startPoint = __coordinates.getCorner(__points);
			// Integer division gives the sign of step. Step 3 gives 1*50 = 50, so the finger
			// starts 50 px left of the right corner; step -2 gives -50, 50 px right of the left
			// corner.
			float fAddedX = step / Math.abs(step) * 50; 
			float fFingerX = __points.startPoint.getX() - fAddedX;
			float fFingerY = __points.startPoint.getY() - 50;
			
			// Setting doFlip here makes autoFlip commit the page change when the animation ends.
			__points.doFlip = true;
			__points.setFinger(fFingerX, fFingerY);
			__coordinates.getDrawFinger(__points);
			__coordinates.getCoordinates(__points);
			autoFlip(fFingerX, fFingerY);
		}
	}
	
	/**
	 * Animates the finger from (x, y) to the corner's end point on a background thread, then
	 * advances the page only if doFlip is set. __isAutoFlipping makes onTouchEvent ignore input
	 * meanwhile, and the activity is marked busy until the end.
	 */
	public void autoFlip(float x, float y)
	{
		__isAutoFlipping = true;
		synchronized (__points)
		{
			__points.setFinger(x, y);
			__coordinates.getDrawFinger(__points);
		}
		Application.mainActivity.setBusy(true);
		new Thread()
			{
			public void run()
			{
				Point endPoint = __coordinates.getFlipEndPoint(__points);
				float fXMinus = endPoint.getX() - __points.finger.getX();
				float fYMinus = endPoint.getY() - __points.finger.getY();
				// The step count scales with horizontal travel, 12 steps per full view width.
				// Moving 480 px in a 480 px view gives (int)(12.5) = 12 steps, about 300 ms at 25
				// ms each; moving -480 px gives abs((int)(-11.5)) = 11.
				int iTime = Math.abs((int)(12.0f * fXMinus / __viewWidth + 0.5f));
				float fXStep = fXMinus / iTime;
				float fYStep = fYMinus / iTime;
				
				int iCount = 0;
				// The loop also stops early if the state is set back to DRAW_STATIC elsewhere, as
				// onSizeChanged does.
				while (__drawState != DrawState.DRAW_STATIC)
				{
					__coordinates.limitFingerPoint(__points);

					__coordinates.getCoordinates(__points);
					postInvalidate();
					try
					{
						Thread.sleep(25);
					} 
					catch (Exception e)
					{}

					synchronized (__points)
					{
						// The finger moves under the __points lock, which onDraw also holds while
						// composing the curl.
						__points.moveFinger(fXStep, fYStep);
						iCount++;
					}
					if(iCount >= iTime)
						break;
				}

				if (__points.doFlip)
				{
					// The new index is saved to MagazineConfig and clamped, and the main page is
					// marked stale so the next draw loads it.
					int iNewIndex = __imageIndex + __pageStep;
					MagazineConfig.setImageIndex(iNewIndex);
					__imageIndex = iNewIndex;
					checkImageIndex();
					
					__needUpdateMain = true;
				}

				__isAutoFlipping  = false;
				__points.startPoint = null;
				__drawState = DrawState.DRAW_STATIC;
				ImagePageWidget.this.postInvalidate();
				Application.mainActivity.setBusy(false);
			}
		}.start();
	}

	/**
	 * Clamps __imageIndex to the range 0 to count - 1; with no images it ends at -1, because the
	 * upper check runs after the lower one.
	 */
	private void checkImageIndex()
	{
		if(__imageIndex < 0)
			__imageIndex = 0;
		if(__imageIndex >= ImageResource.Instance().imageCount())
			__imageIndex = ImageResource.Instance().imageCount() - 1;
	}
	/**
	 * __mainPaint lays out the page on show; __initPaint lays out the adjacent page and later
	 * seeds __mainPaint.
	 */
	private ImagePaint __initPaint, __mainPaint;
	private Paint __paint = new Paint();
	/**
	 * The Image fields hold decoded page images, and the Bitmap fields are view-sized render
	 * buffers; __flipBitmap composes the curl before it is copied to the screen.
	 */
	private Bitmap __backBitmap, __mainBitmap, __nextBitmap, __mainImage, __nextImage, __flipBitmap;
	private RefreshThread __drawMainThread;
	private int __viewWidth, __viewHeight, __pageStep, __imageIndex;
	private DrawState __drawState;
	/**
	 * __mainCompleted is false while only a fuzzy main image is shown; __isResize is set by
	 * onSizeChanged and cleared by drawMainBitmap.
	 */
	private boolean __needUpdateMain, __needUpdateNext, __isResize, __mainCompleted, __isAutoFlipping;
	private Coordinates __coordinates;
	private DrawPoints __points;
}
