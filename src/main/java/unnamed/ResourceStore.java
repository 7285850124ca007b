package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads the resource pack from the application's Java resources: resource number id is the file
 * "/pack/id", in the byte layout its reader expects. A sound entry that plays an Android raw
 * resource has instead a text file "/pack/id.name" holding the file name, for example
 * "menu_music.wav". A number without a file answers null (size -1).
 */
public class ResourceStore extends Resettable
{
	private static final String DIR = "/pack/";

	@Override
	String getString(final int id)
	{
		final byte[] name = read(DIR + id + ".name");

		try
		{
			return name == null ? null : new String(name, "UTF-8").trim();
		}
		catch (final Exception e)
		{
			return null;
		}
	}

	@Override
	DataInputStream openStream(final int id)
	{
		final byte[] data = getBytes(id);

		return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
	}

	/**
	 * Decodes the PNG with number id; archive is not used.
	 */
	@Override
	Image getImage(final int id, final byte[] archive)
	{
		final byte[] data = getBytes(id);

		return data == null ? null : Image.createImage(data, 0, data.length);
	}

	@Override
	byte[] getBytes(final int id)
	{
		return read(DIR + id);
	}

	@Override
	int getSize(final int id)
	{
		final byte[] data = getBytes(id);

		return data == null ? -1 : data.length;
	}

	/**
	 * The whole content of the resource at path, or null if there is none or it cannot be read.
	 */
	private static byte[] read(final String path)
	{
		final InputStream in = ResourceStore.class.getResourceAsStream(path);

		if (in == null)
		{
			return null;
		}

		try
		{
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];

			for (int n; (n = in.read(buffer)) != -1; )
			{
				out.write(buffer, 0, n);
			}

			return out.toByteArray();
		}
		catch (final Exception e)
		{
			return null;
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (final Exception ignore)
			{
			}
		}
	}
}
