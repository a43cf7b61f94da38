/*
 * Plays a two-player match in which each shot from Match.shoot(200) is expected to foul and hand
 * the ball over.
 */
package com.jaldania.jaldania;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Mode menu entry 3: the players take turns, each named; after a foul the other has the ball in hand. */
public class TwoPlayerTest {
    /**
     * After the foul, checks that the turn and the Hud message name the player to shoot. It then
     * moves the cue ball right in hand, places it with Fire, and waits for that player to aim.
     */
    private static void foulAndHandOver(boolean to) {
        Match.shoot(200);
        Emu.waitFor("ball in hand", new Emu.Cond() { boolean ok() { return BallGame.state == 6; } });
        assertEquals("turn passed", to, BoardState.opponentTurn);
        String[] names = (String[]) Emu.field(BallGame.class, "playerNames");
        assertEquals("name shown", names[to ? 1 : 0], Emu.field(Hud.class, "message"));
        final Point cue = BallGame.balls[0].physics.start;
        final int x = cue.x;
        Emu.press(Emu.RIGHT);
        Emu.waitFor("cue ball moved", new Emu.Cond() { boolean ok() { return cue.x > x; } });
        Emu.release(Emu.RIGHT);
        Emu.key(Emu.FIRE);
        Match.aiming(to);
    }

    @Test
    public void playersTakeTurnsWithBallInHand() {
        Match.modeEntry(3);
        Match.toAim();
        foulAndHandOver(true);
        foulAndHandOver(false);
    }
}
