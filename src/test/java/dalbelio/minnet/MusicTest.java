/*
 * Checks the music player's state through the game's key paths, reading c's static player by
 * reflection. Each test answers yes to sound so that music plays.
 */
package dalbelio.minnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

import unnamed.c;

public class MusicTest extends Host
{
    static Player player() throws Exception
    {
        Field field = c.class.getDeclaredField("player");
        field.setAccessible(true);
        return (Player)field.get(null);
    }

    @Test
    public void musicLoopsInPlayStopsInTheMenuAndClosesWhenSwitchedOff() throws Exception
    {
        toMenu(RIGHT_SOFT);
        play();
        Player music = player();
        // A level starts the looping music.
        assertEquals(Player.STARTED, music.getState());
        key(LEFT_SOFT);
        waitState(2);
        // A stopped player goes back to PREFETCHED, so the menu keeps it ready rather than closing
        // it.
        assertEquals(Player.PREFETCHED, music.getState());
        key(RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
        waitState(11);
        key(FIRE);
        waitState(12);
        // The second row of the sound setting switches music off, which closes the player.
        key(RIGHT, FIRE);
        waitState(11);
        assertEquals(Player.CLOSED, music.getState());
        assertNull(game.music);
    }

    @Test
    public void aLossReplacesTheMusicWithItsSoundAndTheGameGoesOn() throws Exception
    {
        toMenu(RIGHT_SOFT);
        play();
        Player music = player();
        board(GameTest.WALL);
        keyAt(3, 0, FIRE);
        // No sound card here: the WAV player cannot be made, and that is caught.
        waitState(4);
        // Making a player for the loss sound first closes the music player, even though the new
        // player then fails.
        assertEquals(Player.CLOSED, music.getState());
        Thread.sleep(1000);
        key(LEFT_SOFT);
        waitState(2);
    }
}
