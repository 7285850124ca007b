import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the sprite fonts, tables 2048-2055 with their images, rendered from DejaVu Sans Bold.
 * Mapping (TextRenderer reads it): entry i is the glyph of char 32 + i, from ' ' (32) to '~'
 * (126), 95 entries; srcX, srcY, width and height are the glyph's cell in the image, xOffset the
 * cell's left edge from the pen position (negative: the outline and any overhang), yOffset 0,
 * anchorX the advance width. Every cell of a font has the font's line height, the baseline 1 px
 * below the ascent. Each glyph has a 1-px dark outline, so it reads on dark and light
 * backgrounds; cells lie 1 px apart in the image.
 */
final class Fonts
{
	/** Table id, image id, pixel size, colour: body, names, highlight, error, score, warn, loading hints, clock. */
	private static final int[][] FONTS = {
		{ 2048, 2056, 15, 0xFFFFFF },
		{ 2049, 2057, 16, 0x60E8FF },
		{ 2050, 2058, 16, 0xFFE030 },
		{ 2051, 2059, 14, 0xFF4848 },
		{ 2052, 2061, 16, 0x70FF70 },
		{ 2053, 2062, 11, 0xFFB060 },
		{ 2054, 2063, 13, 0xC8FFC8 },
		{ 2055, 2064, 14, 0x90C8FF },
	};

	private static final int FIRST = 32, LAST = 126, SHEET_WIDTH = 256;

	private Fonts()
	{
	}

	static void write() throws Exception
	{
		for (int[] f : FONTS)
			write(f[0], f[1], f[2], f[3]);
	}

	private static void write(int tableId, int imageId, int size, int rgb) throws Exception
	{
		Font font = Pack.font(size);
		FontMetrics fm = Pack.sheet(1, 1).createGraphics().getFontMetrics(font);
		int cellHeight = fm.getAscent() + fm.getDescent() + 2;
		FontRenderContext frc = new FontRenderContext(null, true, false);
		List<int[]> entries = new ArrayList<>();
		int x = 0, y = 0;
		for (char c = FIRST; c <= LAST; c++)
		{
			int advance = fm.charWidth(c) + 1;
			Rectangle ink = font.createGlyphVector(frc, String.valueOf(c)).getPixelBounds(frc, 0, 0);
			int left = Math.min(0, ink.x) - 1;
			int cellWidth = Math.max(advance, ink.x + ink.width) + 1 - left;
			if (x + cellWidth > SHEET_WIDTH)
			{
				x = 0;
				y += cellHeight + 1;
			}
			int[] e = Pack.entry(left, 0, x, y, cellWidth, cellHeight);
			e[6] = advance;
			entries.add(e);
			x += cellWidth + 1;
		}
		BufferedImage img = Pack.sheet(SHEET_WIDTH, y + cellHeight);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(font);
		for (int i = 0; i < entries.size(); i++)
		{
			int[] e = entries.get(i);
			String s = String.valueOf((char) (FIRST + i));
			int gx = e[2] - e[0], gy = e[3] + 1 + fm.getAscent();
			g.setColor(new Color(0x101010));
			for (int dx = -1; dx <= 1; dx++)
				for (int dy = -1; dy <= 1; dy++)
					if (dx != 0 || dy != 0)
						g.drawString(s, gx + dx, gy + dy);
			g.setColor(new Color(rgb));
			g.drawString(s, gx, gy);
		}
		g.dispose();
		Pack.save(imageId, Pack.png(img));
		Pack.save(tableId, Pack.table(tableId, imageId, entries));
	}
}
