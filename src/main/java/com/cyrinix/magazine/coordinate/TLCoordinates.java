/*
 * Builds the page-curl geometry for a page whose fold starts at the leftTop corner, writing every
 * derived point into the shared DrawPoints object. getDrawFinger turns a raw drag into a finger
 * position and ends by clamping it through limitFingerPoint. getCoordinates then folds the corner
 * onto the finger and fills crossH, crossV, upVertex and the curve points. getAreas, the rotation
 * and point getters and the four shadow builders read those fields, so they give meaningful output
 * only after getCoordinates has run for the current finger. isFlipOrNot, isNearFlipBorder and
 * getFlipEndPoint manage the doFlip flag that picks where the release animation ends.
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

/**
 * Relies on the parent Coordinates for the gradient colour arrays, the shadow and border length
 * constants and the point-distance and point-angle helpers.
 */
public class TLCoordinates extends Coordinates {
    @Override
    public void getCoordinates(DrawPoints points) {
        // H is the page bottom, taken from rightBottom.y; the code below treats the top edge as y
        // = 0 and the left edge as x = 0.
        float H = points.rightBottom.getY();

        LineEquation leftLine = new LineEquation(points.leftTop, points.finger);

        Point center = new Point(
                (points.leftTop.getX() + points.finger.getX()) / 2,
                (points.leftTop.getY() + points.finger.getY()) / 2);

        // The line built at the midpoint of corner and finger serves as the fold; its intercepts
        // with y = 0 and x = 0 give crossH and crossV.
        LineEquation perpendLine = leftLine.getPBLine(center);

        float x = perpendLine.getXbyY(0);
        points.crossH = new Point(x, 0);

        float y = perpendLine.getYbyX(0);
        points.crossV = new Point(0, y);

        // When the fold meets x = 0 below the page bottom, upVertex is instead leftBottom mirrored
        // across the fold: the foot is found on a line through leftBottom parallel to
        // corner–finger, then the offset from leftBottom is doubled.
        if (y > H) {
            LineEquation parallelLine = leftLine.parallelLine(points.leftBottom);
            Point leftBottomPoint = parallelLine.getCross(perpendLine);

            float halfDifX = points.leftBottom.getX() - leftBottomPoint.getX();
            float halfDifY = points.leftBottom.getY() - leftBottomPoint.getY();

            points.upVertex = new Point(
                    points.leftBottom.getX() - halfDifX * 2,
                    points.leftBottom.getY() - halfDifY * 2);
        } else {
            // Otherwise upVertex is the same point as crossV.
            points.upVertex = new Point(0, y);
        }

        getQuadPoints(points);
    }

    /**
     * downLine and upLine are midpoints between the finger and each crossing, and the line through
     * them meets y = 0 and x = 0 at downBorder and upBorder.
     */
    private void getQuadPoints(DrawPoints points) {
        points.downLine = new Point(
                (points.finger.getX() + points.crossH.getX()) / 2,
                (points.finger.getY() + points.crossH.getY()) / 2);

        points.upLine = new Point(
                (points.finger.getX() + points.crossV.getX()) / 2,
                (points.finger.getY() + points.crossV.getY()) / 2);

        LineEquation quadLine = new LineEquation(points.upLine, points.downLine);
        float x = quadLine.getXbyY(0);
        points.downBorder = new Point(x, 0);

        float y = quadLine.getYbyX(0);
        points.upBorder = new Point(0, y);

        // ((P0+P2)/2+P1)/2 equals (P0+2·P1+P2)/4, the t = 0.5 point of the quadratic from
        // downBorder via control crossH to downLine drawn in getAreas; e.g. P0 (0,0), P1 (40,0),
        // P2 (40,40) gives (30,10).
        points.downCenter = new Point(
                ((points.downLine.getX() + points.downBorder.getX()) / 2
                        + points.crossH.getX()) / 2,
                ((points.downLine.getY() + points.downBorder.getY()) / 2
                        + points.crossH.getY()) / 2);


        // Same halfway point for the curve between upLine and upBorder with control crossV.
        points.upCenter = new Point(
                ((points.upLine.getX() + points.upBorder.getX()) / 2
                        + points.crossV.getX()) / 2,
                ((points.upLine.getY() + points.upBorder.getY()) / 2
                        + points.crossV.getY()) / 2);

    }

