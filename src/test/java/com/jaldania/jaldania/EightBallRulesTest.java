package com.jaldania.jaldania;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Eight-ball rules as played against the computer, one placed shot of the player's a case. */
public class EightBallRulesTest {
    /** Player's shot at placed balls: cue ball at (cx, cy) aimed along (dx, dy), ball b at (bx, by). */
    private static void shot(int cx, int cy, int dx, int dy, int b, int bx, int by) {
        // Freeze first so no step runs while the balls are moved.
        Match.hold();
        Match.clear();
        // The eight, a low ball (1) and a high ball (15) are placed in every case, so both groups
        // stay on the table.
        Match.place(8, 130, 290);
        Match.place(1, 86, 40);
        Match.place(15, 40, 40);
        Match.place(0, cx, cy);
        Match.place(b, bx, by);
        Match.aim(dx, dy);
        // The player gets the aim again, whoever had the turn.
        Match.play();
        Match.shoot(1500);
        Emu.waitFor("next turn", new Emu.Cond() { boolean ok() {
            // A shot ends in state 2 or 6, or the match page (20) gives way to another page.
            return BallGame.state == 2 || BallGame.state == 6 || Emu.subScreen() != 20; } });
        // Freeze again only while the match page is still up, so the next case starts held.
        if (Emu.subScreen() == 20) {
            Match.hold();
        }
    }

    private static int subState() {
        // subState is private and is read through reflection.
        return ((Integer) Emu.field(BallGame.class, "subState")).intValue();
    }

    @Test
    public void groupsFoulsAndTheEight() {
        Match.modeEntry(0);
        Match.toAim();
        assertTrue("open table", BoardState.idle);

        // the first pot, 10, gives the player the balls over 8 and keeps the turn
        shot(120, 163, -1, 0, 10, 40, 163);
        assertTrue(BallGame.balls[10].active);
        assertFalse(BoardState.idle);
        assertTrue("player has 9-15", BoardState.playerHasHighBalls);
        assertFalse("turn kept", BoardState.opponentTurn);

        // the computer's 3 hit first: a foul, the turn passes
        shot(86, 230, 0, -1, 3, 86, 180);
        assertTrue(BoardState.opponentTurn);
        assertEquals("foul", 6, subState());

        // 10 hit first, thinly, then the cue ball drops in the side pocket: a foul
        shot(120, 163, -1, 0, 10, 30, 152);
        // 30152 is (30, 152) packed as x * 1000 + y; a change means 10 was struck.
        assertTrue("10 hit", Match.at(10) != 30152);
        assertTrue(BoardState.opponentTurn);
        assertEquals("foul", 6, subState());

        // the eight potted while 15 is still up loses the frame
        shot(120, 163, -1, 0, 8, 40, 163);
        Emu.waitFor("frame over", new Emu.Cond() { boolean ok() { return Emu.subScreen() != 20; } });
        assertEquals("game over page", 31, Emu.subScreen());
    }
}
