package com.jaldania.jaldania;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * In-match popups and effects in static fields: the menu box after a foul or a run of pots, the
 * power-shot popup, and short rings on the balls (puffs behind a fast ball, a ring with the points
 * of a potted ball). BallGame's state 3 waits while any of them is shown.
 */
public final class Skills {

    // menu box: -4 idle, -3 to -1 opening, 0 shown, 1 to 3 closing
    public static int state = -4;
    // text of the power-shot popup; null when none is shown
    public static String popup;
    private static int popupTime;
    // 0 a foul; otherwise the score multiplier less one
    private static int menu;
    private static int menuTime;
    // effects: position in 1/256 px, kind (0 a puff), first radius in px, points, steps left,
    // and the potted ball that owns a ring
    private static int[] fxX = new int[16];
    private static int[] fxY = new int[16];
    private static int[] fxKind = new int[16];
    private static int[] fxSize = new int[16];
    private static int[] fxPoints = new int[16];
    private static int[] fxLife = new int[16];
    private static BallSprite[] fxBall = new BallSprite[16];

    public static void init() {
        state = -4;
        popup = null;
        for (int i = 0; i < 16; i++) {
            fxLife[i] = 0;
            fxBall[i] = null;
        }
    }

    public static void release() {
        init();
    }

    /**
     * One frame of the menu box opening or closing.
     */
    public static void animate() {
        // Opening takes three frames, -3 to 0. Closing takes three as well: 1, 2, 3, then idle.
        if (state < 0) {
            state++;
        } else if (state > 0 && ++state > 3) {
            state = -4;
        }
    }

    /**
     * True while the menu box is not idle, a popup is up, or any effect has steps left.
     */
    public static boolean isActive() {
        if (state != -4 || popup != null) {
            return true;
        }
        for (int i = 0; i < 16; i++) {
            if (fxLife[i] > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The key closes the menu box and the popup.
     */
    public static void confirm() {
        if (state == 0) {
            state = 1;
        }
        popup = null;
    }

    /**
     * One step: a shown menu closes by itself after 30 steps; effects age.
     */
    public static void update() {
        // menuTime counts down only while the box is fully shown; showSkillMenu sets it to 30.
        if (state == 0 && --menuTime == 0) {
            state = 1;
        }
        for (int i = 0; i < 16; i++) {
            // Freeing the ball lets spawnEffect give that ball a ring again.
            if (fxLife[i] > 0 && --fxLife[i] == 0) {
                fxBall[i] = null;
            }
        }
    }

    public static void draw(Graphics g, Image dialogBoxImage) {
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        g.setClip(0, 0, w, h);
        g.setFont(Res.font);
        for (int i = 0; i < 16; i++) {
            if (fxLife[i] <= 0) {
                continue;
            }
            // a ring that grows 1 px a step from its first radius
            int x = fxX[i] >> 8;
            int y = fxY[i] >> 8;
            // Example: a puff of first radius 3 has life 4 down to 1, so r goes 3, 4, 5, 6.
            int r = fxSize[i] + (fxKind[i] == 0 ? 4 : 12) - fxLife[i];
            g.setColor(fxKind[i] == 0 ? 12632256 : 16776960);
            g.drawArc(x - r, y - r, r << 1, r << 1, 0, 360);
            if (fxKind[i] != 0 && fxPoints[i] > 0) {
                g.drawString("+" + fxPoints[i], x, y - r, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        if (popup != null) {
            g.setColor(0);
            g.fillRect(40, h / 3, w - 80, Res.font.getHeight() + 4);
            g.setColor(16744448);
            g.drawString(popup, w >> 1, h / 3 + 2, Graphics.TOP | Graphics.HCENTER);
        }
        if (state != -4) {
            // The box opens from its middle and closes again, a third a frame. The dialog box
            // image holds two half-height frames; the first is used. Without it (it is loaded
            // with the hero art) a plain box is drawn.
            int bw = dialogBoxImage == null ? w - 60 : dialogBoxImage.getWidth();
            int bh = dialogBoxImage == null ? 40 : dialogBoxImage.getHeight() >> 1;
            // state -3 or 3 gives no rows, -2 or 2 a third, and -1 or 1 two thirds. Example: bh 40
            // at state -1 gives 26.
            int open = bh * (3 - Math.abs(state)) / 3;
            g.setClip((w - bw) >> 1, (h - open) >> 1, bw, open);
            if (dialogBoxImage == null) {
                g.setColor(2109568);
                g.fillRect((w - bw) >> 1, (h - bh) >> 1, bw, bh);
            } else {
                g.drawImage(dialogBoxImage, (w - bw) >> 1, (h - bh) >> 1, Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(0, 0, w, h);
            if (state == 0) {
                g.setColor(16777215);
                // "foul", or "combo x" and the multiplier
                g.drawString(menu == 0 ? "\u72af\u89c4" : "\u8fde\u51fb\u00d7" + (menu + 1), w >> 1,
                        (h - Res.font.getHeight()) >> 1, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * 1 while no menu box is open, else 0.
     */
    public static int available() {
        return state == -4 ? 1 : 0;
    }

    /**
     * Opens the menu box: n 0 after a foul, otherwise the score multiplier less one.
     */
    public static void showSkillMenu(int n) {
        menu = n;
        menuTime = 30;
        state = -3;
    }

    public static void updatePopup() {
        // triggerPowerShot sets 20, so the popup clears on the 20th call.
        if (--popupTime == 0) {
            popup = null;
        }
    }

    public static void closePopup() {
        popup = null;
    }

    /**
     * Kind 0 is a puff behind a fast ball, one a step; any other kind is the ring of a potted
     * ball with the points it earned (BallSprite.sinkScore), one a ball however often it is
     * asked for. size is the first radius in px. With all 16 slots in use nothing is added.
     */
    public static void spawnEffect(BallSprite ball, int kind, int size) {
        int free = -1;
        for (int i = 0; i < 16; i++) {
            // The loop does not stop at a free slot, so a ball that already owns a ring is found
            // in any slot.
            if (fxLife[i] <= 0) {
                free = i;
            } else if (fxBall[i] == ball) {
                return;
            }
        }
        if (free == -1) {
            return;
        }
        fxX[free] = ball.physics.start.x;
        fxY[free] = ball.physics.start.y;
        fxKind[free] = kind;
        fxSize[free] = size;
        fxPoints[free] = ball.sinkScore;
        fxLife[free] = kind == 0 ? 4 : 12;
        fxBall[free] = kind == 0 ? null : ball;
    }

    public static void triggerPowerShot() {
        // "power shot"
        popup = "\u5927\u529b\u51fb\u7403";
        popupTime = 20;
    }

    /**
     * Camera.scrollView moves the table by dx, dy px: the effects go with it.
     */
    public static void shift(int dx, int dy) {
        for (int i = 0; i < 16; i++) {
            // Free slots move too; spawnEffect overwrites their position when it uses them.
            fxX[i] += dx << 8;
            fxY[i] += dy << 8;
        }
    }
}
