package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The one-line menu: the current row's text, centred on the 240-px screen.
 */
public class b
{

    private String a_1;

    public void a()
    {
        a_1 = "";
    }

    /**
     * A menu opens on the row with text s.
     */
    public void a(String s)
    {
        a_1 = s;
    }

    /**
     * Moved to the previous row.
     */
    public void b(String s)
    {
        a_1 = s;
    }

    /**
     * Moved to the next row.
     */
    public void c(String s)
    {
        a_1 = s;
    }

    public void a(Graphics g)
    {
        a.a(g, (240 - a.a(a_1, 0, 0)) / 2, 154, a_1, 0, 0);
    }
}
