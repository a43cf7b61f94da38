/*
 * A mutable 2D vector whose end is kept equal to start plus (dx, dy) by each method that changes
 * the delta, most of which also refresh length. The first and fourth constructors keep the
 * caller's start Point itself, and the first keeps the caller's end too, so moving those points
 * elsewhere moves this segment. dot, computeLength, normalize and fixed-point scale keep 8
 * fractional bits by shifting products right by 8.
 */
package com.jaldania.jaldania;

// Vector from start to end in fixed point with 8 fractional bits; a length of 256 is one unit.
public final class Segment
{

    /**
     * from and to are shared, not copied. If either is null the delta stays 0, so length is 0 too.
     */
    public Segment(Point from, Point to)
    {
        start = from;
        end = to;
        if(from != null && to != null)
            updateDelta();
        length = computeLength();
    }

    /**
     * New Point objects are built from segment's points, so later changes to segment do not reach
     * this one; the delta and length are recomputed from them.
     */
    public Segment(Segment segment)
    {
        start = new Point(segment.start);
        end = new Point(segment.end);
        updateDelta();
        length = computeLength();
    }

    public Segment()
    {
        // Both points start at the origin, so dx, dy and length are all 0.
        start = new Point(0, 0, true);
        end = new Point(0, 0, true);
    }

    /**
     * fixed is not used. end is a new point at start plus the delta, and start is the caller's
     * object.
     */
    public Segment(Point from, int deltaX, int deltaY, boolean fixed)
    {
        start = from;
        dx = deltaX;
        dy = deltaY;
        end = new Point(start);
        end.translate(dx, dy, true);
        length = computeLength();
    }

    public final boolean set(Segment source)
    {
        // Coordinates are written into this segment's own points rather than sharing source's.
        // Returns false and changes nothing while either point is null, as the first constructor
        // allows.
        if(start != null && end != null)
        {
            start.x = source.start.x;
            start.y = source.start.y;
            end.x = source.end.x;
            end.y = source.end.y;
            dx = source.dx;
            dy = source.dy;
            length = source.length;
            return true;
        } else
        {
            return false;
        }
    }

    public final boolean setPoints(Point newStart, Point newEnd)
    {
        // Same copy-in rule as set, but the delta and length are worked out from the given points.
        if(start != null && end != null)
        {
            start.x = newStart.x;
            start.y = newStart.y;
            end.x = newEnd.x;
            end.y = newEnd.y;
            dx = newEnd.x - newStart.x;
            dy = newEnd.y - newStart.y;
            length = computeLength();
            return true;
        } else
        {
            return false;
        }
    }

    public final void setDelta(int deltaX, int deltaY)
    {
        // start stays put and end is moved to start plus the new delta.
        if(start != null && end != null)
        {
            dx = deltaX;
            dy = deltaY;
            end.x = start.x + dx;
            end.y = start.y + dy;
            length = computeLength();
            return;
        } else
        {
            return;
        }
    }

    public final void addDelta(int deltaX, int deltaY)
    {
        if(start != null && end != null)
        {
            dx += deltaX;
            dy += deltaY;
            end.x = start.x + dx;
            end.y = start.y + dy;
            length = computeLength();
            return;
        } else
        {
            return;
        }
    }

    public final void normalize()
    {
        // Zero length is left alone so there is no division by zero, and a length of 256 is
        // already one unit.
        if(length == 0 || length == 256)
        {
            return;
        } else
        {
            // Each part is shifted up 16, divided by length and shifted down 8. Example: (768, 0)
            // with length 768 gives 65536 >> 8 = 256. length is then set to 256 without being
            // recomputed.
            dx = (int)(((long)dx << 16) / length >> 8);
            dy = (int)(((long)dy << 16) / length >> 8);
            end.x = start.x + dx;
            end.y = start.y + dy;
            length = 256;
            return;
        }
    }

    public final void rotate()
    {
        // A quarter turn, (dx, dy) to (-dy, dx); (256, 0) becomes (0, 256). The length does not
        // change, so it is not recomputed.
        int temp = dx;
        dx = -dy;
        dy = temp;
        end.x = start.x + dx;
        end.y = start.y + dy;
    }

    public final int dot(Segment other)
    {
        // Each product is shifted down 8 so the sum keeps 8 fractional bits; (256, 0) with (512,
        // 0) gives 512, that is 1 times 2.
        return (int)((long)dx * other.dx >> 8) + (int)((long)dy * other.dy >> 8);
    }

    public final int computeLength()
    {
        // A delta along one axis returns its absolute value without a square root.
        if(dx == 0)
            if(dy >= 0)
                return dy;
            else
                return -dy;
        if(dy == 0)
            if(dx >= 0)
                return dx;
            else
                return -dx;
        // Each square keeps 8 fractional bits, and the sum is shifted up 8 more so its integer
        // root comes back with 8. Example: (768, 1024) gives 2304 + 4096 = 6400, shifted to
        // 1638400, root 1280.
        long lengthSquared = (long)(int)((long)dx * dx >> 8) + (int)((long)dy * dy >> 8);
        return MathUtil.isqrt(lengthSquared << 8);
    }

    private void updateDelta()
    {
        dx = end.x - start.x;
        dy = end.y - start.y;
    }

    /**
     * With fixed, factor is fixed point (128 halves, 512 doubles); otherwise it is a plain
     * integer multiplier. dx and dy are then read back from end so that they agree with it.
     */
    public final void scale(int factor, boolean fixed)
    {
        if(fixed)
            end.set(start.x + (int)((long)dx * factor >> 8), start.y + (int)((long)dy * factor >> 8), true);
        else
        {
            end.x = start.x + dx * factor;
            end.y = start.y + dy * factor;
        }
        dx = end.x - start.x;
        dy = end.y - start.y;
        length = computeLength();
    }

    public final void add(Segment other)
    {
        dx += other.dx;
        dy += other.dy;
        end.x = start.x + dx;
        end.y = start.y + dy;
        length = computeLength();
    }

    public final void subtract(Segment other)
    {
        dx -= other.dx;
        dy -= other.dy;
        end.x = start.x + dx;
        end.y = start.y + dy;
        length = computeLength();
    }

    public final void moveStart(Point newStart)
    {
        // The delta is kept, so end follows the new start and length stays valid.
        start.x = newStart.x;
        start.y = newStart.y;
        end.x = newStart.x + dx;
        end.y = newStart.y + dy;
    }

    /**
     * Both ends move by the same amount, so the delta and length stay as they are. fixed is
     * not used.
     */
    public final void translate(int deltaX, int deltaY, boolean fixed)
    {
        start.x += deltaX;
        start.y += deltaY;
        end.x += deltaX;
        end.y += deltaY;
    }

    public final void negate()
    {
        // Reverses the direction about start; length is unchanged.
        dx = -dx;
        dy = -dy;
        end.x = start.x + dx;
        end.y = start.y + dy;
    }

    public Point start;
    public Point end;
    public int dx;
    public int dy;
    public int length;
}
