package com.cyrinix.magazine.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.cyrinix.magazine.util.Point;

public class ImagePaint{
	float zoom;
	/**
	 * Ratios are the image point, as a fraction of its size, that sits at the screen center; 0.5
	 * centers it.
	 */
	float moveRatioX, moveRatioY; //The values range in {0~1}
	float minRatioX, minRatioY, maxRatioX,maxRatioY, minZoom, minWidthZoom;
	float imageWidth, imageHeight;
	float distance;
	boolean initFlag;
	Point finger;

	public static final int POINT_CENTER = 0;
	public static final int POINT_BORDER = 1;

	public ImagePaint(){
		this.init();
	}

	public void init(){
		distance = 0;
		moveRatioX = 0.5f;
		moveRatioY = 0.5f;
		zoom = 1;
		initFlag = true;
	}

	public void moveToTopLeft(){
		// Out of range on purpose; the next setRange clamps it to the minimum ratios, i.e. the
		// top-left view.
		moveRatioX = -1f;
		moveRatioY = -1f;
	}

	public boolean isInit(){
		return initFlag;
	}
	public void endInit(){
		initFlag = false;
	}

	/**
	 * Get the image information and set to fit the screen
	 *
	 * @param width Device screen width
	 * @param height Device screen height
	 * @param bitmap
	 */
	public void fit(int width, int height, Bitmap bitmap){
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();
		float rateW = width / imageWidth;
		float rateH = height / imageHeight;
		// Fit the whole image: e.g. screen 480x800 and image 960x1280 gives min(0.5, 0.625) = 0.5.
		zoom = Math.min(rateW, rateH);
		minZoom = zoom;
		setRange(imageWidth, imageHeight, zoom, width, height);
		moveRatioX = minRatioX;
		moveRatioY = minRatioY;
	}

	/**
	 * Calculate minimum zoom
	 *
	 * @param width
	 * @param height
	 * @param bitmap
	 */
	public void getMinZoom(int width, int height, Bitmap bitmap){
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();
		float rateW = width / imageWidth;
		float rateH = height / imageHeight;
		minZoom = Math.min(rateW, rateH);
	}

	/**
	 * Draw Image
	 * @param width Device screen width
	 * @param height Device screen height
	 * @param bitmap Bitmap
	 * @param canvas Canvas
	 */
	public void draw(int width, int height, Bitmap bitmap, Canvas canvas){
		if(bitmap != null){
			int bmWidth = bitmap.getWidth();
			int bmHeight= bitmap.getHeight();
			// Zoom never drops below the fit zoom, so the image can't shrink smaller than the
			// screen fit.
			zoom = Math.max(minZoom, zoom);
			setRange(bmWidth, bmHeight, zoom, width, height);
			float zoomX = zoom;
			float zoomY = zoom;
			// Source Rectangle
			Rect sRect= new Rect();
			Rect dRect= new Rect();
			// Source window centered on the move ratio with screen/zoom size; e.g. ratio 0.5,
			// bitmap 1000, width 480, zoom 1 gives left 260, right 740.
			sRect.left = (int)(moveRatioX * bmWidth - width / (2 * zoomX));
			sRect.top = (int)(moveRatioY * bmHeight - height / (2 * zoomY));
			sRect.right = (int)(sRect.left + width / zoomX);
			sRect.bottom = (int)(sRect.top + height / zoomY);
			dRect.left = 0;
			dRect.top = 0;
			dRect.right = width;
			dRect.bottom = height;
			
			//check for negative left
			if(sRect.left < 0){
				dRect.left += -sRect.left * zoomX;
				sRect.left = 0;
			}
			//check for larger right
			if(sRect.right > bmWidth){
				dRect.right -= (sRect.right - bmWidth) * zoomX;
				sRect.right = bmWidth;
			}

			//check for negative top
			if(sRect.top < 0){
				dRect.top += -sRect.top * zoomY;
				sRect.top = 0;
			}

			//check for larger bottom
			if(sRect.bottom > bmHeight){
				dRect.bottom -= (sRect.bottom - bmHeight) * zoomY;
				sRect.bottom = bmHeight;
			}

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setLinearText(true);
		    paint.setFakeBoldText(true);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(bitmap, sRect, dRect, paint);
		}
	}

	public void paintLoading(PaintContext pc, Bitmap bitmap){
		pc.setColor(Color.BLACK, Color.WHITE);
		pc.initTypeface(20, 2);
		pc.clear();
		String strText = "Loading,please wait...";
		int stringWidth = pc.getStringWidth(strText);
		int stringHeight = pc.getStringHeight();
		int bmWidth = bitmap.getWidth();
		int bmHeight = bitmap.getHeight();
		int bmLeft = (pc.getWidth() - bmWidth) / 2;
		int textLeft = (pc.getWidth() - stringWidth) / 2;
		int top = (pc.getHeight() - stringHeight) / 2;
		Rect sRect = new Rect(0,0, bmWidth, bmHeight);
		// Icon is placed one icon height above the text's top, two icon heights above it at its
		// top edge.
		Rect dRect = new Rect(bmLeft, top - bmHeight * 2, bmLeft + bmWidth, top - bmHeight);
		pc.drawBitmap(bitmap, sRect, dRect);
	    pc.drawString(textLeft,top, strText);
	}

	public void saveZoom(float zoomRatio){
		zoom = zoomRatio;
	}

