/*
 * Entry point of the MIDlet: the constructor shows an intro canvas, and showGame later puts the
 * shared GameCanvas on screen. The pause and resume callbacks are forwarded to that canvas once it
 * exists, and quit releases resources through Res before ending the app. instance is a static
 * handle to the running MIDlet.
 */
package com.jaldania.jaldania;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class TestMidlet extends MIDlet
{

    public TestMidlet()
    {
        instance = this;
        IntroCanvas intro = new IntroCanvas(instance, GameCanvas.screenWidth, GameCanvas.screenHeight, false, "/menu/title.png");
        Display.getDisplay(this).setCurrent(intro);
    }

    public final void showGame()
    {
        // Only the first call switches the display; later calls do nothing.
        if(gameScreen == null)
        {
            gameScreen = GameCanvas.getInstance();
            Display.getDisplay(this).setCurrent(gameScreen);
        }
    }

    protected void startApp()
    {
        // startApp also runs at first launch, before any game screen exists, hence the null check.
        if(gameScreen != null)
            gameScreen.showNotify();
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        Res.onDestroy();
    }

    public final void quit()
    {
        Res.prepareQuit();
        try
        {
            destroyApp(true);
            notifyDestroyed();
        }
        catch(MIDletStateChangeException e)
        {
            // If destroyApp(true) throws, it is tried again with false, its exception ignored, and
            // notifyDestroyed is still called.
            try
            {
                destroyApp(false);
            }
            catch(MIDletStateChangeException ignored) { }
            notifyDestroyed();
        }
    }

    protected void pauseApp()
    {
        if(gameScreen != null)
            gameScreen.hideNotify();
    }

    private GameCanvas gameScreen;
    static TestMidlet instance;
}