    @Override
    public void limitFingerPoint(DrawPoints points) {
        float W = points.rightBottom.getX();

        // Clamps the finger to x ≥ 1 and y ≥ 1 before the search below.
        points.finger.setX(Math.max(1, points.finger.getX()));
        points.finger.setY(Math.max(1, points.finger.getY()));

        // The step of -1 is undone by the opposite move first, so the loop's first test runs on
        // the clamped finger itself; each later pass moves the finger one pixel toward y = 0.
        float fy = -1;
        points.moveFinger(0, -fy);
        LineEquation leftLine;
        Point center;
        do {
            points.moveFinger(0, fy);
            leftLine = new LineEquation(points.leftTop, points.finger);
            // Tests a line at the point three quarters of the way from corner to finger, not the
            // midpoint getCoordinates uses; the loop stops once that line meets y = 0 left of W,
            // or the finger reaches y ≤ 1, which bounds the loop.
            center = new Point(
                    (points.leftTop.getX() + points.finger.getX()*3) / 4,
                    (points.leftTop.getY() + points.finger.getY()*3) / 4);
        } while (leftLine.getPBLine(center).getXbyY(0) >= W && points.finger.getY() > 1);
    }

    @Override
    public PageAreas getAreas(DrawPoints points) {
        // nextPath is the polygon leftTop, downBorder, downCenter, upCenter, upBorder, so it cuts
        // across the two curves at their halfway points rather than following them.
        PageAreas path = new PageAreas();
        path.nextPath = new Path();
        path.nextPath.moveTo(points.leftTop.getX(), points.leftTop.getY());
        path.nextPath.lineTo(points.downBorder.getX(), points.downBorder.getY());
        path.nextPath.lineTo(points.downCenter.getX(), points.downCenter.getY());
        path.nextPath.lineTo(points.upCenter.getX(), points.upCenter.getY());
        path.nextPath.lineTo(points.upBorder.getX(), points.upBorder.getY());
        path.nextPath.close();

        // backPath follows the full curled outline: the top-edge curve to downLine, straight to
        // the finger and upLine, the left-edge curve to upBorder, then back to the corner.
        path.backPath = new Path();
        path.backPath.moveTo(points.downBorder.getX(), points.downBorder.getY());
        path.backPath.quadTo(points.crossH.getX(), points.crossH.getY(), points.downLine.getX(), points.downLine.getY());
        path.backPath.lineTo(points.finger.getX(), points.finger.getY());
        path.backPath.lineTo(points.upLine.getX(), points.upLine.getY());
        path.backPath.quadTo(points.crossV.getX(), points.crossV.getY(), points.upBorder.getX(), points.upBorder.getY());
        path.backPath.lineTo(points.leftTop.getX(), points.leftTop.getY());
        path.backPath.close();

        return path;
    }

    @Override
    public float getBackPageRotation(DrawPoints points) {
        // Converts the slope of the finger–crossH line to degrees in (-90, 90) and adds 180 to
        // non-positive values, giving (0, 180]; e.g. slope -1 gives -45, returned as 135, and
        // slope 0 gives 180.
        LineEquation equation = new LineEquation(points.finger, points.crossH);
        float k = equation.getK();
        double radians = Math.atan(k);
        float degree = (float) (radians * 180 / Math.PI);
        if (degree > 0) {
            return degree;
        } else {
            return 180 + degree;
        }
    }

