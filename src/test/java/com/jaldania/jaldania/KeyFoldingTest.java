/*
 * Checks the bits that run() leaves in keyState after each single press or release, each read
 * after Emu's 120 ms settle.
 */
package com.jaldania.jaldania;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** GameCanvas folds key events (keyPressed/keyReleased -> queueKey -> run()) into keyState bits. */
public class KeyFoldingTest {
    @Test
    public void keysFoldToBits() {
        Emu.toMainMenu();
        // a screen with no key handler, so keyState stays as run() leaves it
        Emu.setField(GameCanvas.class, "screenId", 99);
        // Gives run() a tick on screen 99 before keyState is zeroed.
        Emu.sleep(200);
        GameCanvas.keyState = 0;
        Emu.press(Emu.RIGHT);
        assertEquals("Right folds to 2", 2, GameCanvas.keyState);
        Emu.press(Emu.UP);
        assertEquals("the first held key wins", 2, GameCanvas.keyState);
        Emu.release(Emu.UP);
        assertEquals(2, GameCanvas.keyState);
        Emu.release(Emu.RIGHT);
        assertEquals("a release stores the complement", ~2, GameCanvas.keyState);
        // Zeroed so each check starts from no bits, not from the complement the release left.
        GameCanvas.keyState = 0;
        Emu.press(Emu.FIRE);
        assertEquals("Fire folds to 16", 16, GameCanvas.keyState);
        Emu.release(Emu.FIRE);
        GameCanvas.keyState = 0;
        // The char goes in as its code, 53.
        Emu.press('5');
        assertEquals("the digit shares fire's bit", 16, GameCanvas.keyState);
        Emu.release('5');
        GameCanvas.keyState = 0;
        Emu.press('#');
        assertEquals(2048, GameCanvas.keyState);
        // Pressed while '#' is still held, yet the value is replaced, unlike UP over RIGHT.
        Emu.press(Emu.CONFIRM);
        assertEquals("left soft key overrides as confirm", 8192, GameCanvas.keyState);
        Emu.press(Emu.BACK);
        assertEquals("right soft key is back", 4096, GameCanvas.keyState);
    }
}
