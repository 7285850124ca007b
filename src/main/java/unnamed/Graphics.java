package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The J2ME Graphics calls the game makes, drawn on an android Canvas. Translation is kept here
 * and added to every coordinate; the clip is set in translated coordinates and replaces the
 * previous clip. Anchors: HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32.
 */
public class Graphics {

	private final Canvas canvas;

	private final Paint paint = new Paint();

	private final Rect src = new Rect();

	private final Rect dst = new Rect();

	private int tx;

	private int ty;

	/** 0xRRGGBB; the alpha comes from setAlpha. */
	private int color;

	private int alpha = 255;

	Graphics(Canvas canvas) {
		this.canvas = canvas;
		// A fresh Graphics starts unclipped; the save made here is what setClip restores to.
		canvas.restoreToCount(1);
		canvas.save();
		setColor(0);
	}

	/**
	 * Sets the colour as 0xRRGGBB; a top byte (such as 0xFF000000) is ignored, as in J2ME.
	 */
	public void setColor(int rgb) {
		color = rgb & 0xFFFFFF;
		paint.setColor(alpha << 24 | color);
	}

	public int getAlpha() {
		return alpha;
	}

	/**
	 * Sets the alpha (0-255) used by later drawing until it is changed again.
	 */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		paint.setColor(alpha << 24 | color);
	}

	public void fillRect(int x, int y, int width, int height) {
		canvas.drawRect(x + tx, y + ty, x + tx + width, y + ty + height, paint);
	}

	public void translate(int dx, int dy) {
		tx += dx;
		ty += dy;
	}

	public void setClip(int x, int y, int width, int height) {
		canvas.restore();
		canvas.save();
		canvas.clipRect(x + tx, y + ty, x + tx + width, y + ty + height);
	}

	/**
	 * Draws the image with its anchor point at x, y. A null image draws nothing.
	 */
	public void drawImage(Image img, int x, int y, int anchor) {
		if (img != null) {
			drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
		}
	}

	/**
	 * Draws the w x h region at sx, sy of the image. Transform 2 mirrors it left to right, 1 top
	 * to bottom and 3 both (J2ME TRANS_MIRROR, TRANS_MIRROR_ROT180, TRANS_ROT180); the region
	 * keeps its place and size.
	 */
	public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		x += tx - ((anchor & 1) != 0 ? w / 2 : (anchor & 8) != 0 ? w : 0);
		y += ty - ((anchor & 2) != 0 ? h / 2 : (anchor & 32) != 0 ? h : 0);
		src.set(sx, sy, sx + w, sy + h);
		dst.set(x, y, x + w, y + h);
		if (transform == 0) {
			canvas.drawBitmap(img.getBitmap(), src, dst, paint);
		} else {
			canvas.save();
			canvas.scale((transform & 2) != 0 ? -1 : 1, (transform & 1) != 0 ? -1 : 1, x + w / 2f, y + h / 2f);
			canvas.drawBitmap(img.getBitmap(), src, dst, paint);
			canvas.restore();
		}
	}

	/**
	 * Draws text with the font's paint in this Graphics' colour; y is the baseline.
	 */
	void drawText(String text, int x, int y, Paint font) {
		font.setColor(paint.getColor());
		canvas.drawText(text, x + tx, y + ty, font);
	}
}
