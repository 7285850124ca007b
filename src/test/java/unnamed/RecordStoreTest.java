package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;

import com.javaground.android.AndroidBridgeActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The record store and the game's saved records survive being written, closed and read again.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest
{
	@Before
	public void registerActivity()
	{
		// onCreate registers the Activity with Platform; the game is built only on resume.
		Robolectric.buildActivity(AndroidBridgeActivity.class).create().get();
	}

	@Test
	public void reopenedStoreKeepsItsRecords() throws Exception
	{
		RecordStore store = RecordStore.open("scores", true);
		assertEquals(1, store.addRecord(new byte[] { 9, 1, 2, 3 }, 1, 3));
		assertEquals(2, store.addRecord(null, 0, 0));
		assertEquals(3, store.addRecord(new byte[] { 7 }, 0, 1));
		store.setRecord(3, new byte[] { 4, 5 }, 0, 2);
		store.closeRecordStore();

		RecordStore again = RecordStore.open("scores", false);
		assertEquals("scores", again.getName());
		assertEquals(3, again.getNumRecords());
		assertArrayEquals(new byte[] { 1, 2, 3 }, again.getRecord(1));
		assertNull("an empty record reads as null", again.getRecord(2));
		assertArrayEquals(new byte[] { 4, 5 }, again.getRecord(3));
		// Ids go on after the highest one handed out before closing.
		assertEquals(4, again.addRecord(new byte[] { 6 }, 0, 1));
		again.closeRecordStore();
	}

	/** A store read from a slow stream keeps whole records; a broken file is refused as a store error. */
	@Test
	public void storeFileIsReadWholeAndABrokenOneIsAStoreError() throws Exception
	{
		RecordStore store = RecordStore.open("whole", true);
		store.addRecord(new byte[] { 1, 2, 3, 4, 5 }, 0, 5);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		((PersistentRecordStore) store).serialize(new DataOutputStream(file));
		store.closeRecordStore();
		// A stream that hands over one byte a read, as a slow source does.
		DataInputStream slow = new DataInputStream(new FilterInputStream(new ByteArrayInputStream(file.toByteArray()))
		{
			@Override
			public int read(byte[] b, int off, int len) throws IOException
			{
				return super.read(b, off, Math.min(len, 1));
			}
		});
		PersistentRecordStore read = new PersistentRecordStore(null, slow);
		read.setOpen(true);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, read.getRecord(1));

		// The store's files are where the manager's context keeps them.
		Field context = AndroidRecordStoreManager.class.getDeclaredField("context");
		context.setAccessible(true);
		try (OutputStream out = ((Context) context.get(AndroidRecordStoreManager.getInstance(null))).openFileOutput(".broken.rs", 0))
		{
			out.write(new byte[] { 0, 9, 'b' });
		}
		try
		{
			RecordStore.open("broken", true);
			fail("a broken store file opens");
		}
		catch (AppException e)
		{
		}
	}

	@Test(expected = RecordStoreNotFoundException.class)
	public void missingStoreWithoutCreateIsRefused() throws Exception
	{
		RecordStore.open("never-made", false);
	}

	@Test
	public void gameRecordsComeBackAsWritten() throws Exception
	{
		GameScreen game = new GameScreen(new AcornMafiaMIDlet());
		game.player = new MainScreen(game);
		MainScreen screen = game.player;

		// Score table, record 9: level, save flag, five names and five scores.
		screen.lives = 7;
		screen.hasSave = true;
		screen.highScoreNames = new String[] { "ANN", "BOB", "CY", "DEE", "ED" };
		screen.highScores = new int[] { 900, 700, 500, 300, 100 };
		screen.transferScores((byte) 1, 9);
		// Progress, record 8: the engine's counters, the clock, upgrades and the 4 x 3 grid.
		game.gameMode = 2;
		game.stage = 3;
		game.coins = 1234;
		game.score = 56789;
		game.totalLives = 4;
		game.vibrateOn = true;
		game.charSetAlt = 5;
		screen.hours = 1;
		screen.seconds = 42;
		screen.hasProgress = true;
		screen.hintsShown[7] = 3;
		screen.gridCells[3][0] = 11;
		screen.gridCells[0][2] = 22;
		screen.transferProgress((byte) 1, 8);

		MainScreen loaded = new MainScreen(game);
		game.player = loaded;
		game.gameMode = 0;
		game.stage = 0;
		game.coins = game.score = game.totalLives = 0;
		game.vibrateOn = false;
		game.charSetAlt = 0;
		loaded.transferScores((byte) 0, 9);
		loaded.transferProgress((byte) 0, 8);

		assertEquals(7, loaded.lives);
		assertArrayEquals(new String[] { "ANN", "BOB", "CY", "DEE", "ED" }, loaded.highScoreNames);
		assertArrayEquals(new int[] { 900, 700, 500, 300, 100 }, loaded.highScores);
		assertEquals(2, game.gameMode);
		assertEquals(3, game.stage);
		assertEquals(1234, game.coins);
		assertEquals(56789, game.score);
		assertEquals(4, game.totalLives);
		assertTrue(game.vibrateOn);
		assertEquals(5, game.charSetAlt);
		assertEquals(1, loaded.hours);
		assertEquals(42, loaded.seconds);
		assertTrue(loaded.hasProgress);
		assertTrue("a loaded record marks a save", loaded.hasSave);
		assertEquals(3, loaded.hintsShown[7]);
		assertEquals(11, loaded.gridCells[3][0]);
		assertEquals(22, loaded.gridCells[0][2]);

		// A deleted record reads as missing.
		assertTrue(game.deleteStoredData(8));
		assertNull(game.readStoredData(8));
		assertFalse("nothing left to delete", game.deleteStoredData(8));

		// The last shown ad id: the first save adds the record, the second overwrites it.
		game.lastAdId = "41";
		game.syncLastAdId(1);
		game.lastAdId = "42";
		game.syncLastAdId(1);
		game.lastAdId = "0";
		game.syncLastAdId(0);
		assertEquals("42", game.lastAdId);
		RecordStore store = RecordStore.open("0a1mafia", false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();
	}

	/** The play clock, which the progress record keeps, shows minute 59 before the hour turns. */
	@Test
	public void theClockShowsEveryMinuteOfTheHour()
	{
		GameScreen game = new GameScreen(new AcornMafiaMIDlet());
		MainScreen clock = game.player = new MainScreen(game);
		clock.screenId = 2;
		clock.minutes = 58;
		clock.seconds = 59;
		clock.subSecond = 96;
		Graphics g = Image.create(320, 480, Bitmap.Config.ARGB_8888).getGraphics();
		clock.drawClock(g);
		assertEquals(Arrays.asList(0, 59, 0), Arrays.asList(clock.hours, clock.minutes, clock.seconds));
		for (int frame = 0; frame < 60 * 33; frame++)
			clock.drawClock(g);
		assertEquals(Arrays.asList(1, 0, 0), Arrays.asList(clock.hours, clock.minutes, clock.seconds));
	}
}
