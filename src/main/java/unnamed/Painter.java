/*
 * Paints into the given rectangle of g at the given alpha level.
 */
package unnamed;

public interface Painter {
	public void paint(final Graphics g, int x, int y, int w, int h, int alpha);
}
