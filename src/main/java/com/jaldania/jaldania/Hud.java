package com.jaldania.jaldania;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The match HUD in static fields. The columns beside the table hold the score and one power bar
 * for each side; the bar of the side to shoot is lit. A banner shows the shooter's title when the
 * turn changes, a box shows messages, and state 10 shows the spin panel.
 */
public final class Hud {

    // message box: -1 none, 0 and 1 opening, 2 fully shown until its time runs out
    public static int dialogState = -1;
    // turn banner, with the same steps
    public static int promptState = -1;
    // -1: no tutorial is ever started
    public static int tutorialStep = -1;
    // the score shown; update counts it up to GameStats.score
    public static int lastScore;
    private static String message;
    private static boolean dialog;
    private static int messageTime;
    private static int promptTime;
    // whose banner: 0 the player, 1 the opponent
    private static int promptSide;
    // spin cursor, -3 to 3 on each axis
    private static int spinX;
    private static int spinY;
    // spin panel size while it opens, 0 to 4
    private static int panelSize;
    // power shown by the lit bar
    private static int bar;
    private static int left;
    private static int right;

    public static void init(int level) {
        // The columns are 34 px wide on either side of the centred table.
        left = (GameCanvas.screenWidth - Table.width >> 1) - 34;
        // The right column mirrors the left one, so it starts at right - 34.
        right = GameCanvas.screenWidth - left;
        dialogState = -1;
        promptState = -1;
        tutorialStep = -1;
        spinX = 0;
        spinY = 0;
        panelSize = 0;
        bar = 0;
    }

    public static void release() {
        message = null;
        dialogState = -1;
        promptState = -1;
    }

    /**
     * One step: opens the message box and the banner, closes them when their time is up, and
     * counts the shown score up by 10 a step (a lower score shows at once).
     */
    public static void update() {
        if (dialogState != -1) {
            if (dialogState < 2) {
                dialogState++;
            } else if (--messageTime == 0) {
                dialogState = -1;
            }
        }
        if (promptState != -1) {
            if (promptState < 2) {
                promptState++;
            } else if (--promptTime == 0) {
                promptState = -1;
            }
        }
        int d = GameStats.score - lastScore;
        // For example, going from 100 to 125 shows 110, 120, 125.
        lastScore += d > 10 ? 10 : d;
    }

