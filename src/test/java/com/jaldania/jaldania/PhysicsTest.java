/*
 * Checks the ball physics in fixed point, where 256 units make one pixel. TableRig places the
 * balls by hand, and then either Navigator's cost functions are called directly or BallGame's
 * movement step is run tick by tick. The table is loaded once for the class, and every test starts
 * from a cleared table at level 0. The gate test changes shared Table statics and puts them back
 * in a finally block, so later tests see the level-0 table.
 */
package com.jaldania.jaldania;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Ball physics on the loaded table, through Navigator and BallGame's movement step. */
public class PhysicsTest {
    static final int PX = 256;

    @BeforeClass
    public static void load() {
        TableRig.setUp(1);
    }

    @Before
    public void empty() {
        TableRig.clear();
        BallGame.level = 0;
    }

    @Test
    public void contactCosts() {
        // two balls 20 px apart closing at 8 px a tick touch (12 px apart) within this tick
        BallSprite a = TableRig.put(1, 60, 150, 4 * PX, 0);
        BallSprite b = TableRig.put(2, 80, 150, -4 * PX, 0);
        assertTrue(Navigator.pathCost(a, b) != Integer.MAX_VALUE);
        // pathCost must leave the ball's velocity as it found it, or later steps would move the
        // ball differently.
        assertEquals("pathCost restores the ball", 4 * PX, a.physics.dx);
        b.setVelocity(4 * PX, 0);
        assertEquals(Integer.MAX_VALUE, Navigator.pathCost(a, b));
        // a ball 8 px short of the top-left pocket's centre, heading in and heading out
        a = TableRig.put(1, 24, 24, -4 * PX, -4 * PX);
        int cost = Navigator.distanceCost(a, Table.pockets[0]);
        assertTrue("pocket reached this tick, cost " + cost, cost >= 0 && cost < 256);
        a.setVelocity(4 * PX, 4 * PX);
        assertEquals(Integer.MAX_VALUE, Navigator.distanceCost(a, Table.pockets[0]));
        // 10 px from the right face (x 155) at 8 px a tick: one ball radius short comes after half the step
        a = TableRig.put(1, 145, 80, 8 * PX, 0);
        // The ball radius is 6 px, since touching balls are 12 px apart: 10 px less 6 leaves 4 px,
        // which at 8 px a tick is half the tick, or 128 in units of 1/256 tick, within 2.
        assertEquals(128, Navigator.costToSegment(a, Table.cushions[5]), 2);
        // a ball at rest outside a gate circle reaches no intercept
        a = TableRig.put(1, 86 + 45, 163, 0, 0);
        assertEquals(Integer.MAX_VALUE, Navigator.intersectCost(a, Table.gateCentres[0], 40 * PX));
    }

    @Test
    public void levelFourGateHoldsABallNearItsCentreLine() {
        // two gate circles of 50 px, centres at y 120 and 220; the ball rolls right 2 px below the first centre
        BallGame.level = 4;
        Point[] saved = {Table.gateCentres[0], Table.gateCentres[1]};
        Table.gateCentres[0] = new Point(Table.x + 86, Table.y + 120, false);
        Table.gateCentres[1] = new Point(Table.x + 86, Table.y + 220, false);
        Table.gateRadii[0] = Table.gateRadii[1] = 50 * PX;
        try {
            BallSprite b = TableRig.put(1, 86, 122, 4 * PX, 0);
            int x = 0;
            // The loop stops as soon as dx turns negative, so x holds the furthest point reached
            // before the ball turned back. The 40-tick limit ends the loop if the ball never
            // turns.
            for (int i = 0; i < 40 && b.physics.dx > 0; i++) {
                TableRig.step(1);
                x = Math.max(x, TableRig.px(b.physics.start.x, Table.x));
            }
            assertTrue("came back", b.physics.dx < 0);
            assertTrue("came back off the gate, not the cushion: x " + x, x < 86 + 50);
        } finally {
            BallGame.level = 0;
            Table.gateCentres[0] = saved[0];
            Table.gateCentres[1] = saved[1];
            Table.gateRadii[0] = Table.gateRadii[1] = 0;
        }
    }

    @Test
    public void straightHitStopsTheStriker() {
        BallSprite cue = TableRig.put(0, 86, 250, 0, -4 * PX);
        BallSprite ball = TableRig.put(1, 86, 200, 0, 0);
        int speed = 0;
        // speed is read before each step, so when the loop exits it holds the striker's velocity
        // in the tick of the hit.
        for (int i = 0; i < 40 && !ball.moving; i++) {
            speed = cue.physics.dy;
            TableRig.step(1);
        }
        assertTrue("struck ball moves", ball.moving);
        assertEquals(0, ball.physics.dx);
        // A head-on hit passes the striker's speed on: for a speed of -1024 (4 px a tick upward),
        // the allowed error is 102.
        assertEquals(speed, ball.physics.dy, -speed / 10);
        assertTrue("striker stops, speed " + cue.physics.length, cue.physics.length < -speed / 10);
    }

    @Test
    public void cushionMirrorsTheAngle() {
        BallSprite b = TableRig.put(1, 130, 90, 4 * PX, 2 * PX);
        int dx = 0, dy = 0;
        for (int i = 0; i < 40 && b.physics.dx > 0; i++) {
            dx = b.physics.dx;
            dy = b.physics.dy;
            TableRig.step(1);
        }
        assertTrue("bounced", b.physics.dx < 0);
        // The tolerances are a twentieth: for dx 1024, the reflected dx must lie within 51 of
        // -1024, while dy keeps its sign.
        assertEquals(-dx, b.physics.dx, dx / 20);
        assertEquals(dy, b.physics.dy, dy / 20);
        assertTrue("stayed on the table", TableRig.px(b.physics.start.x, Table.x) < 150);
    }

    @Test
    public void ballDropsIntoThePocketItIsSentAt() {
        int left = BallGame.ballCount;
        BallSprite b = TableRig.put(1, 40, 40, -3 * PX, -3 * PX);
        for (int i = 0; i < 40 && !b.active; i++) {
            TableRig.step(1);
        }
        assertTrue("potted", b.active);
        // TableRig.clear set targetIndex to -1, and after the pot it must read 0.
        assertEquals(0, ((Integer) Emu.field(BallGame.class, "targetIndex")).intValue());
        assertEquals(left - 1, BallGame.ballCount);
    }

    @Test
    public void frictionStopsARollingBall() {
        BallSprite b = TableRig.put(1, 86, 250, 0, -2 * PX);
        int last = b.physics.length;
        int ticks = 0;
        // The 1000-tick cap ends the loop if the ball never stops. On each tick the speed must
        // fall or be zero.
        while (b.moving && ticks++ < 1000) {
            TableRig.step(1);
            assertTrue("slows", b.physics.length < last || b.physics.length == 0);
            last = b.physics.length;
        }
        assertFalse("stopped", b.moving);
        int y = TableRig.px(b.physics.start.y, Table.y);
        assertTrue("rolled and stopped short of the far cushion, y " + y, y < 240 && y > 30);
    }
}
