/*
 * On first start this builds a GameScreen and shows it. Later starts call its onShow, pause calls
 * onHide, and destroy requests state 3.
 */
package unnamed;

public class AcornMafiaMIDlet extends MIDlet
{
	private GameCanvas screen;

	@Override
	public void startApp()
	{
		if (screen == null)
		{
			screen = new GameScreen(this);
			DisplayManager.getInstance(this).show(screen);
		}
		else
		{
			screen.onShow();
		}
	}

	@Override
	public void pauseApp()
	{
		screen.onHide();
	}

	@Override
	public void destroyApp(boolean unconditional)
	{
		screen.requestState(3);
	}
}