    /**
     * titleImage is the strip of 11 hero titles: frame 0 is the player, roomType + 10 the
     * opponent's hero.
     */
    public static void draw(Graphics g, int power, int state, int roomType, int powerAccum,
            Image titleImage) {
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        g.setClip(0, 0, w, h);
        g.setFont(Res.font);
        g.setColor(16777215);
        // left + 17 is the middle of the 34 px column.
        g.drawString(String.valueOf(lastScore), left + 17, 4, Graphics.TOP | Graphics.HCENTER);
        // The player's bar is on the left and shows power; the opponent's is on the right and
        // shows powerAccum, which the computer winds up while it aims (a second player's copies
        // power). In state 4 updatePowerBar runs it down.
        int side = BoardState.opponentTurn ? 1 : 0;
        // In state 4 bar keeps its own value, so the run-down from updatePowerBar isn't
        // overwritten.
        if (state != 4) {
            bar = side == 0 ? power : powerAccum;
        }
        // fill is the percent of powerLimit, capped at 100 because the bar's inside is 100 px
        // (from y 77 to 176). It fills upward from y 177.
        int fill = bar * 100 / BallGame.powerLimit;
        if (fill > 100) {
            fill = 100;
        }
        for (int i = 0; i < 2; i++) {
            int x = (i == 0 ? left : right - 34) + 12;
            g.setColor(i == side ? 16776960 : 6316128);
            g.drawRect(x, 76, 10, 101);
            if (i == side) {
                // an arrow over the bar of the side to shoot
                g.fillTriangle(x, 67, x + 10, 67, x + 5, 72);
                g.setColor(16728064);
                g.fillRect(x + 1, 177 - fill, 9, fill);
            }
        }
        if (promptState != -1) {
            // The strip holds 11 equal frames side by side. The banner's height grows a third per
            // opening step, so a 30 px strip shows 10, 20 and then 30 px.
            int fw = titleImage.getWidth() / 11;
            int fh = titleImage.getHeight() * (promptState + 1) / 3;
            int x = (w - fw) >> 1;
            g.setColor(0);
            g.fillRect(x - 3, 3, fw + 6, fh + 6);
            g.setClip(x, 6, fw, fh);
            // The strip is shifted left by index * fw while the clip is one frame wide, so only
            // that frame shows.
            g.drawImage(titleImage, x - (promptSide == 0 ? 0 : roomType + 10) * fw, 6,
                    Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, w, h);
        }
        if (state == 10) {
            // The cue ball, growing to 20 px, with the cursor 5 px a step from its centre.
            if (panelSize < 4) {
                // panelSize grows in draw, not in update, so the panel opens one step per draw
                // call.
                panelSize++;
            }
            int r = panelSize * 5;
            int cx = w >> 1;
            int cy = h - 28;
            g.setColor(16777215);
            g.fillArc(cx - r, cy - r, r << 1, r << 1, 0, 360);
            g.setColor(16711680);
            g.fillArc(cx + spinX * r / 4 - 2, cy + spinY * r / 4 - 2, 5, 5, 0, 360);
        }
        if (dialogState != -1) {
            // The box opens over steps 0 to 2. A dialog is blue; a notice is black with red text.
            int bh = (Res.font.getHeight() + 6) * (dialogState + 1) / 3;
            int y = (h - bh) >> 1;
            g.setColor(dialog ? 2109568 : 0);
            g.fillRect(30, y, w - 60, bh);
            g.setColor(16777215);
            // drawRect covers width + 1 by height + 1 pixels, hence the -61 and -1, so the border
            // lines up with the filled box.
            g.drawRect(30, y, w - 61, bh - 1);
            if (dialogState == 2) {
                g.setColor(dialog ? 16777215 : 16728128);
                g.drawString(message, w >> 1, y + 3, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    public static int getLeft() {
        return left;
    }

    public static int getRight() {
        return right;
    }

    public static void setSpinCursor(int x, int y) {
        spinX = x;
        spinY = y;
    }

    public static void moveSpinCursor(int dx, int dy) {
        spinX = Math.max(-3, Math.min(3, spinX + dx));
        spinY = Math.max(-3, Math.min(3, spinY + dy));
    }

    /**
     * BallSprite.followSpin, from the cursor's height: after the first hit the cue ball gains
     * followSpin/300 of its speed each step while followSpin counts down to 0, so the top (15) adds up
     * to 40% (follow) and the bottom (-15) pulls it back (draw).
     */
    public static int getSpinX() {
        return -spinY * 5;
    }

    /**
     * BallSprite's side spin, from the cursor's side: the first hit turns the path by
     * sideSpin/15 (positive turns it left), so the right edge (-6) turns it about 22 degrees
     * right.
     */
    public static int getSpinY() {
        return -spinX * 2;
    }

    /**
     * The spin panel opens only while no message box is shown.
     */
    public static boolean canAdjustSpin() {
        return dialogState == -1;
    }

    public static void closeSpinPanel() {
        panelSize = 0;
    }

    public static void showFirstPlayer() {
        promptSide = 0;
        promptState = 0;
        // The banner stays 20 steps after it is fully open.
        promptTime = 20;
    }

    public static void showSecondPlayer() {
        promptSide = 1;
        promptState = 0;
        promptTime = 20;
    }

    /**
     * Shows text in the box for 30 steps once it is open; dialog picks the dialog look over the
     * notice look.
     */
    public static void showMessage(String text, boolean dialog) {
        message = text;
        Hud.dialog = dialog;
        messageTime = 30;
        dialogState = 0;
    }

    public static void closePrompt() {
        promptState = -1;
    }

    public static void nextTutorial() {
        // From -1 the steps go 0, 1 and 2, then back to -1.
        if (++tutorialStep > 2) {
            tutorialStep = -1;
        }
    }

    /**
     * State 4: the bar runs down with the cue, which BallGame winds down by 384 a step.
     */
    public static void updatePowerBar() {
        // The bar stops at 0 and never goes negative.
        bar = bar > 384 ? bar - 384 : 0;
    }
}
