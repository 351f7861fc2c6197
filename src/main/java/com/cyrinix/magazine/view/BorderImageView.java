/*
 * An ImageView that draws, over its image, a stroked rectangle and the index number in the border
 * color, centred in the clip area. The color comes from a "borderColor" attribute in a custom
 * namespace when the view is built from XML, and is black otherwise. The two-argument setters
 * redraw when invalidateView is true, while the plain setters only store the value for the next
 * draw. A task can be attached and read back.
 */
package com.cyrinix.magazine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class BorderImageView extends ImageView{
	
	private int color;
	
	private int index;
	
	private String namespace = "http://custom.com";
	
	/**
	 * Held weakly, so getTask returns null when no task was set or the task has been collected.
	 */
	private WeakReference<AsyncTask> task;

	public BorderImageView(Context context) {
		super(context);
		color = Color.BLACK;  //Default color
	}

	public BorderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		color = Color.parseColor(attrs.getAttributeValue(namespace, "borderColor"));
	}
	public BorderImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		color = Color.parseColor(attrs.getAttributeValue(namespace, "borderColor"));
	}
	
	public void setBorderColor(int color){
		this.color = color;
	}
	/**
	 * Set border color and refresh view
	 * @param color
	 * @param invalidateView
	 */
	public void setBorderColor(int color, boolean invalidateView){
		this.color = color;
		if(invalidateView){
			invalidate();
		}
	}
	
	public int getBorderColor(){
		return this.color;
	}
	
	public void setIndex(int index){
		this.index = index;
	}
	public void setIndex(int index, boolean invalidateView){
		this.index = index;
		if(invalidateView){
			invalidate();
		}
	}
	
	public int getIndex(){
		return index;
	}
	
	public AsyncTask getTask(){
		return task == null ? null : task.get();
	}
	
	public void setTask(AsyncTask task){
		this.task = new WeakReference<AsyncTask>(task);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Rect rec = canvas.getClipBounds();
		// Pulling right and bottom in by one keeps the stroke's last row and column inside the
		// clip, e.g. a 100-wide clip strokes x 0 to 99.
		rec.bottom -= 1;
		rec.right -= 1;  
		Paint paint = new Paint();
		paint.setColor(this.color);
		paint.setStyle(Paint.Style.STROKE);
		
		// The index is shown 1-based, so index 0 prints "1".
		String sIndex = Integer.toString(index + 1);
		int iTextSize = 20;
		float fStringWidth = getStringWidth(sIndex, iTextSize);
		paint.setTextSize(iTextSize);
		int iWidth = rec.right - rec.left;
		int iHeight = rec.bottom - rec.top;
		float fLeft = rec.left + (iWidth - fStringWidth) / 2;
		// The baseline is the top of a text-size box centred vertically plus the size, e.g. a
		// height of 99 gives (99-20)/2 = 39 in integer division, so the baseline is 59.
		float fTop = rec.top + (iHeight - iTextSize) / 2 + iTextSize;
		canvas.drawText(sIndex, fLeft, fTop, paint);
		canvas.drawRect(rec, paint);
	}
	
	
	/**
	 * Measures with a fresh Paint set to the same size as the drawing paint, so the centring width
	 * matches the drawn text.
	 */
	public float getStringWidth(String str, int textSize) {
		Paint textPaint = new Paint();
		textPaint.setTextSize(textSize);
		char[] chars = str.toCharArray();
		float fWidth = textPaint.measureText(chars, 0, chars.length);
		return fWidth;
	}
	
}
