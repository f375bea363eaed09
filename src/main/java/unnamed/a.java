package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers: random numbers, images, the strings and the two bitmap fonts.
 */
public class a
{

    /**
     * The strings of /string, read by index.
     */
    public static Vector a_2 = new Vector();
    /**
     * The text font, /font1.png: glyphs of 8 x 12 px for ASCII 32-95 in a row, one row per font
     * (0 and 1).
     */
    public static Image a_4;
    /**
     * The counter font, /font3.png: glyphs of 8 x 12 px for "0123456789,.".
     */
    public static Image b_2;
    private static Random random = new Random();

    /**
     * A random int from 0 to n inclusive.
     */
    public static int a(int n)
    {
        return random.nextInt(n + 1);
    }

    public static Image a_2(String name)
    {
        try
        {
            return Image.createImage(name);
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    /**
     * Replaces the strings with those of a UTF-8 resource, one string a line.
     */
    public static void a(String name)
    {
        Vector strings = new Vector();
        try
        {
            InputStream in = a.class.getResourceAsStream(name);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for(int c; (c = in.read()) != -1;)
                data.write(c);
            in.close();
            String text = new String(data.toByteArray(), "UTF-8");
            for(int start = 0; start <= text.length();)
            {
                int end = text.indexOf('\n', start);
                if(end < 0)
                    end = text.length();
                strings.addElement(text.substring(start, end));
                start = end + 1;
            }
        }
        catch(Exception ex) { }
        a_2 = strings;
    }

    public static void a(Graphics g, int x, int y, String s, int font, int gap)
    {
        for(int i = 0; i < s.length(); i++)
        {
            int glyph = s.charAt(i) - 32;
            if(glyph < 0 || glyph > 63)
                continue;
            int px = x + i * (8 + gap);
            g.setClip(px, y, 8, 12);
            g.drawImage(a_4, px - glyph * 8, y - font * 12, 0);
        }
    }

    /**
     * The width in pixels of s drawn with the text font.
     */
    public static int a(String s, int font, int gap)
    {
        return s.length() * (8 + gap) - gap;
    }

    /**
     * Draws a counter: digits, ',' for minus and '.'.
     */
    public static void a(Graphics g, int x, int y, String s, int gap)
    {
        for(int i = 0; i < s.length(); i++)
        {
            int glyph = "0123456789,.".indexOf(s.charAt(i));
            if(glyph < 0)
                continue;
            int px = x + i * (8 + gap);
            g.setClip(px, y, 8, 12);
            g.drawImage(b_2, px - glyph * 8, y, 0);
        }
    }
}
