/*
 * Checks the table that TableRig.setUp(1) loads once for the class: the cushion faces and their
 * normals, the rack points, and the triangle BoardState builds from them in mode 1. Coordinates
 * are fixed point, 256 units a pixel, offset by Table.x and Table.y.
 */
package com.jaldania.jaldania;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The level-0 table's geometry and rack as BallGame loads them. */
public class TableTest {
    @BeforeClass
    public static void load() {
        TableRig.setUp(1);
    }

    @Test
    public void cushionNormalsPointIntoTheTable() {
        // a point 2 px along each cushion's normal from its middle lies inside the cushion outline
        for (int i = 0; i < Table.cushions.length; i++) {
            Segment face = Table.cushions[i].physics, normal = Table.cushions[i].trailBody;
            // long keeps the sums and the scaled normals from overflowing int.
            long mx = (face.start.x + face.end.x) / 2, my = (face.start.y + face.end.y) / 2;
            assertTrue("cushion " + i, inside(mx + normal.dx * 2, my + normal.dy * 2));
            assertTrue("cushion " + i, !inside(mx - normal.dx * 2, my - normal.dy * 2));
        }
    }

    /** Even-odd test against the outline the cushions make. */
    private static boolean inside(long x, long y) {
        boolean in = false;
        for (int i = 0; i < Table.cushions.length; i++) {
            Point a = Table.cushions[i].physics.start, b = Table.cushions[i].physics.end;
            // A ray cast to the right flips the state at each cushion edge it crosses. The
            // half-open y test counts a shared vertex once, and because it fails for horizontal
            // edges, the division never has a zero divisor.
            if ((a.y > y) != (b.y > y) && x < a.x + (b.x - a.x) * (y - a.y) / (double) (b.y - a.y)) {
                in = !in;
            }
        }
        return in;
    }

    @Test
    public void rackPointsAreNumberedFromTheHeadSpot() {
        Point[] p = Table.rackPoints;
        assertEquals("head spot", (Table.x + 86) << 8, p[0].x);
        assertEquals((Table.y + 234) << 8, p[0].y);
        for (int i = 2; i < 16; i++) {
            // Ball 1 has the greatest y, on the row nearest the head spot.
            assertTrue("1 is the apex toward the cue ball", p[i].y < p[1].y);
        }
        int around = 0;
        for (int i = 1; i < 16; i++) {
            int d = MathUtil.distance(p[i], p[5]);
            // 13 px is one diameter plus a pixel, so only touching neighbours count.
            if (i != 5 && d < 13 * 256) {
                around++;
            }
        }
        assertEquals("5 is the centre, touching six balls", 6, around);
    }

    @Test
    public void eightBallTriangleDoesNotOverlap() {
        BoardState.setLevel(1);
        BallSprite[] b = BoardState.createPieces(Table.rackPoints);
        assertEquals("the eight is in the centre", Table.rackPoints[5].y, b[8].physics.start.y);
        assertEquals(Table.rackPoints[1].y, b[1].physics.start.y);
        for (int i = 0; i < b.length; i++) {
            int x = TableRig.px(b[i].physics.start.x, Table.x), y = TableRig.px(b[i].physics.start.y, Table.y);
            assertTrue("ball " + i + " inside the cushions", x >= 23 && x <= 149 && y >= 23 && y <= 303);
            for (int j = 0; j < i; j++) {
                long dx = b[i].physics.start.x - b[j].physics.start.x, dy = b[i].physics.start.y - b[j].physics.start.y;
                // Centres may fall 2 units short of a 12 px diameter, which allows for rounding in
                // the rack.
                assertTrue(i + " overlaps " + j, dx * dx + dy * dy >= (12 * 256 - 2) * (12 * 256 - 2));
            }
        }
    }
}
