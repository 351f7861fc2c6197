/*
 * Computes the geometry of a page being peeled from its bottom-right corner and turns it into
 * Android paths and gradient shadows. getCoordinates fills the DrawPoints fold fields from the
 * corner and the finger, and getQuadPoints then adds the midpoints, border points and curve
 * controls. Every later method reads those fields, so getCoordinates must run after the finger
 * moves and before getAreas or any shadow method. getDrawFinger and limitFingerPoint adjust the
 * finger in place beforehand. isFlipOrNot and isNearFlipBorder set doFlip, which getFlipEndPoint
 * reads to choose the end point.
 */
package com.cyrinix.magazine.coordinate;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.cyrinix.magazine.util.DrawPoints;
import com.cyrinix.magazine.util.LineEquation;
import com.cyrinix.magazine.util.PageAreas;
import com.cyrinix.magazine.util.Point;
import com.cyrinix.magazine.util.ShadowObject;

public class BRCoordinates extends Coordinates {

	@Override
	public void getCoordinates(DrawPoints drawPoints) {
		// The corner's coordinates double as the page width and height, which assumes the page
		// starts at (0,0).
		float width = drawPoints.rightBottom.getX();
		float height = drawPoints.rightBottom.getY();
			
		// The fold is ppLine, built from the corner-to-finger line at their midpoint; crossH and
		// crossV are where it meets the bottom edge y = height and the right edge x = width.
		LineEquation fingerLine = new LineEquation(drawPoints.rightBottom, drawPoints.finger);
		Point midPoint = new Point((drawPoints.rightBottom.getX() + drawPoints.finger.getX()) / 2,
			(drawPoints.rightBottom.getY() + drawPoints.finger.getY()) / 2);
		LineEquation ppLine = fingerLine.getPBLine(midPoint);
		
		float crossXofHeight = ppLine.getXbyY(height);
		drawPoints.crossH = new Point(crossXofHeight, height);
		
		float crossYofWidth = ppLine.getYbyX(width);
		drawPoints.crossV = new Point(width, crossYofWidth);
		
		// A negative crossV.y means the fold leaves the page above its top edge, so upVertex
		// becomes the mirror of rightTop across the fold. The line through rightTop parallel to
		// fingerLine meets the fold at topBorderPoint, and stepping twice that offset from
		// rightTop lands on the image; rightTop (100,0) with topBorderPoint (90,5) gives (80,10).
		if (crossYofWidth < 0) {
			LineEquation parallelLine = fingerLine.parallelLine(drawPoints.rightTop);
			Point topBorderPoint = parallelLine.getCross(ppLine);
			
			float topRbottomX = drawPoints.rightTop.getX() - topBorderPoint.getX();
			float topRtopY = drawPoints.rightTop.getY() - topBorderPoint.getY();
			
			drawPoints.upVertex = new Point(drawPoints.rightTop.getX() - 2 * topRbottomX, 
				drawPoints.rightTop.getY() - 2 * topRtopY);
		} else {
			// Otherwise the fold meets the right edge on the page, and upVertex is the same point
			// as crossV.
			drawPoints.upVertex = new Point(width, crossYofWidth);
		}
		// getQuadPoints reads crossH and crossV, so it must follow their assignment.
		getQuadPoints(drawPoints);
	}
	
