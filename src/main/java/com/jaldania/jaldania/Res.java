package com.jaldania.jaldania;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Images, the text font, the sound switch and the saved progress.
 */
public final class Res {
    /**
     * One font serves all text, so charWidth and the wrapping in drawText depend on it.
     */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /** Width of one (Chinese) character of the game's text. */
    public static int charWidth = font.charWidth('\u4e2d');
    public static boolean soundOn;
    private static final String STORE = "jaldania";

    /** Loads path + ".png"; a missing file gives null. */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path + ".png");
        } catch (Exception e) {
            System.out.println("missing image " + path);
            return null;
        }
    }

    /**
     * Wraps text to width (by character, and at '\n') and draws lines lines from line firstLine,
     * each placed at x by anchor. outline true draws a one-pixel outline in outlineColor, false a
     * drop shadow. Draws on the whole screen, whatever clip the caller left set. Returns true
     * once the last line is shown.
     */
    public static boolean drawText(Graphics g, String text, int width, int x, int y, int anchor, int color,
            int outlineColor, int lines, int firstLine, boolean outline) {
        Vector rows = new Vector();
        int start = 0;
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Each '\n' ends a row, so two in a row give an empty row.
            if (c == '\n') {
                rows.addElement(text.substring(start, i));
                start = i + 1;
                w = 0;
                continue;
            }
            int cw = font.charWidth(c);
            // i > start keeps at least one character per row, so a character wider than width
            // still gets a row of its own.
            if (w + cw > width && i > start) {
                rows.addElement(text.substring(start, i));
                start = i;
                w = 0;
            }
            w += cw;
        }
        // Text ending in '\n' adds no empty final row.
        if (start < text.length()) {
            rows.addElement(text.substring(start));
        }
        g.setFont(font);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Rows are spaced by the font height plus a 2 pixel gap.
        int lineHeight = font.getHeight() + 2;
        for (int i = 0; i < lines && firstLine + i < rows.size(); i++) {
            String s = (String) rows.elementAt(firstLine + i);
            int ly = y + i * lineHeight;
            g.setColor(outlineColor);
            if (outline) {
                g.drawString(s, x - 1, ly, anchor);
                g.drawString(s, x + 1, ly, anchor);
                g.drawString(s, x, ly - 1, anchor);
                g.drawString(s, x, ly + 1, anchor);
            } else {
                g.drawString(s, x + 1, ly + 1, anchor);
            }
            g.setColor(color);
            g.drawString(s, x, ly, anchor);
        }
        // Empty text has no rows and returns true straight away.
        return firstLine + lines >= rows.size();
    }

    public static void drawNumber(Graphics g, int n, int x, int y) {
        g.setColor(16772847);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        g.drawString(String.valueOf(n), x, y, 20);
    }

    /** Reads the saved progress into GameCanvas (called once, after the heroes exist). */
    public static void loadAll() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // Only record 1 is used; record IDs start at 1 in a record store.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                // The read order must match prepareQuit's write order field for field, or every
                // later field is misread.
                for (int i = 0; i < GameCanvas.levelCleared.length; i++) {
                    GameCanvas.levelCleared[i] = in.readBoolean();
                }
                GameCanvas.playerLevels[0] = in.readByte();
                GameCanvas.getHero(0).skills = readInts(in);
                GameCanvas.unlockedStageCount = in.readInt();
                GameCanvas.progressStep = in.readInt();
                GameCanvas.zeroSlot = in.readInt();
                GameCanvas.slotIds = readInts(in);
                GameCanvas.slotOrder = readInts(in);
                GameCanvas.firstPickSlots = readInts(in);
                GameCanvas.secondPickSlots = readInts(in);
            }
            // Any failure leaves the fields read so far in place and the rest as they were.
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    // Nothing more to load: GameCanvas loads the menu's images, and its text is in GameText.
    public static void loadMenu() {
    }

    public static void release() {
        System.gc();
    }

    /** Writes the progress that GameCanvas holds into the one record. */
    public static void prepareQuit() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < GameCanvas.levelCleared.length; i++) {
                out.writeBoolean(GameCanvas.levelCleared[i]);
            }
            out.writeByte(GameCanvas.playerLevels[0]);
            writeInts(out, GameCanvas.getHero(0).skills);
            out.writeInt(GameCanvas.unlockedStageCount);
            // A decided cup (step 3) is stored as a new one: the constructor then draws a fresh cup.
            out.writeInt(GameCanvas.progressStep < 3 ? GameCanvas.progressStep : 0);
            out.writeInt(GameCanvas.zeroSlot);
            writeInts(out, GameCanvas.slotIds);
            writeInts(out, GameCanvas.slotOrder);
            writeInts(out, GameCanvas.firstPickSlots);
            writeInts(out, GameCanvas.secondPickSlots);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // In a new store, addRecord gives the first record ID 1, which loadAll reads.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** A destroy from the host writes the progress too, as the game's own Exit does. */
    public static void onDestroy() {
        prepareQuit();
    }

    private static int[] readInts(DataInputStream in) throws IOException {
        // Each array is stored with its length first; a negative length throws, and the caller
        // catches it.
        int[] values = new int[in.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    private static void writeInts(DataOutputStream out, int[] values) throws IOException {
        // Writes the length before the values, matching readInts.
        out.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }
}
