package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

/**
 * Provides a double buffered back canvas component for the Canvas class.
 */
public class BufferedCanvasView extends Screen {

	/** Reference to android graphics canvas to draw on buffer. */
	private Canvas sys;
	
	/** The double buffered canvas. */
	private Image buffer;
	
	/** flag to indicate whether double buffer is required or not**/
	boolean doubleBuffer;
	
	private Rect bounds;

	/**
	 * Creates a new instance of buffered canvas
	 * @param dbuff whether double buffering is required
	 * 
	 */
	protected BufferedCanvasView(boolean dbuff) {
		doubleBuffer = dbuff;
		bounds = new Rect();
		Platform.register(this);
	}
	
	/**
	 * A buffer of the right size is reused. Otherwise the old bitmap is recycled before the new
	 * RGB_565 one is made, which frees its pixel memory right away.
	 */
	private void ensureBuffer(int w, int h) {
		if (buffer != null) {
			if (buffer.getWidth() == w && buffer.getHeight() == h) {
				return;
			} else {
				buffer.getBitmap().recycle();
			}
		}
		buffer = Image.create(w, h, Bitmap.Config.RGB_565);
	}
	
	
	protected Graphics getCanvas() {
		// The buffer follows the view size, so a resize makes a new buffer on the next call.
		if (buffer == null 
				|| buffer.getHeight() != getHeight() 
				|| buffer.getWidth() != getWidth()) {
			ensureBuffer(getWidth(), getHeight());
		}
		return buffer.getGraphics();
	}
	
	public void flush() {
		SurfaceHolder holder = Platform.getSurfaceHolder();
		// With no surface holder, the frame is skipped.
		if (holder == null) {
			return;
		}
		sys = holder.lockCanvas();
		// lockCanvas can return null when the surface is not ready. Unlocking only follows a lock
		// that succeeded.
		if (sys != null) {
			sys.drawBitmap(buffer.getBitmap(), 0, 0, null);
			holder.unlockCanvasAndPost(sys);
		}
	}

}
