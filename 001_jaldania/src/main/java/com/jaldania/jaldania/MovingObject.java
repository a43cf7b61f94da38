package com.jaldania.jaldania;

/**
 * Base for anything moving in 1/256 pixel fixed point; pos is where it is and target where it will
 * be next tick.
 */
public class MovingObject {

    public int radius;
    public Body physics;
    public int maxSpeed;
    public int maxAccel;
    public boolean moving;
    public boolean active;

    public MovingObject(Point pos) {
        radius = 8;
        maxSpeed = 1280;
        physics = new Body(pos, pos);
    }
    
    public MovingObject() {
    }

    /**
     * Any non-zero velocity marks the object as moving; zero stops updates.
     */
    public final void setVelocity(int x, int y) {
        this.physics.setVelocity(x, y);
        
        boolean move = x != 0 || y != 0;
        this.moving = move;
    }

    public void shiftPosition(int deltaX, int deltaY, boolean clamp) {
        this.physics.pos.moveBy(deltaX, deltaY, clamp);
        this.physics.set(this.physics.pos);
    }

    public final void setWorld(Point pos) {
        physics.set(pos);
    }

    /**
     * Snaps to the target, then rescales velocity by speedScale over 256 before projecting the
     * next target.
     */
    public void advance() {
        if (!moving) return;
        physics.pos.x = physics.target.x;
        physics.pos.y = physics.target.y;
        physics.velX = (physics.velX << 8) / Directions.speedScale;
        physics.target.x += physics.velX;
        physics.velY = (physics.velY << 8) / Directions.speedScale;
        physics.target.y += physics.velY;
        physics.angle = physics.computeAngle();
    }
    
    public final void stepBy(int n) {
        if (!moving) {
            return;
        }
        
        // Moves n/256 of one tick's velocity, done in long so velX*n cannot overflow.
        physics.pos.moveBy(
        		(int)(((long)physics.velX * n) >> 8),
        		(int)(((long)physics.velY * n) >> 8),
                true);
        physics.velX = (physics.velX << 8) / Directions.speedScale;
        physics.velY = (physics.velY << 8) / Directions.speedScale;
        physics.angle = physics.computeAngle();
        physics.target.x = physics.pos.x + physics.velX;
        physics.target.y = physics.pos.y + physics.velY;
    }

    /**
     * Steps one tick: pos takes target and target moves on by the velocity.
     */
    public void update() {
        if (!moving) return;
        physics.pos.x = physics.target.x; 
        physics.pos.y = physics.target.y;
        physics.target.x += physics.velX;
        physics.target.y += physics.velY;
    }
}
