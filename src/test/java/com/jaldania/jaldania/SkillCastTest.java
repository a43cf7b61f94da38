/*
 * Gives hero 0 skills 4 and 5, starts a match, opens the skill page with '1', moves to the second
 * slot and casts it. It then checks that only skill 5's flag is set and that the cast is counted
 * once.
 */
package com.jaldania.jaldania;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A player skill cast in a quick match: 1 opens the skill page, Right chooses, F1 casts. */
public class SkillCastTest {
    @Test
    public void castChosenSkillTurnsItsEffectOn() {
        Emu.toMainMenu();
        GameCanvas.getHero(0).skills = new int[] {4, 5, -1, -1};
        Match.menu(0);
        Match.menu(0);
        Match.toAim();
        Emu.key('1');
        assertTrue(Match.onPage(16, 30) && BallGame.paused);
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.CONFIRM);
        Emu.waitFor("back in the match", new Emu.Cond() { boolean ok() { return Match.onPage(16, 20); } });
        assertTrue(BallGame.skillFlags[5]);
        assertFalse(BallGame.skillFlags[4]);
        assertEquals(1, GameCanvas.skillUseCount);
        // The pause lets the game loop apply the skill's effect to powerLimit.
        Emu.sleep(200);
        assertEquals("skill 5 raises the power cap", 12800, BallGame.powerLimit);
    }
}
