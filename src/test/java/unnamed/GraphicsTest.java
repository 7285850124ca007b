package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Draws into an Image through Graphics and TextRenderer and reads the pixels back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {

	private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;

	private final Image target = Image.create(40, 20, Bitmap.Config.ARGB_8888);

	private int pixel(int x, int y) {
		return target.getBitmap().getPixel(x, y);
	}

	/** A 2 x 2 image: red, green on top; blue, white below. */
	private static Image quad() {
		return Image.createRGBImage(new int[] { RED, GREEN, BLUE, WHITE }, 2, 2, true);
	}

	private static Sprite sprite(Image image, int srcX, int w, int h, int advance) {
		Sprite s = new Sprite();
		s.image = image;
		s.srcX = (short) srcX;
		s.frameWidth = (short) w;
		s.frameHeight = (short) h;
		s.anchorX = (short) advance;
		return s;
	}

	@Test
	public void spriteFlipsMirrorTheRegion() {
		Graphics g = target.getGraphics();
		Sprite s = sprite(quad(), 0, 2, 2, 0);
		// Sprite.draw moves a mirrored part to the other side of the origin: x 10 gives 8..9, y 10
		// gives 8..9.
		s.draw(g, 0, 0, 0);
		s.draw(g, 10, 0, 2);
		s.draw(g, 20, 10, 1);
		s.draw(g, 30, 10, 3);
		assertEquals(RED, pixel(0, 0));
		assertEquals(WHITE, pixel(1, 1));
		assertEquals(GREEN, pixel(8, 0));
		assertEquals(RED, pixel(9, 0));
		assertEquals(WHITE, pixel(8, 1));
		assertEquals(BLUE, pixel(20, 8));
		assertEquals(RED, pixel(20, 9));
		assertEquals(WHITE, pixel(28, 8));
		assertEquals(RED, pixel(29, 9));
		assertEquals(0, pixel(10, 0));
	}

	@Test
	public void anchorsClipAndTranslate() {
		Graphics g = target.getGraphics();
		g.drawImage(null, 0, 0, 20);
		// TOP|HCENTER at x 10: the 2-wide image covers 9..10.
		g.drawImage(quad(), 10, 0, 17);
		assertEquals(0, pixel(8, 0));
		assertEquals(RED, pixel(9, 0));
		assertEquals(GREEN, pixel(10, 0));
		assertEquals(0, pixel(11, 0));

		g.translate(20, 5);
		g.translate(1, 1);
		g.setClip(0, 0, 3, 2);
		g.setColor(0xFF000000);
		g.fillRect(-5, -5, 40, 40);
		assertEquals(0xFF000000, pixel(21, 6));
		assertEquals(0xFF000000, pixel(23, 7));
		assertEquals(0, pixel(20, 6));
		assertEquals(0, pixel(24, 6));
		assertEquals(0, pixel(21, 8));

		// A new Graphics starts untranslated and unclipped; alpha applies to fills.
		g = target.getGraphics();
		g.setColor(0x0000FF);
		new AlphaRectPainter().paint(g, 0, 15, 2, 2, 128);
		assertEquals(255, g.getAlpha());
		assertEquals(255, Color.blue(pixel(0, 15)), 2);
		assertEquals(128, Color.alpha(pixel(0, 15)), 1);
	}

	@Test
	public void spriteFontDrawsGlyphsAtTheirAdvance() {
		// Entry i is char 32 + i; anchorX is the advance. 'A' is a 3 x 4 red cell, others empty.
		Image glyphs = Image.createRGBImage(new int[] { RED, RED, RED, RED, RED, RED, RED, RED, RED, RED, RED, RED }, 3, 4, true);
		Sprite[] font = new Sprite[95];
		for (int i = 0; i < font.length; i++) {
			font[i] = sprite(glyphs, 0, 0, 4, 2);
		}
		font['A' - 32] = sprite(glyphs, 0, 3, 4, 4);
		TextRenderer text = new TextRenderer();
		text.updateSprites(font);
		assertEquals(4, text.charWidth('A'));
		assertEquals(2, text.charWidth(' '));
		assertEquals(10, text.measureText("xA A", 1, 3));
		assertEquals(4, text.getHeight());

		// 10 wide, centred on 20: glyphs at 15..17 and 21..23.
		text.drawString(target.getGraphics(), new StringBuffer("A A"), 20, 2, 17);
		assertEquals(0, pixel(14, 2));
		assertEquals(RED, pixel(15, 2));
		assertEquals(RED, pixel(17, 5));
		assertEquals(0, pixel(18, 2));
		assertEquals(RED, pixel(21, 2));
		assertEquals(0, pixel(24, 2));
		assertEquals(0, pixel(15, 6));

		// No sprite font: the system font draws in the current colour, from the top at y.
		text.updateSprites(null);
		Graphics g = target.getGraphics();
		g.setColor(0x00FF00);
		text.drawString(g, "WWW", 0, 7, 20);
		int drawn = 0;
		for (int y = 7; y < 20; y++)
			for (int x = 0; x < Math.min(40, text.measureText("WWW", 0, 3)); x++)
				drawn += Color.green(pixel(x, y)) > 128 ? 1 : 0;
		assertTrue("system-font glyphs", drawn > 10);
	}
}
