package unnamed;

import java.io.DataInputStream;

/**
 * Base of the resource store that ResourceLoader reads through. Each answer here is the one of a
 * store that holds nothing; subclasses override what they hold. release drops held data by reset.
 */
public abstract class Resettable
{
	void reset()
	{
	}

	byte getByte(final int id)
	{
		return 0;
	}

	String getString(final int id)
	{
		return null;
	}

	DataInputStream openStream(final int id)
	{
		return null;
	}

	void release()
	{
		reset();
	}

	Image getImage(final int id, final byte[] archive)
	{
		return null;
	}

	boolean check(final DataInputStream input, final int mode)
	{
		return false;
	}

	byte[] getBytes(final int id)
	{
		return null;
	}

	int getSize(final int id)
	{
		return -1;
	}
}
