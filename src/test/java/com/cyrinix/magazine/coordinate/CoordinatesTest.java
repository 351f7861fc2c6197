package com.cyrinix.magazine.coordinate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrinix.magazine.util.DrawPoints;
import com.cyrinix.magazine.util.Point;

import org.junit.Test;

/**
 * The fold geometry of the four corners, on a 300x400 page. Each corner is given with the side
 * its page turns to: -1 for the right corners, which turn forward over the left edge, and 1 for
 * the left corners, which turn back over the right edge.
 */
public class CoordinatesTest {
	/**
	 * Each corner's point on this page is one of (0, 0), (300, 0), (0, 400) and (300, 400).
	 */
	private static final int W = 300, H = 400;
	private static final Coordinates[] CORNERS = { new BRCoordinates(), new TRCoordinates(), new BLCoordinates(),
			new TLCoordinates() };

	private static int side(Coordinates corner) {
		// Right corners sit at x == W and get -1. Left corners get 1.
		return corner.getCorner(new DrawPoints(W, H)).getX() == W ? -1 : 1;
	}

	/** A point inward from the corner by dx towards the far edge and dy towards the far side. */
	private static Point inward(Coordinates corner, DrawPoints points, float dx, float dy) {
		Point c = corner.getCorner(points);
		// y is measured from the corner's own edge. For the bottom right, dx 120 and dy 90 give
		// (180, 310).
		return new Point(c.getX() + side(corner) * dx, c.getY() == 0 ? dy : H - dy);
	}

	private static float distance(Point a, Point b) {
		return (float) Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
	}

	@Test
	public void theFoldLiesHalfwayBetweenCornerAndFinger() {
		for (Coordinates corner : CORNERS) {
			DrawPoints points = new DrawPoints(W, H);
			Point c = corner.getCorner(points);
			Point finger = inward(corner, points, 120, 90);
			points.setFinger(finger.getX(), finger.getY());
			corner.getCoordinates(points);
			String name = corner.toString();
			// The fold meets the corner's horizontal edge at crossH and its vertical edge at crossV.
			assertEquals(name, c.getY(), points.crossH.getY(), 0.01f);
			assertEquals(name, c.getX(), points.crossV.getX(), 0.01f);
			// Every point of the fold lies as far from the corner as from the finger, because the
			// fold is their perpendicular bisector.
			assertEquals(name, distance(points.crossH, c), distance(points.crossH, points.finger), 0.01f);
			assertEquals(name, distance(points.crossV, c), distance(points.crossV, points.finger), 0.01f);
			// While the fold still meets the corner's vertical edge, upVertex has the same height
			// as crossV.
			assertEquals(name, points.crossV.getY(), points.upVertex.getY(), 0.01f);

			// Far enough, the fold leaves through the opposite edge, and the corner beside it
			// turns too: upVertex is where that corner lands, as far from the fold as it was.
			finger = inward(corner, points, 250, 50);
			points.setFinger(finger.getX(), finger.getY());
			corner.getCoordinates(points);
			// The other corner on the same vertical edge, for example (300, 0) for the bottom
			// right.
			Point beside = new Point(c.getX(), H - c.getY());
			assertEquals(name, distance(points.crossH, beside), distance(points.crossH, points.upVertex), 0.05f);
		}
	}

	@Test
	public void limitFingerPointKeepsTheTurnedPageOnThePage() {
		for (Coordinates corner : CORNERS) {
			DrawPoints points = new DrawPoints(W, H);
			String name = corner.toString();
			// A finger beyond the corner comes back into the page.
			Point c = corner.getCorner(points);
			// 50 pixels past the corner on both axes, for example (350, 450) for the bottom right.
			points.setFinger(c.getX() - side(corner) * 50, c.getY() == 0 ? -50 : H + 50);
			corner.limitFingerPoint(points);
			assertTrue(name, points.finger.getX() >= 0 && points.finger.getX() <= W);
			// x may lie on a vertical edge, but y must stay strictly between the top and the
			// bottom.
			assertTrue(name, points.finger.getY() > 0 && points.finger.getY() < H);

			// A finger near the far corner is moved along the far edge until the fold meets the
			// corner's own edge inside the page.
			Point far = inward(corner, points, 270, 370);
			points.setFinger(far.getX(), far.getY());
			corner.limitFingerPoint(points);
			assertEquals(name, far.getX(), points.finger.getX(), 0.01f);
			// Only y is moved. x stays where the finger was put.
			assertTrue(name, points.finger.getY() != far.getY());
			corner.getCoordinates(points);
			assertTrue(name, points.crossH.getX() > 0 && points.crossH.getX() < W);
		}
	}

	@Test
	public void theLastMoveDecidesTheTurn() {
		for (Coordinates corner : CORNERS) {
			DrawPoints points = new DrawPoints(W, H);
			String name = corner.toString();
			// For the right corners towards is 130 and back is 170, each 20 pixels either side of
			// the middle.
			float y = 200, towards = 150 + side(corner) * 20, back = 150 - side(corner) * 20;
			// The first move, with no earlier point, sets doFlip.
			corner.isFlipOrNot(points, 150, y);
			assertTrue(name, points.doFlip);
			corner.isFlipOrNot(points, back, y);
			assertFalse(name, points.doFlip);
			corner.isFlipOrNot(points, towards, y);
			assertTrue(name, points.doFlip);
			// The move is kept as lastPoint, so the next call compares against it.
			assertEquals(name, towards, points.lastPoint.getX(), 0);

			// Within five pixels of the far edge the page turns.
			float middle = W / 2, edge = side(corner) < 0 ? 4 : W - 4;
			points.doFlip = false;
			// Away from the edge the call returns false and leaves doFlip unchanged.
			assertFalse(name, corner.isNearFlipBorder(points, middle, y));
			assertFalse(name, points.doFlip);
			assertTrue(name, corner.isNearFlipBorder(points, edge, y));
			assertTrue(name, points.doFlip);
		}
		// From the bottom right, the last tenth of the width turns the page whatever the move.
		DrawPoints points = new DrawPoints(W, H);
		// Moving from x 10 to x 20 goes away from the far edge, but it stays within the last 30
		// pixels.
		points.setLastPoint(10, 200);
		new BRCoordinates().isFlipOrNot(points, 20, 200);
		assertTrue(points.doFlip);
	}

	@Test
	public void aTurnEndsBeyondTheFarEdgeOrBackAtItsCorner() {
		for (Coordinates corner : CORNERS) {
			DrawPoints points = new DrawPoints(W, H);
			Point c = corner.getCorner(points);
			String name = corner.toString();
			points.doFlip = true;
			Point end = corner.getFlipEndPoint(points);
			// A forward turn ends one width left of the page, at -300. A turn back ends at 600.
			assertEquals(name, side(corner) < 0 ? -W : 2 * W, end.getX(), 0);
			assertEquals(name, c.getY(), end.getY(), 0);
			points.doFlip = false;
			end = corner.getFlipEndPoint(points);
			// A page falling back ends on its own corner.
			assertEquals(name, c.getX(), end.getX(), 0);
			assertEquals(name, c.getY(), end.getY(), 0);
		}
	}
}
