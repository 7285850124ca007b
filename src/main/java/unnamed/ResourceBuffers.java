/*
 * Each new instance replaces the static instance; reset drops both buffers by setting them to
 * null.
 */
package unnamed;

public class ResourceBuffers extends Resettable {

	public static ResourceBuffers instance;

	public ResourceBuffers() {
		instance = this;
	}

	private char[] charBuffer;
	private byte[] byteBuffer;

	@Override
	void reset() {
		charBuffer = null;
		byteBuffer = null;	
	}
}
