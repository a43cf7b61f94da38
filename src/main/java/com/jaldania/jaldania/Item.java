package com.jaldania.jaldania;

import javax.microedition.lcdui.Graphics;

/**
 * A thing on the table of the given kind. Kind 14 stands still and is struck like a ball; the
 * other kinds (18, 20) are patches that slow a ball rolling over them.
 */
public class Item extends MovingObject {

    public boolean underBalls;

    public Item(Point pos, int type) {
        // The item starts with start and end at the same spot.
        physics = new Segment(pos, new Point(pos));
        kind = type;
    }

    /**
     * maxSpeed is the reach beyond a ball's half width, as for a pocket: kind 14 is the size of a
     * ball (and weighs as much) and is drawn over the balls; a patch reaches its kind in px.
     */
    public void setup(int level, int n) {
        // Patches are drawn under the balls and kind 14 over them.
        underBalls = kind != 14;
        // draw uses maxSpeed >> 8 as the radius. Kind 14 gives 1536, a 6 px radius; kind 20 gives
        // 5120, a 20 px radius.
        maxSpeed = kind == 14 ? 1536 : kind << 8;
        maxAccel = 3840;
    }

    public void draw(Graphics g) {
        int r = maxSpeed >> 8;
        g.setColor(kind == 14 ? 12632256 : 3170352);
        g.fillArc((physics.start.x >> 8) - r, (physics.start.y >> 8) - r, r << 1, r << 1, 0, 360);
    }

    /**
     * Kind 14: the cost for ball to reach it, as for a ball that is not moving.
     */
    public int collisionCost(BallSprite ball) {
        return Navigator.distanceCost(ball, this);
    }

    /**
     * Kind 14, on a hit: the ball bounces off and the item stays, as in Navigator.findTarget.
     * Other kinds, each step: a ball whose centre is on the patch loses an eighth of its speed.
     */
    public void apply(BallSprite ball) {
        if (kind == 14) {
            Navigator.applySteer(ball, this, 0);
            // Clearing the delta after the steer keeps the item in place, whatever applySteer left
            // in its physics.
            physics.setDelta(0, 0);
            return;
        }
        // Only a centre strictly inside the radius counts.
        if (MathUtil.distance(ball.physics.start, physics.start) < maxSpeed) {
            // Division truncates toward zero: dx 100 becomes 88, while any speed under 8 on an
            // axis no longer drops.
            ball.physics.setDelta(ball.physics.dx - ball.physics.dx / 8, ball.physics.dy - ball.physics.dy / 8);
        }
    }

    /**
     * Items share nothing (they are drawn with Graphics calls), so there is nothing to drop.
     */
    public static void releaseAll() {
    }
}
