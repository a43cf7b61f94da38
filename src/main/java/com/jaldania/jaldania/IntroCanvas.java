/*
 * Runs a startup sequence on its own thread, then hands control to the midlet. showNotify starts
 * the thread, and run steps through three phases: a logo for two seconds, a sound question polled
 * every 200 ms, and a table-driven animation. The static flags showingIntro, inMenu and animating
 * choose what paint draws. handleAction closes the question phase, and the animation ending clears
 * the last flag. When the thread finishes, for any reason, the finally block frees images and
 * audio and calls midlet.showGame. The flags and frameIndex are static and not reset here, so they
 * keep their values across instances.
 */
package com.jaldania.jaldania;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class IntroCanvas extends Canvas implements Runnable {
    private TestMidlet midlet;

    /**
     * Set by the answer; the background player starts on the first animation frame only when this
     * is true.
     */
    private static boolean soundOn = false;
    private static boolean animating = true;
    private static boolean showingIntro = true;
    private static boolean inMenu = true;
    /**
     * Public copy of the answer, readable by other classes after the canvas closes.
     */
    public static boolean answerYes;

    private int width;
    private int height;
    /**
     * Swaps which side means yes; the constructor sets it to false.
     */
    private boolean flipped;
    private String logoPath;
    /**
     * Set when the platform maps key -6 to the down game action; that key is then passed through
     * unchanged, not treated as a choice.
     */
    private boolean leftSoftKeyMapped;

    private Image[] logoImages;
    private Image[] askImages;
    private Image[] animFrames;

    private Player bgmPlayer;


    /**
     * Volatile so that showNotify and stopThread, which may run on another thread, see the same
     * reference.
     */
    private volatile Thread thread;


    /**
     * End time of the previous frame, or 0 before the first frame, in which case no pacing sleep
     * happens.
     */
    private long lastFrameTime;
    /**
     * Minimum spacing between animation frames in ms, and the delay of most table rows.
     */
    private static int frameDelay = 40;
    private static int frameIndex = 0;


    /**
     * Horizontal offsets of the three lanes, measured from the left edge of the centred background
     * frame.
     */
    private int[] lanePositions = { 35, 88, 140 };

    private int[] offsets = { 16, 14, 5, 1, -3, -2, 2 };
    private int[] slotCodes = { 18, 15, -2, 0 };


    // Each row holds a (sprite, offset) pair for each of the three lanes, then the frame delay in ms.
    private int[][] frameTable;

    public IntroCanvas(TestMidlet midlet, int width, int height, boolean hasSoftKeys, String logoPath) {
        this.midlet = midlet;
        this.lastFrameTime = 0L;

        // Columns 0 to 5 are read in pairs, code then value, and column 6 is the sleep in ms. The
        // first row waits 500 ms and the last waits 1000 ms.
        this.frameTable = new int[][] { { 2, offsets[6], 0, offsets[6], 1, offsets[6], 500 }, { 2, offsets[2], 0, offsets[2], 1, offsets[2], frameDelay }, { 2, offsets[1], 0, offsets[1], 1, offsets[1], frameDelay }, { 2, offsets[0], 0, offsets[0], 1, offsets[0], frameDelay, 2 }, { -1, slotCodes[0], -1, slotCodes[0], -1, slotCodes[0], frameDelay }, { -1, slotCodes[0], 5, slotCodes[0], -1, slotCodes[0], frameDelay }, { -1, slotCodes[0], 5, slotCodes[1], -1, slotCodes[0], frameDelay }, { -1, slotCodes[0], 5, slotCodes[2], -1, slotCodes[0], frameDelay }, { -1, slotCodes[0], 5, slotCodes[3], -1, slotCodes[0], frameDelay }, { -1, slotCodes[0], 5, slotCodes[0], -1, slotCodes[0], frameDelay }, { -1, slotCodes[0], 5, slotCodes[1], 5, slotCodes[0], frameDelay, 1 },
                {-1, slotCodes[0], 5, slotCodes[2], 5, slotCodes[1], frameDelay}, { 5, slotCodes[0], 5, slotCodes[3], 5, slotCodes[2], frameDelay }, { 5, slotCodes[1], 5, slotCodes[0], 5, slotCodes[3], frameDelay }, { 5, slotCodes[2], 5, slotCodes[1], 5, slotCodes[0], frameDelay }, { 5, slotCodes[3], 5, slotCodes[2], 5, slotCodes[1], frameDelay }, { 5, slotCodes[0], 5, slotCodes[3], 5, slotCodes[2], frameDelay }, { 5, slotCodes[1], 5, slotCodes[0], 5, slotCodes[3], frameDelay }, { 5, slotCodes[2], 2, offsets[0], 5, slotCodes[0], frameDelay }, { 5, slotCodes[3], 2, offsets[1], 5, slotCodes[1], frameDelay }, { 5, slotCodes[0], 2, offsets[2], 5, slotCodes[2], frameDelay },
                { 5, slotCodes[1], 2, offsets[3], 5, slotCodes[3], frameDelay }, { 5, slotCodes[2], 2, offsets[4], 5, slotCodes[0], frameDelay }, { 5, slotCodes[3], 2, offsets[5], 5, slotCodes[1], frameDelay }, { 3, offsets[0], 2, offsets[6], 5, slotCodes[2], frameDelay }, { 3, offsets[1], 2, offsets[6], 5, slotCodes[3], frameDelay }, { 3, offsets[2], 2, offsets[6], 5, slotCodes[0], frameDelay }, { 3, offsets[3], 2, offsets[6], 5, slotCodes[1], frameDelay }, { 3, offsets[4], 2, offsets[6], 5, slotCodes[2], frameDelay }, { 3, offsets[5], 2, offsets[6], 5, slotCodes[3], frameDelay }, { 4, offsets[0], 2, offsets[6], 3, offsets[6], frameDelay }, { 4, offsets[1], 2, offsets[6], 3, offsets[6], frameDelay }, { 4, offsets[2], 2, offsets[6], 3, offsets[6], frameDelay }, { 4, offsets[6], 2, offsets[6], 3, offsets[6], 1000 } };

        this.setFullScreenMode(true);
        this.flipped = false;
        this.width = width;
        this.height = height;
        this.logoPath = logoPath;
        try {
            // getGameAction throws for key codes the device doesn't know, so a failure just leaves
            // the flag false.
            if (getGameAction(-6) == Canvas.DOWN)
                this.leftSoftKeyMapped = true;
        } catch (Exception e) {
        }

        loadImages();

        initAudioSequence();
    }

    /**
     * Turns device key codes into actions 1024 and 1025, which handleAction reads. Any other key
     * passes through unchanged and is ignored there.
     */
    public final void keyPressed(int keyCode) {
        int action = 0;
        switch (keyCode) {
            case -6:
                action = this.leftSoftKeyMapped ? -6 : 1024;
                break;
            case -21:
            case 21:
                action = 1024;
                break;
            case 22:
            case -22:
            case -7:
                action = 1025;
                break;
            default:
                action = keyCode;
                break;
        }

        handleAction(action);
    }

    /**
     * Only the first answer counts, because both branches clear inMenu and that ends the menu loop
     * in run(). With flipped false, the left choice turns sound on. Keys during the logo are
     * ignored, since the question is not shown yet.
     */
    private void handleAction(int action) {
        if (inMenu && !showingIntro) {
            if ((flipped && action == 1025) || (!flipped && action == 1024)) {
                soundOn = true;
                animating = true;
                inMenu = false;
                answerYes = true;
            } else if ((!flipped && action == 1025) || (flipped && action == 1024)) {
                soundOn = false;
                animating = true;
                inMenu = false;
                answerYes = false;
            }
        }
    }

    /**
     * Each phase first paints over the whole canvas, so no earlier frame shows through.
     */
    public final void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.width, this.height);

        if (showingIntro) {
            g.setColor(0);
            g.fillRect(0, 0, this.width, this.height);
            drawLogo(g);
        } else if (inMenu) {
            g.setColor(0);
            g.fillRect(0, 0, this.width, this.height);
            drawLogo(g);

            if (flipped) {
                // Anchor 36 is LEFT | BOTTOM and 40 is RIGHT | BOTTOM, placing the two choice
                // images in the bottom corners; flipped swaps them.
                g.drawImage(this.askImages[3], 2, this.height - 2, 36);
                g.drawImage(this.askImages[2], this.width - 2, this.height - 2, 40);
            } else {
                g.drawImage(this.askImages[2], 2, this.height - 2, 36);
                g.drawImage(this.askImages[3], this.width - 2, this.height - 2, 40);
            }

            // Tiles askImages[1] every 4 pixels across the width to form a strip above the
            // choices.
            for (int i = 0; i < this.width; i += 4)
                g.drawImage(this.askImages[1], i, this.height - 33, 0);
            g.drawImage(this.askImages[0], this.width >> 1, this.height - 46, 33);
        } else if (animating) {
            g.setColor(0);
            g.fillRect(0, 0, this.width, this.height);

            g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
            g.setColor(0);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());

            // Shift binds looser than minus, so this is (width - frame width) / 2, which centres
            // the background frame.
            int centerX = this.width - this.animFrames[0].getWidth() >> 1;
            int centerY = this.height - this.animFrames[0].getHeight() >> 1;
            g.drawImage(this.animFrames[0], centerX, centerY, 0);

            for (int i = 0; i < 3; i++) {

                // A code of -1 leaves the lane empty. Codes 3 and 4 force the left or right lane
                // position, whatever the loop lane.
                if (this.frameTable[frameIndex][i << 1] != -1) {
                    int laneX = this.lanePositions[i];

                    if (this.frameTable[frameIndex][i << 1] == 3) {
                        laneX = this.lanePositions[0];
                    } else if (this.frameTable[frameIndex][i << 1] == 4) {
                        laneX = this.lanePositions[2];
                    }

                    // Code 5 uses the value as a slot selector, not a y offset. slotCodes[0] and
                    // slotCodes[2] draw frames 7 and 8, slotCodes[1] draws frame 6, and
                    // slotCodes[3] draws nothing.
                    if (this.frameTable[frameIndex][i << 1] == 5) {
                        int[] fineAdjust = { 0, -1, -1 };

                        if (this.frameTable[frameIndex][(i << 1) + 1] == this.slotCodes[0]) {
                            g.drawImage(this.animFrames[7], laneX + fineAdjust[i] + centerX, centerY + 73, 17);
                        } else if (this.frameTable[frameIndex][(i << 1) + 1] == this.slotCodes[1]) {
                            g.drawImage(this.animFrames[this.frameTable[frameIndex][i << 1] + 1], laneX + centerX, centerY + 100, 3);
                        } else if (this.frameTable[frameIndex][(i << 1) + 1] == this.slotCodes[2]) {
                            g.drawImage(this.animFrames[8], laneX + fineAdjust[i] + centerX, centerY + 72, 17);
                        }
                    } else {
                        // For other codes the frame index is code + 1, and the value is added to
                        // the y position.
                        g.drawImage(this.animFrames[this.frameTable[frameIndex][i << 1] + 1], laneX + centerX, centerY + 100 + this.frameTable[frameIndex][(i << 1) + 1], 3);
                    }
                }
            }
        } else {
            g.setColor(16777215);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        }
    }

    private void drawLogo(Graphics g) {
        g.drawImage(this.logoImages[0], this.width >> 1, 10, 17);
        g.drawImage(this.logoImages[1], this.width >> 1, this.height >> 1, 3);
    }

    /**
     * Each phase ends only when its flag is cleared: the logo by the timer, the question by input,
     * and the animation by reaching the last table row.
     */
    public final void run() {
        try {
            if (showingIntro) {
                repaint();
                serviceRepaints();
                Thread.sleep(2000L);
                showingIntro = false;
            }

            while (inMenu) {
                repaint();
                serviceRepaints();
                Thread.sleep(200L);
            }


            while (animating) {
                // frameIndex is 0 only on the first pass, so playback starts once, and only if
                // sound was chosen and the player was created.
                if (frameIndex == 0) {
                    try {
                        if (soundOn && this.bgmPlayer != null) {
                            this.bgmPlayer.start();
                        }
                    } catch (Exception e) {
                    }
                }
                repaint();
                serviceRepaints();
                // Sleeps for the row's own delay before moving to the next row.
                Thread.sleep(this.frameTable[frameIndex][6]);
                // Ends after the last row, before frameIndex passes it, and paint then takes the
                // white branch.
                if (frameIndex + 1 >= this.frameTable.length)
                    animating = false;
                frameIndex++;
                // Adds a sleep only when less than frameDelay passed since the previous frame
                // ended. Example: 30 ms elapsed adds a 10 ms sleep, and 40 ms or more adds
                // nothing.
                if (this.lastFrameTime != 0L) {
                    long elapsed = System.currentTimeMillis() - this.lastFrameTime;
                    if (elapsed < frameDelay)
                        Thread.sleep(frameDelay - elapsed);
                }
                this.lastFrameTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
        } finally {
            // Runs even if an exception ended the loop early, so showGame is reached on every
            // path.
            stopThread();
            releaseResources();
            this.midlet.showGame();
        }
    }

    /**
     * One try covers every load, so the first failure stops loading and leaves the later entries
     * null.
     */
    private void loadImages() {
        try {
            this.logoImages = new Image[4];
            this.logoImages[0] = Image.createImage(this.logoPath);
            for (int i = 0; i < 3; i++)
                this.logoImages[i + 1] = Image.createImage("/logo/star" + i + ".png");
            this.askImages = new Image[4];
            for (int i = 0; i < 4; i++)
                this.askImages[i] = Image.createImage("/logo/ask" + i + ".png");
            this.animFrames = new Image[9];
            for (int i = 0; i < 9; i++)
                this.animFrames[i] = Image.createImage("/logo/ani" + i + ".png");
        } catch (Exception e) {
            System.out.println("there is a error when init");
        }
    }

    /**
     * Only clears the reference; run still finishes on its own, and a later showNotify may create
     * a new thread.
     */
    private synchronized void stopThread() {
        if (this.thread != null)
            this.thread = null;
    }

    /**
     * Drops references so the images and tables can be collected, and closes the player to free
     * its audio resources.
     */
    private void releaseResources() {
        this.logoImages = null;
        this.askImages = null;
        this.animFrames = null;
        this.lanePositions = null;
        this.offsets = null;
        this.slotCodes = null;
        this.frameTable = null;
        if (this.bgmPlayer != null)
            this.bgmPlayer.close();
        this.bgmPlayer = null;
        System.out.println(" play.deallocate();");
        try {
            System.gc();
            Thread.sleep(40L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * realize prepares the MIDI player early so starting it later is quick. The level 60 is on the
     * VolumeControl scale of 0 to 100. Any failure leaves bgmPlayer as it was at that point, and
     * run checks it for null.
     */
    private void initAudioSequence() {
        try {
            this.bgmPlayer = Manager.createPlayer(getClass().getResourceAsStream("/logo/sound1.mid"), "audio/midi");
            this.bgmPlayer.realize();
            VolumeControl volumeControl;
            if ((volumeControl = (VolumeControl) this.bgmPlayer.getControl("VolumeControl")) != null)
                volumeControl.setLevel(60);
        } catch (Exception e) {
        }
    }

    /**
     * Starts the sequence the first time the canvas is shown; it won't start a second thread while
     * one is recorded.
     */
    public final void showNotify() {
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    /**
     * Touch input uses fixed pixel bounds, whatever the screen size: below y 290, the left edge
     * acts as action 1024 and the right edge as 1025. Taps between x 70 and 170 are ignored.
     */
    public final void pointerPressed(int x, int y) {
        if (y > 290) {
            if (x < 70) {
                handleAction(1024);
            } else if (x > 170) {
                handleAction(1025);
            }
        }
    }
}
