/*
 * Loads a multi-image sprite file with its images, paints its frame on a blank 240 by 320 image,
 * and compares pixels with the source PNGs.
 */
package com.jaldania.jaldania;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** A SpriteX file in multi-image mode (src/test/resources/multi.sprite). */
public class SpriteTest {
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Forcing full alpha makes the comparison ignore alpha.
        return rgb[0] | 0xff000000;
    }

    @Test
    public void multiImageFrameDrawsTheNumberedImages() throws Exception {
        Emu.start();
        // multi.sprite: two images, one frame that draws image 0 at (0, 0) and image 1 at (200, 0)
        Sprite sprite = new Sprite("/multi.sprite", "/logo/ani.png");
        Image screen = Image.createImage(240, 320);
        sprite.paint(screen.getGraphics());
        assertEquals(pixel(Image.createImage("/logo/ani0.png"), 0, 0), pixel(screen, 10, 10));
        assertEquals(pixel(Image.createImage("/logo/ani1.png"), 0, 0), pixel(screen, 210, 10));
        // -1 is opaque white, the fill of a new mutable image, so nothing was painted there.
        assertEquals("nothing drawn below image 1", -1, pixel(screen, 210, 100));
    }
}
