/*
 * Plays the game through the emulator host and checks what each key leaves on the board and in the
 * game's fields. Each test starts the MIDlet with Host, walks to a level with toMenu and play, and
 * then replaces the random board with a fixed one through board so that cell counts are known.
 * Keys go through the emulator's event thread, so the game handles every press before the next
 * assertion. States are compared by number with waitState, and board cells are read as bits.
 */
package dalbelio.minnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import unnamed.a;

/**
 * The tests share the one running MIDlet that Host starts, and Host's After method quits it before
 * the next test.
 */
public class GameTest extends Host
{
    /** A column of ten mines at x 3. */
    static final String[] WALL = new String[10];
    /** One mine at the top left corner. */
    static final String[] ONE = new String[10];
    /**
     * Rows are indexed by y and characters by x, so board[y][x] in the game matches
     * rows[y].charAt(x).
     */
    static
    {
        Arrays.fill(WALL, "...*......");
        Arrays.fill(ONE, "..........");
        ONE[0] = "*.........";
    }

    /**
     * This bit is set on a cell the player has opened; the cell's count stays in the low bits.
     */
    static boolean opened(int v)
    {
        return (v & 0x80000) != 0;
    }

    /** Wins the level being played with a board of one mine. */
    void win() throws Exception
    {
        // The only mine is at 0,0, and 9,9 is a zero. Its region opens every other cell, so the
        // one key wins.
        board(ONE);
        keyAt(9, 9, FIRE);
        waitState(24);
    }

    @Test
    public void startLoadsEverythingThenAsksForSound() throws Exception
    {
        start("--propertiesjad", "game.jad");
        assertEquals("[PLAY WITH SOUND?]", lines().toString());
        assertNotNull(get(game, "tilesImage"));
        assertNotNull(a.a_4);
        assertEquals("NEW GAME", a.a_2.elementAt(1));
        assertEquals(1, game.unlockedLevels);
        assertEquals("http://www.localhost/", get(game, "siteUrl"));
    }

    @Test
    public void yesToSoundTurnsMusicOnThenSplashThenMenu() throws Exception
    {
        start();
        key(RIGHT_SOFT);
        waitState(23);
        assertTrue(game.musicOn);
        key('7');
        waitState(2);
    }

    @Test
    public void playMovesFlagsOpensARegionAndChords() throws Exception
    {
        // The first level has five mines until board replaces them with WALL's ten.
        toMenu();
        play();
        assertEquals(5, game.totalMines);
        board(WALL);
        // From 0,0 both keys wrap the cursor to the opposite edge.
        key(LEFT, UP);
        assertEquals(9, game.cursorX);
        assertEquals(9, game.cursorY);
        // The flag bit 0x8000 sits on a cell with count 0, and a second '#' takes it off again.
        key(RIGHT, DOWN, '#');
        assertEquals(0x8000, game.board[0][0]);
        key('#', FIRE);
        // The zeros left of the wall open up to the numbers beside it and no further.
        assertEquals(70, game.remaining);
        assertTrue(opened(game.board[9][2]));
        assertFalse(opened(game.board[0][4]));
        // 4,0 has count 2 from the mines at 3,0 and 3,1. Once both are flagged, '0' opens the
        // other neighbours of 4,0.
        keyAt(4, 0, FIRE);
        keyAt(3, 0, '#');
        keyAt(3, 1, '#');
        keyAt(4, 0, '0');
        // The ring opens a zero, whose region is the rest of the board: the level is won.
        waitState(24);
        assertEquals(1, game.level);
    }

    @Test
    public void openingAMineShowsTheBoardAndRightSoftReplays() throws Exception
    {
        toMenu();
        play();
        board(WALL);
        keyAt(3, 5, FIRE);
        // A right soft key pressed at once is ignored: nextState stays 4 until the second has
        // passed.
        waitState(4);
        key(RIGHT_SOFT);
        assertEquals(4, get(game, "nextState"));
        Thread.sleep(1000);
        key(RIGHT_SOFT);
        waitState(3);
        // The replay restarts the same level with a fresh board, all 100 cells shut.
        assertEquals(0, game.level);
        assertEquals(100, game.remaining);
    }

    @Test
    public void winningShowsThePictureAndUnlocksTheNextLevel() throws Exception
    {
        toMenu();
        play();
        win();
        // After the win, level has already moved on to 1, while levelIndex still names the level
        // that was won.
        assertEquals(0, game.levelIndex);
        assertTrue(game.levelTimes[0] >= 0);
        assertEquals(2, game.unlockedLevels);
        key(FIRE);
        waitState(3);
        assertEquals(7, game.totalMines);
    }

