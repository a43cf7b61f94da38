/*
 * Loads images from packed resource files named "r" plus an id. A packed file begins with its
 * 4-byte big-endian total length. The image count is at offset 4 and a table of 4-byte entry
 * offsets starts at offset 8. One file's bytes stay cached in data until a different file is asked
 * for.
 */
package com.jaldania.jaldania;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader implements Runnable {
    private static String loadedPath;
    private static byte[] data;

    /**
     * Big-endian; masking with 0xff stops a negative byte from sign-extending. Bytes 00 00 01 02
     * give 258.
     */
    private static int readInt(int offset) {
        return (0xff & data[offset]) << 24
             | (0xff & data[offset + 1]) << 16
             | (0xff & data[offset + 2]) << 8
             | 0xff & data[offset + 3];
    }

    public static Image loadImage(int packedId) {
        Image img = null;
        if (packedId != -1) {
            byte[] imgBytes = null;
            if (packedId != -1) {
                // High 16 bits select the resource file, low 16 bits the entry in it
                int resId = packedId >>> 16;
                int imgIdx = packedId & 65535;
                String resPath = "r" + resId;
                // A file that cannot be read gives no image.
                if (!ResourceLoader.loadResource(resPath)) {
                    return null;
                }
                int totalSize = data.length;
                int numImages = readInt(4);
                // Entry i's offset is at 8+4i. Its length is the next offset minus its own, and
                // the last entry runs to the end of the data.
                int imgOffset = readInt(8 + (imgIdx << 2));
                int imgLength = (imgIdx == numImages - 1)
                        ? totalSize - imgOffset
                        : readInt(8 + (imgIdx << 2) + 4) - imgOffset;
                imgBytes = new byte[imgLength];
                System.arraycopy(data, imgOffset, imgBytes, 0, imgLength);
            }
            img = Image.createImage(imgBytes, 0, imgBytes.length);
        }
        return img;
    }

    private static boolean loadResource(String resPath) {
        boolean success = false;
        if (resPath.equals(ResourceLoader.loadedPath)) {
            success = true;
        } else {
            // The cache is cleared first so that a failed read leaves no file marked as loaded.
            ResourceLoader.loadedPath = null;
            data = null;
            try {
                data = new byte[4];
                InputStream is;
                if ((is = ResourceLoader.class.getResourceAsStream(resPath)) != null) {
                    int offset;
                    is.read(data, 0, 4);
                    int dataSize = readInt(0);
                    offset = 4;
                    // The length includes the 4-byte header, so content is read in from offset 4
                    // and bytes 0 to 3 stay zero.
                    data = new byte[dataSize];
                    // A read can return fewer bytes than asked, so it repeats until the buffer is
                    // full.
                    while (offset < dataSize) {
                        offset += is.read(data, offset, dataSize - offset);
                    }
                    is.close();
                    ResourceLoader.loadedPath = resPath;
                    success = true;
                }
            } catch (Exception ex) { }
        }
        return success;
    }

    public void run() {
    }
}
