/*
 * Measures and draws text either from an array of bitmap glyphs or, when no glyphs are set, from a
 * system font. Some glyph entries double as font metrics: the metric fields of entries 0, 1, 2 and
 * 6 give height, baseline, the advance for missing characters and flags, and entry 3 marks
 * encoding. Lookups try the optional CharMap first and then fall back to a binary search over
 * charCode, so the array must be sorted by unsigned char code. The String methods copy text into
 * one static char buffer before measuring or drawing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GlyphFont 
{
	/**
	 * Shared by every instance; it is only reallocated when too small, so its length can exceed
	 * the current text length.
	 */
	private static char[] charBuffer;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private Bitmap[] glyphs;
	private int color;
	private int lineSpacing = 1;
	private boolean colorEnabled;
	private CharMap glyphMap;

	public boolean hasGlyphs() 
	{
		return (glyphs != null);
	}

	public Bitmap[] getGlyphs() 
	{
		return glyphs;
	}

	public void setGlyphs(final Bitmap[] glyphs) 
	{
		this.glyphs = glyphs;
		
		// a metric of 255 on entry 3 marks delta-encoded char codes that still need expanding
		if (this.glyphs == null || this.glyphs[3].metric != 255)
			return;
		
		// Cleared first so that a second call with the same array does not expand the codes again.
		glyphs[3].metric = 0;
		short pos = 0;
		
		for (int i = 0; i < glyphs.length; ++i) 
		{
			Bitmap glyph = glyphs[i];
			// Each glyph's offset pair holds the difference from the previous char code, so
			// summing the pairs gives absolute codes: deltas 65, 1, 1 give codes 65, 66, 67.
			pos = (short)(pos + ((glyph.offsetHigh << 8) + (glyph.offsetLow & 0xFF)));
			// The old char code bytes move into the offset fields, which charOffset and
			// charsWidthAligned later read.
			glyph.offsetHigh = glyph.charCode;
			glyph.offsetLow = glyph.charCodeLow;
			glyph.charCode = pos;
		}
		
	}

	public Bitmap getGlyph(char ch) 
	{
		Bitmap glyph = null;
		if (glyphs != null) 
		{
			
			// A map miss falls through to the binary search.
			if (glyphMap != null) 
				glyph = (Bitmap)glyphMap.get(ch);
			
			if (glyph != null) 
				return glyph;
			else 
			{
				int low = 0;
				int high = glyphs.length - 1;

				while (low <= high) {
					int mid = (low + high) >> 1;
					// Cast to char so that codes stored in a short compare as unsigned values 0 to
					// 65535.
					char val = (char)glyphs[mid].charCode;
					if (val < ch)
						low = mid + 1;
					else if (val > ch)
						high = mid - 1;
					else
						return glyphs[mid];
				}
			}
		}
		return glyph;
	}

	public int getBaselinePosition() 
	{
		
		if (glyphs != null) 
			return glyphs[1].metric;
		else if (font != null) 
			return font.getBaselinePosition();
		else 
			return 0;
	}

	public boolean hasFlags() 
	{
		return getFlags() != 0;
	}

	private int getFlags() 
	{
		
		if (glyphs != null) 
			return glyphs[6].metric;
		else 
			return 0;
	}

	public int getHeight() 
	{
		if (glyphs != null) 
			return glyphs[0].metric;
		else if (font != null) 
			return font.getHeight();
		else 
			return 0;
	}

	public int charWidth(char ch) 
	{
		ensureBuffer(1);
		charBuffer[0] = ch;
		return charsWidth(charBuffer, 0, 1);
	}

	public int stringWidth(String str) 
	{
		return stringWidth(str, 0, str.length());
	}

	public int stringWidth(String str, int off, int len) 
	{
		copyToBuffer(str, off, len);
		return charsWidth(charBuffer, 0, len);
	}

	public int charsWidth(char[] chars, int offset, int len) 
	{
		if (glyphs != null) 
		{
			// Characters without a glyph still advance by entry 2's metric: a glyph with advance 7
			// plus a missing character with default 4 gives 11.
			int i = offset + len;
			int w = 0;
			
			while (offset < i) 
			{
				Bitmap glyph = getGlyph(chars[offset]);
				w += (glyph != null) ? glyph.advance : glyphs[2].metric;
				offset++;
			}
			
			return w;
		}
		else if (len != 0 && font != null) 
			return font.charsWidth(chars, offset, len);
		else 
			return 0;
	}

	private int charOffset(char[] chars, int offset) 
	{
		if (glyphs != null && offset < chars.length) 
		{
			Bitmap glyph = getGlyph(chars[offset]);
			if (glyph != null) 
				return glyph.offsetHigh;

		}
		return 0;
	}

	/**
	 * Returns the width up to the far edge of the last found glyph. w is reset for each found
	 * glyph to its pen position plus offsetHigh and bearing, so only the last one counts. A
	 * negative first offset is added back: firstOffset -2 widens the result by 2.
	 */
	private int charsWidthAligned(char[] chars, int offset, int len, int firstOffset) 
	{
		if (glyphs != null)
		{
			int i = offset + len, w = 0, adv = 0;

			while (offset < i) 
			{
				Bitmap glyph = getGlyph(chars[offset]);
				
				if (glyph != null)
				{
					w = adv + (glyph.offsetHigh + glyph.bearing);
					adv += glyph.advance;
				}
				else
					adv += glyphs[2].metric;
				
				offset++;
			}
			
			if (firstOffset < 0) 
				w -= firstOffset;
			
			return w;
		}
		else 
			return charsWidth(chars, offset, len);
	}

	public void drawString(Graphics g, String str, int offset, int len, int x, int y, int anchor) 
	{
		copyToBuffer(str, offset, len);
		drawChars(g, charBuffer, 0, len, x, y, anchor);
	}

	public void drawString(Graphics g, String str, int x, int y, int anchor) 
	{
		int len = str.length();
		copyToBuffer(str, 0, len);
		drawChars(g, charBuffer, 0, len, x, y, anchor);
	}

	public void drawChars(Graphics g, char[] chars, int offset, int len, int x, int y, int anchor) 
	{
		// Glyphs are painted with y as their top, so BASELINE and BOTTOM anchors move y up by the
		// baseline or by the full height.
		if ((anchor & Graphics.BASELINE) != 0) 
			y -= getBaselinePosition();
		else if ((anchor & Graphics.BOTTOM) != 0) 
			y -= getHeight();
		
		if ((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0) 
		{
			int firstOffset = charOffset(chars, offset);
			// Flagged fonts align on the summed advances; the others align on the visual width.
			int w = hasFlags() ? charsWidth(chars, offset, len) : charsWidthAligned(chars, offset, len, firstOffset);
			// anchor & 1 is the HCENTER bit, so centred text shifts by half the width and
			// right-aligned text by all of it: width 40 moves x by 20 or by 40.
			x -= w >> (anchor & 1);
		}
		
		if (glyphs != null) 
		{
			int i = offset + len;
			
			while (offset < i) 
			{
				Bitmap glyph = getGlyph(chars[offset]);
				if (glyph != null) 
				{
					glyph.paint(g, x, y, 0);
					x += glyph.advance;
				} 
				else 
					x += glyphs[2].metric;
				
				offset++;
			}
		}
		else if (len != 0 && font != null) 
		{
			// Font and color are set only when they differ, and the caller's color is restored
			// after drawing.
			if (g.getFont() != font)
				g.setFont(font);
			
			int col = 0;
			
			if (colorEnabled) 
			{
				col = g.getColor() & 0xFFFFFF;
				if (col != color)
					g.setColor(color);
			}
			// The anchor has already been applied to x and y, so the system font draws TOP|LEFT.
			g.drawChars(chars, offset, len, x, y, Graphics.TOP | Graphics.LEFT);
			if (colorEnabled && col != color)
				g.setColor(col);
			
		}
	}

	private void ensureBuffer(int len) 
	{
		if (charBuffer == null || charBuffer.length < len)
			charBuffer = new char[len];
	}

	private void copyToBuffer(String str, int offset, int len) 
	{
		ensureBuffer(len);
		str.getChars(offset, offset + len, charBuffer, 0);
	}
}
