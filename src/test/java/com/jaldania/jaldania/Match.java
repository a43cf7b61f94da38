package com.jaldania.jaldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Test helper: menu paths, the match's own pages, placing balls in table pixels, a shot by keys. */
final class Match {
    private Match() {}

    /** Start, main menu, mode menu entry n. */
    static void modeEntry(int n) {
        Emu.toMainMenu();
        Emu.key(Emu.FIRE);
        // Fire on the main menu opens the mode menu, page 9.
        assertEquals("mode menu", 9, Emu.subScreen());
        menu(n);
    }

    static boolean onPage(int screen, int sub) {
        return Emu.screen() == screen && Emu.subScreen() == sub;
    }

    /** Presses code (at most 300 times) until the page screen/sub shows. */
    static void pressUntil(int code, int screen, int sub) {
        // Up to 300 presses of about 240 ms each, about 72 s, before the page assert fails.
        for (int i = 0; i < 300 && !onPage(screen, sub); i++) {
            Emu.key(code);
        }
        assertTrue("page " + screen + "/" + sub + " reached, at " + Emu.screen() + "/" + Emu.subScreen(), onPage(screen, sub));
    }

    /** Moves the cursor of the main or mode menu to entry and confirms it. */
    static void menu(int entry) {
        // At most six Downs; if the entry is not reached by then, the entry under the cursor is
        // confirmed and the caller's page check fails.
        for (int i = 0; i < 6 && Emu.intField("menuCursor") != entry; i++) {
            Emu.key(Emu.DOWN);
        }
        Emu.key(Emu.CONFIRM);
    }

    /** Pages the battle dialogue (and the campaign's opening text) until the player can aim (state 2). */
    static void toAim() {
        Emu.waitFor("the player's aim", new Emu.Cond() { boolean ok() {
            // Dialogue pages 19 and 32 are paged with Fire inside the wait.
            if (onPage(16, 19) || onPage(16, 32)) {
                Emu.key(Emu.FIRE);
            }
            return onPage(16, 20) && BallGame.state == 2 && !BoardState.opponentTurn;
        } });
    }

    /** Pots every object ball (8 included) and plays a soft shot: the rules end the frame for the player. */
    static void winFrame() {
        toAim();
        Emu.key(Emu.DOWN); // a released key closes the campaign's opening text; elsewhere Down does nothing here
        for (int i = 1; i < BallGame.balls.length; i++) {
            // Setting active pots each object ball; a Fire pressed and released at once is a soft
            // shot.
            BallGame.balls[i].active = true;
        }
        Emu.key(Emu.FIRE);
        Emu.waitFor("victory page", new Emu.Cond() { boolean ok() { return onPage(16, 26); } });
    }

    /** Waits for the given side's aim (state 2). */
    static void aiming(final boolean left) {
        Emu.waitFor("aim, opponentTurn " + left, new Emu.Cond() { boolean ok() {
            return Emu.subScreen() == 20 && BallGame.state == 2 && BoardState.opponentTurn == left; } });
    }

    /** Freezes BallGame's steps (its own pause flag) so balls can be set up. */
    static void hold() {
        BallGame.paused = true;
        // Gives the game thread time to see the flag before the balls are changed.
        Emu.sleep(150);
    }

    /** Gives the player the aim again (state 2) and lets the game run. */
    static void play() {
        // Turn and state are set while still frozen; the pause lets nextState take effect before
        // steps resume.
        BoardState.opponentTurn = false;
        BallGame.nextState = 2;
        Emu.sleep(150);
        BallGame.paused = false;
    }

    /** Pots every ball but the cue ball. */
    static void clear() {
        for (int i = 1; i < BallGame.balls.length; i++) {
            BallGame.balls[i].active = true;
            BallGame.balls[i].mode = -1;
        }
        // Starts from 0 so that each place() counts a ball back onto the table.
        BallGame.ballCount = 0;
    }

    /** Puts ball i on the table at table pixel (x, y), at rest. */
    static void place(int i, int x, int y) {
        BallSprite b = BallGame.balls[i];
        // Only a potted object ball is counted back: the cue ball never is, and a ball placed
        // twice counts once.
        if (b.active && i != 0) {
            BallGame.ballCount++;
        }
        b.active = false;
        b.setVelocity(0, 0);
        b.setWorld(new Point(Table.x + x, Table.y + y, false));
    }

    /** Where ball i is, in table pixels packed as x * 1000 + y. */
    static int at(int i) {
        Point p = BallGame.balls[i].physics.start;
        // Positions carry 8 fractional bits; (30, 152) packs to 30152. This holds only while y
        // stays below 1000.
        return ((p.x >> 8) - Table.x) * 1000 + (p.y >> 8) - Table.y;
    }

    /** Points the cue from the cue ball along (dx, dy). */
    static void aim(int dx, int dy) {
        AimRenderer.aim.moveStart(BallGame.balls[0].physics.start);
        // Shifted into the same 8-bit fixed point as positions.
        AimRenderer.aim.setDelta(dx << 8, dy << 8);
        AimRenderer.aim.normalize();
    }

    /** Late position: only the eight is left for the player, in line with the left side pocket; pots it. */
    static void winOnTheEight() {
        hold();
        clear();
        // The player holds the high group with the eight as current ball, so potting it wins the
        // frame.
        BoardState.idle = false;
        BoardState.playerHasHighBalls = true;
        BoardState.currentIndex = 8;
        place(0, 120, 163);
        place(8, 40, 163);
        aim(-1, 0);
        play();
        shoot(2000);
        Emu.waitFor("match end", new Emu.Cond() { boolean ok() { return Emu.subScreen() != 20; } });
    }

    /** Holds Return until the power reaches p, releases it and waits for the balls to stop. */
    static void shoot(final int p) {
        Emu.press(Emu.FIRE);
        // Power rises while Fire is held.
        Emu.waitFor("power " + p, new Emu.Cond() { boolean ok() { return BallGame.power >= p; } });
        Emu.release(Emu.FIRE);
        // Wait for the shot to start (state 1 or 3); otherwise the next wait would take the aim
        // state 2 as stopped.
        Emu.waitFor("shot", new Emu.Cond() { boolean ok() { return BallGame.state == 1 || BallGame.state == 3; } });
        Emu.waitFor("balls stopped", new Emu.Cond() { boolean ok() { return BallGame.state != 1; } });
    }
}
