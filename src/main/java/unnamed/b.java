package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The one-line menu: the current row's text, centred on the 240-px screen.
 */
public class b
{

    private String text;

    public void a()
    {
        text = "";
    }

    /**
     * A menu opens on the row with text s.
     */
    public void a(String s)
    {
        text = s;
    }

    /**
     * Moved to the previous row.
     */
    public void b(String s)
    {
        text = s;
    }

    /**
     * Moved to the next row.
     */
    public void c(String s)
    {
        text = s;
    }

    public void a(Graphics g)
    {
        a.a(g, (240 - a.a(text, 0, 0)) / 2, 154, text, 0, 0);
    }
}
