package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The resource store's answers for the pack in src/main/resources/pack, and that every animation
 * bank of the pack parses to its end in the layout GameCanvas.loadSprite reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceStoreTest
{
	/** Every animation bank the game loads (resources.md section 2). */
	private static final int[] BANKS = { 1024, 5120, 6144, 9216, 10240, 11264, 13312, 14336, 15360, 16384, 17408,
			18432, 19456, 20480, 21504, 22528, 24576, 25600, 26624 };

	private final ResourceStore store = new ResourceStore();

	@Test
	public void bankIsAStreamOfItsExactSize() throws IOException
	{
		final byte[] data = store.getBytes(6144);
		assertNotNull(data);
		assertEquals(data.length, store.getSize(6144));
		final DataInputStream in = store.openStream(6144);
		in.read();
		// The main menu bank has 23 animations.
		assertEquals(23, in.readChar());
	}

	@Test
	public void tableGivesTheWrittenEntries()
	{
		final Sprite[] entries = ResourceLoader.getEntries(21505);
		assertNotNull(entries);
		assertEquals(6, entries.length);
		// Entry 0 is the 60x42 back button, entry 1 the 182x39 button drawn from (-91, -39).
		assertEquals(60, entries[0].frameWidth);
		assertEquals(42, entries[0].frameHeight);
		assertEquals(182, entries[1].frameWidth);
		assertEquals(39, entries[1].frameHeight);
		assertEquals(-91, entries[1].xOffset);
		assertEquals(-39, entries[1].yOffset);
		assertNotNull(entries[0].image);
	}

	@Test
	public void stringTableHoldsItsStrings() throws IOException
	{
		final DataInputStream in = ResourceLoader.openStream(3080);
		final int count = in.readShort();
		assertEquals(61, count);
		int size = 2;
		String yes = null;
		for (int i = 0; i < count; i++)
		{
			final byte[] text = new byte[in.readShort()];
			in.readFully(text);
			size += 2 + text.length;
			if (i == 19)
			{
				yes = new String(text, "UTF-8");
			}
		}
		assertEquals("Yes", yes);
		assertEquals(size, ResourceLoader.getSize(3080));
	}

	@Test
	public void soundEntryNamesARawResource()
	{
		final String name = ResourceLoader.getStringValue(28672);
		assertEquals("menu_music.wav", name);
		final android.content.Context context = RuntimeEnvironment.getApplication();
		assertNotEquals(0, context.getResources().getIdentifier("menu_music", "raw", context.getPackageName()));
	}

	@Test
	public void missingNumberAnswersNothing()
	{
		assertNull(store.openStream(999));
		assertNull(store.getBytes(999));
		assertNull(store.getString(999));
		assertNull(store.getImage(999, null));
		assertEquals(-1, store.getSize(999));
		store.check(null, 0);
		store.release();
	}

	@Test
	public void everyBankParsesToItsEnd() throws IOException
	{
		for (final int id : BANKS)
		{
			final DataInputStream in = store.openStream(id);
			assertNotNull("bank " + id, in);
			readBank(in);
			assertEquals("bank " + id + " has bytes left", -1, in.read());
		}
	}

	/** Reads one bank in the order of GameCanvas.loadSprite. */
	private static void readBank(final DataInputStream in) throws IOException
	{
		in.read();
		final int anims = in.readChar();
		int frames = 0;
		for (int i = 0; i < anims; i++)
		{
			frames += varInt(in);
		}
		// loops; flag bytes and groups; dx and dy
		skip(in, anims, 0);
		skip(in, 0, 2 * frames);
		skip(in, 2 * frames, 0);
		final int groups = in.readChar();
		int placements = 0;
		for (int i = 0; i < groups; i++)
		{
			placements += varInt(in);
		}
		// flips (four to a varint) and parts; dx and dy
		skip(in, 0, (placements + 3) / 4 + placements);
		skip(in, 2 * placements, 0);
		int pieces = 0;
		for (int i = 0; i < groups; i++)
		{
			pieces += varInt(in);
		}
		// x and y, then w, h and kind; durations
		skip(in, 2 * pieces, 3 * pieces);
		skip(in, 0, in.readChar());
	}

	/** Reads shorts varshorts, then ints varints. */
	private static void skip(final DataInputStream in, final int shorts, final int ints) throws IOException
	{
		for (int i = 0; i < shorts; i++)
		{
			if (in.readByte() == -128)
			{
				in.readShort();
			}
		}
		for (int i = 0; i < ints; i++)
		{
			varInt(in);
		}
	}

	private static int varInt(final DataInputStream in) throws IOException
	{
		final int value = in.read();
		if (value < 0)
		{
			throw new EOFException();
		}
		return value == 255 ? in.readChar() : value;
	}
}
