package com.jaldania.jaldania;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Scoring as BallGame reaches it at the end of each eight-ball shot (BoardState mode 1). */
public class GameStatsTest {
    @Test
    public void potsComboAndRoundBonus() {
        BoardState.setLevel(1);
        GameStats.resetStats();
        // Level 1 is the eight-ball scoring; true marks the computer's pot.
        GameStats.addScore(true);
        assertEquals("the computer's pot scores nothing", 0, GameStats.score);
        assertFalse(GameStats.hasCombo());
        // the player pots two in one shot and keeps the table (BoardState inactive after the break)
        BoardState.deactivate();
        // Each pot scores 20 at once: two make 40.
        GameStats.addScore(false);
        GameStats.addScore(false);
        assertEquals(40, GameStats.score);
        assertTrue(GameStats.hasCombo());
        // Banks 2 * 80 at multiplier 1, giving 40 + 160 = 200, and raises the multiplier to 3.
        GameStats.tickCombo();
        assertEquals("two pots banked at multiplier 1", 40 + 2 * 80, GameStats.score);
        assertFalse(GameStats.hasCombo());
        assertEquals(3, GameStats.multiplier);
        // two more pots, then the turn passes: the multiplier is cleared and nothing is banked
        GameStats.addScore(false);
        GameStats.addScore(false);
        // Clearing the multiplier first means tickCombo banks nothing: the score stays 200 + 40 =
        // 240, and the combo stays pending.
        GameStats.clearMultiplier();
        GameStats.tickCombo();
        assertEquals(240, GameStats.score);
        assertTrue(GameStats.hasCombo());
        // a clean frame won earns 250; a frame after a miss does not
        GameStats.evaluateRound(true, BallGame.balls, false);
        assertEquals(490, GameStats.score);
        // After a recorded miss the frame bonus is not paid.
        GameStats.recordMiss();
        GameStats.evaluateRound(true, BallGame.balls, false);
        assertEquals(490, GameStats.score);
    }

    @Test
    public void storyRoundsAddToTheLevelTotal() {
        Emu.start();
        BallGame.init(1, 0, 1, 1, 2, 0, 0);
        GameStats.resetStats();
        // time mode, won on the first frame
        BoardState.setLevel(2);
        // frameCounter 1 is the first frame, which earns 250.
        BoardState.frameCounter = 1;
        GameStats.evaluateRound(true, null, false);
        assertEquals(250, GameStats.score);
        // mode 0: every piece left on the table past index 0 earns 20
        BoardState.setLevel(0);
        BallSprite[] pieces = {new BallSprite(new Point(0, 0, true), 0), new BallSprite(new Point(0, 0, true), 1),
                new BallSprite(new Point(0, 0, true), 2)};
        // Only pieces[2] is active, so one piece scores 20: this round earns 250 + 20.
        pieces[2].active = true;
        GameStats.evaluateRound(true, pieces, false);
        assertEquals(250 + 250 + 20, GameStats.score);
        // The level total holds the mode-0 round alone (270), while score keeps both rounds (520).
        assertEquals(250 + 20, ((int[]) Emu.field(GameStats.class, "levelScores"))[0]);
    }
}
