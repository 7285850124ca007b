/*
 * Static entry points that pass input, visibility and size events to a Screen's protected hooks,
 * which code in the same package may call. Each one does nothing when the screen is null.
 */
package unnamed;

public class ScreenEvents
{

	public static void sendKeyPressed(Screen screen, int keyCode)
	{
		if (screen != null)
			screen.onKeyPressed(keyCode);
	}

	public static void sendPointerPressed(Screen screen, int x, int y)
	{
		if (screen != null)
			screen.onPointerPressed(x, y);
	}

	public static void sendShow(Screen screen)
	{
		if (screen != null)
			screen.onShow();
	}

	public static void sendKeyReleased(Screen screen, int keyCode)
	{
		if (screen != null)
			screen.onKeyReleased(keyCode);
	}

	public static void sendPointerMoved(Screen screen, int x, int y)
	{
		if (screen != null)
			screen.onPointerMoved(x, y);
	}

	public static void sendHide(Screen screen)
	{
		if (screen != null)
			screen.onHide();
	}

	public static void sendPointerReleased(Screen screen, int x, int y)
	{
		if (screen != null)
			screen.onPointerReleased(x, y);
	}

	public static void sendPointerDragged(Screen screen, int x, int y)
	{
		if (screen != null)
			screen.onPointerDragged(x, y);
	}

	public static void sendSizeChanged(Screen screen, int width, int height)
	{
		// Screen does not override onSizeChanged, so this reaches the Displayable version or a
		// subclass's override.
		if (screen != null)
			screen.onSizeChanged(width, height);
	}
}
