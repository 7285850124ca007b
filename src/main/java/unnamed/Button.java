/*
 * Holds a button's bounds and its input state. New input sits in the pending fields, and
 * commitState copies it into lastAction, pressed and lastPressed under one lock shared by every
 * Button.
 */
package unnamed;

public class Button {

	public static Button create(byte id, int x, int y, int width, int height) {
		Button b = new Button((byte) 0, id);
		b.x = x;
		b.y = y;
		b.width = width;
		b.height = height;
		return b;
	}

	public Button(byte type, byte id) {
		this.type = type;
		this.id = id;
		enabled = true;
		lastTime = GameCanvas.currentTimeMillis();
	}

	public byte type;
	public byte id;
	public boolean visible;
	public int x, y, width, height;
	public boolean enabled;
	long lastTime;

	byte pendingAction;
	boolean pendingPressed;
	boolean pendingRelease;
	boolean dirty;
	boolean hovered;
	int repeatCount;
	short keyCode;
	boolean[] keyStates;
	boolean[] prevKeyStates;
	byte lastAction;
	boolean lastPressed;
	boolean pressed;
	InputState listener;

	private static final Object lock = new Object();

	void commitState() {
		synchronized (lock) {
			lastAction = pendingAction;
			pressed = pendingPressed;
			lastPressed = pendingRelease;
			// pendingPressed is not cleared here, so each commit copies the same pressed value
			// until it is written again.
			pendingAction = 0;
			pendingRelease = false;
		}
	}

	/**
	 * Bounds are half-open: with x 10 and width 5, pointer x 10 to 14 is inside and 15 is not.
	 */
	public boolean contains(int pointerX, int pointerY) {
		return pointerX >= x && pointerX < x + width && pointerY >= y
				&& pointerY < y + height;
	}
}
