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
    private Vector c = new Vector();
    private int e;
    private int f;
    private int h;

    public d(String s, int width, int height, int font)
    {
        f = font;
        h = height;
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
            if(line.length() > 0 && a.a(joined, f, 0) > width)
            {
                c.addElement(line);
                joined = word;
            }
            line = joined;
            word = "";
            if(ch == '^')
            {
                c.addElement(line);
                line = "";
            }
        }
        b = c.size() * 15;
    }

    /**
     * Scrolls down a line while the rest of the text is higher than the height.
     */
    public void a()
    {
        if((c.size() - e) * 15 > h)
            e++;
    }

    /**
     * Scrolls up a line.
     */
    public void b()
    {
        if(e > 0)
            e--;
    }

    /**
     * Draws the lines from the scroll position that fit in the height h.
     */
    public void a(int x, int y, int w, int h, Graphics g)
    {
        for(int i = e; i < c.size() && (i - e + 1) * 15 <= h; i++)
            a.a(g, x, y + (i - e) * 15, (String)c.elementAt(i), f, 0);
    }

    public void a(int x, int y, int w, Graphics g)
    {
        for(int i = 0; i < c.size(); i++)
            a.a(g, x, y + i * 15, (String)c.elementAt(i), f, 0);
    }
}
