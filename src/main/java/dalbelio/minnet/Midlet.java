package dalbelio.minnet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet
{

    /**
     * The running MIDlet; MainCanvas.run stops the frame loop once it is null.
     */
    public static Midlet instance;
    private MainCanvas canvas;

    protected void startApp()
    {
        // A start after pauseApp shows the same canvas again; its loop is still running.
        if(canvas == null)
        {
            instance = this;
            canvas = new MainCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            Display.getDisplay(this).callSerially(canvas);
        } else
        {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    public static void vibrate(int ms)
    {
        Display.getDisplay(instance).vibrate(ms);
    }

    public static void quitApp()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public static void goToURL(String url)
    {
        try
        {
            instance.platformRequest(url);
        }
        catch(Exception ex) { }
    }
}
