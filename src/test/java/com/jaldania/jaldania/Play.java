package com.jaldania.jaldania;

import static org.junit.Assert.assertTrue;

/** Test helper: walks pages with one key and wins a frame through BallGame's own rules. */
final class Play {
    private Play() {}

    static boolean at(int screen, int sub) {
        return Emu.screen() == screen && Emu.subScreen() == sub;
    }

    /** Presses code (at most 300 times) until the page screen/sub shows. */
    static void pressUntil(int code, int screen, int sub) {
        for (int i = 0; i < 300 && !at(screen, sub); i++) {
            Emu.key(code);
        }
        assertTrue("page " + screen + "/" + sub + " reached, at " + Emu.screen() + "/" + Emu.subScreen(), at(screen, sub));
    }

    /** Moves the cursor of the main or mode menu to entry and confirms it. */
    static void menu(int entry) {
        for (int i = 0; i < 6 && Emu.intField("menuCursor") != entry; i++) {
            Emu.key(Emu.DOWN);
        }
        Emu.key(Emu.CONFIRM);
    }

    /** Waits for the player's aim (BallGame state 2, the player's turn). */
    static void toAim() {
        Emu.waitFor("the player's aim", new Emu.Cond() { boolean ok() {
            if (at(16, 19) || at(16, 32)) {
                Emu.key(Emu.FIRE);
            }
            return at(16, 20) && BallGame.state == 2 && !BoardState.facingLeft;
        } });
    }

    /** Pots every object ball (8 included) and plays a soft shot: the rules end the frame for the player. */
    static void winFrame() {
        toAim();
        Emu.key(Emu.DOWN); // a released key closes the campaign's opening text; elsewhere Down does nothing here
        for (int i = 1; i < BallGame.balls.length; i++) {
            BallGame.balls[i].active = true;
        }
        Emu.key(Emu.FIRE);
        Emu.waitFor("victory page", new Emu.Cond() { boolean ok() { return at(16, 26); } });
    }
}
