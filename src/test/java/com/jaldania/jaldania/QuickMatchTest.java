package com.jaldania.jaldania;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Mode menu entry 0: dialogue, VS, an eight-ball match against the computer to its victory page,
 * then the menu. Sound is off (no at the start question), so no table music plays.
 */
public class QuickMatchTest {
    @Test
    public void quickMatchEndsOnTheEightAndReturnsToTheMenu() {
        Match.modeEntry(0);
        Match.toAim();
        // Slot 0 holds the table music; it stays empty with sound off.
        assertNull("sound off: no table music", Sfx.players[0]);
        Match.winOnTheEight();
        assertEquals("victory page", 26, Emu.subScreen());
        Emu.key(Emu.FIRE);
        // Screen 7 with sub-screen 8 is the main menu.
        Emu.waitFor("main menu", new Emu.Cond() { boolean ok() { return Emu.screen() == 7 && Emu.subScreen() == 8; } });
    }
}
