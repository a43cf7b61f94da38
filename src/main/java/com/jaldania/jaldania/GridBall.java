/*
 * A ball whose drawn frame follows a cell on a 12x12 grid, -6 to 5 on each axis, rather than its
 * raw motion. moveBy turns each sub-pixel step into whole grid-cell changes and flips reversed at
 * the grid bounds. When reversed, draw picks a frame from the cell's quadrant and band. The
 * constructor starts from a random cell and a random reversed flag.
 */
package com.jaldania.jaldania;

import javax.microedition.lcdui.Graphics;

public final class GridBall extends BallSprite {

    private int gridX;
    private int gridY;
    private boolean reversed;

    static {
        // Lookup tables built here but never read
        int[] cosTable = {256, 245, 222, 186, 138, 79};
        int[] sinTable = {0, 61, 120, 174, 215, 240};
    }

    public GridBall(Point pos, int imageId) {
        super(pos, imageId);
        baseFrame = 26;
        kind = 4;
        setGridPosition(MathUtil.randomBelow(11) - 5, MathUtil.randomBelow(11) - 5);
        reversed = MathUtil.randomBelow(2) == 1;
    }

    public final void setGridPosition(int gridX, int gridY) {
        // An out-of-range cell is ignored and the previous cell is kept.
        if (gridX >= -6 && gridX < 6
                && gridY >= -6 && gridY < 6) {
            this.gridX = gridX;
            this.gridY = gridY;
        }
    }
    
    public final void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public final void update() {
        if (!moving) {
            return;
        }
        moveBy(physics.dx, physics.dy);
        super.update();
    }

    @Override
    public final void moveBy(int dx, int dy) {
        // Determine discrete grid delta from subcell position change
        int deltaX = ((physics.start.x + dx) * 6 / 9 >> 8) - (physics.start.x * 6 / 9 >> 8);
        int deltaY = ((physics.start.y + dy) * 6 / 9 >> 8) - (physics.start.y * 6 / 9 >> 8);
        // When not reversed, the grid cell moves opposite to the ball.
        if (!reversed) {
            deltaX = -deltaX;
            deltaY = -deltaY;
        }
        if (deltaX != 0) {
            // At an x bound the cell stays put, and deltaY is negated to follow the flipped
            // direction.
            if (gridX + deltaX > 5 || gridX + deltaX < -6) {
                reversed = !reversed;
                deltaY = -deltaY;
            } else {
                setGridPosition(gridX + deltaX, gridY);
            }
        }
        if (deltaY != 0) {
            // At a y bound only reversed flips.
            if (gridY + deltaY > 5 || gridY + deltaY < -6) {
                reversed = !reversed;
                return;
            }
            setGridPosition(gridX, gridY + deltaY);
        }
    }

    @Override
    public final void draw(Graphics g) {
        // Not reversed draws frame 0. Otherwise negative coordinates fold onto 0 to 5 (-1 gives 0,
        // -6 gives 5), and the bands are 0 to 2. Example: (4, -3) gives absX 4, absY 2, bands 2
        // and 1, and frame 2*2+1+1 = 6. The centre bands give frame 1.
        int spriteFrame = 0;
        if (reversed) {
            int signX = gridX >= 0 ? 1 : -1;
            int signY = gridY >= 0 ? 1 : -1;
            int absX = signX > 0 ? gridX : -gridX - 1;
            int absY = signY > 0 ? gridY : -gridY - 1;
            int bandX = absX * 3 / 6;
            int bandY = absY * 3 / 6;
            if (bandX == 0 && bandY == 0) {
                spriteFrame = 1;
            } else {
                if (signX == 1 && signY == -1) {
                    spriteFrame = (bandY == 0) ? (bandX + 7) : (bandX * 2 + bandY + 1);
                }
                if (signX == 1 && signY == 1) {
                    spriteFrame = (bandX == 0) ? (bandY + 13) : (bandY * 2 + bandX + 7);
                }
                if (signX == -1 && signY == 1) {
                    spriteFrame = (bandY == 0) ? (bandX + 19) : (bandX * 2 + bandY + 13);
                }
                if (signX == -1 && signY == -1) {
                    spriteFrame = (bandX == 0) ? (bandY + 1) : (bandY * 2 + bandX + 19);
                }
            }
        }
        drawSpriteFrame(g, spriteFrame);
    }
}
