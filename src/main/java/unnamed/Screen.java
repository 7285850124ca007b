/*
 * Displayable whose pointer, key and visibility hooks do nothing by default; its width and height
 * come from the Platform view.
 */
package unnamed;

import android.util.AndroidRuntimeException;
import android.view.View;

public abstract class Screen extends Displayable
{
	private static boolean inForeground = false;

	protected Screen()
	{
	}

	@Override
	protected void onPointerPressed(int x, int y)
	{
	}

	protected void onPointerReleased(int x, int y)
	{
	}

	protected void onPointerMoved(int x, int y)
	{
	}

	protected void onPointerDragged(int x, int y)
	{
	}

	protected void onKeyPressed(int keyCode)
	{
	}

	protected void onKeyReleased(int keyCode)
	{
	}

	protected void onShow()
	{
	}

	protected void onHide()
	{
	}

	@Override
	public int getWidth()
	{

		return Platform.getView().getWidth();
	}

	@Override
	public int getHeight()
	{
		return Platform.getView().getHeight();
	}

	/**
	 * Only a true argument does anything; false is ignored, and so is an AndroidRuntimeException
	 * from showing the keypad.
	 */
	public void setKeypadVisible(boolean visible)
	{
		if (visible)
		{
			try
			{
				Platform.getActivity().showKeypad();
			}
			catch (AndroidRuntimeException e)
			{

			}
		}
	}

	@Override
	public boolean isShown()
	{
		View view = Platform.getView();

		// A view that is shown but not yet laid out, with width or height 0, counts as not shown.
		return (view.isShown()) && (view.getWidth() > 0) && (view.getHeight() > 0);
	}
}
