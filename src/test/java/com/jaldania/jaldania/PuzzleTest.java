package com.jaldania.jaldania;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Mode menu entry 2: clearing the last unlocked stage in one shot unlocks and selects the next; a lost stage ends too. */
public class PuzzleTest {
    @Test
    public void clearingAStageUnlocksTheNext() {
        Match.modeEntry(2);
        // The stage list opens with two stages unlocked; clearing stage 1 must make it three.
        assertEquals("stage list", 15, Emu.subScreen());
        assertEquals(2, GameCanvas.unlockedStageCount);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        Match.toAim();
        // stage 1 holds one object ball, 5: put it in line with the left side pocket
        Match.hold();
        // Cue ball at x 120 and ball 5 at x 40, both at y 163, so a straight shot left drives ball
        // 5 into the left side pocket.
        Match.place(0, 120, 163);
        Match.place(5, 40, 163);
        Match.aim(-1, 0);
        Match.play();
        Match.shoot(2000);
        // Sub-screen 20 is the match page; whatever follows it must be the cleared page.
        Emu.waitFor("cleared page", new Emu.Cond() { boolean ok() { return Emu.subScreen() != 20; } });
        assertEquals("cleared page", 26, Emu.subScreen());
        Emu.key(Emu.FIRE);
        Emu.waitFor("stage list", new Emu.Cond() { boolean ok() { return Emu.subScreen() == 15; } });
        assertEquals(3, GameCanvas.unlockedStageCount);
        // selectedLevel is a Byte, read by reflection.
        assertEquals(2, ((Byte) Emu.field(GameCanvas.class, "selectedLevel")).intValue());
        // a lost stage (the cue ball in a hole) ends the match too: updateState says reset() has run
        TableRig.setUp(2);
        BallGame.paused = false;
        BallGame.balls[0].active = true;
        BallGame.state = 1;
        assertTrue(BallGame.updateState(0));
        assertNull(BallGame.balls);
    }
}
