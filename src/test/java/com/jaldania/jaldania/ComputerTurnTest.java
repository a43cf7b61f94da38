package com.jaldania.jaldania;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** After the player's foul the computer places the cue ball, aims and shoots into the rack. */
public class ComputerTurnTest {
    @Test
    public void computerPlacesTheCueBallAimsAndShoots() {
        Match.modeEntry(0);
        Match.toAim();
        // a shot too soft to reach the rack: no ball hit, a foul
        Match.shoot(200);
        // Packed position, x * 1000 + y; a different value later shows the computer moved the cue
        // ball.
        int stopped = Match.at(0);
        // Wait for the computer's aim, then freeze the game so the placement can be read before it
        // shoots.
        Match.aiming(true);
        Match.hold();
        // The cue ball is back on the table; active true would mean potted.
        assertFalse(BallGame.balls[0].active);
        assertTrue("cue ball placed", Match.at(0) != stopped);
        // Unfreeze so the computer can take its shot.
        BallGame.paused = false;
        Emu.waitFor("computer shoots", new Emu.Cond() { boolean ok() {
            return BallGame.balls[0].moving && BoardState.opponentTurn; } });
        Emu.waitFor("a ball moves", new Emu.Cond() { boolean ok() {
            for (int i = 1; i < 16; i++) {
                if (BallGame.balls[i].moving) {
                    return true;
                }
            }
            return false;
        } });
    }
}
