/*
 * Builds a packed resource file by hand and reads it back through ResourceLoader.loadImage. The
 * file starts with big-endian ints (total size, entry count, then each entry's offset), followed
 * by the PNG bytes.
 */
package com.jaldania.jaldania;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** ResourceLoader's packed files: size, entry count, entry offsets, then the PNGs. */
public class ResourceLoaderTest {
    private static byte[] png(String path) throws Exception {
        InputStream in = ResourceLoaderTest.class.getResourceAsStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;) {
            out.write(b);
        }
        return out.toByteArray();
    }

    @Test
    public void packedIdPicksTheFileAndTheEntry() throws Exception {
        Emu.start();
        byte[] first = png("/logo/ani0.png"), second = png("/logo/ani1.png");
        // file r9 next to the package's classes, two entries
        File file = new File(new File(ResourceLoaderTest.class.getResource("").toURI()), "r9");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeInt(16 + first.length + second.length);
        out.writeInt(2);
        // The header is four 4-byte ints, so the first entry starts at offset 16 and the second
        // starts right after the first PNG.
        out.writeInt(16);
        out.writeInt(16 + first.length);
        out.write(first);
        out.write(second);
        out.close();
        // The high 16 bits of the id pick file r9 and the low bits pick the entry: 9 << 16 is
        // entry 0, and 9 << 16 | 1 is entry 1.
        Image a = ResourceLoader.loadImage(9 << 16), b = ResourceLoader.loadImage(9 << 16 | 1);
        assertEquals(176, a.getWidth());
        assertEquals(144, a.getHeight());
        assertEquals(32, b.getWidth());
    }
}
