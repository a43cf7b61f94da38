package com.jaldania.jaldania;

import javax.microedition.lcdui.Image;

public final class BackgroundLoader
{

    /**
     * Replaces backgrounds with a new four-slot array on every call, so a level outside 0 to 3
     * leaves every slot null. Paths are "/table/back" + level + slot; level 2, slot 3 gives
     * "/table/back23".
     */
    public static void loadBackgrounds(int i)
    {
        backgrounds = new Image[4];
        level = i;
        switch(level)
        {
        case 0:
            // A failed load ends the loop and the error is swallowed; that slot and the ones after
            // it stay null.
            try
            {
                for(int j = 0; j < backgrounds.length; j++)
                    backgrounds[j] = Res.loadImage("/table/back0" + j);

            }
            catch(Exception e) { }
            break;

        case 1:
            try
            {
                for(int k = 0; k < backgrounds.length; k++)
                    backgrounds[k] = Res.loadImage("/table/back1" + k);

            }
            catch(Exception e) { }
            break;

        case 2:
            try
            {
                for(int l = 0; l < backgrounds.length; l++)
                    backgrounds[l] = Res.loadImage("/table/back2" + l);

            }
            catch(Exception e) { }
            break;

        case 3:
            try
            {
                for(int i1 = 0; i1 < backgrounds.length; i1++)
                    backgrounds[i1] = Res.loadImage("/table/back3" + i1);

            }
            catch(Exception e) { }
            break;
        }
    }

    static Image backgrounds[];
    private static int level;
}
