package com.jaldania.jaldania;

import java.lang.reflect.Method;

/** Test helper: a match's table and balls built by BallGame's own loading steps, balls placed by hand. */
final class TableRig {
    private TableRig() {}

    /** Loads the table and racks the balls as a match does (stage 1 is eight-ball, BoardState mode 1). */
    static void setUp(int stage) {
        Emu.start();
        BallGame.init(stage, 0, -1, 0, 2, 0, 0);
        // Enters states 2 to 4 in order, running BallGame's own loading and racking.
        for (int s = 2; s <= 4; s++) {
            BallGame.enterState(s);
        }
    }

    /** Takes every ball off the table (active means potted). */
    static void clear() {
        for (int i = 0; i < BallGame.balls.length; i++) {
            // Active means potted, so every ball leaves the table, standing still.
            BallGame.balls[i].active = true;
            BallGame.balls[i].setVelocity(0, 0);
        }
        // targetIndex is private and set by reflection.
        Emu.setField(BallGame.class, "targetIndex", -1);
        BallSprite.hidden = false;
        BallSprite.setSpin(0, 0);
    }

    /** Puts ball i at table pixel (x, y) with velocity (dx, dy) in 1/256 px a tick. */
    static BallSprite put(int i, int x, int y, int dx, int dy) {
        BallSprite b = BallGame.balls[i];
        // Back on the table.
        b.active = false;
        // Table pixels are relative to the table origin Table.x, Table.y.
        b.setWorld(new Point(Table.x + x, Table.y + y, false));
        b.setVelocity(dx, dy);
        return b;
    }

    /** Table pixel of a fixed-point coordinate. */
    static int px(int fixed, int origin) {
        // Example: fixed (Table.x + 86) << 8 gives 86.
        return (fixed >> 8) - origin;
    }

    /** Runs BallGame's own movement step n times. */
    static void step(int n) {
        try {
            // moveBalls is private; any failure to call it fails the test as an AssertionError.
            Method m = BallGame.class.getDeclaredMethod("moveBalls", int.class, int.class, boolean.class);
            m.setAccessible(true);
            for (int i = 0; i < n; i++) {
                // Moves balls 0 through pieceCount, applying collisions.
                m.invoke(null, 0, BoardState.pieceCount, true);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