	private void getQuadPoints(DrawPoints drawPoints) {
		float width = drawPoints.rightBottom.getX();
		float height = drawPoints.rightBottom.getY();
		
		// downLine and upLine are the midpoints from the finger to crossH and crossV. The line
		// through them runs halfway between the finger and the fold, and its hits on the bottom
		// and right edges give downBorder and upBorder.
		drawPoints.downLine = new Point((drawPoints.finger.getX() + drawPoints.crossH.getX()) / 2, 
			(drawPoints.finger.getY() + drawPoints.crossH.getY()) / 2);
		drawPoints.upLine = new Point((drawPoints.finger.getX() + drawPoints.crossV.getX()) / 2,
			(drawPoints.finger.getY() + drawPoints.crossV.getY()) / 2);
		
		LineEquation midLineDown = new LineEquation(drawPoints.upLine, drawPoints.downLine);
		
		float midLineDownX = midLineDown.getXbyY(height);
		drawPoints.downBorder = new Point(midLineDownX, height);
		float midLineDownY = midLineDown.getYbyX(width);
		drawPoints.upBorder = new Point(width, midLineDownY);
		
		// downCenter averages crossH with the middle of downLine and downBorder; downLine
		// (40,180), downBorder (60,200) and crossH (80,200) give (65,195). upCenter is built the
		// same way on the right edge.
		drawPoints.downCenter = new Point(((drawPoints.downLine.getX() + drawPoints.downBorder.getX()) / 2 +
			drawPoints.crossH.getX())/ 2, ((drawPoints.downLine.getY() + drawPoints.downBorder.getY()) / 2 +
			drawPoints.crossH.getY()) / 2);
		
		drawPoints.upCenter = new Point(((drawPoints.upLine.getX() + drawPoints.upBorder.getX()) / 2 +
			drawPoints.crossV.getX())/ 2, ((drawPoints.upLine.getY() + drawPoints.upBorder.getY()) / 2 +
			drawPoints.crossV.getY()) / 2);
	}
		
	@Override
	public PageAreas getAreas(DrawPoints drawPoints) {
		PageAreas pageAreas = new PageAreas();
		
		// nextPath closes the corner region cut off by the downBorder-to-upBorder line, bent
		// inward at the two centers.
		pageAreas.nextPath = new Path();
		pageAreas.nextPath.moveTo(drawPoints.rightBottom.getX(), drawPoints.rightBottom.getY());
		pageAreas.nextPath.lineTo(drawPoints.downBorder.getX(), drawPoints.downBorder.getY());
		pageAreas.nextPath.lineTo(drawPoints.downCenter.getX(), drawPoints.downCenter.getY());
		pageAreas.nextPath.lineTo(drawPoints.upCenter.getX(), drawPoints.upCenter.getY());
		pageAreas.nextPath.lineTo(drawPoints.upBorder.getX(), drawPoints.upBorder.getY());
		pageAreas.nextPath.close();
		
		// backPath outlines the folded part: a curve pulled toward crossH from downBorder to
		// downLine, straight through the finger to upLine, a curve pulled toward crossV to
		// upBorder, then back through the corner.
		pageAreas.backPath = new Path();
		
		pageAreas.backPath.moveTo(drawPoints.downBorder.getX(), drawPoints.downBorder.getY());
		pageAreas.backPath.quadTo(drawPoints.crossH.getX(), drawPoints.crossH.getY(), 
			drawPoints.downLine.getX(), drawPoints.downLine.getY());
		pageAreas.backPath.lineTo(drawPoints.finger.getX(), drawPoints.finger.getY());
		pageAreas.backPath.lineTo(drawPoints.upLine.getX(), drawPoints.upLine.getY());
		pageAreas.backPath.quadTo(drawPoints.crossV.getX(), drawPoints.crossV.getY(), 
			drawPoints.upBorder.getX(), drawPoints.upBorder.getY());
		pageAreas.backPath.lineTo(drawPoints.rightBottom.getX(), drawPoints.rightBottom.getY());
		pageAreas.backPath.close();
		
		return pageAreas;
	}
	
	@Override
	public void limitFingerPoint(DrawPoints drawPoints) {
		float width = drawPoints.rightBottom.getX();
		float height = drawPoints.rightBottom.getY();
		
		// Keeping the finger at least one pixel inside the right and bottom edges means it never
		// coincides with the corner, so fingerLine always has two distinct points.
		drawPoints.finger.setX(Math.min(width - 1, drawPoints.finger.getX()));
		drawPoints.finger.setY(Math.min(height - 1, drawPoints.finger.getY()));
		
		// The finger is raised one step first because the do-while lowers it before its first
		// test, so the test starts from the clamped position. The loop then lowers the finger one
		// pixel at a time while the line getPBLine builds three quarters of the way from the
		// corner to the finger meets y = height at x <= 0, stopping once finger.y reaches height -
		// 1.
		float dy = 1;
		drawPoints.moveFinger(0, - dy);
		
		LineEquation fingerLine;
		Point midPoint1;
		do {
			drawPoints.moveFinger(0, dy);
			fingerLine = new LineEquation(drawPoints.rightBottom, drawPoints.finger);
			midPoint1 = new Point((drawPoints.rightBottom.getX() + drawPoints.finger.getX() * 3) / 4,
				(drawPoints.rightBottom.getY() + drawPoints.finger.getY() * 3) / 4);
		} while (fingerLine.getPBLine(midPoint1).getXbyY(height) <= 0 && 
			drawPoints.finger.getY() < height - 1);

	}
	
