/*
 * Plays a quick match from the keys alone. Each control is pressed through Emu, and the test waits
 * for BallGame's state or the aim to change before checking it, since the game loop acts on keys
 * in its own time.
 */
package com.jaldania.jaldania;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** In a quick match: Left/Right turn the cue, * and arrows set the spin, 0 and arrows scroll, Return charges and shoots. */
public class ShotControlsTest {
    private static int turn(int key) {
        final Segment aim = AimRenderer.aim;
        final int dx = aim.dx, dy = aim.dy;
        Emu.press(key);
        Emu.waitFor("cue turned", new Emu.Cond() { boolean ok() { return aim.dx != dx || aim.dy != dy; } });
        Emu.release(key);
        // The sign of the cross product of the old and new aim gives the turning direction, and
        // long keeps the products from overflowing int.
        return Long.signum((long) dx * aim.dy - (long) dy * aim.dx);
    }

    private static void state(final int s) {
        Emu.waitFor("state " + s, new Emu.Cond() { boolean ok() { return BallGame.state == s; } });
    }

    @Test
    public void cueSpinScrollAndPowerAnswerTheKeys() {
        Match.modeEntry(0);
        Match.toAim();
        int right = turn(Emu.RIGHT);
        assertTrue("Right turns the cue", right != 0);
        assertEquals("Left turns it the other way", -right, turn(Emu.LEFT));

        Emu.key('*');
        // '*' switches to state 10, where the arrows set spin, and the second '*' returns to
        // aiming, state 2.
        state(10);
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.UP);
        assertTrue("Up gives follow", Hud.getSpinX() > 0);
        assertTrue("Right gives side spin to the right", Hud.getSpinY() < 0);
        // The Hud's spin values are copied into BallSprite's statics.
        assertEquals(Hud.getSpinX(), BallSprite.followSpin);
        assertEquals(Hud.getSpinY(), ((Integer) Emu.field(BallSprite.class, "sideSpin")).intValue());
        Emu.key('*');
        state(2);

        Emu.key('0');
        state(5);
        final int y = Table.y;
        Emu.press(Emu.UP);
        Emu.waitFor("view scrolled", new Emu.Cond() { boolean ok() { return Table.y != y; } });
        Emu.release(Emu.UP);
        Emu.key('0');
        state(2);

        Emu.press(Emu.FIRE);
        Emu.waitFor("power rises", new Emu.Cond() { boolean ok() { return BallGame.power >= 1000; } });
        // Holding Return only charges: the cue ball's length stays 0 until the key is released.
        assertEquals("no shot while Return is held", 0, BallGame.balls[0].physics.length);
        Emu.release(Emu.FIRE);
        Emu.waitFor("cue ball rolls", new Emu.Cond() { boolean ok() { return BallGame.balls[0].moving; } });
    }
}
