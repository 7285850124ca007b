package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import device.Phone;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.GameServers;

/**
 * The news, the menus, the banner ads, exit, music and the app's life cycle, each played from the
 * start on the phone's stand-in.
 * What the phone shows outside the canvas (Intents started, vibrations, sounds) is read from the
 * lines the stand-in prints.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest
{
	private static final String AD = "http://m2m1.inner-active.com/simpleM2M/banner.png?ad=1&w=300&h=40";

	private final Phone phone = new Phone();
	private final ByteArrayOutputStream shown = new ByteArrayOutputStream();
	private PrintStream console;
	private HttpServer servers;

	/** Keeps a copy of what the stand-ins print. */
	@Before
	public void listen()
	{
		console = System.out;
		System.setOut(new PrintStream(new OutputStream()
		{
			@Override
			public synchronized void write(int b)
			{
				console.write(b);
				shown.write(b);
			}
		}, true));
	}

	@After
	public void close() throws Exception
	{
		phone.stop();
		if (servers != null)
			servers.stop(0);
		System.setOut(console);
	}

	private static GameScreen game()
	{
		return (GameScreen) GameCanvas.instance;
	}

	private static int screen()
	{
		return game() == null || game().player == null ? -1 : game().player.screenId;
	}

	/** Lets the game run until condition holds, at most ms; returns whether it holds. */
	private boolean until(BooleanSupplier condition, int ms)
	{
		for (int t = 0; !condition.getAsBoolean() && t < ms; t += 100)
			phone.run(100);
		return condition.getAsBoolean();
	}

	private void waitFor(int id, int ms)
	{
		until(() -> screen() == id, ms);
		assertEquals(id, screen());
	}

	/** How often the phone opened url. */
	private long opened(String url)
	{
		return shown.toString().lines().filter(("intent android.intent.action.VIEW " + url)::equals).count();
	}

	private boolean playing(String track)
	{
		String s = shown.toString();
		return s.lastIndexOf("sound start " + track) > s.lastIndexOf("sound stop " + track);
	}

	private void assertMusic(String message, boolean on)
	{
		assertTrue(message, until(() -> playing("menu_music") == on, 2000));
	}

	/** Whether the screen shows colour rgb at x, y, give or take the few bits drawing loses. */
	private boolean shows(int rgb, int x, int y)
	{
		int p = phone.screen().pixels()[y * 320 + x];
		return Math.abs((p >> 16 & 255) - (rgb >> 16)) + Math.abs((p >> 8 & 255) - (rgb >> 8 & 255)) + Math.abs((p & 255) - (rgb & 255)) < 24;
	}

	/** How many pixels of rows y1..y2 differ from the background at x 30: text drawn there. */
	private int inked(int y1, int y2)
	{
		int[] p = phone.screen().pixels();
		int n = 0;
		for (int i = y1 * 320; i < (y2 + 1) * 320; i++)
			if (p[i] != p[y1 * 320 + 30])
				n++;
		return n;
	}

	/** Starts the app and waits until the news screen's buttons take taps. */
	private void toNews()
	{
		phone.start();
		until(() -> screen() == 23 && (game().imageReady || game().adReady), 8000);
		assertEquals(23, screen());
	}

	/** Starts the app and goes on from the news screen to the intro. */
	private void toIntro()
	{
		toNews();
		phone.tap(270, 430);
		waitFor(6, 1000);
	}

	/** Plays from the start to the main menu, answering the music prompt, until the menu takes taps. */
	private void toMenu(boolean music)
	{
		toIntro();
		waitFor(18, 6000);
		phone.tap(160, music ? 300 : 165);
		waitFor(0, 6000);
		phone.run(4000);
		assertEquals("menu music after answering " + (music ? "yes" : "no"), music, playing("menu_music"));
	}

	/** The served news shows, its id is kept, its link opens, Next goes on to the intro. */
	@Test
	public void newsScreenShowsTheServedNews() throws Exception
	{
		servers = GameServers.start(80);
		toNews();
		assertTrue("the served news arrives", game().imageReady);
		assertEquals("News title", game().titleText);
		assertEquals("Placeholder news text from the servers stand-in.", game().infoText);
		assertTrue("the title shows", inked(82, 94) > 50);
		assertTrue("the served image shows", shows(0x2E6FD8, 100, 130));
		RecordStore store = RecordStore.open("0a1mafia", false);
		assertEquals("1", new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readUTF());
		store.closeRecordStore();
		phone.tap(50, 430);
		assertEquals(1, opened("http://news.example/link"));
		phone.tap(270, 430);
		waitFor(6, 1000);
	}

	/** Offline: the Demo-Ad text shows and its link opens. */
	@Test
	public void newsScreenOfflineShowsTheDemoAd() throws Exception
	{
		toNews();
		assertFalse(game().imageReady);
		phone.run(300);
		assertTrue("the Demo-Ad text shows", inked(207, 218) > 50);
		phone.tap(50, 430);
		assertEquals(1, opened("http://news.example/more.html"));
	}

	/** The intro runs to the music prompt; yes reaches the menu with its music playing. */
	@Test
	public void introAsksForMusicAndYesPlaysIt()
	{
		toIntro();
		phone.run(2000);
		assertEquals("the intro runs", 6, screen());
		waitFor(18, 4000);
		phone.tap(160, 300);
		waitFor(0, 6000);
		assertMusic("the menu music plays", true);
	}

	/** "More games" opens the market; the high-score button leads to the table. */
	@Test
	public void menuMoreGamesOpensTheMarket()
	{
		toMenu(false);
		phone.tap(160, 304);
		assertEquals(1, opened("https://market.android.com/search?q=examplegames"));
		assertEquals(0, screen());
		phone.tap(160, 428);
		waitFor(10, 1000);
	}

	/** Help and about go back to the menu; a swipe scrolls about. */
	@Test
	public void helpAndAboutGoBackToTheMenu()
	{
		toMenu(false);
		phone.tap(160, 263);
		waitFor(7, 1000);
		phone.tap(280, 50);
		waitFor(0, 1000);
		phone.run(4000);
		phone.tap(160, 387);
		waitFor(8, 1000);
		phone.run(500);
		int[] before = phone.screen().pixels();
		phone.drag(160, 380, 160, 200);
		phone.run(300);
		assertTrue("a swipe up scrolls about", game().player.scrollOffset > 0);
		assertFalse(Arrays.equals(before, phone.screen().pixels()));
		phone.tap(280, 50);
		waitFor(0, 1000);
	}

	/** Options switch music and vibration, and reset clears and saves the score table. */
	@Test
	public void optionsSwitchMusicVibrationAndResetScores()
	{
		toMenu(false);
		phone.tap(160, 346);
		waitFor(9, 1000);
		phone.run(1500);
		phone.tap(160, 249);
		assertMusic("music on", true);
		phone.tap(160, 249);
		assertMusic("music off", false);
		phone.tap(160, 290);
		phone.run(500);
		assertFalse("vibration off", shown.toString().contains("vibrate "));
		phone.tap(160, 290);
		assertTrue("vibration on vibrates", until(() -> shown.toString().contains("vibrate 300 ms"), 1000));
		// A high score takes minutes of play: one is put in the table directly.
		MainScreen table = game().player;
		table.highScores[0] = 500;
		table.highScoreNames[0] = "ABC";
		table.transferScores((byte) 1, 9);
		phone.tap(160, 331);
		waitFor(20, 1000);
		phone.tap(160, 280);
		waitFor(10, 1000);
		assertEquals(0, table.highScores[0]);
		assertEquals("XXXX", table.highScoreNames[0]);
		table.highScores[0] = 1;
		table.transferScores((byte) 0, 9);
		assertEquals("the cleared table is saved", 0, table.highScores[0]);
		phone.tap(280, 50);
		waitFor(0, 1000);
	}

	/** New game goes through mode select and loading to play. */
	@Test
	public void newGameGoesThroughModeSelectAndLoadingToPlay()
	{
		toMenu(false);
		phone.tap(160, 222);
		waitFor(5, 1000);
		phone.tap(80, 240);
		waitFor(1, 5000);
		waitFor(2, 5000);
		assertEquals(1, game().gameMode);
	}

	/** The banner shows and opens the ad; pausing play brings the sponsor screen. */
	@Test
	public void bannerAndSponsorScreenOpenTheAd() throws Exception
	{
		servers = GameServers.start(80);
		toMenu(false);
		assertTrue("the banner shows", shows(0xE8871E, 30, 460));
		phone.tap(30, 465);
		assertEquals(1, opened(AD));
		phone.tap(160, 222);
		waitFor(5, 1000);
		phone.tap(80, 240);
		waitFor(2, 8000);
		phone.tap(250, 60);
		waitFor(21, 2000);
		phone.tap(160, 280);
		assertEquals(2, opened(AD));
		phone.tap(160, 337);
		waitFor(13, 1000);
	}

	/** The exit prompt's no returns to the menu, yes closes the app. */
	@Test
	public void exitPromptNoReturnsYesCloses()
	{
		toMenu(false);
		phone.tap(20, 20);
		waitFor(22, 1000);
		phone.tap(160, 337);
		waitFor(0, 1000);
		phone.run(4000);
		phone.tap(20, 20);
		waitFor(22, 1000);
		phone.tap(160, 280);
		assertTrue("yes closes the app", until(() -> Platform.getActivity().isFinishing(), 2000));
	}

	/** The music stops while the app is in the background and plays again on its return. */
	@Test
	public void musicStopsWhileTheAppIsAway()
	{
		toMenu(true);
		phone.pause();
		assertMusic("the music stops when the app goes to the background", false);
		phone.resume();
		assertMusic("the music plays again when the app comes back", true);
	}

	/** The game holds while the app is paused, goes on when resumed, and ends on destroy. */
	@Test
	public void appPauseHoldsTheGameAndDestroyEndsIt() throws Exception
	{
		toIntro();
		phone.pause();
		phone.run(5000);
		assertEquals("the intro holds while the app is paused", 6, screen());
		phone.resume();
		waitFor(18, 6000);
		Thread loop = GameCanvas.getLoopThread();
		phone.stop();
		assertFalse("destroy ends the game loop", loop.isAlive());
	}
}
