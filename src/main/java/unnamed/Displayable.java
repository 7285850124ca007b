package unnamed;

/**
 * What the display can show: a Screen or a Dialog. The host Activity passes pointer and size
 * changes to the shown screen.
 */
public abstract class Displayable
{
	protected void onPointerPressed(int x, int y)
	{
	}

	/** Called by the host when the canvas view gets a new size. */
	protected void onSizeChanged(int width, int height)
	{
	}

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract boolean isShown();

	/** The host always shows the canvas full screen, so there is nothing to switch. */
	public void setFullScreenMode(boolean fullScreen)
	{
	}
}
