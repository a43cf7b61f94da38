package com.jaldania.jaldania;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

/** Yes at the start question: a match start plays the table music (QuickMatchTest: no, none). */
public class SoundTest {
    @Test
    public void soundOnPlaysTableMusicAtAMatchStart() {
        // Confirm answers yes to the sound question; the default answer turns sound off.
        Emu.soundAnswer = Emu.CONFIRM;
        Match.modeEntry(0);
        Match.toAim();
        assertNotNull("table music in its slot", Sfx.players[0]);
    }
}