    @Test
    public void theFifthLevelRanksTheTotalAndEndsWithTheFinalText() throws Exception
    {
        toMenu();
        play();
        // Jumping to the fifth level: the first four times are set so that only the fifth is
        // filled by the win.
        game.level = 4;
        game.levelTimes = new int[] {10, 20, 30, 40, -1};
        win();
        // The screen shows (total + 1) seconds. For example, a fifth time of 0 gives 100 and then
        // 101, which shows as 01:41.
        int total = 100 + game.levelTimes[4];
        String time = String.format("%02d:%02d", (total + 1) / 60, (total + 1) % 60);
        key(FIRE);
        waitState(26);
        assertEquals("TOTAL TIME " + time, lines().get(2));
        key(FIRE);
        waitState(7);
        assertEquals("MINES ON A 10 X 10 BOARD", lines().get(0));
        key(LEFT_SOFT);
        waitState(2);
        // The fourth row of the main menu leads to the ranking list. Its first row is the new
        // total, and the unused tenth row shows 00:00.
        key(RIGHT, RIGHT, RIGHT, FIRE);
        waitState(25);
        assertEquals(10, lines().size());
        assertEquals("_1.___________" + time, lines().get(0));
        assertEquals("10.___________00:00", lines().get(9));
    }

    @Test
    public void rankingPlacesAnEqualTimeAfterAndASlowerOneNowhere() throws Exception
    {
        toMenu();
        play();
        int[] ranks = (int[])get(game, "rankTimes");
        // The ranking starts as 50, 60, and so on up to 140.
        for(int i = 0; i < 10; i++)
            ranks[i] = 50 + i * 10;
        win();
        // Five times of 20 give a total of 100. It goes in after the existing 100, and 140 drops
        // off the end.
        Arrays.fill(game.levelTimes, 20);
        key(FIRE);
        waitState(26);
        key(FIRE);
        waitState(3);
        // The ranked times are not ranked again with the next level's time.
        win();
        key(FIRE);
        waitState(3);
        win();
        // A total of 200 is slower than every ranked time, so the list stays as it was.
        Arrays.fill(game.levelTimes, 40);
        key(FIRE);
        waitState(3);
        assertEquals("[50, 60, 70, 80, 90, 100, 100, 110, 120, 130]", Arrays.toString(ranks));
    }

    @Test
    public void flagsAndTheRingOpenOnlyWhatTheRulesAllow() throws Exception
    {
        toMenu();
        play();
        board(WALL);
        keyAt(4, 5, FIRE);
        // A flag on an open cell is refused, so flagCount stays 0.
        keyAt(4, 5, '#');
        assertEquals(0, game.flagCount);
        // A flag on a safe cell does not count towards the ring, and a flagged cell stays shut.
        keyAt(3, 4, '#');
        keyAt(5, 5, '#');
        keyAt(4, 5, '0');
        keyAt(5, 5, FIRE);
        assertEquals(99, game.remaining);
        keyAt(5, 5, '#');
        keyAt(3, 5, '#');
        keyAt(3, 6, '#');
        keyAt(4, 5, '0');
        assertTrue(opened(game.board[5][5]));
    }

    @Test
    public void exitSavesProgressAndTheNextStartLoadsIt() throws Exception
    {
        // The file store keeps the records after quitting, so the second start reads what the
        // first one saved.
        toMenu("--rms", "file");
        game.unlockedLevels = 3;
        game.vibrateOn = false;
        ((int[])get(game, "rankTimes"))[0] = 77;
        game.levelTimes[1] = 5;
        // From NEW GAME, LEFT wraps to EXIT. The left soft key cancels, and the right soft key
        // quits.
        key(LEFT, FIRE);
        waitState(5);
        key(LEFT_SOFT);
        waitState(2);
        key(LEFT, FIRE);
        waitState(5);
        key(RIGHT_SOFT);
        // The quit runs on the event thread, and the pause lets the emulator finish before the
        // second start.
        while(Midlet.instance != null)
            Thread.sleep(20);
        Thread.sleep(200);
        start("--rms", "file");
        assertEquals(3, game.unlockedLevels);
        assertFalse(game.vibrateOn);
        assertEquals(77, ((int[])get(game, "rankTimes"))[0]);
        assertEquals(5, game.levelTimes[1]);
    }
}
