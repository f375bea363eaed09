package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A block of text broken into lines no wider than the width, at spaces and at every '^', that
 * scrolls a line at a time.
 */
public class d
{

    /**
     * The height of the whole text in pixels.
     */
    public int b;
    private Vector lines = new Vector();
    private int top;
    private int font;
    private int height;

    public d(String s, int width, int height, int font)
    {
        this.font = font;
        this.height = height;
        if(!s.endsWith("^"))
            s += "^";
        String line = "";
        String word = "";
        for(int i = 0; i < s.length(); i++)
        {
            char ch = s.charAt(i);
            if(ch != ' ' && ch != '^')
            {
                word += ch;
                continue;
            }
            String joined = line.length() == 0 ? word : line + " " + word;
            if(line.length() > 0 && a.a(joined, font, 0) > width)
            {
                lines.addElement(line);
                joined = word;
            }
            line = joined;
            word = "";
            if(ch == '^')
            {
                lines.addElement(line);
                line = "";
            }
        }
        b = lines.size() * 15;
    }

    /**
     * Scrolls down a line while the rest of the text is higher than the height.
     */
    public void a()
    {
        if((lines.size() - top) * 15 > height)
            top++;
    }

    /**
     * Scrolls up a line.
     */
    public void b()
    {
        if(top > 0)
            top--;
    }

    /**
     * Draws the lines from the scroll position that fit in the height h.
     */
    public void a(int x, int y, int w, int h, Graphics g)
    {
        for(int i = top; i < lines.size() && (i - top + 1) * 15 <= h; i++)
            a.a(g, x, y + (i - top) * 15, (String)lines.elementAt(i), font, 0);
    }

    public void a(int x, int y, int w, Graphics g)
    {
        for(int i = 0; i < lines.size(); i++)
            a.a(g, x, y + i * 15, (String)lines.elementAt(i), font, 0);
    }
}
