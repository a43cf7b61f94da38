package com.jaldania.jaldania;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Mode menu entry 0: dialogue, VS, an eight-ball match against the computer to its victory page, then the menu. */
public class QuickMatchTest {
    @Test
    public void quickMatchEndsOnTheEightAndReturnsToTheMenu() {
        Match.modeEntry(0);
        Match.toAim();
        Match.winOnTheEight();
        assertEquals("victory page", 26, Emu.subScreen());
        Emu.key(Emu.FIRE);
        Emu.waitFor("main menu", new Emu.Cond() { boolean ok() { return Emu.screen() == 7 && Emu.subScreen() == 8; } });
    }
}
