/*
 * Drives the menus through the emulator and checks the row shown and the state each choice
 * reaches. row reads the text that the menu object draws. pixel compares images by their top-left
 * pixel alone, which is enough to tell pictures apart.
 */
package dalbelio.minnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.a;

public class MenuTest extends Host
{
    String row() throws Exception
    {
        // The one-line menu keeps only the current row's text, so this is the row the player sees.
        return (String)get(game.menu, "text");
    }

    static int pixel(Image image)
    {
        int rgb[] = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0];
    }

    @Test
    public void withoutSiteUrlTheMainMenuHasSevenRowsAndWraps() throws Exception
    {
        // Without the descriptor there is no site URL, so the row for it is absent.
        toMenu(LEFT_SOFT);
        assertEquals(7, game.menuTable[0].length);
        key(LEFT);
        assertEquals("EXIT", row());
        key(RIGHT);
        assertEquals("NEW GAME", row());
        key(LEFT, FIRE);
        waitState(5);
    }

    @Test
    public void theLevelMenuListsUnlockedLevelsAndStartsOne() throws Exception
    {
        toMenu();
        game.unlockedLevels = 3;
        // Called after changing unlockedLevels, so that the level menu lists three levels.
        game.setMenuRows(3);
        key(FIRE);
        waitState(18);
        assertEquals("LEVEL 1", row());
        // Three levels and then BACK: three presses reach BACK, and LEFT returns to LEVEL 3.
        key(RIGHT, RIGHT, RIGHT);
        assertEquals("BACK", row());
        key(LEFT, FIRE);
        waitState(3);
        // Levels count from 0, so LEVEL 3 is level 2, with 10 mines.
        assertEquals(2, game.level);
        assertEquals(10, game.totalMines);
    }

    @Test
    public void picturesBrowseTheWonLevelsAndShowOneAlone() throws Exception
    {
        toMenu();
        game.unlockedLevels = 3;
        game.setMenuRows(3);
        key(RIGHT, RIGHT, FIRE);
        waitState(19);
        assertEquals("PICTURE 1", row());
        key(RIGHT);
        assertEquals("PICTURE 2", row());
        // The background follows the picture row without opening it.
        assertEquals(pixel(a.a_2("/1.png")), pixel(game.bgImage));
        key(FIRE);
        waitState(22);
        assertEquals(pixel(a.a_2("/1.png")), pixel(game.bgImage));
        key(FIRE);
        waitState(19);
    }

    @Test
    public void settingsSwitchSoundAndVibration() throws Exception
    {
        toMenu();
        // The fifth row of the main menu is the settings.
        key(RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
        waitState(11);
        key(FIRE);
        waitState(12);
        key(FIRE);
        waitState(11);
        assertTrue(game.musicOn);
        // RIGHT, FIRE picks the vibration entry, and its second row turns vibration off.
        key(RIGHT, FIRE);
        waitState(13);
        key(RIGHT, FIRE);
        waitState(11);
        assertFalse(game.vibrateOn);
    }
}
