/*
 * Runs a 10x10 mine-sweeping game on a 240x320 canvas as a state machine. keyPressed maps keys to
 * commands and only sets nextState; run, requeued each frame through callSerially, repaints, calls
 * tick and then changeState, which does the setup for the new state and commits it. The board, its
 * counters and the timer are shared fields: newBoard, openCell, toggleFlag and checkWin update
 * them, and drawGame reads them back. Menus come from menuTable rows of {string index, target
 * state}. Unlocked levels, the vibration choice and ranked total times persist in a record store
 * through loadSave and save.
 */
package dalbelio.minnet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

import unnamed.a;
import unnamed.b;
import unnamed.c;
import unnamed.d;

public class MainCanvas extends Canvas
    implements Runnable, PlayerListener
{

    /**
     * Ten best total times in seconds, in ascending order, with -1 marking an empty slot; entries
     * are inserted in keyPressed state 24, and loadSave and save read and write all ten.
     */
    private int rankTimes[] = {
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
    };
    /**
     * Index of the level just won, or of the picture chosen in state 19, used to build the
     * "/<n>.png" name for bgImage; -1 while row 0 of the picture menu is selected.
     */
    public int levelIndex;
    /**
     * Replaced by a new instance each time play starts or a loss happens while musicOn is set; set
     * to null when music is switched off.
     */
    public c music;
    private String siteUrl;
    /**
     * Becomes true in load step 18 only when the SiteURL property is longer than 3 characters; it
     * decides whether the main menu keeps its {6, 21} row.
     */
    private boolean hasSiteUrl;
    private d scroller;
    /**
     * Selected row in menuTable[scriptSet]; it wraps at both ends in handleMenuCommand.
     */
    public int menuPos;
    public int scriptSet;
    /**
     * Time of the last loss; paint and keyPressed in state 4 wait 1000 ms from it before showing
     * the result and accepting keys.
     */
    public long lossMs;
    /**
     * Menu rows per scriptSet, each {string index, state to enter on select}; a target of -1 makes
     * select do nothing. Sets 0, 6 and 7 are built at runtime: set 0 in load step 18 from
     * mainMenu, sets 6 and 7 in setMenuRows.
     */
    public int menuTable[][][] = {
        new int[0][0], {
            {
                42, 9
            }, {
                43, 8
            }
        }, {
            {
                42, 2
            }, {
                43, 10
            }
        }, {
            {
                11, 12
            }, {
                12, 13
            }, {
                44, 2
            }
        }, {
            {
                9, 14
            }, {
                10, 15
            }
        }, {
            {
                9, 16
            }, {
                10, 17
            }
        }, new int[0][0], new int[0][0], {
            {
                42, 2
            }, {
                43, 3
            }
        }, new int[0][0]
    };
    /**
     * Source rows for menuTable[0]; row 6, {6, 21}, is left out when there is no site URL.
     */
    public int mainMenu[][] = {
        {
            1, 18
        }, {
            2, 6
        }, {
            3, 19
        }, {
            8, 25
        }, {
            4, 11
        }, {
            5, 7
        }, {
            6, 21
        }, {
            7, 5
        }
    };
    /**
     * Rows for the level menu, set 6: row 0 returns to state 2, and rows 1-5 enter state 3, where
     * changeState takes level = menuPos - 1.
     */
    public int levelRows[][] = {
        {
            44, 2
        }, {
            17, 3
        }, {
            18, 3
        }, {
            19, 3
        }, {
            20, 3
        }, {
            21, 3
        }
    };
    /**
     * Rows for the picture menu, set 7: row 0 returns to state 2, and rows 1-5 enter state 22 for
     * picture menuPos - 1.
     */
    public int pictureRows[][] = {
        {
            44, 2
        }, {
            22, 22
        }, {
            23, 22
        }, {
            24, 22
        }, {
            25, 22
        }, {
            26, 22
        }
    };
    /**
     * Mines for levels 0-4; level is clamped to 4 on a win, so newBoard never reads past the end.
     */
    public int mineCounts[] = {
        5, 7, 10, 13, 16
    };
    public static int textX = 30;
    public static int textH = 290;
    /**
     * textW is 210, so text areas run from x 30 to the right edge of the 240 px screen.
     */
    public static int textW = 240 - textX;
    /**
     * Only changeState writes state. Key handling and game logic set nextState, and run calls
     * changeState when the two differ, so a state's setup runs once per transition, after that
     * frame's tick.
     */
    private int state;
    private int nextState;
    /**
     * Counts load ticks in state 0 from 0 to 20; certain steps load resources, and the bar in
     * drawProgress grows with the count.
     */
    private int loadStep;
    private Image splashImage;
    public int splashX;
    public int splashY;
    // cell value: 0-8 neighbour mines, 9 mine; bit 0x8000 flagged, bit 0x80000 opened
    public int board[][];
    public int totalMines;
    public int flagCount;
    /**
     * Unopened cells. The count starts at 100 and markSafe decrements it once per cell; the level
     * is won when it equals totalMines.
     */
    public int remaining;
    /**
     * Board origin on screen; barY is the height of bar.png, so the grid starts just under the
     * bar.
     */
    public int barX;
    public int barY;
    /**
     * Play time in ms, summed from wall-clock deltas in tick while state is 3.
     */
    public long elapsedMs;
    public long lastTickMs;
    /**
     * Current level 0-4, used as the index into mineCounts and levelTimes.
     */
    public int level;
    /**
     * Seconds taken for each level, -1 until that level is won; state 24 sums and clears them once
     * all five are set.
     */
    public int levelTimes[];
    public int totalTime;
    /**
     * Number of reachable levels, 1-6. It is saved, and it sets the row counts of the level and
     * picture menus.
     */
    public int unlockedLevels;
    public Image backImage;
    public Image bgImage;
    public Image bg0Image;
    public int bg0X;
    public Image barImage;
    public Image looseImage;
    /**
     * checkWin clears this on a win; paint draws state 3 only while it is set.
     */
    public boolean playing;
    public b menu;
    /**
     * Cursor cell, 0-9 on each axis; keyPressed wraps it at the edges.
     */
    public int cursorX;
    public int cursorY;
    /**
     * Runs 0-9, advanced each tick in state 3; drawBoard switches the cursor frame every 5 values.
     */
    public int animFrame;
    /**
     * Last mapped key: 1-4 move up, right, down and left, 9 selects, 10 comes from '0', and 0
     * means no command; mapKey sets it.
     */
    public int command;
    private Image tilesImage;
    private Image cursorImage;
    /**
     * musicOn is chosen in state 1 or through states 14/15 and is not saved; vibrateOn is saved
     * with the progress.
     */
    public boolean musicOn;
    public boolean vibrateOn;

    /**
     * Row 0 of levelRows and pictureRows leads to state 2. menuTable[6] gets min(count, 5) + 1 rows
     * and menuTable[7] gets min(count, 6) rows: count 1 gives 2 and 1 rows, count 6 gives 6 and 6.
     * The row arrays are shared, not copied.
     */
    public final void setMenuRows(int count)
    {
        int rows = count;
        if(count > 5)
            count = 5;
        menuTable[6] = new int[count + 1][2];
        for(int i = 0; i < count + 1; i++)
            menuTable[6][i] = levelRows[i];

        if(rows > 6)
            rows = 6;
        menuTable[7] = new int[rows][2];
        for(int i = 0; i < rows; i++)
            menuTable[7][i] = pictureRows[i];

    }

    /**
     * Restores first-run progress: one unlocked level and empty level and rank times. vibrateOn
     * keeps its current value.
     */
    private void resetSave()
    {
        unlockedLevels = 1;
        levelTimes = new int[] {
            -1, -1, -1, -1, -1
        };
        rankTimes = new int[] {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
        };
    }

    /**
     * Reads record 1 of "min_net" in the order save writes it: unlockedLevels, vibrateOn, ten rank
     * times and five level times, 65 bytes in all. Returns false and resets progress when the
     * store is empty, the record is short or unreadable, or the store cannot be opened.
     */
    public final boolean loadSave()
    {
        boolean ok = true;
        try
        {
            RecordStore store = RecordStore.openRecordStore("min_net", true);
            // A new store has no records yet, which is the first-run case.
            if(0 == store.getNumRecords())
            {
                ok = false;
                resetSave();
            } else
            {
                try
                {
                    // Record IDs in a MIDP record store start at 1, so the first record that save
                    // adds gets ID 1.
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                    this.unlockedLevels = dis.readInt();

                    this.vibrateOn = dis.readBoolean();

                    // The arrays are filled in place, so their lengths, 10 and 5, set how many
                    // ints are read.
                    for(int i = 0; i < this.rankTimes.length; i++)
                        this.rankTimes[i] = dis.readInt();

                    for(int i = 0; i < this.levelTimes.length; i++)
                        this.levelTimes[i] = dis.readInt();

                    dis.close();
                }
                catch(Exception e)
                {
                    ok = false;
                    resetSave();
                }
            }
            store.closeRecordStore();
        }
        catch(Exception ex)
        {
            ok = false;
            resetSave();
        }
        return ok;
    }

    /**
     * Writes the same 65-byte layout that loadSave reads. The first save adds the record, and
     * later saves overwrite record 1. Any exception is swallowed, so callers get no sign of a
     * failed write.
     */
    public final void save()
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(unlockedLevels);

            dos.writeBoolean(vibrateOn);

            for(int i = 0; i < rankTimes.length; i++)
                dos.writeInt(rankTimes[i]);
            for(int i = 0; i < levelTimes.length; i++)
                dos.writeInt(levelTimes[i]);

            RecordStore store = RecordStore.openRecordStore("min_net", true);
            byte data[] = baos.toByteArray();
            if(store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        }
        catch(Exception e) { }
    }

    /**
     * Clears the board and places the given number of mines, counting neighbours as each mine is
     * placed; remaining, totalMines and flagCount restart here.
     */
    public final void newBoard(int mines)
    {
        // 100 is the cell count of the 10x10 board, so remaining equals totalMines exactly when
        // every non-mine cell is open.
        remaining = 100;
        board = new int[10][10];
        int col = a.a(9);
        int row = a.a(9);
        totalMines = mines;
        flagCount = 0;
        for(int i = 0; i < totalMines; i++)
        {
            // Draws new coordinates until they land on a cell that is not already a mine, so a
            // cell is never mined or counted twice; the loop ends only when a free cell comes up.
            for(; board[row][col] == 9; row = a.a(9))
                col = a.a(9);

            board[row][col] = 9;
            for(int dy = -1; dy < 2; dy++)
            {
                for(int dx = -1; dx < 2; dx++)
                {
                    // Every non-mine cell in the 3x3 ring gets +1; a counted cell that later
                    // becomes a mine is overwritten with 9, so counts stay 0-8.
                    int oy = row + dy;
                    int ox = col + dx;
                    if(oy >= 0 && oy < 10 && ox >= 0 && ox < 10 && board[oy][ox] != 9)
                        board[oy][ox]++;
                }

            }

        }

    }

    /**
     * Draws each 23 px cell by clipping to it and shifting tiles.png left by the tile column times
     * 23, so only that tile shows. Open cells show their value's tile, flagged cells column 12 and
     * closed cells column 11; when lost is set, every cell shows its value's tile.
     */
    public final void drawBoard(Graphics g, int x, int y, boolean lost)
    {
        for(int j = 0; j < 10; j++)
        {
            for(int i = 0; i < 10; i++)
            {
                int px = x + i * 23;
                int py = y + j * 23;
                g.setClip(px, py, 23, 23);
                int v = board[j][i];
                // After a loss (state 4) the whole board is shown with the flag and opened bits
                // masked off.
                if(!lost)
                {
                    if((v & 0x80000) != 0)
                    {
                        // Clearing the opened bit leaves 0-8 as the tile column: an opened 3 is
                        // 0x80003, which gives px - 69.
                        v &= 0xfff7ffff;
                        g.drawImage(tilesImage, px - v * 23, py, 0);
                    } else
                    if((v & 0x8000) != 0)
                        g.drawImage(tilesImage, px - 276, py, 0);
                    else
                        g.drawImage(tilesImage, px - 253, py, 0);
                } else
                {
                    // Clears both the flag bit and the opened bit, so mines show tile 9 and
                    // numbers show their own tile, whether or not they were flagged.
                    v &= 0xfff77fff;
                    g.drawImage(tilesImage, px - v * 23, py, 0);
                }
            }

        }

        if(!lost)
        {
            // The cursor image holds two frames 24 px apart. (animFrame / 5) % 2 is 0 for frames
            // 0-4 and 1 for frames 5-9, shifting the image by 24 to switch between them.
            g.setClip((x + cursorX * 23) - 2, (y + cursorY * 23) - 1, 24, 24);
            g.drawImage(cursorImage, ((x - 1) + cursorX * 23) - (animFrame / 5) % 2 * 24, y + cursorY * 23 - 1, 0);
        } else
        {
            // After a loss, the cell under the cursor is drawn again with tile column 10.
            g.setClip(x + cursorX * 23, y + cursorY * 23, 23, 23);
            g.drawImage(tilesImage, (x + cursorX * 23) - 10 * 23, y + cursorY * 23, 0);
        }
    }

    /**
     * A win is when the unopened cells equal the mines. It then stops play and stores the elapsed
     * whole seconds in levelTimes[level]; for example, 83500 ms gives 83.
     */
    public final boolean checkWin()
    {
        if(totalMines == remaining)
        {
            playing = false;
            levelTimes[level] = (int)(elapsedMs / 1000L);
        }
        return totalMines == remaining;
    }

    /**
     * Counts only flagged cells that hold a mine. The mask removes the flag bit but keeps the
     * opened bit, so a flag placed on a number is not counted.
     */
    public final int countFlagsNear(int x, int y)
    {
        int flagsNear = 0;
        for(int j = y - 1; j <= y + 1; j++)
        {
            for(int i = x - 1; i <= x + 1; i++)
            {
                if(j < 0 || i < 0 || j >= 10 || i >= 10)
                    continue;
                int v = board[j][i];
                if((v & 0x8000) != 0 && (v & 0xffff7fff) == 9)
                    flagsNear++;
            }

        }

        return flagsNear;
    }

    /**
     * Opens all eight neighbours when the cell's number equals the count of correctly flagged
     * mines around it. The mask keeps the flag bit, so a flagged cell never matches, and a 0 cell
     * is skipped. Every neighbouring mine is then flagged and openCell skips flags, so no mine
     * gets opened.
     */
    public final void chordOpen(int x, int y)
    {
        int v = board[y][x] & 0xfff7ffff;
        if(v == 0 || v != countFlagsNear(x, y))
        {
            return;
        } else
        {
            for(int j = y - 1; j <= y + 1; j++)
                for(int i = x - 1; i <= x + 1; i++)
                    if(j >= 0 && i >= 0 && j < 10 && i < 10)
                        openCell(i, j);

            // On a win, levelIndex keeps the level just won and level moves on but stays at most
            // 4. unlockedLevels rises to level + 1, capped at 6, then the menus are resized and
            // the next board is built. Winning level 4 gives levelIndex 4, level 5 clamped to 4,
            // and unlockedLevels 6.
            if(checkWin())
            {
                nextState = 24;
                levelIndex = level;
                level++;
                if(level >= unlockedLevels)
                    unlockedLevels = level + 1;
                if(unlockedLevels > 6)
                    unlockedLevels = 6;
                if(level > 4)
                    level = 4;
                setMenuRows(unlockedLevels);
                newBoard(mineCounts[level]);
            }
            return;
        }
    }

    /**
     * Opens one cell. Opened or flagged cells are left alone, a mine sets nextState 4, and a
     * number is marked open. A 0 is marked open and then every in-bounds neighbour is opened
     * recursively.
     */
    public final void openCell(int x, int y)
    {
        int v = board[y][x];
        if((v & 0x80000) != 0)
            return;
        if((v & 0x8000) != 0)
            return;
        if(v == 0)
        {
            // Marking before recursing sets the opened bit, so when a neighbour recurses back to
            // this cell the first check returns and the flood fill ends.
            markSafe(x, y);
            if(x - 1 >= 0)
            {
                if(y - 1 >= 0)
                    openCell(x - 1, y - 1);
                if(y + 1 <= 9)
                    openCell(x - 1, y + 1);
                openCell(x - 1, y);
            }
            if(x + 1 <= 9)
            {
                if(y - 1 >= 0)
                    openCell(x + 1, y - 1);
                if(y + 1 <= 9)
                    openCell(x + 1, y + 1);
                openCell(x + 1, y);
            }
            if(y - 1 >= 0)
                openCell(x, y - 1);
            if(y + 1 <= 9)
                openCell(x, y + 1);
        } else
        if(v == 9)
        {
            // The mine cell itself stays unopened; changeState applies the loss on the next run.
            nextState = 4;
        } else
        {
            markSafe(x, y);
        }
    }

    /**
     * Sets the opened bit and decrements remaining only the first time, so a cell counts once
     * however often it is reached.
     */
    public final void markSafe(int x, int y)
    {
        int v = board[y][x];
        if((v & 0x80000) != 0x80000)
        {
            board[y][x] = board[y][x] | 0x80000;
            remaining--;
        }
    }

    /**
     * Flags or unflags a closed cell and keeps flagCount in step; opened cells are ignored.
     * flagCount is not limited by totalMines, so the counter in drawGame can go negative.
     */
    public final void toggleFlag(int x, int y)
    {
        int v = board[y][x];
        if((v & 0x80000) == 0x80000)
            return;
        if((v & 0x8000) != 0)
        {
            board[y][x] = board[y][x] & 0xffff7fff;
            flagCount--;
        } else
        {
            board[y][x] = board[y][x] | 0x8000;
            flagCount++;
        }
    }

    /**
     * State 0 starts the loading sequence on the first run; rankTimes keeps its field initializer
     * until loadSave runs.
     */
    public MainCanvas()
    {
        levelIndex = 0;
        hasSiteUrl = false;
        menuPos = 0;
        scriptSet = 0;

        state = 0;
        loadStep = 0;

        level = 0;
        levelTimes = new int[] {
            -1, -1, -1, -1, -1
        };
        unlockedLevels = 1;
        playing = false;
        vibrateOn = true;
        siteUrl = null;
        setFullScreenMode(true);
    }

    public static Image loadImage(String name)
    {
        return a.a_2(name);
    }

    /**
     * Draws according to state and changes no state. The screen is treated as 240x320 throughout.
     */
    public void paint(Graphics g)
    {
        switch(state)
        {
        case 0: // '\0'
            g.setColor(0xffffff);
            g.fillRect(0, 0, 240, 320);
            // splashImage stays null until load step 3, so the first frames show only the white
            // background and the bar.
            if(splashImage != null)
            {
                g.setClip(0, 0, 240, 320);
                g.drawImage(splashImage, splashX, splashY, 0);
            }
            drawProgress(g);
            return;

        case 6: // '\006'
        case 7: // '\007'
        case 21: // '\025'
        case 25: // '\031'
        case 26: // '\032'
            g.setClip(0, 0, 240, 320);
            g.drawImage(bgImage, (240 - bgImage.getWidth()) / 2, 8, 0);
            g.drawImage(backImage, 0, 0, 0);
            // offset centres the block vertically when scroller.b is below 320 and otherwise is
            // 10; a scroller.b of 200 gives 60.
            int offset = 10;
            if(320 > scroller.b)
                offset = (320 - scroller.b) / 2;
            scroller.a(textX, offset, textW, (320 - offset) - 20, g);
            drawSoftKeys(g, 13, -1);
            return;

        case 3: // '\003'
            // After a win, playing is false while state is still 3, so no game frame is drawn
            // until changeState commits state 24.
            if(playing)
            {
                drawGame(g);
                drawSoftKeys(g, 13, 14);
            }
            return;

        case 4: // '\004'
            drawGame(g);
            // For the first second after a loss only the revealed board shows; the image and the
            // key handling follow after that.
            if(System.currentTimeMillis() - lossMs < 1000L)
                return;
            g.setClip(0, 0, 240, 320);
            g.drawImage(looseImage, (240 - looseImage.getWidth()) / 2, (320 - looseImage.getHeight()) / 2, 0);
            drawSoftKeys(g, 42, 43);
            return;

        case 2: // '\002'
        case 11: // '\013'
        case 12: // '\f'
        case 13: // '\r'
        case 18: // '\022'
            g.setClip(0, 0, 240, 320);
            g.drawImage(bgImage, (240 - bgImage.getWidth()) / 2, 8, 0);
            g.drawImage(backImage, 0, 0, 0);
            drawMenu(g);
            return;

        case 19: // '\023'
            // With one level unlocked, state 19 shows text instead of the picture menu, which
            // matches changeState and keyPressed.
            if(unlockedLevels == 1)
            {
                g.setClip(0, 0, 240, 320);
                g.drawImage(bgImage, (240 - bgImage.getWidth()) / 2, 8, 0);
                g.drawImage(backImage, 0, 0, 0);
                offset = (320 - scroller.b) / 2;
                scroller.a(textX, offset, textW, g);
                drawSoftKeys(g, -1, 13);
                return;
            } else
            {
                g.setClip(0, 0, 240, 320);
                g.drawImage(bgImage, (240 - bgImage.getWidth()) / 2, 8, 0);
                g.drawImage(backImage, 0, 0, 0);
                drawMenu(g);
                return;
            }

        case 1: // '\001'
        {
            g.setClip(0, 0, 240, 320);
            g.drawImage(bgImage, (240 - bgImage.getWidth()) / 2, 8, 0);
            g.drawImage(backImage, 0, 0, 0);
            drawSoftKeys(g, 42, 43);
            offset = (320 - scroller.b) / 2;
            scroller.a(textX, offset, textW, g);
            return;
        }

        case 5: // '\005'
        {
            g.setClip(0, 0, 240, 320);
            g.drawImage(bgImage, (240 - bgImage.getWidth()) / 2, 8, 0);
            g.drawImage(backImage, 0, 0, 0);
            drawSoftKeys(g, 42, 43);
            String text = (String)a.a_2.elementAt(31);
            a.a(g, (240 - a.a(text, 0, 0)) / 2, 145, text, 0, 0);
            return;
        }

        case 22: // '\026'
        case 24: // '\030'
        {
            g.setClip(0, 0, 240, 320);
            g.drawImage(bgImage, (240 - bgImage.getWidth()) / 2, 8, 0);
            g.drawImage(backImage, 0, 0, 0);
            drawSoftKeys(g, 15, 15);
            return;
        }

        case 23: // '\027'
            g.setClip(0, 0, 240, 320);
            g.drawImage(backImage, 0, 0, 0);
            for(int i = 0; i < 2; i++)
            {
                String text = (String)a.a_2.elementAt(32 + i);
                // Draws texts 32 and 33, centred, 15 px apart from y 290.
                a.a(g, (240 - a.a(text, 0, 0)) / 2, (320 - 30) + i * 15, text, 0, 0);
            }

            return;
        }
    }

    /**
     * A value of -1 skips that side. The left text starts at x 12 and the right text ends 23 px
     * from the right edge, both at y 303.
     */
    private static void drawSoftKeys(Graphics g, int left, int right)
    {
        String text = null;
        if(left != -1)
        {
            text = (String)a.a_2.elementAt(left);
            a.a(g, 12, 303, text, 1, 0);
        }
        if(right != -1)
        {
            text = (String)a.a_2.elementAt(right);
            a.a(g, (240 - a.a(text, 1, 0)) - 12 - 11, 303, text, 1, 0);
        }
    }

    public final void drawMenu(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        menu.a(g);
    }

    /**
     * Draws the background, bar, mine counter, timer and board; the board is drawn in its lost
     * form only in state 4.
     */
    public final void drawGame(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        g.drawImage(bg0Image, bg0X, 8, 0);
        g.drawImage(backImage, 0, 0, 0);
        g.drawImage(barImage, 0, 0, 0);
        // The counter is totalMines - flagCount, which turns negative with too many flags; '-' is
        // replaced with ',' before drawing.
        String text = "" + (totalMines - flagCount);
        text = text.replace('-', ',');
        // Centres a width of 8 px per character plus 2 px between characters in a 48 px field from
        // x 33: "10" gives 33 + (48 - 16 - 2) / 2 = 48.
        a.a(g, 33 + (48 - text.length() * 8 - 2 * (text.length() - 1)) / 2, 12, text, 2);
        // The timer is minutes.seconds, each padded to two digits: 125000 ms gives "02.05".
        text = "" + (elapsedMs / 1000L) % 60L;
        String text2 = "" + elapsedMs / 1000L / 60L;
        for(; text.length() < 2; text = "0" + text);
        for(; text2.length() < 2; text2 = "0" + text2);
        a.a(g, 159, 12, text2 + "." + text, 2);
        drawBoard(g, barX, barY, state == 4);
    }

    /**
     * Bar width is 220 * loadStep / 19, so step 19 fills 220 px. The clip keeps step 20, which
     * gives 231 px, inside the frame.
     */
    private void drawProgress(Graphics g)
    {
        int width = (220 * loadStep) / 19;
        g.setColor(0);
        g.drawRect(10, 308, 220, 10);
        g.setClip(10, 308, 219, 9);
        g.fillRect(12, 310, width - 3, 7);
    }

    /**
     * Does the per-frame work. In state 0 it runs one loading step per call, and in state 3 it
     * advances the cursor animation and the timer; other states do nothing here.
     */
    public final void tick()
    {
        switch(state)
        {
        case 0: // '\0'
            switch(loadStep)
            {
            // Step 3 loads the tiles, the cursor and the splash, and centres the splash on the
            // 240x320 screen.
            case 3: // '\003'
                tilesImage = a.a_2("/tiles.png");
                cursorImage = a.a_2("/cur.png");
                splashImage = loadImage("/start.png");
                splashX = (240 - splashImage.getWidth()) / 2;
                splashY = (320 - splashImage.getHeight()) / 2;
                break;

            case 12: // '\f'
                if(!loadSave())
                    resetSave();
                // Sizes the level and picture menus from the loaded unlockedLevels.
                setMenuRows(unlockedLevels);
                break;

            case 13: // '\r'
                backImage = loadImage("/game.png");
                menu = new b();
                menu.a();
                break;

            case 14: // '\016'
                barImage = loadImage("/bar.png");
                barY = barImage.getHeight();
                barX = 5;
                looseImage = loadImage("/loose.png");
                break;

            case 16: // '\020'
                bg0Image = loadImage("/bg0.png");
                bg0X = (240 - bg0Image.getWidth()) / 2;
                bgImage = loadImage("/bg1.png");

            case 17: // '\021'
                a.a_4 = loadImage("/font1.png");
                a.b_2 = loadImage("/font3.png");
                a.a("/string");

            case 18: // '\022'
                try
                {
                    siteUrl = Midlet.instance.getAppProperty("SiteURL");
                    if(siteUrl != null && siteUrl.length() > 3)
                        hasSiteUrl = true;
                }
                catch(Exception ex) { }
                // menuTable[0] gets references to the mainMenu rows, not copies.
                if(hasSiteUrl)
                {
                    menuTable[0] = new int[mainMenu.length][2];
                    for(int i = 0; i < menuTable[0].length; i++)
                        menuTable[0][i] = mainMenu[i];

                } else
                {
                    // Without a URL the main menu keeps seven rows and row 6 becomes {7, 5} from
                    // mainMenu[7], so the {6, 21} row leading to state 21, which opens the URL, is
                    // dropped.
                    menuTable[0] = new int[mainMenu.length - 1][2];
                    for(int i = 0; i < menuTable[0].length; i++)
                        menuTable[0][i] = mainMenu[i];

                    menuTable[0][6] = mainMenu[7];
                }
                break;
            }
            // Steps without a case only advance the count. After step 20 loading ends and
            // nextState 1 is requested, so state 0 lasts 21 ticks.
            loadStep++;
            if(loadStep > 20)
            {
                loadStep = 0;
                nextState = 1;
            }
            return;

        case 3: // '\003'
        {
            // Wraps at 10 so that drawBoard's (animFrame / 5) % 2 alternates every five ticks.
            animFrame++;
            animFrame %= 10;
            long now = System.currentTimeMillis();
            // Adds the real elapsed time rather than a fixed step, so slow frames do not slow the
            // clock; changeState sets lastTickMs when play starts.
            elapsedMs += now - lastTickMs;
            lastTickMs = now;
            break;
        }
        }
    }

    /**
     * Commits nextState. It does the setup the target state needs (texts, images, menus, music or
     * a new board) and then sets state. Targets 8/9, 14/15 and 16/17 only set a flag, redirect
     * nextState and call changeState again, so they end up with the setup of state 23 or 11.
     */
    public final void changeState()
    {
        switch(state)
        {
        case 6: // '\006'
        case 7: // '\007'
        case 21: // '\025'
        case 25: // '\031'
        case 26: // '\032'
            // Leaving a scrolled-text state resets menuPos.
            menuPos = 0;
            break;
        }
        String s;
        switch(nextState)
        {
        case 1: // '\001'
        {
            s = (String)a.a_2.elementAt(16);
            scroller = new d(s, textW, textH, 1);
            break;
        }

        case 11: // '\013'
        {
            backImage = a.a_2("/splash.png");
            scriptSet = 3;
            menuPos = 0;
            // The menu starts with the text of row 0 of the chosen set.
            s = (String)a.a_2.elementAt(menuTable[scriptSet][menuPos][0]);
            menu.a(s);
            break;
        }

        case 12: // '\f'
        {
            backImage = a.a_2("/splash.png");
            scriptSet = 4;
            menuPos = 0;
            s = (String)a.a_2.elementAt(menuTable[scriptSet][menuPos][0]);
            menu.a(s);
            break;
        }

        case 13: // '\r'
        {
            backImage = a.a_2("/splash.png");
            scriptSet = 5;
            menuPos = 0;
            s = (String)a.a_2.elementAt(menuTable[scriptSet][menuPos][0]);
            menu.a(s);
            break;
        }

        case 19: // '\023'
        {
            if(unlockedLevels == 1)
            {
                s = (String)a.a_2.elementAt(28);
                scroller = new d(s, textW, textH, 1);
                backImage = a.a_2("/game.png");
                bgImage = a.a_2("/bg1.png");
            } else
            {
                backImage = a.a_2("/game.png");
                bgImage = a.a_2("/0.png");
                levelIndex = -1;
                scriptSet = 7;
                // menuPos starts at 1, the first picture, instead of row 0, which leads back to
                // state 2.
                menuPos = 1;
                s = (String)a.a_2.elementAt(menuTable[scriptSet][menuPos][0]);
                menu.a(s);
            }
            break;
        }

        case 6: // '\006'
        {
            backImage = a.a_2("/game.png");
            bgImage = a.a_2("/bg1.png");
            s = (String)a.a_2.elementAt(0);
            scroller = new d(s, textW, textH, 1);
            break;
        }

        case 7: // '\007'
        {
            backImage = a.a_2("/game.png");
            bgImage = a.a_2("/bg1.png");
            s = (String)a.a_2.elementAt(29);
            scroller = new d(s, textW, textH, 1);
            break;
        }

        case 25: // '\031'
        {
            backImage = a.a_2("/game.png");
            bgImage = a.a_2("/bg1.png");
            s = "";
            for(int i = 0; i < 10; i++)
            {
                String place = "" + (i + 1);
                for(; place.length() < 2; place = "_" + place);
                // Each entry is the place padded with '_' to two characters, the separator text
                // and the time, ending with '^'. An empty slot's -1 becomes 0 and shows as
                // "00:00".
                s += place + ".___________" + formatTime(rankTimes[i] + 1, ":") + '^';
            }

            scroller = new d(s, textW, textH, 1);
            break;
        }

        case 26: // '\032'
        {
            backImage = a.a_2("/game.png");
            bgImage = a.a_2("/bg1.png");
            s = (String)a.a_2.elementAt(49) + formatTime(totalTime + 1, ":");
            scroller = new d(s, textW, textH, 1);
            break;
        }

        case 21: // '\025'
        {
            // Midlet.goToURL gets siteUrl before the text is built. This state can only be reached
            // from the main-menu row that is kept when hasSiteUrl is set.
            Midlet.goToURL(siteUrl);
            backImage = a.a_2("/game.png");
            bgImage = a.a_2("/bg1.png");
            s = "";
            try
            {
                if(siteUrl != null)
                {
                    s = (String)a.a_2.elementAt(51);
                    // The shown address starts at its first 'w', if any, and is upper-cased.
                    s += siteUrl.substring(Math.max(0, siteUrl.indexOf('w'))).toUpperCase();
                    scroller = new d(s, textW, textH, 1);
                }
            }
            catch(Exception ex) { }
            break;
        }

        case 22: // '\026'
        case 24: // '\030'
        {
            // When coming from the picture menu (state 19), levelIndex is the chosen picture;
            // after a win (state 24) it already holds the level just won.
            if(state == 19)
                levelIndex = menuPos - 1;
            bgImage = a.a_2("/" + levelIndex + ".png");
            break;
        }

        case 3: // '\003'
        {
            if(musicOn)
            {
                music = new c();
                music.a("/game.mid", "audio/midi", -1);
                c.a();
            }
            playing = true;
            backImage = loadImage("/game.png");
            // From the level menu, the chosen row sets level, with row 1 being level 0; a replay
            // from state 4 keeps the current level.
            if(state == 18)
                level = menuPos - 1;
            elapsedMs = 0L;
            // Restarting the clock here keeps the first tick's delta small.
            lastTickMs = System.currentTimeMillis();
            newBoard(mineCounts[level]);
            break;
        }

        case 4: // '\004'
        {
            if(vibrateOn)
                Midlet.vibrate(200);
            if(musicOn)
            {
                music = new c();
                music.a("/2.wav", "audio/x-wav", 1);
                c.a();
            }
            lossMs = System.currentTimeMillis();
            break;
        }

        case 2: // '\002'
        {
            if(musicOn && music != null)
                c.b();
            backImage = a.a_2("/splash.png");
            scriptSet = 0;
            menuPos = 0;
            s = (String)a.a_2.elementAt(menuTable[scriptSet][menuPos][0]);
            menu.a(s);
            break;
        }

        case 5: // '\005'
        {
            backImage = a.a_2("/game.png");
            bgImage = a.a_2("/bg1.png");
            break;
        }

        case 14: // '\016'
        case 15: // '\017'
        {
            // 14 turns music on and 15 turns it off, which stops and drops the current music. The
            // nested changeState sets up state 11 and commits it, and the outer call then assigns
            // the same state again.
            musicOn = nextState == 14;
            nextState = 11;
            if(!musicOn && music != null)
            {
                c.b();
                c.c();
                music = null;
            }
            changeState();
            break;
        }

        case 8: // '\b'
        case 9: // '\t'
        {
            // Same pattern for the first choice from state 1: 8 turns music on, 9 turns it off,
            // and both continue to state 23.
            musicOn = nextState == 8;
            nextState = 23;
            if(!musicOn && music != null)
            {
                c.b();
                c.c();
                music = null;
            }
            changeState();
            break;
        }

        case 23: // '\027'
        {
            backImage = a.a_2("/splash.png");
            break;
        }

        case 18: // '\022'
        {
            backImage = a.a_2("/splash.png");
            // menuPos starts at 1, which is level 0, because row 0 leads back to state 2.
            scriptSet = 6;
            menuPos = 1;
            s = (String)a.a_2.elementAt(menuTable[scriptSet][menuPos][0]);
            menu.a(s);
            break;
        }

        case 10: // '\n'
        {
            // In this class the save record is written only here, just before Midlet.quitApp.
            save();
            Midlet.quitApp();
            break;
        }

        case 16: // '\020'
        case 17: // '\021'
        {
            // 16 turns vibration on and 17 turns it off; both continue to state 11.
            vibrateOn = nextState == 16;
            nextState = 11;
            changeState();
            break;
        }
        }
        state = nextState;
        System.gc();
    }

    /**
     * Formats seconds as minutes, the divider and seconds, each at least two digits, with minutes
     * above 99 shown as "99". For example, 65 gives "01:05" and 6000 gives "99:00".
     */
    private static String formatTime(int t, String divider)
    {
        String text = "" + t / 60;
        if(t / 60 > 99)
            text = "99";
        String text2 = "" + t % 60;
        for(; text.length() < 2; text = "0" + text);
        for(; text2.length() < 2; text2 = "0" + text2);
        return text + divider + text2;
    }

    /**
     * Turns a key code into command: -6 and '*' give 5, -7 and '#' give 6, and '0' gives 10. Codes
     * 1, 2, 5, 6 and 8 and the digits 2, 4, 6, 8 and 5 give the four moves and select. Other codes
     * go through getGameAction, whose UP, LEFT, RIGHT, DOWN and FIRE constants are 1, 2, 5, 6 and
     * 8.
     */
    private void mapKey(int keyCode)
    {
        switch(keyCode)
        {
        case -6: 
            command = 5;
            break;

        case -7: 
            command = 6;
            break;

        case 8: // '\b'
        case 53: // '5'
            command = 9;
            break;

        case 2: // '\002'
        case 52: // '4'
            command = 4;
            break;

        case 5: // '\005'
        case 54: // '6'
            command = 2;
            break;

        case 1: // '\001'
        case 50: // '2'
            command = 1;
            break;

        case 6: // '\006'
        case 56: // '8'
            command = 3;
            break;

        case 48: // '0'
            command = 10;
            break;

        case 42: // '*'
            command = 5;
            break;

        case 35: // '#'
            command = 6;
            break;

        default:
            try
            {
                // getGameAction throws on a code the device does not know; that key is no
                // command.
                switch(getGameAction(keyCode))
                {
                case 1: // '\001'
                    command = 1;
                    break;

                case 2: // '\002'
                    command = 4;
                    break;

                case 5: // '\005'
                    command = 2;
                    break;

                case 6: // '\006'
                    command = 3;
                    break;

                case 8: // '\b'
                    command = 9;
                    break;

                default:
                    command = 0;
                    break;
                }
            }
            catch(Exception ex) { command = 0; }
            break;
        }
    }

    /**
     * Commands 2 and 4 move to the next or previous row with wrap-around and pass the new row's
     * text to the menu. Command 9 requests the row's target state unless it is -1; for example, in
     * set 0 with a site URL, selecting row 3, {8, 25}, sets nextState 25.
     */
    private void handleMenuCommand(int key)
    {
        switch(key)
        {
        case 2: // '\002'
            menuPos++;
            if(menuPos >= menuTable[scriptSet].length)
                menuPos = 0;
            menu.c((String)a.a_2.elementAt(menuTable[scriptSet][menuPos][0]));
            return;

        case 4: // '\004'
            menuPos--;
            if(menuPos < 0)
                menuPos = menuTable[scriptSet].length - 1;
            menu.b((String)a.a_2.elementAt(menuTable[scriptSet][menuPos][0]));
            return;

        case 9: // '\t'
            if(menuTable[scriptSet][menuPos][1] != -1)
                nextState = menuTable[scriptSet][menuPos][1];
            break;

        default:
            return;
        }
    }

    /**
     * Maps the key and then acts according to state. It changes game data directly but moves
     * between states only by setting nextState, which run commits after its next tick.
     */
    public void keyPressed(int keyCode)
    {
        mapKey(keyCode);
        switch(state)
        {
        case 0: // '\0'
            return;

        case 1: // '\001'
        {
            switch(command)
            {
            case 5: // '\005'
                nextState = 9;
                break;

            case 6: // '\006'
                nextState = 8;
                break;

            default:
                return;
            }
            break;
        }

        case 2: // '\002'
        case 11: // '\013'
        case 12: // '\f'
        case 13: // '\r'
        case 18: // '\022'
            handleMenuCommand(command);
            break;

        case 3: // '\003'
            switch(command)
            {
            case 6: // '\006'
                // The flag key returns at once, since toggling a flag can neither win nor lose.
                toggleFlag(cursorX, cursorY);
                return;

            case 5: // '\005'
                nextState = 2;
                break;

            case 9: // '\t'
                openCell(cursorX, cursorY);
                if(checkWin())
                {
                    nextState = 24;
                    levelIndex = level;
                    level++;
                    if(level >= unlockedLevels)
                        unlockedLevels = level + 1;
                    if(unlockedLevels > 6)
                        unlockedLevels = 6;
                    if(level > 4)
                        level = 4;
                    setMenuRows(unlockedLevels);
                    newBoard(mineCounts[level]);
                    return;
                }
                break;

            case 10: // '\n'
                System.out.println("0 pressed");
                chordOpen(cursorX, cursorY);
                if(checkWin())
                {
                    nextState = 24;
                    levelIndex = level;
                    level++;
                    if(level >= unlockedLevels)
                        unlockedLevels = level + 1;
                    if(unlockedLevels > 6)
                        unlockedLevels = 6;
                    if(level > 4)
                        level = 4;
                    setMenuRows(unlockedLevels);
                    newBoard(mineCounts[level]);
                    return;
                }
                break;

            case 7: // '\007'
            case 8: // '\b'
            default:
                break;

            case 1: // '\001'
                cursorY--;
                // Cursor moves wrap at the board edges: moving right from column 9 gives column 0.
                if(cursorY < 0)
                    cursorY = board.length - 1;
                return;

            case 2: // '\002'
                cursorX++;
                if(cursorX >= board[0].length)
                    cursorX -= board[0].length;
                return;

            case 3: // '\003'
                cursorY++;
                if(cursorY >= board.length)
                    cursorY -= board.length;
                return;

            case 4: // '\004'
                cursorX--;
                if(cursorX < 0)
                    cursorX = board[0].length - 1;
                return;
            }
            break;

        case 4: // '\004'
            if(System.currentTimeMillis() - lossMs < 1000L)
                return;
            switch(command)
            {
            case 5: // '\005'
                nextState = 2;
                break;

            case 6: // '\006'
                // Playing again rebuilds the board at the same level in changeState.
                nextState = 3;
                break;

            default:
                return;
            }
            break;

        case 5: // '\005'
        {
            switch(command)
            {
            case 5: // '\005'
                nextState = 2;
                break;

            case 6: // '\006'
                nextState = 10;
                break;

            default:
                return;
            }
            break;
        }

        case 19: // '\023'
            if(unlockedLevels == 1)
            {
                switch(command)
                {
                case 5: // '\005'
                case 6: // '\006'
                case 9: // '\t'
                    nextState = 2;
                    break;

                default:
                    return;
                }
            } else
            {
                handleMenuCommand(command);
                // Row 0 gives -1; any other row shows its picture straight away as the selection
                // moves.
                levelIndex = menuPos - 1;
                if(levelIndex != -1)
                {
                    bgImage = a.a_2("/" + levelIndex + ".png");
                    return;
                }
            }
            break;

        case 6: // '\006'
        case 7: // '\007'
        case 21: // '\025'
        case 25: // '\031'
            switch(command)
            {
            case 1: // '\001'
                scroller.b();
                return;

            case 3: // '\003'
                scroller.a();
                return;

            case 5: // '\005'
                nextState = 2;
                break;

            default:
                return;
            }
            break;

        case 22: // '\026'
            nextState = 19;
            break;

        case 23: // '\027'
            nextState = 2;
            break;

        case 24: // '\030'
            nextState = 3;
            // After the last level (index 4), play goes to state 7 instead of to the next board.
            if(levelIndex == 4)
                nextState = 7;
            // A total is ranked only once all five level times are recorded; they are then
            // cleared, so the next total takes five new times.
            boolean allTimesSet = true;
            for(int i = 0; i < levelTimes.length; i++)
                allTimesSet &= levelTimes[i] != -1;

            if(allTimesSet)
            {
                totalTime = 0;
                for(int i = 0; i < levelTimes.length; i++)
                {
                    totalTime += levelTimes[i];
                    levelTimes[i] = -1;
                }

                int rankPos;
                // Finds the first slot that is empty or holds a longer time, so equal times stay
                // ahead of the new one: {100, 200, -1, ...} with a total of 150 gives slot 1.
                for(rankPos = 0; rankPos < rankTimes.length && rankTimes[rankPos] <= totalTime && rankTimes[rankPos] != -1; rankPos++);
                if(rankPos < rankTimes.length)
                {
                    // Shifts the slots from rankPos down by one, dropping the tenth, then stores
                    // the total. A total slower than all ten leaves the table unchanged and skips
                    // state 26.
                    for(int i = rankTimes.length - 2; i >= rankPos; i--)
                        rankTimes[i + 1] = rankTimes[i];

                    rankTimes[rankPos] = totalTime;
                    nextState = 26;
                }
            }
            break;

        case 26: // '\032'
            nextState = 3;
            if(levelIndex == 4)
                nextState = 7;
            break;

        default:
            return;
        }
    }

    /**
     * Runs one frame per call: repaint, tick and commit any pending state, then wait 100 ms and
     * queue itself again with callSerially. callSerially runs it on the display's event thread in
     * turn with key events. The loop ends once Midlet.instance is null.
     */
    public void run()
    {
        repaint();
        tick();
        if(state != nextState)
            changeState();
        try
        {
            Thread.sleep(100L);
        }
        catch(Exception ex) { }
        if(Midlet.instance != null)
            Display.getDisplay(Midlet.instance).callSerially(this);
    }

    public void playerUpdate(Player player, String event, Object eventData)
    {
    }

}
