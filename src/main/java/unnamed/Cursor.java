package unnamed;

/**
 * Cursor control contract. isFlagSet tests the bits given in mask.
 */
public interface Cursor
{
	void setMode(final int mode);

	void setSize(final int width, final int height);

	void setBounds(final int x, final int y, final int width, final int height);

	boolean isFlagSet(final int mask);

	void setEnabled(final boolean enable);
}
