/*
 * A ball piece on the table. Its position and velocity live in a Segment in 1/256-pixel units, so
 * ">> 8" gives pixels. Its sprite image is a strip of 12-pixel-wide frames. advance and update
 * first call the moveBy hook, which is empty here and overridden by GridBall, and then take the
 * MovingObject step. Spin values are static, so every ball shares them: setSpin stores them and
 * applySpin bends the velocity with them.
 */
package com.jaldania.jaldania;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BallSprite extends MovingObject {

    public static Image glowImage;
    public static Image shadowImage;
    private Image sprite;
    private static int sideSpin;
    static int followSpin;
    static Segment sharedBody;
    public static boolean hidden;
    public int baseFrame;
    int timer;
    public int mode;
    int sinkScore;
    public static Image[] frames;
    public static int frameIndex;
    static Image hintImage;

    /**
     * If the image cannot be loaded, the exception is dropped and sprite stays null.
     */
    public BallSprite(Point pos, int imageId) {
        physics = new Segment(pos, new Point(pos));
        maxSpeed = 1536;
        maxAccel = 3840;
        baseFrame = 26;
        mode = -1;
        try {
            sprite = Res.loadImage("/ball/" + imageId);
        } catch (Exception e) {
        }
    }

    public final void advance() {
        if (!moving) {
            return;
        }
        moveBy(physics.dx, physics.dy);
        super.advance();
    }

    public static void setSpin(int followSpin, int sideSpin) {
        BallSprite.followSpin = followSpin;
        BallSprite.sideSpin = sideSpin;
    }

    public final void applySpin(boolean widthMode) {
        if (sideSpin == 0) {
            return;
        }
        // The length is saved first so that the bent velocity can be scaled back to the same
        // speed. For example, dx=1000, dy=0 and sideSpin=3 add (0, -200), and the result is then
        // rescaled to length 1000.
        int speed = physics.length;
        // Turns velocity sideways by sideSpin/15 of its perpendicular component.
        physics.addDelta(
            physics.dy * sideSpin / 15,
            -(physics.dx * sideSpin / 15));
        physics.normalize();
        physics.scale(speed, true);
        // In widthMode the side spin stays for later calls; otherwise it is used once and cleared.
        if (!widthMode) {
            sideSpin = 0;
        }
    }

    public void update() {
        if (!moving) {
            return;
        }
        moveBy(physics.dx, physics.dy);
        super.update();
    }

    /**
     * Takes the MovingObject step without calling the moveBy hook.
     */
    public final void updateWithoutMove() {
        if (!moving) {
            return;
        }
        super.update();
    }

    public void moveBy(int x, int y) {
    }

    public void draw(Graphics g) {
        drawSpriteFrame(g, 0);
    }

    public final void drawSpriteFrame(Graphics g, int frameIndex) {
        // Subtracting 1536 (6 pixels) gives the top-left corner of a 12x12 box centred on the
        // ball. Anchor 20 is TOP|LEFT.
        int x = physics.start.x - 1536 >> 8;
        int y = physics.start.y - 1536 >> 8;
        g.setClip(x, y, 12, 12);
        // The clip shows one 12-pixel cell, and shifting the strip left selects the frame. For
        // example, frame 2 draws the image 24 pixels to the left.
        g.drawImage(sprite, x - frameIndex * 12, y, 20);
    }

    public final void drawShadow(Graphics g) {
        if (shadowImage == null) {
            return;
        }
        // The shadow is the same box moved 2 pixels right and 2 pixels down.
        g.drawImage(
            shadowImage, 
            (physics.start.x - 1536 >> 8) + 2,
            (physics.start.y - 1536 >> 8) + 2,
            20);
    }

    public final void drawFrameImage(Graphics g, int i) {
        // Anchor 3 is HCENTER|VCENTER, so the frame is centred on the ball.
        g.drawImage(frames[i], physics.start.x >> 8, physics.start.y >> 8, 3);
    }

    /**
     * Sets mode to 2 in widthMode or 4 otherwise, and sets timer to -4. The velocity is a quarter
     * of the gap to the pocket, so if it stays unchanged, four steps cover the gap; a pocket 4000
     * units to the right gives dx=1000.
     */
    public final void chaseTarget(int pocket, boolean widthMode, int points) {
        this.sinkScore = points;
        if (widthMode) {
            mode = 2;
        } else {
            mode = 4;
        }
        timer = -4;
        setVelocity(
            (Table.pockets[pocket].physics.start.x - physics.start.x) / 4,
            (Table.pockets[pocket].physics.start.y - physics.start.y) / 4);
    }
}
