/*
 * Scrolls the table view. centerOn works out a pan that brings a point, in 1/256-pixel units,
 * toward the screen centre in widthMode or into the middle third otherwise, capped at speed pixels
 * per call. scrollView then moves the table only along an axis where the table edge it would pull
 * away from is within the margin. It then shifts the balls, items, skills and aim by the same
 * amount so they keep their places on the table. The move methods store a 4-pixel step direction.
 */
package com.jaldania.jaldania;

public final class Camera {

    static int dirX;
    static int dirY;
    static int bounceSpeedX;
    static int bounceSpeedY;
    static int cellSize;
    static int frameCount;
    static int offsetX;
    static int offsetY;
    static int moveState;
    static boolean bounceX;
    static boolean bounceY;
    static boolean lockX;
    static boolean lockY;

    /**
     * Example: screen width 240 in widthMode with the point at pixel 200 gives cx=120, so panX is
     * max(-speed, -80); with speed 10 that is -10.
     */
    public static void centerOn(Point pos, int speed, boolean widthMode) {
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        int cx = w >> 1;
        int cy = h >> 1;
        int panX = 0;
        int panY = 0;
        if (widthMode) {
            if (pos.x >> 8 < cx) {
                panX = Math.min(speed, cx - (pos.x >> 8));
            } else if (pos.x >> 8 > cx) {
                panX = Math.max(-speed, cx - (pos.x >> 8));
            }
            if (pos.y >> 8 < cy) {
                panY = Math.min(speed, cy - (pos.y >> 8));
            } else if (pos.y >> 8 > cy) {
                panY = Math.max(-speed, cy - (pos.y >> 8));
            }
        } else {
            // Outside widthMode there is a dead zone between w/3 and 2w/3. With w=240, points at
            // pixels 80 to 160 cause no horizontal pan.
            if (pos.x >> 8 < w / 3) {
                panX = Math.min(speed, w / 3 - (pos.x >> 8));
            } else if (pos.x >> 8 > (w << 1) / 3) {
                panX = Math.max(-speed, (w << 1) / 3 - (pos.x >> 8));
            }
            if (pos.y >> 8 < h / 3) {
                panY = Math.min(speed, h / 3 - (pos.y >> 8));
            } else if (pos.y >> 8 > (h << 1) / 3) {
                panY = Math.max(-speed, (h << 1) / 3 - (pos.y >> 8));
            }
        }
        // With no pan needed, nothing is moved.
        if (panX != 0 || panY != 0) {
            scrollView(panX, panY, 1, 1);
        }
    }

    public static void scrollView(int dx, int dy, 
            int marginX, int marginY) {
        int viewW = GameCanvas.screenWidth;
        int viewH = GameCanvas.screenHeight;
        int gapX = 0;
        int gapY = 0;
        int moveX = 0;
        int moveY = 0;
        // Moving right brings the table's left edge inward, so the gap is Table.x. Moving left
        // uses the space to the right of the table.
        if (dx > 0) {
            gapX = Table.x;
        } else if (dx < 0) {
            gapX = viewW - (Table.x + Table.width);
        }
        // The move is allowed while the gap is at most the margin; Table.x=-30 with margin 1
        // passes, and Table.x=5 does not. When dx is 0 the condition fails and moveX stays 0.
        if (dx > 0 && gapX <= marginX || dx < 0 && gapX <= marginX) {
            moveX = dx;
        }
        if (dy > 0) {
            gapY = Table.y;
        } else if (dy < 0) {
            gapY = viewH - (Table.y + Table.height);
        }
        if (dy > 0 && gapY <= marginY || dy < 0 && gapY <= marginY) {
            moveY = dy;
        }
        if (moveX != 0 || moveY != 0) {
            Table.move(moveX, moveY);
            // Shifts inactive balls and active balls whose mode is not -1; active balls in mode -1
            // keep their screen position.
            int i = BallGame.balls.length;
            while (--i >= 0) {
                if (!BallGame.balls[i].active) {
                    BallGame.balls[i].shiftPosition(moveX, moveY, false);
                } else if (BallGame.balls[i].mode != -1) {
                    BallGame.balls[i].shiftPosition(moveX, moveY, false);
                }
            }
            i = BallGame.itemCount;
            while (--i >= 0) {
                // Only the first itemCount items are shifted, not the whole array.
                BallGame.items[i].shiftPosition(moveX, moveY, false);
            }
            Skills.shift(moveX, moveY);
            // Puts the aim back on ball 0 after the shift, so ball 0 must exist.
            AimRenderer.aim.moveStart(BallGame.balls[0].physics.start);
        }
    }

    public static void moveDown() {
        dirX = 0;
        dirY = 4;
        // moveState becomes 1 only from 0 or 1. Any other state keeps its value, though the
        // direction still changes.
        if (moveState == 0 || moveState == 1) {
            moveState = 1;
        }
    }

    public static void moveUp() {
        dirX = 0;
        dirY = -4;
        if (moveState == 0 || moveState == 1) {
            moveState = 1;
        }
    }

    public static void moveRight() {
        dirX = 4;
        dirY = 0;
        if (moveState == 0 || moveState == 1) {
            moveState = 1;
        }
    }

    public static void moveLeft() {
        dirX = -4;
        dirY = 0;
        if (moveState == 0 || moveState == 1) {
            moveState = 1;
        }
    }
}
