/*
 * Drives the campaign by keys: two menu confirms reach the level page, a forced win clears level 1
 * and raises the player to level 2 with a skill reward, a second win only advances levelProgress,
 * and the text drawn on the skill page confirms the new level.
 */
package com.jaldania.jaldania;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Campaign: level 1 (one match) cleared with its skill reward, then a first win in level 2; the
 * skill page (pause menu) shows the raised level.
 */
public class CampaignTest {
    @Test
    public void winsClearLevelsRaiseThePlayerAndRewardASkill() {
        Emu.toMainMenu();
        // Main menu entry 0, then entry 1 of the menu it opens.
        Match.menu(0);
        Match.menu(1);
        assertTrue(Match.onPage(16, 17));
        Emu.key(Emu.CONFIRM);
        Match.winFrame();
        Emu.key(Emu.CONFIRM);
        assertTrue(GameCanvas.levelCleared[0]);
        assertEquals(2, GameCanvas.playerLevels[0]);
        // Clearing a level sets the progress count back to 0.
        assertEquals(0, GameCanvas.levelProgress);
        Emu.waitFor("skill reward page", new Emu.Cond() { boolean ok() { return Match.onPage(16, 33); } });
        assertEquals(5, GameCanvas.getHero(0).skills[0]);
        // Confirms past the reward until the level page comes back.
        Match.pressUntil(Emu.CONFIRM, 16, 17);

        Emu.key(Emu.CONFIRM);
        Match.winFrame();
        Emu.key(Emu.CONFIRM);
        assertEquals(1, GameCanvas.levelProgress);
        assertFalse("level 2 takes two matches", GameCanvas.levelCleared[1]);
        assertEquals(2, GameCanvas.playerLevels[0]);
        Emu.waitFor("the level's next match", new Emu.Cond() { boolean ok() { return Match.onPage(16, 20); } });

        Match.toAim();
        Emu.key(Emu.CONFIRM);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.CONFIRM);
        assertTrue(Match.onPage(16, 29));
        assertTrue("level 2 on the skill page", Emu.drawnText().indexOf("\u7b49\u7ea7:  2\u7ea7") >= 0);
    }
}
