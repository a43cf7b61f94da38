package com.jaldania.jaldania;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDisplayGraphics;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: runs TestMidlet in MicroEmulator's own headless device (org.microemu.app.Headless,
 * system class loader, memory RMS) and drives GameCanvas with the keys a player would press.
 * Each test class runs in a JVM of its own (surefire reuseForks false), so the game starts anew.
 */
final class Emu {
    /**
     * CONFIRM is the left soft key and BACK the right one.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, CONFIRM = -6, BACK = -7;

    private Emu() {}

    /** The answer to the intro's sound question: no (F2) unless a test sets yes (F1). */
    static int soundAnswer = BACK;

    /** Starts the MIDlet once and, once the logo has gone, answers the sound question with soundAnswer. */
    static synchronized void start() {
        // Only one MIDlet is started per JVM; later calls reuse it.
        if (TestMidlet.instance != null) {
            return;
        }
        // With the system class loader the MIDlet and the tests share the same static fields
        // (GameCanvas.keyState, BallGame.balls). A separate loader would give the game its own
        // copies of these classes. The 240x320 screen matches the buffer in drawnText.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
                "com.jaldania.jaldania.TestMidlet"});
        waitFor("sound question", new Cond() { boolean ok() {
            // showingIntro false means the logo is gone and the question is up.
            return current() instanceof IntroCanvas && !((Boolean) field(IntroCanvas.class, "showingIntro")).booleanValue(); } });
        ((IntroCanvas) current()).keyPressed(soundAnswer);
    }

    /** Starts the MIDlet and waits for the main menu (screen 7, page 8), pressing keys through the intro pages. */
    static GameCanvas toMainMenu() {
        start();
        waitFor("game screen", new Cond() { boolean ok() { return current() instanceof GameCanvas; } });
        // At most 400 Fires; each takes about 240 ms, so this can run for about 96 s.
        for (int i = 0; i < 400 && !(screen() == 7 && subScreen() == 8); i++) {
            key(FIRE);
        }
        assertTrue("main menu reached, screen " + screen(), screen() == 7 && subScreen() == 8);
        return GameCanvas.getInstance();
    }

    static Object current() {
        return Display.getDisplay(TestMidlet.instance).getCurrent();
    }

    /** Press and release, then let the game loop run a few ticks. */
    static void key(int code) {
        press(code);
        release(code);
    }

    static void press(int code) {
        GameCanvas.getInstance().keyPressed(code);
        // The key is only queued here; the pause gives the game loop time to fold it into
        // keyState.
        sleep(120);
    }

    static void release(int code) {
        GameCanvas.getInstance().keyReleased(code);
        sleep(120);
    }

    /** The strings that one paint of the page shown now draws, a line each. */
    static String drawnText() {
        final StringBuffer text = new StringBuffer();
        Graphics2D awt = (Graphics2D) new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB).getGraphics();
        awt.setClip(0, 0, 240, 320);
        // Only drawString is recorded; it draws nothing, and all other drawing goes to a throwaway
        // 240x320 image.
        Graphics g = new J2SEDisplayGraphics(awt, (MutableImage) Image.createImage(240, 320)) {
            public void drawString(String s, int x, int y, int anchor) {
                text.append(s).append('\n');
            }
        };
        GameCanvas.getInstance().paint(g);
        return text.toString();
    }

    static int screen() {
        return intField("screenId");
    }

    static int subScreen() {
        return intField("subScreen");
    }

    static Object field(Class c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            // Instance fields are read from the GameCanvas singleton; a field of any other class
            // must be static.
            return f.get(c == GameCanvas.class && !java.lang.reflect.Modifier.isStatic(f.getModifiers())
                    ? GameCanvas.getInstance() : null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void setField(Class c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            // Any non-static field is written on the GameCanvas instance, whatever class c is.
            f.set(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : GameCanvas.getInstance(), value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int intField(String name) {
        return ((Number) field(GameCanvas.class, name)).intValue();
    }

    abstract static class Cond {
        abstract boolean ok();
    }

    /** Polls cond every 50 ms for up to 30 s. */
    static void waitFor(String what, Cond cond) {
        // 600 polls of 50 ms: about 30 s, plus the time the checks take.
        for (int i = 0; i < 600; i++) {
            if (cond.ok()) {
                return;
            }
            sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
