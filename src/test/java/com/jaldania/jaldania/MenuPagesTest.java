/*
 * Walks the main menu's pages on one emulator session opened in toMenu, the tests running in name
 * order: help scrolls and returns, about returns, the options reset first cancels and then clears
 * progress, and exit saves progress to the record store and stops the game loop, so it has to run
 * last.
 */
package com.jaldania.jaldania;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main menu's pages: help and about, options reset, exit (last: it ends the game). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuPagesTest {
    @BeforeClass
    public static void toMenu() {
        Emu.toMainMenu();
    }

    @Test
    public void a_helpScrollsToTextEndAndBackReturns() {
        Match.menu(3);
        assertTrue(Match.onPage(7, 12));
        Emu.press(Emu.DOWN);
        Emu.sleep(1000);
        Emu.release(Emu.DOWN);
        // Held Down scrolls GameText.helpText (longer than the page's 9 lines) to its end and stops.
        assertEquals(Boolean.TRUE, Emu.field(GameCanvas.class, "textDone"));
        // The scroll end, so one UP step can be shown to move back from it.
        int end = Emu.intField("scrollOffset");
        assertTrue(end > 0);
        Emu.key(Emu.UP);
        assertTrue(Emu.intField("scrollOffset") < end);
        Emu.key(Emu.BACK);
        assertTrue(Match.onPage(7, 8));
        // Entry 4 opens the about page, 7/13.
        Match.menu(4);
        assertTrue(Match.onPage(7, 13));
        Emu.key(Emu.BACK);
        assertTrue(Match.onPage(7, 8));
    }

    @Test
    public void b_optionsResetAsksThenClearsProgress() {
        // Progress set by hand so the reset has something to clear.
        GameCanvas.levelCleared[0] = true;
        GameCanvas.playerLevels[0] = 3;
        GameCanvas.getHero(0).skills[0] = 5;
        GameCanvas.unlockedStageCount = 5;
        Match.menu(1);
        // Entry 1 opens options, 7/11; CONFIRM there asks the reset question, 7/14.
        Emu.key(Emu.CONFIRM);
        assertTrue(Match.onPage(7, 14));
        Emu.key(Emu.BACK);
        assertTrue("back keeps the progress", Match.onPage(7, 11) && GameCanvas.levelCleared[0]);
        // The first CONFIRM asks again, the second agrees and returns to the main menu.
        Emu.key(Emu.CONFIRM);
        Emu.key(Emu.CONFIRM);
        assertTrue(Match.onPage(7, 8));
        assertEquals(0, GameCanvas.countClearedLevels());
        assertEquals(1, GameCanvas.playerLevels[0]);
        assertFalse(GameCanvas.getHero(0).isUnlocked());
        // After a reset two stages stay unlocked.
        assertEquals(2, GameCanvas.unlockedStageCount);
    }

    @Test
    public void c_exitConfirmShowsEndPageAndQuits() throws Exception {
        Match.menu(5);
        assertTrue(Match.onPage(7, 14));
        Emu.key(Emu.CONFIRM);
        assertTrue(Match.onPage(7, 30));
        Emu.key(Emu.CONFIRM);
        // The store holds one record once progress is written on quit.
        Emu.waitFor("progress saved on quit", new Emu.Cond() { boolean ok() { return records() == 1; } });
        assertFalse(((Boolean) Emu.field(GameCanvas.class, "running")).booleanValue());
    }

    static int records() {
        // Opened with create set to true, so a missing store counts 0 records instead of throwing.
        try {
            RecordStore store = RecordStore.openRecordStore("jaldania", true);
            int n = store.getNumRecords();
            store.closeRecordStore();
            return n;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
