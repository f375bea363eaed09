/*
 * Checks the scrolling text blocks through the emulator. lines and scroll read d's line list and
 * top line by reflection.
 */
package dalbelio.minnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class TextTest extends Host
{
    int scroll() throws Exception
    {
        return (Integer)get(get(game, "scroller"), "top");
    }

    @Test
    public void picturesBeforeAnyWinShowATextAndAnyKeyGoesBack() throws Exception
    {
        toMenu();
        key(RIGHT, RIGHT, FIRE);
        waitState(19);
        // The text is broken at its width into two lines.
        assertEquals("[WIN A LEVEL TO SEE ITS, PICTURE HERE.]", lines().toString());
        key(RIGHT_SOFT);
        waitState(2);
    }

    @Test
    public void helpBreaksItsLinesAndScrollsWithinTheText() throws Exception
    {
        toMenu();
        key(RIGHT, FIRE);
        waitState(6);
        List<?> lines = lines();
        // An empty line is what d makes for a '^' that follows another '^'.
        assertEquals("", lines.get(3));
        for(Object line : lines)
            assertTrue(line + "", ((String)line).length() <= 210 / 8);
        for(int i = 0; i < lines.size(); i++)
            key(DOWN);
        // It stops once the rest of the text fits the 290-px height, 19 lines of 15 px.
        assertTrue(lines.size() > 19);
        assertEquals(lines.size() - 19, scroll());
        for(int i = 0; i < lines.size(); i++)
            key(UP);
        assertEquals(0, scroll());
        key(LEFT_SOFT);
        waitState(2);
    }

    @Test
    public void visitSiteAsksTheHostToOpenTheUrlAndShowsIt() throws Exception
    {
        List<String> said = new Vector<>();
        // The headless emulator reports the platform request as a message, which the listener
        // collects.
        Message.addListener((level, title, text, error) -> said.add(text));
        toMenu();
        assertEquals(8, game.menuTable[0].length);
        // Two LEFT presses from the first row wrap to the site row, the seventh of eight.
        key(LEFT, LEFT, FIRE);
        waitState(21);
        assertEquals("WWW.LOCALHOST/", lines().get(2));
        // The request can arrive after the state changes, so the test polls for up to five
        // seconds.
        for(long end = System.currentTimeMillis() + 5000; said.isEmpty() && System.currentTimeMillis() < end;)
            Thread.sleep(20);
        assertTrue(said.toString(), said.toString().endsWith("URL: http://www.localhost/]"));
    }
}