	@Override
	public float getBackPageRotation(DrawPoints drawPoints) {
		// Angle of the finger-to-crossH line from its slope, shifted into (0, 180]: a slope of -1
		// gives -45, returned as 135, and a flat line gives 0, returned as 180.
		LineEquation fingerLine = new LineEquation(drawPoints.finger, drawPoints.crossH);
		float degree = (float) (Math.atan(fingerLine.getK()) * 180 / Math.PI);
		return degree > 0 ? degree : (180 + degree);
	}

	@Override
	public Point getBackPagePoint(DrawPoints drawPoints) {
		// x stays the finger's, while y is measured from the bottom edge, so it is negative for a
		// finger above that edge.
		float backPageX = drawPoints.finger.getX();
		float backPageY = drawPoints.finger.getY() - drawPoints.rightBottom.getY();
		
		return new Point(backPageX, backPageY);
	}

	//Получение градусной меры угла для тени (до -90 до 90)
	private float getShadowRotation(DrawPoints drawPoints) {
		LineEquation fingerLine = new LineEquation(drawPoints.rightBottom, 
			drawPoints.finger);
		float tangens = fingerLine.getK();
		float degree = (float) (Math.atan(tangens) * 180 / Math.PI);
		return degree;
	}
	
	@Override
	public ShadowObject getBackPageShadowObject(DrawPoints drawPoints) {
		ShadowObject fingerObject = new ShadowObject();
		//Настройка цвета
		fingerObject.drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, deepColors);
		//Настройка плавности
		fingerObject.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		
		//Точка, вокруг которой вращается тень
		float biShadowWidth = getLengthBetweenPoints(drawPoints.crossH, drawPoints.finger);
		// rotatePoint lies to the right of the finger by the finger-to-crossH distance.
		fingerObject.rotatePoint = new Point(drawPoints.finger.getX() + biShadowWidth, drawPoints.finger.getY());
		
		// xAtY is where the downBorder-upBorder line meets the bottom edge. xShift is the
		// horizontal gap from there to crossH, shortened by the cosine of the shadow angle to give
		// the shadow's width; a gap of 40 at 60 degrees gives 20.
		LineEquation midDownUpLine = new LineEquation(drawPoints.downBorder, drawPoints.upBorder);
		float bottomY = drawPoints.rightBottom.getY();
		float xAtY = midDownUpLine.getXbyY(bottomY);
		
		float shadowAngle = getShadowRotation(drawPoints);
		
		float xShift = drawPoints.crossH.getX() - xAtY;
		xShift *= (float) Math.cos(shadowAngle * Math.PI / 180);
		
		// Height is the page diagonal. Adding 0.5 before each int cast rounds non-negative values
		// to the nearest pixel, while negative ones truncate toward zero.
		int shadowHeight = (int) getLengthBetweenPoints(drawPoints.leftTop, drawPoints.rightBottom);
		int left = (int) (fingerObject.rotatePoint.getX() - xShift + 0.5f);
		int top = (int) (drawPoints.finger.getY() - shadowHeight + 0.5f);
		// The box spans from xShift left of rotatePoint to 5 pixels past it, and from a page
		// diagonal above the finger down to twice rotatePoint's y.
		int right = (int) (fingerObject.rotatePoint.getX() + 0.5f) + 5;
		int bottom = (int) (fingerObject.rotatePoint.getY() * 2 + 0.5f);
		
