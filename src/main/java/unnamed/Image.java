package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image over an android Bitmap, made the ways the game's MIDP code makes one.
 */
public class Image {

	private final Bitmap bitmap;

	/** Made on the first getGraphics and reused, since the back buffer is drawn on every frame. */
	private Canvas canvas;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Creates a blank mutable image, such as the back buffer.
	 */
	public static Image create(int w, int h, Bitmap.Config config) {
		return new Image(Bitmap.createBitmap(w, h, config));
	}

	/**
	 * Decodes an image. Data that does not decode gives null.
	 */
	public static Image createImage(InputStream in) {
		return wrap(BitmapFactory.decodeStream(in));
	}

	/**
	 * Decodes length bytes of data from offset. Data that does not decode gives null.
	 */
	public static Image createImage(byte[] data, int offset, int length) {
		return wrap(BitmapFactory.decodeByteArray(data, offset, length));
	}

	/**
	 * Loads an image from the application's Java resources, for example "/Update.png".
	 * 
	 * @throws IOException if there is no such resource or it does not decode
	 */
	public static Image createImage(String path) throws IOException {
		InputStream in = Image.class.getResourceAsStream(path);
		if (in == null) {
			throw new IOException(path);
		}
		try {
			Image image = createImage(in);
			if (image == null) {
				throw new IOException(path);
			}
			return image;
		} finally {
			in.close();
		}
	}

	/**
	 * Creates an image from 0xAARRGGBB pixels; without alpha every pixel is opaque.
	 */
	public static Image createRGBImage(int[] rgb, int w, int h, boolean alpha) {
		int[] pixels = rgb;
		if (!alpha) {
			pixels = new int[w * h];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = rgb[i] | 0xFF000000;
			}
		}
		return new Image(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888));
	}

	private static Image wrap(Bitmap bitmap) {
		return bitmap == null ? null : new Image(bitmap);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Returns a new Graphics on this (mutable) image, with no translation and no clip, as each
	 * J2ME getGraphics call does.
	 */
	public Graphics getGraphics() {
		if (canvas == null) {
			canvas = new Canvas(bitmap);
		}
		return new Graphics(canvas);
	}
}
