/*
 * Works out the page-curl geometry for a page turned from its bottom-left corner, with x = 0 as
 * the left edge, y growing downward and rightBottom giving the page's width and bottom y. Every
 * method reads or writes the shared DrawPoints: getDrawFinger and limitFingerPoint adjust the
 * finger, and getCoordinates derives from it the crease crossings, border points and curve control
 * points. getAreas, the rotation and the shadow builders read those stored points, so
 * getCoordinates has to run first for the current finger. isFlipOrNot, isNearFlipBorder and
 * getFlipEndPoint set and use doFlip to choose where the turn ends.
 */
package com.cyrinix.magazine.coordinate;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;

import com.cyrinix.magazine.util.DrawPoints;
import com.cyrinix.magazine.util.LineEquation;
import com.cyrinix.magazine.util.PageAreas;
import com.cyrinix.magazine.util.Point;
import com.cyrinix.magazine.util.ShadowObject;

public class BLCoordinates extends Coordinates {	
	
	@Override
	public void getCoordinates(DrawPoints p) {
		// right bottom corner
		float rY = p.rightBottom.getY();

		// finger line
		LineEquation fingerLine = new LineEquation(
				p.leftBottom, p.finger);
		// perpendicular bisector of the finger line
		Point midPoint = new Point(
				(p.leftBottom.getX() + p.finger.getX()) / 2,
				(p.leftBottom.getY() + p.finger.getY()) / 2);
		// Every point on the perpendicular bisector is as far from the corner as from the finger,
		// so folding along it lands the corner on the finger. Example: leftBottom (0,800) and
		// finger (200,600) give midpoint (100,700) and fingerLine slope -1, so the crease is y = x
		// + 600.
		LineEquation mVerticalLine = fingerLine.getPBLine(midPoint);

		// one point
		float hX = mVerticalLine.getXbyY(rY);
		// This is where the crease meets the bottom edge; in the example y = 800 gives crossH
		// (200,800).
		p.crossH = new Point(hX, rY);

		// other point
		float vY = mVerticalLine.getYbyX(0);
		// This is where the crease meets the left edge; in the example x = 0 gives crossV (0,600).
		p.crossV = new Point(0, vY);
		// A negative vY means the crease reaches the left edge above the page top, so the top-left
		// corner folds too. The line through leftTop parallel to fingerLine crosses the crease at
		// right angles. Stepping twice the distance to tmpCross mirrors leftTop across the crease.
		if (vY < 0) {
			// up vertex
			LineEquation parallelLine = fingerLine.parallelLine(p.leftTop);
			Point tmpCross = parallelLine.getCross(mVerticalLine);
			float minusX = p.leftTop.getX() - tmpCross.getX();
			float minusY = p.leftTop.getY() - tmpCross.getY();
			p.upVertex = new Point(p.leftTop.getX() - 2 * minusX, p.leftTop.getY() - 2 * minusY);
		} else {
			// The crease cuts the left edge inside the page, so the upper fold vertex is crossV
			// itself.
			p.upVertex = new Point(0, vY);
		}

		getQuadPoints(p);
	}

	private void getQuadPoints(DrawPoints p) {
		// right y coordinates, i.e., the maxY for the image
		float rY = p.rightBottom.getY();
		
		// downLine and upLine are midpoints between the finger and each crease crossing. In the
		// example they are (200,700) and (100,600), and midLine through them is y = x + 500. It is
		// parallel to the crease and halfway toward the finger.
		p.downLine = new Point( (p.finger.getX() + p.crossH.getX())/2, (p.finger.getY() + p.crossH.getY()) / 2);
		p.upLine = new Point( (p.finger.getX() + p.crossV.getX())/2, (p.finger.getY() + p.crossV.getY()) /2);
		
		LineEquation midLine = new LineEquation(p.upLine, p.downLine);
		// down vertex
		float dX = midLine.getXbyY(rY);
		// midLine reaches the bottom edge here; the example gives downBorder (300,800).
		p.downBorder = new Point(dX, rY);
		// up vertex
		float uY = midLine.getYbyX(0);
		// midLine reaches the left edge here, giving (0,500) in the example. Each center point
		// averages the crossing with the midpoint of its line/border pair. In the example,
		// downCenter is ((250 + 200) / 2, (750 + 800) / 2) = (225,775).
		p.upBorder = new Point(0, uY);
		
		// down center point
		p.downCenter = new Point(
				 ( (p.downLine.getX() + p.downBorder.getX()) / 2 + p.crossH.getX()) / 2,
				 ( (p.downLine.getY() + p.downBorder.getY()) / 2 + p.crossH.getY()) / 2);
		// up center point
		p.upCenter = new Point(
				 ( (p.upLine.getX() + p.upBorder.getX()) / 2 + p.crossV.getX() )/2,
				 ( (p.upLine.getY() + p.upBorder.getY()) / 2 + p.crossV.getY()) / 2);
	}