		fingerObject.bounds = new Rect(left, top, right, bottom);
		fingerObject.drawable.setBounds(fingerObject.bounds);
		// The negated corner-to-finger angle turns this shadow the opposite way from the next-page
		// shadow.
		fingerObject.angle = -getShadowRotation(drawPoints);
		
		return fingerObject;
	}
	
	@Override
	public ShadowObject getNextPageShadowObject(DrawPoints drawPoints) {
		ShadowObject shadowObject = new ShadowObject();
		//Настройка цвета
		shadowObject.drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, deepColors);
		//Настройка плавности
		shadowObject.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		
		//Настройка угла вращения
		shadowObject.angle = getShadowRotation(drawPoints);
		//Нашли длину для тени
		float shadowWidth = drawPoints.crossH.getX() - drawPoints.downBorder.getX();
		// As with the back-page shadow, the bottom-edge gap from downBorder to crossH is scaled by
		// the cosine of the rotation.
		shadowWidth *= (float) Math.cos(shadowObject.angle * Math.PI / 180);
		
		//Установка границ для тени без корректировки её размера и вращения
		float shadowLeft = drawPoints.downBorder.getX();
		float shadowTop = drawPoints.downBorder.getY();
		
		// The box rises a page diagonal above downBorder and starts at its x, so rotating around
		// downBorder keeps the box's lower-left corner in place.
		int shadowHeight = (int) getLengthBetweenPoints(drawPoints.leftTop, drawPoints.rightBottom);
		int left = (int) (shadowLeft + 0.5f);
		int top = (int) (shadowTop - shadowHeight + 0.5f);
		int right = (int) (shadowLeft + shadowWidth + 0.5f);
		int bottom = (int) (shadowTop + 0.5f);
		
		shadowObject.bounds = new Rect(left, top, right, bottom);
		shadowObject.drawable.setBounds(shadowObject.bounds);
		
		//Точка, вокруг которой вращается тень
		shadowObject.rotatePoint = new Point(shadowLeft, shadowTop);
		
		return shadowObject;
	}
	
	@Override
	public ShadowObject getTopBorderShadowObject(DrawPoints drawPoints) {
		// The returned rotatePoint is the finger Point object itself, so later in-place finger
		// moves also move it.
		ShadowObject bObject = new ShadowObject();
		//Настройка цвета
		bObject.drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, lightColors);
		//Настройка плавности
		bObject.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		
		//Точка, вокруг которой вращается тень
		bObject.rotatePoint = drawPoints.finger;
		//Настройка угла вращения
		float angle = getAngleOfPoints(drawPoints.finger, drawPoints.crossV);
		// The angle adds 90 degrees to the finger-to-crossV line angle.
		bObject.angle = 90 + angle;
		float shadowWidth = getLengthBetweenPoints(drawPoints.finger, drawPoints.crossV) + 
			BORDER_SHADOW_LEN;
	
		// The box is BORDER_SHADOW_LEN wide left of the finger, extends that margin below it, and
		// reaches the finger-to-crossV distance above it.
		int left = (int) (drawPoints.finger.getX() - BORDER_SHADOW_LEN + 0.5f);
		int top = (int) (drawPoints.finger.getY() - shadowWidth + BORDER_SHADOW_LEN + 0.5f);
		int right = (int) (drawPoints.finger.getX() + 0.5f);
		int bottom = (int) (drawPoints.finger.getY() + BORDER_SHADOW_LEN + 0.5f);
		
		bObject.bounds = new Rect(left, top, right, bottom);
		bObject.drawable.setBounds(bObject.bounds);
		
		//Точка, смещённая от пальца по диагонали на длину тени
		double borderDegree = Math.PI / 4 - Math.atan2((drawPoints.finger.getY() - drawPoints.crossH.getY()), 
			(drawPoints.finger.getX() - drawPoints.crossH.getX()));
		// borderDegree is 45 degrees minus the direction from crossH to the finger, and the finger
		// is offset by 25 × 1.414 ≈ 35.35 along it with y flipped. For a finger straight above
		// crossH, atan2 gives -90 degrees, borderDegree is 135, and the point sits about 25 left
		// of and 25 above the finger.
		double len1 = BORDER_SHADOW_LEN * BORDER_SHADOW_FINAL * Math.cos(borderDegree);
		double len2 = BORDER_SHADOW_LEN  * BORDER_SHADOW_FINAL * Math.sin(borderDegree);
		
		float finalX = (float) (drawPoints.finger.getX() + len1);
		float finalY = (float) (drawPoints.finger.getY() - len2);
		
		// The clip quadrilateral runs from that offset point through the finger, crossV and
		// upBorder.
		bObject.path = new Path();
		bObject.path.moveTo(finalX, finalY);
		bObject.path.lineTo(drawPoints.finger.getX(), drawPoints.finger.getY());
		bObject.path.lineTo(drawPoints.crossV.getX(), drawPoints.crossV.getY());
		bObject.path.lineTo(drawPoints.upBorder.getX(), drawPoints.upBorder.getY());
		bObject.path.close();
		
		return bObject;
	}

	@Override
	public ShadowObject getBottomBorderShadowObject(DrawPoints drawPoints) {
		ShadowObject bObject = new ShadowObject();
		//Настройка цвета
		bObject.drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, lightColors);
		//Настройка плавности
		bObject.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		
		//Точка, вокруг которой вращается тень
		bObject.rotatePoint = drawPoints.finger;
		//Настройка угла вращения
		float angle = getAngleOfPoints(drawPoints.finger, drawPoints.crossV);
		// Unlike the top shadow, the angle adds 180 and the length uses crossH, though the angle
		// still comes from the finger-to-crossV line. The box lies BORDER_SHADOW_LEN wide to the
		// right of the finger.
		bObject.angle = 180 + angle;
		float shadowHeight = getLengthBetweenPoints(drawPoints.finger,
			drawPoints.crossH) + BORDER_SHADOW_LEN;
		
		int left = (int) (drawPoints.finger.getX() + 0.5f);
		int top = (int) (drawPoints.finger.getY() - shadowHeight + BORDER_SHADOW_LEN + 0.5f);
		int right = (int) (drawPoints.finger.getX() + BORDER_SHADOW_LEN  + 0.5f);
		int bottom = (int) (drawPoints.finger.getY() + BORDER_SHADOW_LEN + 0.5f);
		
		bObject.bounds = new Rect(left, top, right, bottom);
		bObject.drawable.setBounds(bObject.bounds);
		
		//Точка, смещённая от пальца по диагонали на длину тени
		double borderDegree = Math.PI / 4 - Math.atan2((drawPoints.finger.getY() - drawPoints.crossH.getY()), 
			(drawPoints.finger.getX() - drawPoints.crossH.getX()));
		// Same formula as the top-border shadow, so both paths start at the same offset point.
		double len1 = BORDER_SHADOW_LEN * BORDER_SHADOW_FINAL * Math.cos(borderDegree);
		double len2 = BORDER_SHADOW_LEN * BORDER_SHADOW_FINAL * Math.sin(borderDegree);
		
		float finalX = (float) (drawPoints.finger.getX() + len1);
		float finalY = (float) (drawPoints.finger.getY() - len2);
		
		bObject.path = new Path();
	
		// The clip quadrilateral runs from that point through the finger, crossH and downBorder.
		bObject.path.moveTo(finalX, finalY);
		bObject.path.lineTo(drawPoints.finger.getX(), drawPoints.finger.getY());
		bObject.path.lineTo(drawPoints.crossH.getX(), drawPoints.crossH.getY());
		bObject.path.lineTo(drawPoints.downBorder.getX(), drawPoints.downBorder.getY());
		bObject.path.close();
		
		return bObject;
	}
		
	@Override
	public Point getFlipEndPoint(DrawPoints drawPoints) {
		// With doFlip the end point is the corner mirrored across x = 0, that is (-width, height);
		// otherwise it is the corner itself.
		if (drawPoints.doFlip) {
			return new Point(-drawPoints.rightBottom.getX(), 
				drawPoints.rightBottom.getY());
		} else {
			return new Point(drawPoints.rightBottom.getX(), 
				drawPoints.rightBottom.getY());
		}
	}
	@Override
	public void isFlipOrNot(DrawPoints drawPoints, float x, float y) {
		float width = drawPoints.rightBottom.getX();
		
		// newPoint and oldPoint are distances from the right edge for the current and previous x.
		float newPoint = width - x;
		
		// With no earlier point recorded, the flip is chosen.
		if (drawPoints.lastPoint == null) {
			drawPoints.doFlip = true;
		} else {
			float oldPoint = width - drawPoints.lastPoint.getX();
			
			// In the left tenth of the page the flip holds whatever the direction. Elsewhere,
			// moving right since the last call cancels it, and moving left or staying keeps it.
			// With width 1000, x 80 flips; x 500 after 400 gives 500 < 600 and does not.
			if (x < drawPoints.rightBottom.getX() / 10) {
				drawPoints.doFlip = true;
			} else if (newPoint < oldPoint) {
				drawPoints.doFlip = false;
			} else {
				drawPoints.doFlip = true;
			}
		}
		// lastPoint is updated on every call so the next call compares against this x.
		drawPoints.setLastPoint(x, y);
	}
	
	@Override
	public boolean isNearFlipBorder(DrawPoints drawPoints, float x, float y) {
		boolean isFlipForwardNow = false;
		// Only x within FLIP_BORDER_LEN of the left edge sets doFlip; otherwise doFlip is left
		// unchanged and false is returned.
		if (x < FLIP_BORDER_LEN) {
			drawPoints.doFlip = true;
			isFlipForwardNow = true;
		}
		return isFlipForwardNow;	
	}
	
	@Override
	public void getDrawFinger(DrawPoints drawPoints) {
		// startPoint is first slid along the finger-to-startPoint line onto the right edge, its y
		// capped at the bottom edge; if it is already on that edge it is left alone.
		LineEquation lastPointLine = new LineEquation(drawPoints.finger, drawPoints.startPoint);
		
		float nextPointX = drawPoints.rightBottom.getX();
		if (drawPoints.startPoint.getX() != nextPointX) {
			float nextPointY = lastPointLine.getYbyX(nextPointX);
			if (nextPointY > drawPoints.rightBottom.getY()) {
				nextPointY = drawPoints.rightBottom.getY();
			}
			drawPoints.setStartPoint(nextPointX, nextPointY);
		}
		
		// A startPoint not above the bottom edge leaves the finger as is. Otherwise the finger
		// becomes the point twice as far from the corner as the spot where ppLine, built at the
		// finger-startPoint midpoint, meets the line through the corner parallel to lastPointLine.
		if (drawPoints.startPoint.getY() < drawPoints.rightBottom.getY()) {
			float midPointbetweenX = (drawPoints.finger.getX() + drawPoints.startPoint.getX()) / 2;
			float midPointbetweenY = (drawPoints.finger.getY() + drawPoints.startPoint.getY()) / 2;
			LineEquation ppLine = lastPointLine.getPBLine(midPointbetweenX, midPointbetweenY);
			LineEquation parallelLine = lastPointLine.parallelLine(drawPoints.rightBottom);
			Point crossPoint = ppLine.getCross(parallelLine);
			
			float crossPointVertBottom = crossPoint.getX() - drawPoints.rightBottom.getX();
			float crossPointHorBottom = crossPoint.getY() - drawPoints.rightBottom.getY();
			
			float fingerX = drawPoints.rightBottom.getX() + 2 * crossPointVertBottom;
			float fingerY = drawPoints.rightBottom.getY() +  2 * crossPointHorBottom;
			
			// A result left of the page is pulled back to x = 0 along the parallel line.
			if (fingerX < 0) {
				fingerX = 0;
				fingerY = parallelLine.getYbyX(fingerX);
			}
			
			drawPoints.setFinger(fingerX, fingerY);
		}
		
		// The final limit runs on every path, so the finger always ends inside the bounds
		// limitFingerPoint enforces.
		limitFingerPoint(drawPoints);
		
	}
	
	@Override
	public Point getCorner(DrawPoints drawPoints) {
		// Returns the rightBottom object held in drawPoints, not a new Point.
		return drawPoints.rightBottom;
	}
	
	@Override
	public String toString() {
		return "Bottom right coordinates";
	}

}