    @Override
    public Point getBackPagePoint(DrawPoints points) {
        // Places the back page one page width left of the finger, e.g. W = 1080 and finger (300,
        // 200) give (-780, 200).
        float x = points.finger.getX() - points.rightBottom.getX();
        float y = points.finger.getY();
        return new Point(x, y);
    }

    /**
     * Angle in degrees of the corner-to-finger line, used by both page shadows; the back-page
     * shadow takes its negative.
     */
    private float getShadowRotation(DrawPoints points) {
        LineEquation equation = new LineEquation(points.leftTop, points.finger);
        float k = equation.getK();
        float degrees = (float) (180 * Math.atan(k) / Math.PI);

        return degrees;
    }

    @Override
    public ShadowObject getBackPageShadowObject(DrawPoints points) {
        float hw = getLengthBetweenPoints(points.crossH, points.finger);

        ShadowObject shadowObject = new ShadowObject();
        shadowObject.drawable = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT, deepColors);
        shadowObject.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // The pivot sits the crossH–finger distance left of the finger; hw is then reused for the
        // strip width.
        shadowObject.rotatePoint = new Point(points.finger.getX() - hw, points.finger.getY());

        float degrees = getShadowRotation(points);

        LineEquation quadLine = new LineEquation(points.downBorder, points.upBorder);
        float y = points.rightTop.getY();
        float x = quadLine.getXbyY(y);
        // Width is the horizontal gap from crossH to where the downBorder–upBorder line reaches
        // rightTop.y, scaled by the cosine of the shadow angle.
        hw = x - points.crossH.getX();

        hw *= (float) Math.cos(Math.PI * degrees / 180);

        int left,top,right,bottom;

        // The page diagonal, doubled below, sets the strip length along the rotated axis.
        int height = (int)getLengthBetweenPoints(points.leftTop, points.rightBottom);

        // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest pixel;
        // right also gets 5 extra pixels.
        left = (int) (shadowObject.rotatePoint.getX() + 0.5f);
        top = (int) (shadowObject.rotatePoint.getY() + 0.5f);
        right = 5 + (int) (shadowObject.rotatePoint.getX() + hw + 0.5f);
        bottom = (int) (shadowObject.rotatePoint.getY() + 2*height + 0.5f);

        shadowObject.bounds = new Rect(left,top,right,bottom);
        shadowObject.drawable.setBounds(shadowObject.bounds);
        shadowObject.angle = -getShadowRotation(points);

