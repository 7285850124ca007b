package unnamed;

/**
 * Forwards events to a screen. A null screen is ignored, so callers need not check for one.
 */
public class ScreenEvents
{

	public static void sendKeyPressed(Screen paramScreen, int paramInt)
	{
		if (paramScreen != null)
			paramScreen.onKeyPressed(paramInt);
	}

	public static void sendPointerPressed(Screen paramScreen, int paramInt1, int paramInt2)
	{
		if (paramScreen != null)
			paramScreen.onPointerPressed(paramInt1, paramInt2);
	}

	public static void sendShow(Screen paramScreen)
	{
		if (paramScreen != null)
			paramScreen.onShow();
	}

	public static void sendKeyReleased(Screen paramScreen, int paramInt)
	{
		if (paramScreen != null)
			paramScreen.onKeyReleased(paramInt);
	}

	public static void sendPointerMoved(Screen paramScreen, int paramInt1, int paramInt2)
	{
		if (paramScreen != null)
			paramScreen.onPointerMoved(paramInt1, paramInt2);
	}

	public static void sendHide(Screen paramScreen)
	{
		if (paramScreen != null)
			paramScreen.onHide();
	}

	public static void sendPointerReleased(Screen paramScreen, int paramInt1, int paramInt2)
	{
		if (paramScreen != null)
			paramScreen.onPointerReleased(paramInt1, paramInt2);
	}

	public static void sendPointerDragged(Screen paramScreen, int paramInt1, int paramInt2)
	{
		if (paramScreen != null)
			paramScreen.onPointerDragged(paramInt1, paramInt2);
	}

	public static void sendSizeChanged(Screen paramScreen, int paramInt1, int paramInt2)
	{
		if (paramScreen != null)
			paramScreen.onSizeChanged(paramInt1, paramInt2);
	}
}
