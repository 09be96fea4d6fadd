package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A block of text split at '\n' and word-wrapped to a width.
 */
public class TextLayout
{
    private Vector lines = new Vector();
    private GlyphFont font;

    public TextLayout(GameHost screen)
    {
    }

    /** Splits the text into lines no wider than width (a word longer than that gets a line of its own). */
    public void wrap(GlyphFont font, String text, int width)
    {
        this.font = font;
        lines.removeAllElements();
        if(text == null)
            return;
        int start = 0;
        while(start <= text.length())
        {
            int end = text.indexOf('\n', start);
            if(end < 0)
                end = text.length();
            wrapParagraph(text.substring(start, end), width);
            start = end + 1;
        }
    }

    private void wrapParagraph(String paragraph, int width)
    {
        String line = "";
        int pos = 0;
        while(pos < paragraph.length())
        {
            int space = paragraph.indexOf(' ', pos);
            if(space < 0)
                space = paragraph.length();
            String word = paragraph.substring(pos, space);
            String joined = line.length() == 0 ? word : line + " " + word;
            if(line.length() > 0 && font.stringWidth(joined) > width)
            {
                lines.addElement(line);
                line = word;
            }
            else
                line = joined;
            pos = space + 1;
        }
        lines.addElement(line);
    }

    public int getLineCount()
    {
        return lines.size();
    }

    /** Height of one line; never 0. */
    public int getLineHeight()
    {
        int h = font != null ? font.getHeight() : 0;
        return h > 0 ? h : 1;
    }

    /** Draws the lines from (x, y) down; anchor gives the horizontal alignment. */
    public void paint(Graphics g, int x, int y, int anchor)
    {
        int h = getLineHeight();
        for(int i = 0; i < lines.size(); i++)
            font.drawString(g, (String) lines.elementAt(i), x, y + i * h, Graphics.TOP | anchor);
    }
}
