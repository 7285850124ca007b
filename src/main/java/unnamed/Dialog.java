package unnamed;

/**
 * A displayable shown over the current screen; DisplayManager shows it and hides it again when a
 * screen comes back.
 */
public abstract class Dialog extends Displayable
{
	public abstract void show();

	public abstract void hide();
}
