/*
 * Loads an animated sprite from a binary resource holding image regions, frames and sequences, and
 * draws its current frame with MIDP's Graphics.drawRegion. The constructor parses the data and,
 * for multi-image files, then loads one image per index. update advances the frame within the
 * selected sequence by wall-clock time, and paint draws the draw chunks of that frame at the
 * sprite position, skipping any outside the clip. A sequence can carry a whole-sprite transform,
 * which paint applies by moving each chunk about the origin and combining transforms through
 * flipTable. paint draws nothing until ready is set.
 */
package com.jaldania.jaldania;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{

    /**
     * imagePath is the sheet image path and resourcePath is the data file. A missing image is only
     * printed, and load still runs with a null sheet. A multi-image file instead draws
     * imageCount images named after imagePath with their index before the extension:
     * "/a/b.png" gives "/a/b0.png", "/a/b1.png" and so on.
     */
    public Sprite(String resourcePath, String imagePath)
    {
        Image image = null;
        try
        {
            image = Image.createImage(imagePath);
        }
        catch(IOException e)
        {
            System.out.println("can't load spx image");
        }
        // load must run before the multi-image branch, because load is what sets multiImage and
        // imageCount from the file.
        load(resourcePath, image);
        if(multiImage)
        {
            int pos;
            // Scans back from the end for the last dot; a path with no dot keeps its whole name
            // and gets an empty extension.
            for(pos = imagePath.length() - 1; pos >= 0; pos--)
            {
                if(imagePath.charAt(pos) == '.')
                {
                    extension = imagePath.substring(pos);
                    imagePath = imagePath.substring(0, pos);
                    break;
                }
            }

            if(extension == null)
                extension = "";
            // One slot per imageCount from the file; an image that fails to load is printed and
            // its slot stays null.
            images = new Image[imageCount];
            for(int k = 0; k < imageCount; k++)
            {
                try
                {
                    images[k] = Image.createImage(imagePath + k + extension);
                }
                catch(IOException e)
                {
                    System.out.println("can't load spx image");
                }
            }
        }
    }

    private void load(String resourcePath, Image image)
    {
        InputStream inputStream = null;
        try
        {
            // getClass() is String's class here, so the path is looked up as a class-path
            // resource, absolute when it starts with a slash. A missing resource gives null, and
            // the first read then throws, which the catch below reports.
            inputStream = resourcePath.getClass().getResourceAsStream(resourcePath);
            DataInputStream dataInputStream;
            // SpriteX file header
            if((dataInputStream = new DataInputStream(inputStream)).readInt() != 0x53505258)
                throw new Exception("invalid SpriteX format\n");
            if(dataInputStream.readByte() != 34)
                throw new Exception("version no matching\n");
            byte flags;
            // Bit 0 of the flags must be set; bit 1 marks a multi-image file, and then no region
            // table follows.
            if(((flags = dataInputStream.readByte()) & 1) != 1)
                throw new Exception("byte sequence error\n");
            if((flags & 2) != 0)
                multiImage = true;
            // The number of regions on the sheet, or of separate images in a multi-image file.
            imageCount = dataInputStream.readInt();
            if(!multiImage)
            {
                // Each region is x, y, width and height in that order, matching how paint reads
                // them.
                regions = new short[imageCount][4];
                for(int k = 0; k < imageCount; k++)
                {
                    regions[k][0] = dataInputStream.readShort();
                    regions[k][1] = dataInputStream.readShort();
                    regions[k][2] = dataInputStream.readShort();
                    regions[k][3] = dataInputStream.readShort();
                }
            }

            frameCount = dataInputStream.readInt();
            frames = new short[frameCount][];
            for(int frameIdx = 0; frameIdx < frameCount; frameIdx++)
            {
                int drawChunkCount = dataInputStream.readInt();
                int sliceChunkCount = dataInputStream.readInt();
                int collisionChunkCount = dataInputStream.readInt();
                // Each frame becomes one short array: an 8-short header (size, the three chunk
                // counts, then four shorts copied from the file) followed by draw chunks of 4
                // shorts, slice chunks of 4 and collision chunks of 2. Example: 2 draw, 1 slice
                // and 3 collision chunks give 8 + 8 + 4 + 6 = 26 shorts.
                int size = 8 + (drawChunkCount << 2) + (sliceChunkCount << 2) + (collisionChunkCount << 1);
                frames[frameIdx] = new short[size];
                frames[frameIdx][0] = (short)size;
                frames[frameIdx][1] = (short)drawChunkCount;
                frames[frameIdx][2] = (short)sliceChunkCount;
                frames[frameIdx][3] = (short)collisionChunkCount;
                frames[frameIdx][4] = dataInputStream.readShort();
                frames[frameIdx][5] = dataInputStream.readShort();
                frames[frameIdx][6] = dataInputStream.readShort();
                frames[frameIdx][7] = dataInputStream.readShort();
                // The three chunk kinds sit back to back after the header, so they must be read in
                // this order; paint reads only the draw chunks, each as image index, x offset, y
                // offset and transform.
                int chunkOffset = 8;
                for(int chunk = 0; chunk < drawChunkCount; chunk++)
                {
                    frames[frameIdx][chunkOffset + 0] = dataInputStream.readShort();
                    frames[frameIdx][chunkOffset + 1] = dataInputStream.readShort();
                    frames[frameIdx][chunkOffset + 2] = dataInputStream.readShort();
                    frames[frameIdx][chunkOffset + 3] = dataInputStream.readShort();
                    chunkOffset += 4;
                }

                for(int chunk = 0; chunk < sliceChunkCount; chunk++)
                {
                    frames[frameIdx][chunkOffset + 0] = dataInputStream.readShort();
                    frames[frameIdx][chunkOffset + 1] = dataInputStream.readShort();
                    frames[frameIdx][chunkOffset + 2] = dataInputStream.readShort();
                    frames[frameIdx][chunkOffset + 3] = dataInputStream.readShort();
                    chunkOffset += 4;
                }

                for(int chunk = 0; chunk < collisionChunkCount; chunk++)
                {
                    frames[frameIdx][chunkOffset + 0] = dataInputStream.readShort();
                    frames[frameIdx][chunkOffset + 1] = dataInputStream.readShort();
                    chunkOffset += 2;
                }

            }

            sequenceCount = dataInputStream.readInt();
            sequences = new short[sequenceCount][];
            for(int seqIdx = 0; seqIdx < sequenceCount; seqIdx++)
            {
                // This local hides the frameCount field and counts the entries of this one
                // sequence only.
                int frameCount = dataInputStream.readInt();
                byte type;
                int size;
                // Type 1 stores a frame index and a duration per entry, other types a frame index
                // only. Example: 3 entries of type 1 give 4 + 6 = 10 shorts, of another type 4 + 3
                // = 7.
                if((type = dataInputStream.readByte()) == 1)
                    size = 4 + (frameCount << 1);
                else
                    size = 4 + frameCount;
                sequences[seqIdx] = new short[size];
                sequences[seqIdx][0] = (short)size;
                sequences[seqIdx][1] = (short)frameCount;
                sequences[seqIdx][2] = (short)type;
                // The sequence transform is read as an int and narrowed to a short; paint treats 0
                // as none and 1 to 7 as a transform of the whole sprite.
                sequences[seqIdx][3] = (short)dataInputStream.readInt();
                int chunkOffset = 4;
                if(type == 1)
                {
                    for(int entry = 0; entry < frameCount; entry++)
                    {
                        sequences[seqIdx][chunkOffset + 0] = dataInputStream.readShort();
                        sequences[seqIdx][chunkOffset + 1] = dataInputStream.readShort();
                        chunkOffset += 2;
                    }

                } else
                {
                    for(int entry = 0; entry < frameCount; entry++)
                    {
                        sequences[seqIdx][chunkOffset + 0] = dataInputStream.readShort();
                        chunkOffset++;
                    }

                }
            }

            // These are set only after every section has parsed, so a failed parse leaves ready
            // false and paint draws nothing.
            sheet = image;
            ready = true;
        }
        catch(Exception ex)
        {
            // Any read or format failure lands here and is only printed; fields filled before the
            // failure keep their values.
            ex.printStackTrace();
        }
        finally
        {
            // The stream is closed on the error paths too.
            try
            {
                if(inputStream != null)
                    inputStream.close();
            }
            catch(IOException e) { }
        }
    }

    public final void setPosition(int newX, int newY)
    {
        x = newX;
        y = newY;
    }

    public final void markDirty(boolean ignored)
    {
        // The argument is not read; the call only sets ready.
        ready = true;
    }

    public final void setSequence(int newSequence)
    {
        // Selecting the sequence already playing is a no-op, so its frame and timer carry on. A
        // change restarts at entry 0 with timing off, so the next update starts the clock again.
        if(newSequence == sequence)
            return;
        if(newSequence < 0 || newSequence >= sequenceCount)
        {
            throw new IndexOutOfBoundsException();
        } else
        {
            sequence = newSequence;
            frame = 0;
            timing = false;
            return;
        }
    }

    private void nextFrame()
    {
        // Wraps to entry 0 after the last one, using the count in slot 1; with 3 entries, entry 2
        // goes to 0.
        frame = (frame + 1) % sequences[sequence][1];
        timing = false;
    }

    public final void update()
    {
        // At most one entry is advanced per call, so a long gap between calls does not skip
        // entries.
        long now = System.currentTimeMillis();
        if(this.isPairedSequence())
        {
            if(!this.timing)
            {
                this.timing = true;
                lastTime = now;
            }
            // Entry k keeps its frame index at 4 + 2k and its duration at 4 + 2k + 1. Example: a
            // duration of 100 with the clock started at 1000 advances on a call at 1100 or later,
            // not at 1050.
            short duration = sequences[sequence][4 + (frame << 1) + 1];
            if(now - lastTime >= duration)
            {
                nextFrame();
                lastTime = now;
            }
        } else
        {
            if(!this.timing)
            {
                this.timing = true;
                lastTime = now;
            }
            // Unpaired sequences advance on every call, the first one included, where the elapsed
            // time is 0.
            if(now - lastTime >= 0L)
            {
                nextFrame();
                lastTime = now;
            }
            return;
        }
    }

    private int currentFrameIndex()
    {
        // Turns the entry position into an index into frames; entry 2 reads slot 8 in a paired
        // sequence and slot 6 otherwise.
        if(this.isPairedSequence())
            return sequences[sequence][4 + (frame << 1)];
        else
            return sequences[sequence][4 + frame];
    }

    // Paired sequences store a frame index and a duration per entry.
    private boolean isPairedSequence()
    {
        if(sequences[sequence][2] == 1)
            return true;
        else
            return false;
    }

    /**
     * True when rectangle x1, y1, w1, h1 (x, y, width, height) meets rectangle x2, y2, w2, h2.
     * Edges that only touch count as overlapping.
     */
    private static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        if(y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1)
            return true;
        else
            return false;
    }

    public final void paint(Graphics graphics)
    {
        int baseX;
        int baseY;
        baseX = x;
        baseY = y;
        // The null check runs before ready, so a null graphics throws even when nothing would be
        // drawn.
        if(graphics == null)
            throw new NullPointerException();
        if(ready)
        {
            int clipX;
            int clipY;
            int clipW;
            int clipH;
            int seqTransform;
            int currentFrameIndex;
            // The clip is read once per paint and each chunk's box is tested against it, so chunks
            // fully outside are not drawn.
            clipX = graphics.getClipX();
            clipY = graphics.getClipY();
            clipW = graphics.getClipWidth();
            clipH = graphics.getClipHeight();
            // A sequence transform of 0 draws each chunk at its offset with only its own
            // transform.
            if((seqTransform = sequences[sequence][3]) == 0)
            {
                currentFrameIndex = currentFrameIndex();
                int chunkCount = frames[currentFrameIndex][1];
                int chunkIndex = 8;
                for(int i = 0; i < chunkCount; i++)
                {
                    if(multiImage)
                    {
                        // Here the chunk's first field picks a whole image, drawn from 0, 0 at its
                        // full size, instead of a region on the sheet.
                        int imageIndex = frames[currentFrameIndex][chunkIndex + 0];
                        int chunkX = frames[currentFrameIndex][chunkIndex + 1] + baseX;
                        int chunkY = frames[currentFrameIndex][chunkIndex + 2] + baseY;
                        int transform = frames[currentFrameIndex][chunkIndex + 3];
                        int srcX = 0;
                        int srcY = 0;
                        int srcW = images[imageIndex].getWidth();
                        int srcH = images[imageIndex].getHeight();
                        int rotW;
                        int rotH;
                        // drawRegion's transform values 4 to 7 all include a quarter turn, so bit
                        // value 4 swaps width and height of the box tested against the clip.
                        if((transform & 4) != 0)
                        {
                            rotW = srcH;
                            rotH = srcW;
                        } else
                        {
                            rotW = srcW;
                            rotH = srcH;
                        }
                        if(overlaps(chunkX, chunkY, rotW, rotH, clipX, clipY, clipW, clipH))
                            drawPart(graphics, images[imageIndex], srcX, srcY, srcW, srcH, transform, chunkX, chunkY, 20);
                    } else
                    {
                        int imageIndex = frames[currentFrameIndex][chunkIndex + 0];
                        int chunkX = frames[currentFrameIndex][chunkIndex + 1] + baseX;
                        int chunkY = frames[currentFrameIndex][chunkIndex + 2] + baseY;
                        int transform = frames[currentFrameIndex][chunkIndex + 3];
                        int srcX = regions[imageIndex][0];
                        int srcY = regions[imageIndex][1];
                        int srcW = regions[imageIndex][2];
                        int srcH = regions[imageIndex][3];
                        int rotW;
                        int rotH;
                        if((transform & 4) != 0)
                        {
                            rotW = srcH;
                            rotH = srcW;
                        } else
                        {
                            rotW = srcW;
                            rotH = srcH;
                        }
                        if(overlaps(chunkX, chunkY, rotW, rotH, clipX, clipY, clipW, clipH))
                            drawPart(graphics, sheet, srcX, srcY, srcW, srcH, transform, chunkX, chunkY, 20);
                    }
                    // Draw chunks are 4 shorts each, and only the count in slot 1 is visited, so
                    // slice and collision chunks after them are never drawn here.
                    chunkIndex += 4;
                }

            } else
            {
                // Each chunk's offset is moved about the sprite origin and its own transform is
                // combined with the sequence's through flipTable[chunk][sequence].
                currentFrameIndex = currentFrameIndex();
                int chunkCount = frames[currentFrameIndex][1];
                int chunkIndex = 8;
                for(int i = 0; i < chunkCount; i++)
                {
                    if(multiImage)
                    {
                        int imageIndex = frames[currentFrameIndex][chunkIndex + 0];
                        int chunkX = frames[currentFrameIndex][chunkIndex + 1] + baseX;
                        int chunkY = frames[currentFrameIndex][chunkIndex + 2] + baseY;
                        int transform = frames[currentFrameIndex][chunkIndex + 3];
                        int srcW = images[imageIndex].getWidth();
                        int srcH = images[imageIndex].getHeight();
                        int rotW;
                        int rotH;
                        if((transform & 4) != 0)
                        {
                            rotW = srcH;
                            rotH = srcW;
                        } else
                        {
                            rotW = srcW;
                            rotH = srcH;
                        }
                        // dx and dy are the negated chunk offset. Example for case 2 with rotW 10
                        // and x offset 5: dx = -5, mirroredX = 15, chunkX = baseX - 15, so the box
                        // that spanned baseX+5 to baseX+15 now spans baseX-15 to baseX-5.
                        int dx = baseX - chunkX;
                        int dy = baseY - chunkY;
                        int flippedTransform = flipTable[transform][seqTransform];
                        // Mirror or rotate the chunk position around the sprite origin.
                        switch(seqTransform)
                        {
                        case 1:
                            int mirroredY = rotH - dy;
                            chunkY = baseY - mirroredY;
                            break;

                        case 2:
                            int mirroredX = rotW - dx;
                            chunkX = baseX - mirroredX;
                            break;

                        case 3:
                            int mirroredX2 = rotW - dx;
                            chunkX = baseX - mirroredX2;
                            int mirroredY2 = rotH - dy;
                            chunkY = baseY - mirroredY2;
                            break;

                        // The offsets trade places: an offset of (5, 3) becomes (3, 5).
                        case 4:
                            chunkX = baseX - dy;
                            chunkY = baseY - dx;
                            break;

                        case 5:
                            int mirroredY3 = rotH - dy;
                            chunkX = baseX - mirroredY3;
                            chunkY = baseY - dx;
                            break;

                        case 6:
                            int mirroredX3 = rotW - dx;
                            chunkX = baseX - dy;
                            chunkY = baseY - mirroredX3;
                            break;

                        case 7:
                            int mirroredY4 = rotH - dy;
                            chunkX = baseX - mirroredY4;
                            int mirroredX4 = rotW - dx;
                            chunkY = baseY - mirroredX4;
                            break;
                        }
                        // The box is worked out again from the combined transform, because the
                        // drawn orientation can differ from the chunk's own.
                        int newRotW;
                        int newRotH;
                        if((flippedTransform & 4) != 0)
                        {
                            newRotW = srcH;
                            newRotH = srcW;
                        } else
                        {
                            newRotW = srcW;
                            newRotH = srcH;
                        }
                        if(overlaps(chunkX, chunkY, newRotW, newRotH, clipX, clipY, clipW, clipH))
                        {
                            int srcX = 0;
                            int srcY = 0;
                            drawPart(graphics, images[imageIndex], srcX, srcY, srcW, srcH, flippedTransform, chunkX, chunkY, 20);
                        }
                    } else
                    {
                        // Same steps as the multi-image branch, with the source taken from regions
                        // and drawn from sheet.
                        int imageIndex = frames[currentFrameIndex][chunkIndex + 0];
                        int chunkX = frames[currentFrameIndex][chunkIndex + 1] + baseX;
                        int chunkY = frames[currentFrameIndex][chunkIndex + 2] + baseY;
                        int transform = frames[currentFrameIndex][chunkIndex + 3];
                        int srcX = regions[imageIndex][0];
                        int srcY = regions[imageIndex][1];
                        int srcW = regions[imageIndex][2];
                        int srcH = regions[imageIndex][3];
                        int rotW;
                        int rotH;
                        if((transform & 4) != 0)
                        {
                            rotW = srcH;
                            rotH = srcW;
                        } else
                        {
                            rotW = srcW;
                            rotH = srcH;
                        }
                        int dx = baseX - chunkX;
                        int dy = baseY - chunkY;
                        int flippedTransform = flipTable[transform][seqTransform];
                        switch(seqTransform)
                        {
                        case 1:
                            int mirroredY = rotH - dy;
                            chunkY = baseY - mirroredY;
                            break;

                        case 2:
                            int mirroredX = rotW - dx;
                            chunkX = baseX - mirroredX;
                            break;

                        case 3:
                            int mirroredX2 = rotW - dx;
                            chunkX = baseX - mirroredX2;
                            int mirroredY2 = rotH - dy;
                            chunkY = baseY - mirroredY2;
                            break;

                        case 4:
                            chunkX = baseX - dy;
                            chunkY = baseY - dx;
                            break;

                        case 5:
                            int mirroredY3 = rotH - dy;
                            chunkX = baseX - mirroredY3;
                            chunkY = baseY - dx;
                            break;

                        case 6:
                            int mirroredX3 = rotW - dx;
                            chunkX = baseX - dy;
                            chunkY = baseY - mirroredX3;
                            break;

                        case 7:
                            int mirroredY4 = rotH - dy;
                            chunkX = baseX - mirroredY4;
                            int mirroredX4 = rotW - dx;
                            chunkY = baseY - mirroredX4;
                            break;
                        }
                        int newRotW;
                        int newRotH;
                        if((flippedTransform & 4) != 0)
                        {
                            newRotW = srcH;
                            newRotH = srcW;
                        } else
                        {
                            newRotW = srcW;
                            newRotH = srcH;
                        }
                        if(overlaps(chunkX, chunkY, newRotW, newRotH, clipX, clipY, clipW, clipH))
                            drawPart(graphics, sheet, srcX, srcY, srcW, srcH, flippedTransform, chunkX, chunkY, 20);
                    }
                    chunkIndex += 4;
                }

                return;
            }
        }
    }

    /**
     * Always anchors at the top-left corner (Graphics.TOP | Graphics.LEFT = 20), whatever anchor
     * is passed. A sheet that failed to load (null) draws nothing.
     */
    private static void drawPart(Graphics graphics, Image image, int srcX, int srcY, int srcW, int srcH, int transform, int x, int y, int anchor)
    {
        if(image != null)
            graphics.drawRegion(image, srcX, srcY, srcW, srcH, transform, x, y, 20);
    }

    /**
     * frames[i] is laid out as load builds it, and sequences refer to frames by this index.
     */
    private short frames[][];
    private int frameCount;
    /**
     * Slot 0 is the size, 1 the entry count, 2 the type and 3 the transform, followed by the
     * entries.
     */
    private short sequences[][];
    private int sequenceCount;
    /**
     * Filled only for files without the multi-image flag.
     */
    private short regions[][];
    private int imageCount;
    /**
     * sequence selects a sequence and frame an entry within it, not an index into frames;
     * currentFrameIndex maps one to the other.
     */
    private int sequence;
    private int frame;
    /**
     * Set by load from the image the constructor passed, which is null when that image failed to
     * load.
     */
    private Image sheet;
    private Image images[];
    private boolean multiImage;
    private String extension;
    /**
     * The origin that paint adds to every chunk offset.
     */
    private int x;
    private int y;
    private boolean ready;
    /**
     * When the current entry started, from System.currentTimeMillis; it is restarted by update
     * whenever timing is false.
     */
    private long lastTime;
    private boolean timing;
    /**
     * Indexed [chunk transform][sequence transform] to give the transform to draw with; both
     * indices run 0 to 7.
     */
    private static int flipTable[][] = {
        { 0, 1, 2, 3, 4, 5, 6, 7 }, { 1, 0, 3, 2, 5, 4, 7, 6 }, { 2, 3, 0, 1, 6, 7, 4, 5 }, { 3, 2, 1, 0, 7, 6, 5, 4 }, { 4, 6, 5, 7, 0, 2, 1, 3 }, { 5, 7, 4, 6, 1, 3, 0, 2 }, { 6, 4, 7, 5, 2, 0, 3, 1 }, { 7, 5, 6, 4, 3, 1, 2, 0 }
    };

    static 
    {
        int tmpMatrix[][] = {
            { 6, 5, 2, 1 }, { 7, 4, 3, 0 }, { 4, 7, 0, 3 }, { 5, 6, 1, 2 }, { 1, 2, 5, 6 }, { 0, 3, 4, 7 }, { 3, 0, 7, 4 }, { 2, 1, 6, 5 }
        };
    }
}
