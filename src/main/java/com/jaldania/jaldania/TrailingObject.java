/*
 * An object carrying a second Segment, trailBody, built from its physics segment and then rotated
 * and normalized. reinit rebuilds both segments from new points. shiftPosition keeps trailBody
 * anchored at the physics start.
 */
package com.jaldania.jaldania;

public final class TrailingObject extends MovingObject {

    public Segment trailBody;

    public TrailingObject(Point pos, Point dest) {
        kind = 10;
        physics = new Segment(pos, dest);
        maxAccel = 1;
        trailBody = new Segment(physics);
        trailBody.rotate();
        trailBody.normalize();
    }

    /**
     * The distance is in the same units as the points.
     */
    public final void reinit(Point pos, Point dest, int distance) {
        physics.setPoints(pos, dest);
        physics.normalize();
        physics.scale(distance, true);
        // The body restarts from its end, distance along the line from pos to dest.
        physics.moveStart(physics.end);
        physics.rotate();
        trailBody.set(physics);
        trailBody.rotate();
        trailBody.normalize();
    }

    @Override
    public final void shiftPosition(int dx, int dy, boolean fixed) {
        super.shiftPosition(dx, dy, fixed);
        trailBody.start.translate(dx, dy, fixed);
        // Re-anchoring after the translate keeps trailBody's start at physics.start, even if the
        // two starts differed.
        trailBody.moveStart(physics.start);
    }
}
