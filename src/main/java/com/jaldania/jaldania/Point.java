package com.jaldania.jaldania;

/**
 * A position in fixed point with 8 fractional bits; 256 is one pixel. Where a method takes a
 * fixed flag, false means the numbers are whole pixels and are shifted left by 8.
 */
public final class Point
{

    /**
     * With fixed false the values are whole pixels: (3, 2, false) stores x 768 and y 512.
     */
    public Point(int x, int y, boolean fixed)
    {
        set(x, y, fixed);
    }

    public Point(Point point)
    {
        x = point.x;
        y = point.y;
    }

    public final void set(int newX, int newY, boolean fixed)
    {
        if(fixed)
        {
            x = newX;
            y = newY;
        } else
        {
            // A whole pixel value beyond 8388607 overflows int after the shift.
            x = newX << 8;
            y = newY << 8;
        }
    }

    public final void set(Point point)
    {
        x = point.x;
        y = point.y;
    }

    public final void translate(int deltaX, int deltaY, boolean fixed)
    {
        if(fixed)
        {
            x += deltaX;
            y += deltaY;
        } else
        {
            x += deltaX << 8;
            y += deltaY << 8;
        }
    }

    /**
     * out becomes the segment from the given point to this one, in out's own points.
     */
    public final void segmentTo(Point from, Segment out)
    {
        out.setPoints(from, this);
    }

    public int x;
    public int y;
}
