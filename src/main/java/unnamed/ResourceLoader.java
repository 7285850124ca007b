package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceLoader
{
	/**
	 * One store is shared by every static call. release frees it.
	 */
	private static final Resettable store = new ResourceStore();
	static boolean[] flags;
	static byte[] counts;
	static short[] values;
	private static char sessionChar;
	private static int offset;

	private ResourceLoader()
	{
	}

	/**
	 * Exchanges the palette bytes of the PNG in {@code b} starting at
	 * {@code index} with the bytes of {@code target}.
	 */
	public static void swapBytes(final byte[] b, final int index, final byte[] target)
	{
		if (target != null)
		{
			// Swapping again with the same target restores both arrays, because target receives
			// the bytes it replaced.
			final DataInputStream temp = wrapStream(b, index, b.length - index);

			try
			{
				if (findDataOffset(temp) != -1)
				{
					// offset is relative to index and points at the first palette byte.
					for (int sourceIndex = 0, targetIndex = index + offset; sourceIndex < target.length; ++sourceIndex, ++targetIndex)
					{
						final byte backup = b[targetIndex];
						b[targetIndex] = target[sourceIndex];
						target[sourceIndex] = backup;
					}
				}
			}
			catch (final Exception ignore)
			{
			}
		}
	}

	private static Sprite[] readEntries(final int index, final byte[] archive, final DataInputStream input, final DataInputStream override)
	{
		Sprite[] res;

		try
		{
			// The top six bits of index are ORed into the stored char.
			sessionChar = (char) ((index & 0xFC00) | input.readChar());

			input.readByte();
			// The stored length counts the two chars that follow. A value under 4 throws, and the
			// method returns null.
			final byte[] data = new byte[input.readShort() - 4];
			final char flagBits = input.readChar();
			final char info = input.readChar();
			input.readFully(data);

			// Allocated once and fully rewritten on every call: 20 flags, and 10 counts from
			// groups of 2, 4 and 4.
			if (flags == null)
			{
				touch();
				flags = new boolean[20];
				counts = new byte[10];
				values = new short[10];
			}

			// read flags from first 4 bits of 16 bit info value
			int bitMask = 0x8000;

			for (int bitPos = 0; bitPos < 4; ++bitPos)
			{
				// For example, info 0xA003 sets flags 16 and 18 and gives 3 sequences.
				flags[bitPos + 16] = (info & bitMask) != 0;
				bitMask >>= 1;
			}

			// read sequence count from last 12 bits of 16 bit info value
			final int sequenceCount = info & 0xFFF;

			// a cleared bit sets the flag
			for (int bitPos = 0; bitPos < 16; ++bitPos)
			{
				// For example, flagBits 0xFFFE sets only flag 0.
				flags[bitPos] = (flagBits >> bitPos & 1) == 0;
			}

			// byte count per value: the group flag tells whether the value is
			// present, the next unused flag whether it takes two bytes
			int bytesWritten = 0;
			// Width flags start at 5 and are consumed only for present values, reaching flag 14
			// when all ten are present.
			int flagPos = 5;

			for (int group = 0; group < 3; ++group)
			{
				for (int byteIndex = 0; byteIndex < (group == 0 ? 2 : 4); ++byteIndex)
				{
					counts[bytesWritten++] = (byte) (flags[group] ? (flags[flagPos++] ? 2 : 1) : 0);
				}
			}

			touch();

			res = new Sprite[sequenceCount];

			for (int n = 0; n < sequenceCount; ++n)
			{
				res[n] = new Sprite();
			}

			// Images are loaded before values are applied to the sprites.
			Sprite.loadImage(res, sessionChar, archive, override);

			//
			// apply values
			for (int n = 0; n < sequenceCount; ++n)
			{
				//
				// read and convert bytes to short values
				int bytePos = 0;

				for (int b = 0; b < values.length; ++b)
				{
					int intVal = 0;

					final int requiredBytes = counts[b] - 1;

					if (requiredBytes >= 0)
					{
						// Each value is stored for all sequences together. With 3 sequences and
						// two-byte values, entries sit at +0, +2 and +4, and the next value starts
						// at +6.
						final int pos = bytePos + (n << requiredBytes);

						if (requiredBytes == 0)
						{
							// Single bytes are sign-extended unless masked below.
							intVal = data[pos];

							// all single byte values except 0, 1, 6 and 7 are unsigned
							if (b > 1 && b != 6 && b != 7)
							{
								intVal &= 0xFF;
							}
						}
						else
						{
							intVal = (data[pos] & 0xFF) << 8 | (data[pos + 1] & 0xFF);
						}

						//
						// skip over rest of the already processed data (size)
						bytePos = pos + (sequenceCount - n << requiredBytes);
					}

					// An absent value is 0. Two-byte values above 0x7FFF become negative.
					values[b] = (short) intVal;
				}

				//
				// apply input data to sprite
				res[n].load(values);
			}
		}
		catch (final Exception ignore)
		{
			// Any failure, including truncated data, yields null instead of a partial array.
			res = null;
		}

		return res;
	}

	public static Sprite[] getEntries(final int i)
	{
		return loadEntries(i, null);
	}

	public static DataInputStream openStream(final int i)
	{
		final DataInputStream stream = store.openStream(i);

		// Marks the start so callers may reset there where supported.
		if (stream.markSupported())
		{
			stream.mark(0);
		}

		return stream;
	}

	public static byte getByteValue(final int i)
	{
		return store.getByte(i);
	}

	static String getStringValue(final int i)
	{
		return store.getString(i);
	}

	/**
	 * Walks the chunks of a PNG stream. Returns the length of the PLTE chunk
	 * and leaves {@code offset} at its data, or returns -1 if IEND comes
	 * first.
	 */
	private static int findDataOffset(final DataInputStream input) throws IOException
	{
		// Skips the 8-byte PNG signature.
		input.skipBytes(8);
		offset = 8;

		int length, n = -1;

		for (; ; )
		{
			// Each chunk is length, type, data and CRC. Reaching the end without IEND throws
			// EOFException.
			length = input.readInt();
			n = input.readInt();
			offset += 8;

			// PLTE
			if (1347179589 == n)
			{
				n = length;
				break;
			}
			// IEND
			else if (1229278788 == n)
			{
				n = -1;
				break;
			}

			// length + 4 passes the chunk data and its CRC.
			input.skipBytes(length + 4);
			offset += 4 + length;
		}

		return n;
	}

	public static Image decodeImageStream(final InputStream input)
	{
		ResourceLoader.touch();

		final Image i = Image.createImage(input);

		ResourceLoader.touch();

		return i;
	}

	public static Image decodeImageBytes(final byte[] data, final int size, final int align)
	{
		ResourceLoader.touch();

		final Image i = Image.createImage(data, size, align);

		ResourceLoader.touch();

		return i;
	}

	public static Sprite[] loadEntries(final int index, final byte[] archive)
	{
		return readEntries(index, archive, openStream(index), null);
	}

	public static void release()
	{
		store.release();
	}

	public static void touch()
	{
	}

	/**
	 * @see #getImage(int)
	 */
	public static Image getImageData(final int i, final byte[] archive)
	{
		return store.getImage(i, archive);
	}

	public static DataInputStream wrapStream(final byte[] buf, final int offset, final int count)
	{
		// ByteArrayInputStream clips a count that runs past the end of buf.
		return new DataInputStream(new ByteArrayInputStream(buf, offset, count));
	}

	public static boolean checkStream(final DataInputStream input)
	{
		return store.check(input, 0);
	}

	public static byte[] getBytes(final int i)
	{
		return store.getBytes(i);
	}

	/**
	 * @return the image using the global resource data
	 */
	public static Image getImage(final int i)
	{
		return getImageData(i, null);
	}

	public static int getSize(final int i)
	{
		return store.getSize(i);
	}
}
