/*
 * Loads the four background images for one table level into the package-visible static array
 * backgrounds and records the level in level; nothing else in the file reads level.
 */
package com.jaldania.jaldania;

import javax.microedition.lcdui.Image;

public final class BackgroundLoader
{

    public static void loadBackgrounds(int tableLevel)
    {
        // A new array is made on every call, so a level outside 0 to 3 leaves four null slots and
        // earlier images are no longer held here.
        backgrounds = new Image[4];
        level = tableLevel;
        switch(level)
        {
        case 0:
            try
            {
                // The path joins the level digit and the slot digit: level 2, slot 3 reads
                // "/table/back23". An exception ends the loop, so that slot and any later ones
                // stay null.
                for(int slot = 0; slot < backgrounds.length; slot++)
                    backgrounds[slot] = Res.loadImage("/table/back0" + slot);

            }
            catch(Exception e) { }
            break;

        case 1:
            try
            {
                for(int slot = 0; slot < backgrounds.length; slot++)
                    backgrounds[slot] = Res.loadImage("/table/back1" + slot);

            }
            catch(Exception e) { }
            break;

        case 2:
            try
            {
                for(int slot = 0; slot < backgrounds.length; slot++)
                    backgrounds[slot] = Res.loadImage("/table/back2" + slot);

            }
            catch(Exception e) { }
            break;

        case 3:
            try
            {
                for(int slot = 0; slot < backgrounds.length; slot++)
                    backgrounds[slot] = Res.loadImage("/table/back3" + slot);

            }
            catch(Exception e) { }
            break;
        }
    }

    static Image backgrounds[];
    private static int level;
}
