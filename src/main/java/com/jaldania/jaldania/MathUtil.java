/*
 * Integer math helpers that avoid floating point: a scaled random number, integer square roots for
 * long and int inputs, and a sine scaled by 256. distance repeats the Newton loop of isqrt in int
 * arithmetic, applied to the squared distance between two points.
 */
package com.jaldania.jaldania;

import java.util.Random;

public final class MathUtil
{

    public static int randomBelow(int upperBound)
    {
        // The low 16 bits give 0 to 65535, which is multiplied by upperBound and shifted down 16,
        // so a positive bound yields 0 to upperBound-1; e.g. 32768 * 10 >> 16 = 5. The product
        // stays within int for bounds up to 32768.
        return (random.nextInt() & 0xffff) * upperBound >> 16;
    }

    // Integer square root by Newton iteration.
    public static final int isqrt(long value)
    {
        if(value <= 0L)
            return 0;
        // The first guess is chosen by which bytes of value are set, so it starts near the root;
        // values 1 to 4 start at themselves.
        long guess;
        if((value & 0xffff0000L) > 0L)
            if((value & 0xff000000L) > 0L)
                guess = 16383L;
            else
                guess = 1023L;
        else
        if((value & 0xff00L) > 0L)
            guess = 63L;
        else
        if(value > 4L)
            guess = 7L;
        else
            guess = value;
        long result = value;
        do
        {
            // Each step averages guess and value/guess, rounding up, and the loop stops once the
            // guess no longer falls. Example for 100: the guess goes 7, 11, 10, 10 and 10 is
            // returned.
            long sum = value / guess + guess;
            guess = (sum >> 1) + (sum & 1L);
            if(result <= guess)
                return (int)result;
            result = guess;
        } while(true);
    }

    public static final int distance(Point first, Point second)
    {
        int dx = first.x - second.x;
        int dy = first.y - second.y;
        // dx is reused to hold dx*dx + dy*dy, and its root is then taken; points (3, 4) apart give
        // 25, the guess goes 7, 5, 5 and 5 is returned.
        if((dx = dx * dx + dy * dy) <= 0)
            return 0;
        int guess;
        if((dx & 0xffff0000) > 0)
            if((dx & 0xff000000) > 0)
                guess = 16383;
            else
                guess = 1023;
        else
        if((dx & 0xff00) > 0)
            guess = 63;
        else
        if(dx > 4)
            guess = 7;
        else
            guess = dx;
        int result = dx;
        do
        {
            int sum = dx / guess + guess;
            guess = (sum >> 1) + (sum & 1);
            if(result <= guess)
                return result;
            result = guess;
        } while(true);
    }

    /**
     * Sine times 256 of an angle of 0 degrees or more, by Bhaskara's rational approximation (off
     * by at most 1). Example: 30 gives 4500 * 1024 / 36000 = 128; 420 is taken as 60 and gives 221.
     */
    public static int sine(int degrees)
    {
        degrees %= 360;
        // Angles from 180 to 359 use sin(a) = -sin(a - 180), so the formula below only sees 0 to
        // 179.
        if(degrees >= 180)
            return -sine(degrees - 180);
        int product = degrees * (180 - degrees);
        return (product << 10) / (40500 - product);
    }

    private static Random random = new Random();

}
