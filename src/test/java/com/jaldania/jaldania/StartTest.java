/*
 * Boots the emulated app to its main menu and checks sub-screen 8.
 */
package com.jaldania.jaldania;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest {
    @Test
    public void startReachesMainMenu() {
        Emu.toMainMenu();
        assertEquals(8, Emu.subScreen());
    }
}
