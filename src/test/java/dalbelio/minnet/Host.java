package dalbelio.minnet;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator with no window, as the host does, and sends keys through it.
 */
public abstract class Host
{
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    protected MainCanvas game;

    /** Starts the MIDlet with these host options and waits for the sound question. */
    protected void start(String... options) throws Exception
    {
        List<String> args = new ArrayList<>(Arrays.asList("--appclassloader", "system", "--resizableDevice", "240", "320"));
        args.addAll(Arrays.asList(options));
        args.add("dalbelio.minnet.Midlet");
        Headless.main(args.toArray(new String[0]));
        game = (MainCanvas)get(Midlet.instance, "canvas");
        waitState(1);
    }

    /** Starts with these options, answers the sound question with that key and passes the splash. */
    protected void toMenu(int answer, String... options) throws Exception
    {
        start(options);
        key(answer);
        waitState(23);
        key(FIRE);
        waitState(2);
    }

    /** Starts with the descriptor and these options, with no sound, up to the main menu. */
    protected void toMenu(String... options) throws Exception
    {
        List<String> args = new ArrayList<>(Arrays.asList(options));
        args.addAll(Arrays.asList("--propertiesjad", "game.jad"));
        toMenu(LEFT_SOFT, args.toArray(new String[0]));
    }

    /** From the main menu, starts level 1. */
    protected void play() throws Exception
    {
        key(FIRE);
        waitState(18);
        key(FIRE);
        waitState(3);
    }

    protected void key(int... codes) throws Exception
    {
        for(int code : codes)
        {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
            sync();
        }
    }

    /** Presses a key with the cursor on cell x, y. */
    protected void keyAt(int x, int y, int code) throws Exception
    {
        game.cursorX = x;
        game.cursorY = y;
        key(code);
    }

    /** Waits until the event thread has handled everything queued before. */
    protected void sync() throws Exception
    {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(Midlet.instance).callSerially(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    protected int state() throws Exception
    {
        return (Integer)get(game, "state");
    }

    protected void waitState(int expected) throws Exception
    {
        for(long end = System.currentTimeMillis() + 10000; state() != expected;)
        {
            assertTrue("state " + state() + ", expected " + expected, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        sync();
    }

    /** The lines of the text on screen. */
    protected List<?> lines() throws Exception
    {
        return (List<?>)get(get(game, "scroller"), "lines");
    }

    /** Lays mines where rows hold '*'; the counts are worked out as newBoard does. */
    protected void board(String... rows)
    {
        int[][] cells = new int[10][10];
        game.totalMines = 0;
        for(int y = 0; y < 10; y++)
            for(int x = 0; x < 10; x++)
                if(rows[y].charAt(x) == '*')
                {
                    game.totalMines++;
                    for(int j = Math.max(0, y - 1); j <= Math.min(9, y + 1); j++)
                        for(int i = Math.max(0, x - 1); i <= Math.min(9, x + 1); i++)
                            cells[j][i] += rows[j].charAt(i) == '*' ? 0 : 1;
                }
        for(int y = 0; y < 10; y++)
            for(int x = 0; x < 10; x++)
                if(rows[y].charAt(x) == '*')
                    cells[y][x] = 9;
        game.board = cells;
        game.remaining = 100;
        game.flagCount = 0;
    }

    static Object get(Object owner, String name) throws Exception
    {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @After
    public void quit() throws Exception
    {
        if(Midlet.instance != null)
        {
            Display.getDisplay(Midlet.instance).callSerially(Midlet::quitApp);
            while(Midlet.instance != null)
                Thread.sleep(20);
        }
        Thread.sleep(200);
    }
}