	@Override
	public void limitFingerPoint(DrawPoints p) {
		// right y coordinates, i.e., the maxY for the image
		float rX = p.rightBottom.getX();
		float rY = p.rightBottom.getY();
		
		// keep the finger inside the page
		p.finger.setX(Math.max(1, p.finger.getX()));
		// The finger is clamped to x >= 1 and to one pixel above the bottom edge.
		p.finger.setY(Math.min(rY - 1, p.finger.getY()));
		
		final float step = 1;
		// The step back here is undone at the top of the loop, so the first test uses the clamped
		// finger unchanged. Later passes each move it one step further down.
		p.moveFinger(0, -1 * step);
		while (true) {
			p.moveFinger(0, 1 * step);
			
			LineEquation l = new LineEquation(p.leftBottom, p.finger);
			// The test line is perpendicular to the corner-finger line at the point three quarters
			// of the way to the finger, so it runs parallel to the real crease but nearer the
			// finger.
			Point midPoint = new Point(
					(p.leftBottom.getX() + p.finger.getX() * 3) / 4,
					(p.leftBottom.getY() + p.finger.getY() * 3) / 4);
			LineEquation fl = l.getPBLine(midPoint);
			float hX = fl.getXbyY(rY);
			// The loop stops once that line meets the bottom edge left of the right edge, or once
			// the finger has reached the clamp at rY - 1. The second check bounds the loop even
			// when the first never holds.
			if (hX < rX ||
					p.finger.getY() >= (rY - 1)) break;
		}
	}

	@Override
	public PageAreas getAreas(DrawPoints p) {
		PageAreas areas = new PageAreas();
		// nextPath is the straight-edged region leftBottom, downBorder, downCenter, upCenter,
		// upBorder.
		areas.nextPath = new Path();
		areas.nextPath.moveTo(p.leftBottom.getX(),
				p.leftBottom.getY());
		areas.nextPath.lineTo(p.downBorder.getX(),
				p.downBorder.getY());
		areas.nextPath.lineTo(p.downCenter.getX(),
				p.downCenter.getY());
		areas.nextPath.lineTo(p.upCenter.getX(),
				p.upCenter.getY());
		areas.nextPath.lineTo(p.upBorder.getX(),
				p.upBorder.getY());
		areas.nextPath.close();

		// backPath runs from downBorder, curving through crossH as control point to downLine. It
		// goes straight to the finger and upLine, curves through crossV to upBorder, then closes
		// back via leftBottom.
		areas.backPath = new Path();
		areas.backPath.moveTo(p.downBorder.getX(),
				p.downBorder.getY());
		areas.backPath.quadTo(p.crossH.getX(),
				p.crossH.getY(),
				p.downLine.getX(),
				p.downLine.getY());
		areas.backPath.lineTo(p.finger.getX(),
				p.finger.getY());
		areas.backPath.lineTo(p.upLine.getX(),
				p.upLine.getY());
		areas.backPath.quadTo(p.crossV.getX(),
				p.crossV.getY(),
				p.upBorder.getX(),
				p.upBorder.getY());
		areas.backPath.lineTo(p.leftBottom.getX(),
				p.leftBottom.getY());
		areas.backPath.close();

		return areas;
	}

