/*
 * Drives one two-player match through the pause menu, a host suspend and a quit, using Emu key
 * presses and Match page checks. The match is started once in toMatch and carried from test to
 * test, so the tests depend on running in name order: a_ leaves it running, b_ resumes it after a
 * suspend, and c_ ends it.
 */
package com.jaldania.jaldania;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** In a two-player match: the pause menu (F1), suspend and resume, quit to the menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
    @BeforeClass
    public static void toMatch() {
        Emu.toMainMenu();
        Match.menu(0);
        Match.menu(3);
        Match.toAim();
    }

    @Test
    public void a_pauseMenuResumesTheMatch() {
        Emu.key(Emu.CONFIRM);
        assertTrue(Match.onPage(16, 22) && BallGame.paused);
        Emu.key(Emu.CONFIRM);
        assertTrue(Match.onPage(16, 20));
        assertFalse(BallGame.paused);
    }

    @Test
    public void b_suspendShowsPressKeyAndAKeyResumes() {
        // A host suspend sets BallGame.paused at once, but the press-key image appears only once
        // the game loop has drawn it, hence the wait below.
        TestMidlet.instance.pauseApp();
        assertTrue(BallGame.paused);
        Emu.waitFor("press-key page", new Emu.Cond() { boolean ok() {
            return Emu.field(GameCanvas.class, "pressKeyImage") != null; } });
        Emu.key(Emu.CONFIRM);
        // GameCanvas keeps its own paused flag beside BallGame.paused, and both must clear.
        assertFalse("a key resumes", ((Boolean) Emu.field(GameCanvas.class, "paused")).booleanValue());
        assertFalse(BallGame.paused);
        assertTrue("the key that resumes opens nothing", Match.onPage(16, 20));
    }

    @Test
    public void c_quitToMenuAsksFirst() {
        Emu.key(Emu.CONFIRM);
        for (int i = 0; i < 3; i++) {
            Emu.key(Emu.DOWN);
        }
        Emu.key(Emu.CONFIRM);
        assertTrue(Match.onPage(7, 31));
        Emu.key(Emu.BACK);
        assertTrue(Match.onPage(16, 22));
        assertNotNull(BallGame.balls);
        Emu.key(Emu.CONFIRM);
        Emu.key(Emu.CONFIRM);
        Emu.waitFor("mode menu", new Emu.Cond() { boolean ok() { return Match.onPage(7, 9); } });
        assertNull("the match is reset", BallGame.balls);
    }
}
