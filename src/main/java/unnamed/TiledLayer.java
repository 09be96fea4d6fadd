/*
 * Draws a grid of tile numbers from one tile sheet image, scrolled by an offset and clipped to the
 * Graphics clip. setTiles slices the sheet row by row and sizes the cell grid. setCell fills the
 * grid with 1-based tile numbers, where 0 leaves a cell empty. draw hands the clipped area to
 * drawCells, which makes one drawRegion call per visible non-empty cell and trims partial tiles at
 * the edges. create builds an unbuffered layer, so draw takes the direct path.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TiledLayer 
{
	private Image buffer;
	private Graphics bufferGraphics;
	private int offsetX;
	private int offsetY;
	private Image tileImage;
	private char[] srcX, srcY;
	private int tileWidth;
	private int tileHeight;
	private short[] cells;
	private char[] emptyChars;
	private int cols;
	private int rows;
	private final boolean buffered;
	private final boolean hasShadow;
	private final boolean headless;
	private boolean hidden;
	private final int width;
	private final int height;

	public static TiledLayer create(int width, int height) 
	{
		return new TiledLayer(false, false, false, width, height);
	}

	private TiledLayer(final boolean useBuffer, final boolean headless, final boolean shadow, final int w, final int h) 
	{
		buffered = useBuffer;
		
		width = w;
		height = h;
		
		// Only buffered layers get an offscreen image from the engine, and its Graphics is kept
		// for drawing into it.
		if (buffered && buffer == null) 
		{
			buffer = GameHost.engine.createBuffer(w, h, shadow, 0);
			bufferGraphics = buffer.getGraphics();
		}
		hasShadow = (buffered && shadow);
		this.headless = headless;
	}

	public void setOffset(final int x, final int y) 
	{
		offsetX = x;
		offsetY = y;
	}

	public void draw(Graphics g) 
	{
		if (!buffered) 
			drawClipped(g);
	}

	private void drawClipped(final Graphics g) 
	{
		int x = offsetX, y = offsetY, drawX = 0, drawY = 0, w = width, h = height;
		int clipX = g.getClipX();
		// A positive clip start moves both the map position and the screen position. With clip x
		// 10 and offset 0, drawing starts from map x 10 at screen x 10 and is 10 pixels narrower.
		if (clipX > 0) 
		{
			x += clipX;
			w -= clipX;
			drawX += clipX;
		}
		// Anything past the clip's right edge is cut off.
		int diff = (drawX + w) - (g.getClipX() + g.getClipWidth());
		if (diff > 0) 
			w -= diff;
		
		int clipY = g.getClipY();
		if (clipY > 0) 
		{
			y += clipY;
			h -= clipY;
			drawY += clipY;
		}
		diff = (drawY + h) - (g.getClipY() + g.getClipHeight());
		if (diff > 0) h -= diff;
		
		if (w > 0 && h > 0) 
		{
			// drawTiles narrows the clip, so the caller's clip is saved here and restored
			// afterwards.
			int savedClipX = g.getClipX(), savedClipY = g.getClipY(), savedClipWidth = g.getClipWidth(), savedClipHeight = g.getClipHeight();
			drawTiles(g, x, y, drawX, drawY, w, h);
			g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
		}
	}

	private void drawTiles(Graphics g, final int offsetX, final int offsetY, final int drawX, final int drawY, final int w, final int h) 
	{
		g.setClip(drawX, drawY, w, h);
		
		if (!hidden) 
		{
			if (hasShadow) 
				drawShadow(g, drawX, drawY, w, h);
			
			if(this.cells != null) 
				drawCells(g, offsetX, offsetY, drawX, drawY, w, h);
		}
	}

	private void drawShadow(Graphics g, int x, int y, int w, int h) { }

	// walks the visible cells from the bottom-right one backwards, trimming the edge tiles
	private void drawCells(Graphics g, int offsetX, int offsetY, int drawX, int drawY, final int w, final int h) 
	{
		
		// lastCol and lastRow are the cells under the last visible pixel, and sc and sr count the
		// columns and rows before them. With offsetX 20, w 40 and 16-pixel tiles, lastCol is 3 and
		// sc is 2.
		final int lastCol = (offsetX + w - 1) / tileWidth;
		final int sc = (lastCol - offsetX / tileWidth);
		final int lastRow = (offsetY + h - 1) / tileHeight;
		int cellPos = lastCol + lastRow * cols;
		final int sr = (lastRow - offsetY / tileHeight);
		int sx = offsetX % tileWidth, sy = offsetY % tileHeight;
		// sx and sy are the pixels hidden on the first tile; ex and ey are those hidden on the
		// last tile. With sx 4, w 40 and tile 16, ex is -(44) % 16 = -12, plus 16 gives 4.
		int ex = -(sx + w) % tileWidth;
		if (ex < 0) 
			ex += tileWidth;
		
		int ey = -(sy + h) % tileHeight;
		if (ey < 0) 
			ey += tileHeight;
			
		
		// Screen position of the last visible tile, from which both loops step backwards.
		int tileX = drawX - sx + tileWidth * sc;
		int tileY = drawY - sy + tileHeight * sr;
		int i;
		int c;
		
		for (i = sr; i >= 0; i--) 
		{
			for (c = sc; c >= 0; c--) 
			{
				// The low 12 bits hold the tile number; after 0 is skipped, --val turns the
				// 1-based number into a srcX/srcY index.
				int val = cells[cellPos--] & 4095;
					
				if (val > 0) 
				{
					--val;
					int left = 0, top = 0, right = 0, bottom = 0;
					
					// Only edge tiles are trimmed: the first column loses sx pixels, the last
					// column ex, the top row sy and the bottom row ey.
					if (c == 0) 
						left = sx;
					
					if (c == sc) 
						right = ex;
					
					if (i == 0) 
						top = sy;
					
					if (i == sr) 
						bottom = ey;
					
					if (!headless)
						g.drawRegion(tileImage, srcX[val] + left, srcY[val] + top, tileWidth - left - right, tileHeight - top - bottom, 0,
								tileX + left, tileY + top, Graphics.TOP | Graphics.LEFT);
				}
				tileX -= tileWidth;
			}
			// Moves cellPos to the last visible cell of the row above, and moves tileX back to the
			// last column.
			cellPos += 1 + sc - cols;
			tileX += tileWidth * (sc + 1);
			tileY -= tileHeight;
		}
	}

	public void setTiles(final int columns, final int rowsCount, final Image texture, final int tileW, final int tileH) 
	{
		// The sheet is read left to right and top to bottom, and leftover pixels past whole tiles
		// are ignored. A 50x32 sheet with 16x16 tiles gives 3 tiles per row and 6 in total.
		int sy = 0, sx = 0, sW = texture.getWidth(), sH = texture.getHeight();
		// The previous grid and sheet are dropped first; a headless layer keeps no image or source
		// coordinates.
		clearTiles();
		cols = columns;
		rows = rowsCount;
		cells = new short[columns * rowsCount];
		emptyChars = new char[0];
		tileWidth = tileW;
		tileHeight = tileH;
		
		int numTiles = sW / tileWidth * (sH / tileHeight), maxX = sW - tileWidth, maxY = sH - tileHeight;
		
		if (!headless) 
		{
			tileImage = texture;
			srcX = new char[numTiles];
			srcY = new char[numTiles];
			int i = 0;
			
			for (int y = 0; y <= maxY; y += tileHeight) 
			{
				for (int x = 0; x <= maxX; x += tileWidth) 
				{
					srcX[i] = (char) (sx + x);
					srcY[i] = (char) (sy + y);
					i++;
				}
			}
		}
	}

	public void clearTiles() 
	{
		this.cells = null;
		
		if (!headless) 
		{
			this.tileImage = null;
			this.srcX = null;
			this.srcY = null;
		}
	}

	/**
	 * x is the column and y is the row, stored at index y * cols + x.
	 */
	public void setCell(final int x, final int y, final int idx){ cells[y * cols + x] = (short) idx; }
}