	@Override
	public float getBackPageRotation(DrawPoints p) {
		LineEquation l = new LineEquation(p.finger, p.crossH);
		float tanOfPage = l.getK();
		// atan gives degrees in (-90, 90). Non-negative results are shifted by -180, so the
		// rotation always lies in (-180, 0); a slope of 1 gives 45 and then -135.
		float fDegree = (float) (Math.atan(tanOfPage) * 180 / Math.PI);
		if (fDegree < 0) {
			return fDegree;
		} else {
			return fDegree - 180;
		}
	}
	
	@Override
	public Point getBackPagePoint(DrawPoints p) {
		// The offset is the finger relative to the bottom-right corner. Finger (300,700) with
		// rightBottom (480,800) gives (-180,-100).
		float hXM = p.finger.getX() - p.rightBottom.getX(); 
		float hYM = p.finger.getY() - p.rightBottom.getY(); 
		Point hM = new Point(hXM, hYM);
		return hM;
	}

	/**
	 * Got rotation of the shadow bitmap via the moving finger point.
	 */
	private float getShadowRotation(DrawPoints p) {
		LineEquation l = new LineEquation(p.leftBottom, p.finger);
		
		float tanOfPage = l.getK();
		float fDegree = (float) (Math.atan(tanOfPage) * 180 / Math.PI);
		return fDegree;
	}

	/**
	 * Get the shadow object of the back page, which depends on the
	 * shadow length.
	 */
	@Override
	public ShadowObject getBackPageShadowObject(DrawPoints p) {
		ShadowObject o = new ShadowObject();

		o.drawable = new GradientDrawable(
				Orientation.RIGHT_LEFT,
				deepColors);
		o.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		// shadow length
		float sLen = getLengthBetweenPoints(p.crossH, p.finger);
		// rotating point
		o.rotatePoint = new Point(
				p.finger.getX() - sLen, p.finger.getY()
				);

		LineEquation frameLine = new LineEquation(
				p.downBorder, p.upBorder);
		// frameX is where the line from downBorder to upBorder meets the bottom edge. The shadow
		// width is then the horizontal distance from there to crossH, projected by the cosine of
		// the rotation.
		float frameX = frameLine.getXbyY(p.rightBottom.getY());

		// angle must be negative
		o.angle = - getShadowRotation(p);

		// cosLength is the bottom-edge gap between the midLine crossing and the crease crossing,
		// scaled by the cosine of the shadow angle. It sets the gradient's width.
		float cosLength = frameX - p.crossH.getX();
		cosLength *=
				(float) Math.cos(o.angle * Math.PI / 180);

		// The page diagonal serves as the shadow height, so the rotated strip still covers the
		// page. Adding 0.5f before the int cast rounds only non-negative values to nearest;
		// negatives are truncated toward zero.
		int iShadowLen = (int) getLengthBetweenPoints(p.leftTop, p.rightBottom);
		int iOffSet = 5;
		o.bounds = new Rect(
				(int) (o.rotatePoint.getX() + 0.5f),
				(int) (p.finger.getY() - iShadowLen + 0.5f),
				(int) (o.rotatePoint.getX() + cosLength + 0.5f) + iOffSet,
				(int) (o.rotatePoint.getY() * 2 + 0.5f));
		o.drawable.setBounds(o.bounds);
		
		return o;
	}

	@Override
	public ShadowObject getNextPageShadowObject(DrawPoints p) {
		ShadowObject o = new ShadowObject();

		o.drawable = new GradientDrawable(
				Orientation.LEFT_RIGHT,
				deepColors);
		o.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		// frame line
		LineEquation frameLine = new LineEquation(
				p.downBorder, p.upBorder);
		float frameX = frameLine.getXbyY(p.rightBottom.getY());

		// rotating point
		o.rotatePoint = new Point(
				frameX, p.rightBottom.getY()
				);

		// angle depends on the shadow rotation
		o.angle = getShadowRotation(p);

		float cosLength = frameX - p.crossH.getX();
		cosLength *=
				(float) Math.cos(o.angle * Math.PI / 180);

		int iShadowLen = (int) getLengthBetweenPoints(p.leftTop, p.rightBottom);

		o.bounds = new Rect(
				(int) (frameX - cosLength + 0.5f),
				(int) (p.rightBottom.getY() - iShadowLen + 0.5f),
				(int) (frameX + 0.5f),
				(int) (p.rightBottom.getY() + 0.5f));
		o.drawable.setBounds(o.bounds);
		return o;
	}