        return shadowObject;
    }

    @Override
    public ShadowObject getNextPageShadowObject(DrawPoints points) {
        ShadowObject shadowObject = new ShadowObject();
        shadowObject.drawable = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                deepColors);
        shadowObject.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // The strip's right edge and pivot is where the downBorder–upBorder line reaches
        // rightTop.y; the strip extends hw to the left and one page diagonal downward.
        LineEquation quadLine = new LineEquation(points.downBorder, points.upBorder);
        float y = points.rightTop.getY();
        float x = quadLine.getXbyY(y);
        shadowObject.angle = getShadowRotation(points);

        float hw = x - points.crossH.getX();

        hw *= (float) Math.cos(Math.PI * shadowObject.angle / 180);

        int left,top,right,bottom;

        int height = (int)getLengthBetweenPoints(points.leftTop, points.rightBottom);

        left = (int) (x - hw + 0.5f);
        top = (int) (y + 0.5f);
        right = (int) (x + 0.5f);
        bottom = (int) (height + y + 0.5f);

        shadowObject.bounds = new Rect(left,top,right,bottom);
        shadowObject.drawable.setBounds(shadowObject.bounds);
        shadowObject.rotatePoint = new Point(x,y);

        return shadowObject;
    }

    @Override
    public Point getFlipEndPoint(DrawPoints points) {
        // A flip ends two page widths to the right; otherwise the finger returns to x = 0, both at
        // rightTop's height.
        float W = points.rightBottom.getX();

        if (points.doFlip) {
            return new Point(W * 2, points.rightTop.getY());
        } else {
            return new Point(0, points.rightTop.getY());
        }
    }

    @Override
    public void isFlipOrNot(DrawPoints points, float x, float y) {
        // With no lastPoint the move counts as a flip; afterwards any move that does not go left
        // keeps doFlip true. lastPoint is stored only after the comparison, so each call compares
        // against the previous call's x.
        if (points.lastPoint == null) {
            points.doFlip = true;
        } else if (x >= points.lastPoint.getX()) {
            points.doFlip = true;
        } else {
            points.doFlip = false;
        }

        points.setLastPoint(x, y);
    }

    @Override
    public boolean isNearFlipBorder(DrawPoints points, float x, float y) {
        float W = points.rightBottom.getX();

        // Within FLIP_BORDER_LEN of the right edge the flip is forced on; otherwise doFlip is left
        // unchanged.
        if (x > W - FLIP_BORDER_LEN) {
            points.doFlip = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "Top left coordinates";
    }

    @Override
    public ShadowObject getTopBorderShadowObject(DrawPoints points) {
        ShadowObject shadowObject = new ShadowObject();
        shadowObject.drawable = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT,
                lightColors);
        shadowObject.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // rotatePoint is the same mutable Point object as points.finger, not a copy, so later
        // finger updates move it too.
        shadowObject.rotatePoint = points.finger;
        // The strip is turned 90 degrees from the finger-to-crossV direction, spans
        // BORDER_SHADOW_LEN right of the finger and runs from BORDER_SHADOW_LEN above it to the
        // finger–crossV distance below.
        float angle = getAngleOfPoints(points.finger, points.crossV);
        shadowObject.angle = angle + 90;

        float hh = getLengthBetweenPoints(points.finger, points.crossV) + BORDER_SHADOW_LEN;

        int left = (int) (points.finger.getX() + 0.5f);
        int top = (int) (points.finger.getY() - BORDER_SHADOW_LEN + 0.5f);
        int right = (int) (points.finger.getX() + BORDER_SHADOW_LEN + 0.5f);
        int bottom = (int) (points.finger.getY() + hh - BORDER_SHADOW_LEN + 0.5f);

        shadowObject.bounds = new Rect(left, top, right, bottom);
        shadowObject.drawable.setBounds(shadowObject.bounds);

        // Offsets the 45° diagonal by the angle of crossH-to-finger; a point BORDER_SHADOW_LEN·√2 away
        // (≈35.35 px) forms the outer tip of the triangular clip.
        double borderDegree = Math.PI / 4 - Math.atan2(points.finger.getY() - points.crossH.getY(),
                points.finger.getX() - points.crossH.getX());

        float x = (float) (points.finger.getX() + BORDER_SHADOW_LEN * BORDER_SHADOW_FINAL * Math.cos(borderDegree));
        float y = (float) (points.finger.getY() - BORDER_SHADOW_LEN * BORDER_SHADOW_FINAL * Math.sin(borderDegree));

        // The clip runs from the offset tip through the finger, crossV and upBorder, limiting the
        // gradient to the band beside the finger–crossV edge.
        shadowObject.path = new Path();
        shadowObject.path.moveTo(x, y);
        shadowObject.path.lineTo(points.finger.getX(), points.finger.getY());
        shadowObject.path.lineTo(points.crossV.getX(), points.crossV.getY());
        shadowObject.path.lineTo(points.upBorder.getX(), points.upBorder.getY());
        shadowObject.path.close();

        return shadowObject;
    }

    @Override
    public ShadowObject getBottomBorderShadowObject(DrawPoints points) {
        ShadowObject shadowObject = new ShadowObject();
        shadowObject.drawable = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                lightColors);
        shadowObject.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // Same construction as the top shadow, but the strip lies BORDER_SHADOW_LEN left of the
        // finger, is turned 180 degrees from the finger-to-crossV direction and runs the
        // finger–crossH distance.
        shadowObject.rotatePoint = points.finger;
        float angle = getAngleOfPoints(points.finger, points.crossV);
        shadowObject.angle = angle + 180;

        float hh = getLengthBetweenPoints(points.finger, points.crossH) + BORDER_SHADOW_LEN;

        int left = (int) (points.finger.getX() - BORDER_SHADOW_LEN + 0.5f);
        int top = (int) (points.finger.getY() - BORDER_SHADOW_LEN + 0.5f);
        int right = (int) (points.finger.getX() + 0.5f);
        int bottom = (int) (points.finger.getY() + hh - BORDER_SHADOW_LEN + 0.5f);

        shadowObject.bounds = new Rect(left, top, right, bottom);
        shadowObject.drawable.setBounds(shadowObject.bounds);

        // The tip uses the same formula as getTopBorderShadowObject, so both clips start at one
        // point; this one then follows the finger, crossH and downBorder.
        double borderDegree = Math.PI / 4 - Math.atan2(points.finger.getY() - points.crossH.getY(),
                points.finger.getX() - points.crossH.getX());

        float x = (float) (points.finger.getX() + BORDER_SHADOW_LEN * BORDER_SHADOW_FINAL * Math.cos(borderDegree));
        float y = (float) (points.finger.getY() - BORDER_SHADOW_LEN * BORDER_SHADOW_FINAL * Math.sin(borderDegree));

        shadowObject.path = new Path();
        shadowObject.path.moveTo(x, y);
        shadowObject.path.lineTo(points.finger.getX(), points.finger.getY());
        shadowObject.path.lineTo(points.crossH.getX(), points.crossH.getY());
        shadowObject.path.lineTo(points.downBorder.getX(), points.downBorder.getY());
        shadowObject.path.close();

        return shadowObject;
    }

    @Override
    public void getDrawFinger(DrawPoints points) {
        LineEquation dragLine = new LineEquation(points.finger, points.startPoint);

        float W = points.rightBottom.getX();

        // Slides the drag start along the drag line onto x = leftTop.x, but not above leftTop.y.
        if (points.startPoint.getX() != points.leftTop.getX()) {
            float x = points.leftTop.getX();
            float y = dragLine.getYbyX(x);
            if (y < points.leftTop.getY()) {
                y = points.leftTop.getY();
            }
            points.setStartPoint(x, y);
        }

        // Mirror the corner across the perpendicular bisector of the drag to get the finger position
        if (points.startPoint.getY() > points.leftTop.getY()) {
            // The new finger is leftTop plus twice (cross − leftTop); e.g. leftTop (0,0), start
            // (0,50), finger (100,50): the bisector x = 50 meets y = 0 at (50,0), giving (100,0),
            // the same drag begun at the corner.
            float midPointX = (points.finger.getX() + points.startPoint.getX()) / 2;
            float midPointY = (points.finger.getY() + points.startPoint.getY()) / 2;

            LineEquation pBLine = dragLine.getPBLine(midPointX, midPointY);
            LineEquation parallelLine = dragLine.parallelLine(points.leftTop);
            Point cross = pBLine.getCross(parallelLine);

            float fingerX = cross.getX() - points.leftTop.getX();
            float fingerY = cross.getY() - points.leftTop.getY();

            fingerX = points.leftTop.getX() + fingerX * 2;
            fingerY = points.leftTop.getY() + fingerY * 2;

            // Past the right edge, x is pinned to W and y taken on the corner's parallel line,
            // keeping the finger in the drag direction from leftTop.
            if (fingerX > W) {
                fingerX = W;
                fingerY = parallelLine.getYbyX(fingerX);
            }
            points.setFinger(fingerX, fingerY);
        }

        // A drag starting at the corner's height skips the mirroring; either way the finger ends
        // clamped and searched by limitFingerPoint.
        limitFingerPoint(points);
    }

    @Override
    public Point getCorner(DrawPoints points) {
        // Returns the DrawPoints' own leftTop object, the corner every fold computation here
        // starts from.
        return points.leftTop;
    }
}
