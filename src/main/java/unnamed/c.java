package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music and sound: one player for the class. A player error (no sound card) is swallowed and
 * the game goes on.
 */
public class c
{

    private static Player player;

    /**
     * Makes the player from a resource, replacing and closing an earlier one; loops -1 plays
     * until stopped.
     */
    public void a(String name, String type, int loops)
    {
        c();
        player = null;
        try
        {
            player = Manager.createPlayer(c.class.getResourceAsStream(name), type);
            player.setLoopCount(loops);
        }
        catch(Exception ex) { }
    }

    public static void a()
    {
        try
        {
            player.start();
        }
        catch(Exception ex) { }
    }

    public static void b()
    {
        try
        {
            player.stop();
        }
        catch(Exception ex) { }
    }

    public static void c()
    {
        try
        {
            player.close();
        }
        catch(Exception ex) { }
    }
}
