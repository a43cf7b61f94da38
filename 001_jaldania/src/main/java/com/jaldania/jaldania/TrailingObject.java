package com.jaldania.jaldania;

/**
 * Object with a second body that follows its main one; both must be moved together.
 */
public final class TrailingObject extends MovingObject {

    public Body trailBody;

    public TrailingObject(Point pos, Point dest) {
        radius = 10;
        physics = new Body(pos, dest);
        maxAccel = 1;
        trailBody = new Body(physics);
        trailBody.rotate2();
        trailBody.refresh();
    }

    public final void reinit(Point pos, Point dest, int angle) {
        physics.set(pos, dest);
        physics.refresh();
        physics.spin(angle, true);
        // The body restarts from where the spin put its target.
        physics.set(physics.target);
        physics.rotate2();
        trailBody.copyFrom(physics);
        trailBody.rotate2();
        trailBody.refresh();
    }

    @Override
    public final void shiftPosition(int dx, int dy, boolean clamp) {
        super.shiftPosition(dx, dy, clamp);
        trailBody.pos.moveBy(dx, dy, clamp);
        // The trail is realigned to the main position after both moves.
        trailBody.set(physics.pos);
    }
}
