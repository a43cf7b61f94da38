/*
 * Base for objects that move along a Segment. Its start is the current position, its end the next
 * position, and dx/dy the step velocity. The moving flag gates every step, and setVelocity sets
 * it. update moves start to end and pushes end on by the velocity. advance and stepBy also rescale
 * the velocity by 256/Table.speedScale on each call.
 */
package com.jaldania.jaldania;

public class MovingObject {

    public int kind;
    public Segment physics;
    public int maxSpeed;
    public int maxAccel;
    public boolean moving;
    public boolean active;

    public MovingObject(Point pos) {
        kind = 8;
        maxSpeed = 1280;
        physics = new Segment(pos, pos);
    }
    
    public MovingObject() {
    }

    public final void setVelocity(int x, int y) {
        this.physics.setDelta(x, y);
        
        // A zero velocity stops the object.
        this.moving = x != 0 || y != 0;
    }

    public void shiftPosition(int deltaX, int deltaY, boolean fixed) {
        this.physics.start.translate(deltaX, deltaY, fixed);
        this.physics.moveStart(this.physics.start);
    }

    public final void setWorld(Point pos) {
        physics.moveStart(pos);
    }

    public void advance() {
        if (!moving) return;
        physics.start.x = physics.end.x;
        physics.start.y = physics.end.y;
        // Table.speedScale must be nonzero. A value of 256 keeps the speed, and 512 halves it on
        // every call, so the slowdown compounds.
        physics.dx = (physics.dx << 8) / Table.speedScale;
        physics.end.x += physics.dx;
        physics.dy = (physics.dy << 8) / Table.speedScale;
        physics.end.y += physics.dy;
        physics.length = physics.computeLength();
    }
    
    /**
     * Moves n/256 of one step; n=128 moves half of dx and dy, then rescales the velocity.
     */
    public final void stepBy(int n) {
        if (!moving) {
            return;
        }
        
        // Moves n/256 of one tick's velocity, done in long so dx*n cannot overflow.
        physics.start.translate(
        		(int)(((long)physics.dx * n) >> 8),
        		(int)(((long)physics.dy * n) >> 8),
                true);
        physics.dx = (physics.dx << 8) / Table.speedScale;
        physics.dy = (physics.dy << 8) / Table.speedScale;
        physics.length = physics.computeLength();
        // The end is rebuilt from the new start, so the next step starts from this partial move.
        physics.end.x = physics.start.x + physics.dx;
        physics.end.y = physics.start.y + physics.dy;
    }

    public void update() {
        if (!moving) return;
        physics.start.x = physics.end.x; 
        physics.start.y = physics.end.y;
        physics.end.x += physics.dx;
        physics.end.y += physics.dy;
    }
}
