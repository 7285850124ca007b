package unnamed;

import android.graphics.Paint;

/**
 * Draws and measures text in the current font: a sprite font set by updateSprites, or the
 * system font (TextFont small, drawn in the Graphics' colour) when none is set.
 * <p>
 * Sprite font mapping (tables 2048-2055, written by pack/Fonts.java): entry i is the glyph of
 * char 32 + i, from ' ' (32) to '~' (126), 95 entries. srcX, srcY, frameWidth and frameHeight
 * give the glyph's cell in the table's image, xOffset is the cell's left edge from the pen,
 * yOffset is 0, and anchorX is the advance width. All cells of a font have the same height, which is the line height. Chars
 * outside the range are neither drawn nor counted.
 */
public class TextRenderer {

	private static final char FIRST = ' ';

	private Sprite[] sprites;

	private final TextFont font = TextFont.getFont(0, 0, 8);

	public TextRenderer() {
	}

	/**
	 * Sets the sprite font for the text drawn and measured from now on; null selects the system
	 * font.
	 */
	public void updateSprites(Sprite[] sprites) {
		this.sprites = sprites;
	}

	public void drawString(Graphics g, StringBuffer text, int x, int y, int anchor) {
		drawString(g, text.toString(), x, y, anchor);
	}

	/**
	 * Draws text with its anchor point at x, y (anchor as in Graphics.drawImage).
	 */
	public void drawString(Graphics g, String text, int x, int y, int anchor) {
		int width = measureText(text, 0, text.length());
		x -= (anchor & 1) != 0 ? width / 2 : (anchor & 8) != 0 ? width : 0;
		y -= (anchor & 2) != 0 ? getHeight() / 2 : (anchor & 32) != 0 ? getHeight() : 0;
		if (sprites == null) {
			g.drawText(text, x, y + font.getBaseline(), font.getPaint());
			return;
		}
		for (int i = 0; i < text.length(); i++) {
			Sprite glyph = glyph(text.charAt(i));
			if (glyph != null) {
				glyph.draw(g, x, y, 0);
				x += glyph.anchorX;
			}
		}
	}

	public int charWidth(char c) {
		if (sprites == null) {
			// The advance, as drawn; TextFont.stringWidth gives the ink bounds, which are 0 for a
			// space.
			return (int) font.getPaint().measureText(String.valueOf(c));
		}
		Sprite glyph = glyph(c);
		return glyph == null ? 0 : glyph.anchorX;
	}

	public int measureText(String text, int offset, int length) {
		if (sprites == null) {
			return (int) font.getPaint().measureText(text, offset, offset + length);
		}
		int width = 0;
		for (int i = offset; i < offset + length; i++) {
			width += charWidth(text.charAt(i));
		}
		return width;
	}

	public int getHeight() {
		return sprites == null ? font.getHeight() : sprites[0].frameHeight;
	}

	private Sprite glyph(char c) {
		int i = c - FIRST;
		return i >= 0 && i < sprites.length ? sprites[i] : null;
	}
}
