package com.cyrinix.magazine.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LineEquationTest {
	@Test
	public void linesThroughPointsTheirBisectorsParallelsAndCrossings() {
		// y = 2x + 1, through (1, 3) and (3, 7).
		LineEquation line = new LineEquation(new Point(1, 3), new Point(3, 7));
		// Slope (7 - 3) / (3 - 1) = 2; then 2 * 5 + 1 = 11, and (11 - 1) / 2 = 5.
		assertEquals(2, line.getK(), 0.0001f);
		assertEquals(11, line.getYbyX(5), 0.0001f);
		assertEquals(5, line.getXbyY(11), 0.0001f);

		// Through the midpoint (2, 5), perpendicular: every point on it is as far from (1, 3) as
		// from (3, 7).
		LineEquation bisector = line.getPBLine(new Point(2, 5));
		// A perpendicular slope is -1 / k, so -1 / 2.
		assertEquals(-0.5f, bisector.getK(), 0.0001f);
		assertEquals(5, bisector.getYbyX(2), 0.0001f);
		float x = 10, y = bisector.getYbyX(x);
		assertEquals(Math.hypot(x - 1, y - 3), Math.hypot(x - 3, y - 7), 0.001);
		// The overload taking plain coordinates gives the same line.
		assertEquals(bisector.getYbyX(7), line.getPBLine(2, 5).getYbyX(7), 0.0001f);

		LineEquation parallel = line.parallelLine(new Point(0, -4));
		assertEquals(2, parallel.getK(), 0.0001f);
		assertEquals(-4, parallel.getYbyX(0), 0.0001f);

		// y = 2x + 1 and y = -0.5x + 6 meet at (2, 5).
		Point cross = line.getCross(bisector);
		assertEquals(2, cross.getX(), 0.0001f);
		assertEquals(5, cross.getY(), 0.0001f);
	}
}