	@Override
	public Point getFlipEndPoint(DrawPoints p) {
		float x = p.rightBottom.getX();
		if (p.doFlip) {
			// Twice the page width puts the end point one page width beyond the right edge, e.g.
			// (960, rY) for width 480; without a flip the corner returns to x = 0.
			return new Point(x * 2, p.rightBottom.getY());
		} else {
			return new Point(0, p.rightBottom.getY());
		}
	}
	@Override
	public void isFlipOrNot(DrawPoints p, float x, float y) {
		float mX = x;
		float mLastX = p.lastPoint == null ? 0 : p.lastPoint.getX();
		// on the first call there is no last point, so the direction
		// is undefined, but the flip is regarded as done.
		if (p.lastPoint == null) {
			p.doFlip = true;
		} else if (x > p.rightBottom.getX() * 9 / 10) {
			// Near the right edge, the far one for this turn, the page turns.
			p.doFlip = true;
		} else if  (mX >= mLastX) {
			// A pointer that has moved right, or not moved, keeps the turn going; only a move left
			// cancels it.
			p.doFlip = true;
		} else {
			p.doFlip = false;
		}
		p.setLastPoint(x, y);
	}
	
	@Override
	public boolean isNearFlipBorder(DrawPoints p, float x, float y) {
		// doFlip is set only on a hit; a miss leaves its previous value untouched.
		if (x > p.rightBottom.getX() - FLIP_BORDER_LEN) {
			p.doFlip = true;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get the shadow object of the top border shadow, which depends on the
	 * shadow length.
	 */
	@Override
	public ShadowObject getTopBorderShadowObject(DrawPoints p) {
		
		ShadowObject o = new ShadowObject();

		o.drawable = new GradientDrawable(
				Orientation.RIGHT_LEFT,
				lightColors);
		o.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		// finger point
		o.rotatePoint = p.finger;
		
		o.angle = getAngleOfPoints(p.finger, p.crossV) - 90;
		
		float blurLength = BORDER_SHADOW_LEN;
		float shadowLen = getLengthBetweenPoints(p.finger, p.crossV);
		
		shadowLen += blurLength;
		
		// The strip is blurLength wide, starting at the finger and running to its right. It
		// reaches from the finger's distance to crossV above the finger down to blurLength below
		// it.
		o.bounds = new Rect(
				(int) (p.finger.getX() + 0.5f),
				(int) (p.finger.getY()- shadowLen + blurLength + 0.5f),
				(int) (p.finger.getX() + blurLength + 0.5f),
				(int) (p.finger.getY() + blurLength + 0.5f));
		o.drawable.setBounds(o.bounds);
		
		// The offset direction is the finger-to-crossH angle turned by 45 degrees. The first path
		// point sits d from the finger along it, and the closed path then follows the fold edge
		// through crossV to upBorder.
		double fDegree = Math.PI / 4 - Math.atan2(
				(p.crossH.getY() - p.finger.getY()),
				(p.finger.getX() - p.crossH.getX()));
		
		double d = blurLength * BORDER_SHADOW_FINAL;

		double distX;
		double distY;
		distX = d * Math.cos(fDegree);
		distY = d * Math.sin(fDegree);
		float fX = (float) (p.finger.getX() + distX);
		float fY = (float) (p.finger.getY() + distY);
		
		o.path = new Path();
		o.path.moveTo(fX, fY);
		o.path.lineTo(p.finger.getX(), p.finger.getY());
		o.path.lineTo(p.crossV.getX(), p.crossV.getY());
		o.path.lineTo(p.upBorder.getX(), p.upBorder.getY());
		o.path.close();	
		
		return o;
	}

	/**
	 * Get the shadow object of the bottom border shadow, which depends on the
	 * shadow length.
	 */
	@Override
	public ShadowObject getBottomBorderShadowObject(DrawPoints p) {
		
		ShadowObject o = new ShadowObject();

		o.drawable = new GradientDrawable(
				Orientation.LEFT_RIGHT,
				lightColors);
		o.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		// finger point
		o.rotatePoint = p.finger;
		
		o.angle = getAngleOfPoints(p.finger, p.crossV) - 180;
		
		float blurLength = BORDER_SHADOW_LEN;
		float shadowLen = getLengthBetweenPoints(p.finger, p.crossH);
		
		shadowLen += blurLength;
		
		// Mirrors the top shadow: the strip sits left of the finger, its length follows the
		// distance to crossH, and the path runs along the lower fold edge to downBorder.
		o.bounds = new Rect(
				(int) (p.finger.getX() - blurLength + 0.5f),
				(int) (p.finger.getY() - shadowLen + blurLength + 0.5f),
				(int) (p.finger.getX() + 0.5f),
				(int) (p.finger.getY() + blurLength + 0.5f));
		o.drawable.setBounds(o.bounds);
		
		double fDegree = Math.PI / 4 - Math.atan2(
				(p.crossH.getY() - p.finger.getY()),
				(p.finger.getX() - p.crossH.getX()));
		
		double d = blurLength * BORDER_SHADOW_FINAL;
		
		double distX;
		double distY;
		distX = d * Math.cos(fDegree);
		distY = d * Math.sin(fDegree);
		float fX = (float) (p.finger.getX() + distX);
		float fY = (float) (p.finger.getY() + distY);
		
		o.path = new Path();
		o.path.moveTo(fX, fY);
		o.path.lineTo(p.finger.getX(), p.finger.getY());
		o.path.lineTo(p.crossH.getX(), p.crossH.getY());
		o.path.lineTo(p.downBorder.getX(), p.downBorder.getY());
		o.path.close();	
		
		return o;
	}

	@Override
	public void getDrawFinger(DrawPoints p) {
		LineEquation l = new LineEquation(p.finger, p.startPoint);
		float fCompareX = p.leftBottom.getX();
		// The start point is moved along the finger-start line to the left edge's x, with y capped
		// at the bottom edge.
		if (p.startPoint.getX() != fCompareX) {
			float fCompareY = l.getYbyX(fCompareX);
			if (fCompareY > p.rightBottom.getY()) {
				fCompareY = p.rightBottom.getY();
			}
			p.setStartPoint(fCompareX, fCompareY);
		}
		
		// limit the finger point in the area of base drawable object
		if (p.startPoint.getY() < p.rightBottom.getY()) {
			// The crease that maps the start point onto the finger is their perpendicular
			// bisector. lv passes through leftBottom parallel to the finger-start line, so it
			// meets that crease at a right angle. Doubling leftBottom's offset to fVertexPoint
			// mirrors the corner across the crease, and that reflection becomes the drawn finger.
			float fSelfBorderX = (p.finger.getX() + p.startPoint.getX()) / 2;
			float fSelfBorderY = (p.finger.getY() + p.startPoint.getY()) / 2;

			LineEquation lc = l.getPBLine(
					fSelfBorderX, fSelfBorderY);
			LineEquation lv = l.parallelLine(p.leftBottom);
			Point fVertexPoint = lc.getCross(lv);

			float fLengthX = fVertexPoint.getX() - p.leftBottom.getX();
			float fLengthY = fVertexPoint.getY() - p.leftBottom.getY(); 

			float fX = p.leftBottom.getX() + 2 * fLengthX;
			float fY = p.leftBottom.getY() + 2 * fLengthY;
			float fWidth = p.rightBottom.getX();
			// A reflection past the right edge is pulled back to the page width, keeping the point
			// on lv.
			if (fX > fWidth) {
				fX = fWidth;
				fY = lv.getYbyX(fX);
			}

			p.setFinger(fX, fY);
		}
		// Clamping runs last, so it also covers the case where the start point sits on the bottom
		// edge and the reflection is skipped.
		limitFingerPoint(p);
	}

	/**
	 * Get the corner the page is turned from.
	 */
	@Override
	public Point getCorner(DrawPoints p) {
		// The reference itself is returned, so callers share the DrawPoints corner object.
		return p.leftBottom;
	}
	
	@Override
	public String toString() {
		return "Bottom left coordinates";
	}

}
