package com.jaldania.jaldania;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Progress kept across a restart: exit saves it (Res.prepareQuit), and so does a destroy from the
 * host (destroyApp); a new game screen reads it (Res.loadAll).
 */
public class ProgressTest {
    /**
     * Saves are checked twice: the exit path first, then the host's destroy, each followed by a
     * restart that reloads only from storage.
     */
    @Test
    public void progressSurvivesExitHostDestroyAndRestart() throws Exception {
        Emu.toMainMenu();
        GameCanvas.levelCleared[2] = true;
        GameCanvas.playerLevels[0] = 4;
        GameCanvas.getHero(0).skills = new int[] {5, 4, -1, -1};
        GameCanvas.unlockedStageCount = 5;
        GameCanvas.progressStep = 1;
        // Keeps the array from before the save; after the restart slotIds must hold the same
        // elements.
        int[] cup = GameCanvas.slotIds;
        Match.menu(5);
        Emu.key(Emu.CONFIRM);
        Emu.key(Emu.CONFIRM);
        // One record in storage shows the quit has written the progress before the restart wipes
        // the statics.
        Emu.waitFor("quit", new Emu.Cond() { boolean ok() { return MenuPagesTest.records() == 1; } });
        restart();
        assertTrue(GameCanvas.levelCleared[2]);
        assertEquals(1, GameCanvas.countClearedLevels());
        assertEquals(4, GameCanvas.playerLevels[0]);
        assertArrayEquals(new int[] {5, 4, -1, -1}, GameCanvas.getHero(0).skills);
        assertEquals(5, GameCanvas.unlockedStageCount);
        assertEquals(1, GameCanvas.progressStep);
        assertArrayEquals(cup, GameCanvas.slotIds);

        // Differs from the saved 5, so reading 3 after the restart proves destroyApp wrote it.
        GameCanvas.unlockedStageCount = 3;
        TestMidlet.instance.destroyApp(true);
        restart();
        assertEquals("written by the host's destroy", 3, GameCanvas.unlockedStageCount);
    }

    /** Stops the game screen's loop; fresh statics, a new game screen. */
    private static void restart() {
        // Clearing these statics means every asserted value must come back from loading, not from
        // memory.
        Emu.setField(GameCanvas.class, "running", Boolean.FALSE);
        Emu.setField(GameCanvas.class, "instance", null);
        Emu.setField(GameCanvas.class, "heroes", null);
        GameCanvas.levelCleared = null;
        // Set to a value other than 4, so the later 4 can only come from the save.
        GameCanvas.playerLevels[0] = 1;
        GameCanvas.getInstance();
    }
}