	public float distanceBetween(float x1,float y1,float x2, float y2){
		return (float)Math.pow((Math.pow((x1-x2),2)+Math.pow((y1-y2),2)),0.5);
	}

	public void setMoveRatioX(float newX){
		moveRatioX = newX;
	}
	public void setMoveRatioY(float newY){
		moveRatioY = newY;
	}
	public float getMoveRatioX(){
		return moveRatioX;
	}
	public float getMoveRatioY(){
		return moveRatioY;
	}
	public float getZoom(){
		return zoom;
	}
	public void setZoom(float z){
		zoom = Math.max(minZoom, z);
	}
	public void addZoom(float z){
		zoom += z;
		zoom = Math.max(minZoom, zoom);
	}
	/**
	 * Neither this nor zoomReduceTo clamps to minZoom; draw applies the clamp later.
	 */
	public void zoomIncreaseTo(int n){
		zoom *= n;
	}
	public void zoomReduceTo(int n ){
		zoom /= n;
	}
	/**
	 * Set drawing parameter
	 *
	 * @param W
	 * @param H
	 * @param zoomX
	 * @param width Device screen width
	 * @param height Device screen height
	 */
	private void setRange(float W, float H, float zoomX, float width, float height){
		//X
		float shownWidth = zoomX * W;		//shown width
		// Keeps half a screen of image on each side of the center, e.g. screen 480 and shown 1200
		// give ratios 0.2 to 0.8.
		if(shownWidth>=width){ 				//If the show width larger than the device width. 
			minRatioX = width/2/shownWidth;
			maxRatioX = 1 - minRatioX;
		}
		else{								//If the show width smaller than the device width. 
			// Image narrower than the screen stays centered and cannot be panned on this axis.
			minRatioX = maxRatioX = 0.5f;
		}
		moveRatioX = Math.max(minRatioX, moveRatioX);
		moveRatioX = Math.min(maxRatioX, moveRatioX);
		//Y
		float shownHeight = zoomX * H;
        if(shownHeight >= height){
			minRatioY = height/2/shownHeight;
			maxRatioY = 1 - minRatioY;
		}
        else{
        	minRatioY = maxRatioY = 0.5f;
        }
		moveRatioY = Math.max(minRatioY, moveRatioY);
		moveRatioY = Math.min(maxRatioY, moveRatioY);
	}

	public float getZoomX(float oriWH){
		float ratio =zoom * oriWH;
		return Math.min(zoom, ratio);
	}

	public float getZoomY(float oriWH){
		float ratio = zoom / oriWH;
		return Math.min(zoom, ratio);
	}

	public void setFinger(float x,float y){
		if(finger==null){
			finger = new Point(x, y);
		}
		else{
			finger.setX(x);
			finger.setY(y);
		}
	}
	public Point getFinger(){
		return finger;
	}
	public void setDistance(float x1,float y1,float x2, float y2){
		distance = distanceBetween(x1,y1,x2, y2);
	}
	public float getDistance(){
		return distance;
	}
	public void setDistance(float dis){
		distance = dis;
	}
	public boolean isMinRatioX(){
		return moveRatioX<=minRatioX;
	}
	public boolean isMaxRatioX(){
		return moveRatioX>=maxRatioX;
	}
	public boolean isMinZoom(){
		return zoom <= minZoom;
	}
	public float shownWidth(){
		return imageWidth * zoom;
	}
	/**
	 * Check for correct pointer position
	 *
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return
	 */
	public int pointPosition(float x, float y,float width, float height){
		float shownWidth = shownWidth();
		float ratio =(width-shownWidth)/2;
		boolean flag;
		// The 10px margin keeps near-fit images on the narrow-image branch; zoomed images only
		// count corners, the outer fifths of both axes.
		if(shownWidth > width + 10){
			float ratioL = width/5;
			float ratioR = width/5*4;
			float ratioT = height/5;
			float ratioB = height/5*4;
			flag = ((x < ratioL) || (x > ratioR)) && ((y<ratioT) || (y>ratioB));
		}
		else{
			// Border is the outer fifth of the shown image width, offset by its centering gap.
			float ratioL = ratio + shownWidth/5;
			float ratioR = ratio + shownWidth/5*4;
			flag = (x < ratioL) || (x > ratioR);
		}
		return flag ? POINT_BORDER : POINT_CENTER;
	}
	/**
	 * Click to flip
	 *
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @return -1：Left 0：Center 1：right
	 */
	public int clickToFlip(float x, float y,float w, float h){
		float ratioL =w/5;
		float ratioR =w/5*4;
		float ratioT =h/5;
		float ratioB =h/5*4;
		// The middle three fifths of height always returns 0; only the top and bottom bands flip
		// by horizontal position.
		return (y>ratioT && y<ratioB) ? 0 : (x <= ratioL ? -1 : (x >= ratioR ? 1 : 0));
	}
	/**
	 * Copy all parameter from other ImagePaint
	 *
	 * @param other
	 */
	public void copyFrom(ImagePaint other){
		// Goes through setZoom, so the copied zoom is clamped to this instance's minZoom.
		setZoom(other.getZoom());
		setMoveRatioX(other.getMoveRatioX());
		setMoveRatioY(other.getMoveRatioY());
	}
	/**
	 * Drawing parameter from other ImagePaint
	 * @param other
	 */
	public void copyPosition(ImagePaint other){
		setMoveRatioX(other.getMoveRatioX());
		setMoveRatioY(other.getMoveRatioY());
	}
}
