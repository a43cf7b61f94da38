package com.jaldania.jaldania;

import javax.microedition.lcdui.Graphics;

/**
 * The pool table in static fields: where it is on screen, its pockets, cushions and rack spots.
 * load builds it with its corner at (0, 0); move then carries it and everything it owns.
 */
public final class Table
{

    /**
     * Every level gets the same 172 x 326 table, rails 17 px wide; level picks the backgrounds.
     */
    public static void load(int level)
    {
        // load always restarts the table at (0, 0). Because move is relative, calling load again
        // discards any earlier move.
        x = 0;
        y = 0;
        width = 172;
        height = 326;
        pocketCount = 6;
        pockets = new MovingObject[pocketCount];
        for(int i = 0; i < pocketCount; i++)
            pockets[i] = new MovingObject(new Point(POCKETS[i * 2], POCKETS[i * 2 + 1], false));

        // Each cushion gets points of its own: Segment keeps the caller's points, and neighbours
        // must not move one point twice.
        cushions = new TrailingObject[CUSHIONS.length / 4];
        for(int i = 0; i < cushions.length; i++)
            cushions[i] = new TrailingObject(new Point(CUSHIONS[i * 4], CUSHIONS[i * 4 + 1], false), new Point(CUSHIONS[i * 4 + 2], CUSHIONS[i * 4 + 3], false));

        // The computer banks off the six faces only.
        bankCushions = new TrailingObject[cushions.length / 4];
        // CUSHIONS holds 96 ints: 24 cushions in 6 groups of four. Index i * 4 + 1 picks the face,
        // which is second in each group. These are the same objects as in cushions, not copies.
        for(int i = 0; i < bankCushions.length; i++)
            bankCushions[i] = cushions[i * 4 + 1];

        cushionMode = 0;
        // No gates on this table; the entries exist for the gate levels.
        gateCentres = new Point[2];
        gateCentres[0] = new Point(86, 163, false);
        gateCentres[1] = new Point(86, 163, false);
        gateRadii = new int[2];
        gateHit = new TrailingObject(new Point(0, 0, true), new Point(0, 0, true));
        speedScale = 264;

        // 0 is the head spot; 1 the apex on the foot spot (86, 92), then rows of 2 to 5 going up,
        // left to right, 12 px apart (3072) and rows 2661 apart, so touching balls are 12 px apart.
        rackPoints = new Point[16];
        rackPoints[0] = new Point(86, 234, false);
        int n = 1;
        // Rows of 1 to 5 make 15 balls and fill indices 1 to 15, so n ends at 16, the array
        // length. These points are scaled by 256 (86 << 8 is x = 86), unlike the pixel points
        // above.
        for(int row = 0; row < 5; row++)
        {
            for(int j = 0; j <= row; j++)
                rackPoints[n++] = new Point((86 << 8) + (j * 2 - row) * 1536, (92 << 8) - row * 2661, true);

        }

        BackgroundLoader.loadBackgrounds(level);
    }

    /**
     * dx and dy are pixels.
     */
    public static void move(int dx, int dy)
    {
        x += dx;
        y += dy;
        // A pocket's start and end are one point, so shiftPosition moves it once.
        for(int i = 0; i < pocketCount; i++)
            pockets[i].shiftPosition(dx, dy, false);

        // bankCushions is not shifted here. Its entries are these same objects, so shifting them
        // too would move the faces twice.
        for(int i = 0; i < cushions.length; i++)
            cushions[i].shiftPosition(dx, dy, false);

        gateCentres[0].translate(dx, dy, false);
        gateCentres[1].translate(dx, dy, false);
        for(int i = 0; i < rackPoints.length; i++)
            rackPoints[i].translate(dx, dy, false);

    }

    /**
     * The background slots are strips drawn from the top of the table down, each below the last.
     */
    public static void draw(Graphics g)
    {
        // Null slots are skipped without leaving a gap. Each strip starts at the bottom of the one
        // before it.
        int top = y;
        for(int i = 0; i < BackgroundLoader.backgrounds.length; i++)
            if(BackgroundLoader.backgrounds[i] != null)
            {
                g.drawImage(BackgroundLoader.backgrounds[i], x, top, Graphics.TOP | Graphics.LEFT);
                top += BackgroundLoader.backgrounds[i].getHeight();
            }

    }

    /**
     * After release, move, draw and nextBank would dereference null, so load must run again first.
     */
    public static void release()
    {
        pockets = null;
        cushions = null;
        bankCushions = null;
        gateCentres = null;
        gateRadii = null;
        gateHit = null;
        rackPoints = null;
        BackgroundLoader.backgrounds = null;
    }

    /**
     * The index after i in bankCushions, or -1 after the last.
     */
    public static int nextBank(int i)
    {
        // The pre-increment lets a walk start with nextBank(-1), which returns 0. With six faces,
        // nextBank(5) returns -1.
        if(++i < bankCushions.length)
            return i;
        else
            return -1;
    }

    // Pocket centres in table pixels: the corners, then the sides on the centre line y = 163.
    private static final int POCKETS[] = {
        16, 16, 156, 16, 159, 163, 156, 310, 16, 310, 13, 163
    };
    // Cushion lines (x0, y0, x1, y1), clockwise on screen so each normal points into the table or
    // the pocket. One group of four per rail: the jaw out of the pocket before it, the face 17 px
    // in from the table's edge, the jaw into the next pocket and that pocket's back, which stops a
    // ball that slips past the jaw.
    private static final int CUSHIONS[] = {
        23, 5, 35, 17, 35, 17, 137, 17, 137, 17, 149, 5, 149, 5, 167, 23,
        167, 23, 155, 35, 155, 35, 155, 149, 155, 149, 163, 157, 163, 157, 163, 169,
        163, 169, 155, 177, 155, 177, 155, 291, 155, 291, 167, 303, 167, 303, 149, 321,
        149, 321, 137, 309, 137, 309, 35, 309, 35, 309, 23, 321, 23, 321, 5, 303,
        5, 303, 17, 291, 17, 291, 17, 177, 17, 177, 9, 169, 9, 169, 9, 157,
        9, 157, 17, 149, 17, 149, 17, 35, 17, 35, 5, 23, 5, 23, 23, 5
    };
    /**
     * Top-left corner of the table on screen, in pixels. draw puts the first strip here.
     */
    public static int x;
    public static int y;
    public static int width;
    public static int height;
    public static MovingObject pockets[];
    public static int pocketCount;
    public static TrailingObject cushions[];
    public static int cushionMode;
    public static Point gateCentres[];
    public static int gateRadii[];
    public static TrailingObject gateHit;
    public static TrailingObject bankCushions[];
    public static int speedScale;
    public static Point rackPoints[];
}
