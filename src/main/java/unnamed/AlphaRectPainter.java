package unnamed;

/**
 * Provides the ability to paint a rectangle with a specified alpha value.
 */
public class AlphaRectPainter implements Painter {

    /**
     * Paint a rectangle with an alpha value.
     */
	@Override
	public void paint(Graphics gfx, int x, int y, int width, int height, int alpha) {
		// The old alpha is put back after the fill, so later drawing on the same Graphics keeps
		// its alpha.
		int existingAlpha = gfx.getAlpha();
		if (existingAlpha != alpha) {
			gfx.setAlpha(alpha);
			gfx.fillRect(x, y, width, height);
			gfx.setAlpha(existingAlpha);
		} else {
			gfx.fillRect(x, y, width, height);
		}
	}
}
