package unnamed;

import java.util.Vector;

/**
 * The touch areas of the shown screen. A pointer press inside an enabled area presses the area's
 * id as a key of the canvas, so the screen sees it through isKeyHeld for the frame; the release
 * lets every pressed area go.
 */
public final class EventDispatcher
{
	private static final Vector buttons = new Vector();

	private EventDispatcher()
	{
	}

	/** Called when the game loop starts: no area is registered yet. */
	public static void init()
	{
		buttons.removeAllElements();
	}

	/** Called after the canvas was resized: areas stay, presses are let go. */
	public static void reset()
	{
		clear();
	}

	public static void add(Button button)
	{
		buttons.addElement(button);
	}

	/** Drops the areas of the given type. */
	public static synchronized void reset(byte type)
	{
		for (int i = buttons.size() - 1; i >= 0; --i)
		{
			if (((Button) buttons.elementAt(i)).type == type)
				buttons.removeElementAt(i);
		}
	}

	/** Lets every pressed area go without raising a key. */
	public static synchronized void clear()
	{
		for (int i = 0; i < buttons.size(); ++i)
		{
			Button b = (Button) buttons.elementAt(i);
			b.pendingPressed = false;
			b.pressed = false;
		}
	}

	/** Shutdown: the areas of the given type are dropped. */
	public static void stop(byte type)
	{
		reset(type);
	}

	/** Once a frame: each area's pending input becomes its visible state. */
	public static synchronized void swapFrame()
	{
		for (int i = 0; i < buttons.size(); ++i)
			((Button) buttons.elementAt(i)).commitState();
	}

	/**
	 * A press is (down, edge), a drag (down, not edge) and a release (not down, edge). Presses and
	 * releases reach the areas; a drag only moves the pointer.
	 */
	public static synchronized void dispatchPointer(int pointer, int x, int y, boolean down, boolean edge, Object source)
	{
		if (!edge)
			return;
		GameCanvas canvas = GameCanvas.instance;
		for (int i = 0; i < buttons.size(); ++i)
		{
			Button b = (Button) buttons.elementAt(i);
			if (down && b.enabled && b.contains(x, y))
			{
				b.pendingPressed = true;
				b.pendingAction = 1;
				if (canvas != null)
					canvas.setKey(b.id);
			}
			else if (!down && b.pendingPressed)
			{
				b.pendingPressed = false;
				b.pendingRelease = true;
				if (canvas != null)
					canvas.clearKey(b.id);
			}
		}
	}
}
