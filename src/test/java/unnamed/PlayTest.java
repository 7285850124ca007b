package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import device.Phone;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.GameServers;

/**
 * Play, pause, game over, name entry, high scores, endless mode and saves, each played from the
 * start through the phone's stand-in: the app is launched, the news, intro and music prompt are
 * passed by taps, and the game is played by taps while its state is read to know when the next
 * tap is due.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest
{
	private Phone phone;
	private HttpServer server;
	/**
	 * The hints shown during play(), in order. Each hint sets its flag as its screen shows, and the
	 * flag is read instead of the screen, since a tap held as the hint shows takes it away at once.
	 */
	private final List<Integer> hints = new ArrayList<>();
	private final boolean[] shown = new boolean[8];

	@After
	public void tearDown() throws Exception
	{
		if (phone != null)
			phone.stop();
		if (server != null)
			server.stop(0);
	}

	/** Taps jump from platform to platform, the goal shows the stats and the next stage loads. */
	@Test
	public void aTapperFinishesStageZeroAndTheNextStageLoads()
	{
		startToMenu();
		newGame(80, 240);
		waitFor(19);
		phone.run(1000);
		assertEquals("a hint waits for a tap", 19, screen());
		phone.tap(160, 300);
		waitFor(2);
		phone.tap(160, 300);
		until(() -> game().lastObject == 1, 4000, "the jump lands on platform 1");
		assertEquals(100, game().stageBonus);
		play(() -> screen() == 3, 30000);
		assertEquals(0, game().stage);
		assertTrue("the goal scores", game().score > 0);
		phone.tap(160, 300);
		waitFor(2);
		assertEquals(1, game().stage);
		assertEquals(0, game().lastObject);
	}

	/** The trap enemy (type 6) that holds the player takes the last life: game over. */
	@Test
	public void theTrapEnemyTakesTheLastLife()
	{
		startToMenu();
		newGame(80, 240);
		play(() -> screen() == 2 && game().eventType == 6, 8000);
		// Preconditions set directly: one life left, and stage 0's hazard turned into the trap
		// enemy holding the player, as its catch leaves it.
		game().player.lives = 1;
		game().levelEnemies[1][0] = 6;
		game().moveState = 2;
		game().setEnemyState(1, 1, 2);
		until(() -> screen() == 4, 10000, "game over");
	}

	/** The pause button opens the pause menu; resume plays on; quit asks, and yes ends the run. */
	@Test
	public void pauseResumesAndQuitAsks()
	{
		startToMenu();
		newGame(80, 240);
		play(() -> screen() == 2 && hints.size() == 1, 8000);
		pause();
		phone.tap(150, 251);
		waitFor(2);
		pause();
		phone.tap(150, 374);
		waitFor(14);
		phone.tap(160, 280);
		waitFor(0);
	}

	/** The last life lost shows game over, and continue restarts the stage with every life. */
	@Test
	public void gameOverContinueRestartsTheStage()
	{
		startToMenu();
		newGame(80, 240);
		loseLastLife();
		phone.tap(248, 356);
		waitFor(2);
		assertEquals(0, game().stage);
		assertEquals(12, game().player.lives);
		assertEquals("the stage is loaded again", 217, game().levelObjects[1][1]);
	}

	/** The keyboard types a name, an empty one is refused, and submit records the score. */
	@Test
	public void nameEntrySubmitsTheScore() throws Exception
	{
		server = GameServers.start(80);
		startToMenu();
		newGame(80, 240);
		play(() -> game().lastObject == 1, 10000);
		loseLastLife();
		assertEquals(100, game().score);
		phone.tap(248, 404);
		waitFor(17);
		phone.tap(160, 240);
		until(() -> game().player.messageTimer >= 0, 2000, "the empty name's message");
		until(() -> game().player.messageTimer == -1, 4000, "the message ends");
		phone.tap(21, 322); // Q
		phone.tap(35, 367); // A
		phone.tap(160, 458); // space
		phone.tap(65, 412); // Z
		phone.tap(297, 413); // delete
		phone.tap(52, 322); // W
		assertEquals("Qa w", MainScreen.playerName);
		phone.tap(160, 240);
		waitFor(10);
		assertEquals("Qa w", game().player.highScoreNames[0]);
		assertEquals(100, game().player.highScores[0]);
		assertTrue("the table is saved", new String(game().readStoredData(9), StandardCharsets.ISO_8859_1).contains("Qa w"));
		assertTrue(get("/highscores/getScores.php?page=0").contains("Qa w~100~"));
	}

	/** The high scores show the local table, fetch a page of the online one, and go back. */
	@Test
	public void highScoresShowTheLocalAndTheOnlineTable() throws Exception
	{
		server = GameServers.start(80);
		get("/highscores/updateScore.php?name=Web&score=500");
		get("/highscores/updateScore.php?name=Ann&score=300");
		startToMenu();
		phone.tap(160, 428);
		waitFor(10);
		assertEquals(2, game().player.listActive);
		assertEquals("XXXX", game().player.highScoreNames[0]);
		phone.tap(57, 467);
		until(() -> listed("Web", 145) && listed("Ann", 180), 4000, "the online page's rows on the screen");
		phone.tap(280, 50);
		waitFor(0);
	}

	/** Endless landings raise the gauge, its power-up starts, and each hint shows once. */
	@Test
	public void endlessGaugePowerUpAndHintsOnce()
	{
		startToMenu();
		newGame(160, 367);
		play(() -> game().player.gaugeLevel > 0, 60000);
		assertEquals("ten landings", 10, game().player.paused);
		play(() -> screen() == 2 && game().player.hintsShown[6] == 1, 10000);
		phone.tap(276, 20);
		waitFor(19);
		assertEquals(7, game().player.layoutMode);
		assertEquals(21, game().player.factor);
		phone.tap(160, 300);
		waitFor(2);
		assertEquals(Arrays.asList(0, 3, 1, 5, 6), hints);
	}

	/** A checkpoint save survives a restart of the app, and continue resumes its stage. */
	@Test
	public void aCheckpointSurvivesARestartAndContinueResumesIt() throws Exception
	{
		startToMenu();
		// Mode 2: its first stage (5) can be told from a fresh start, and platform 4 is a checkpoint.
		newGame(231, 240);
		play(() -> game().player.hasSave, 30000);
		assertEquals(4, game().lastObject);
		phone.stop();
		startToMenu();
		phone.tap(160, 180);
		waitFor(2);
		assertEquals(2, game().gameMode);
		assertEquals(5, game().stage);
	}

	private static GameScreen game()
	{
		return (GameScreen) GameCanvas.instance;
	}

	private static int screen()
	{
		return game().player.screenId;
	}

	/** Lets the game run until done holds, failing after ms. */
	private void until(BooleanSupplier done, int ms, String what)
	{
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean())
		{
			assertTrue(what + " (screen " + screen() + ")", System.currentTimeMillis() < end);
			phone.run(50);
		}
	}

	private void waitFor(int screenId)
	{
		until(() -> screen() == screenId, 10000, "screen " + screenId);
	}

	/** Launches the app and passes the news, the intro and the music prompt (no music). */
	private void startToMenu()
	{
		phone = new Phone();
		phone.start();
		// The news screen (23) of this launch, not the last launch's game, takes the tap once ready.
		until(() -> game() != null && game().player != null && screen() == 23 && (game().imageReady || game().adReady), 8000, "the news");
		phone.tap(270, 430);
		waitFor(18);
		phone.tap(160, 170);
		waitFor(0);
		// The menu takes taps once its animation has run.
		until(() -> game().getSpriteAdvance(209) >= (game().player.hasSave ? 2710 : 2280), 5000, "the menu");
	}

	/** New game, then the mode button at x, y, up to play. */
	private void newGame(int x, int y)
	{
		phone.tap(160, 222);
		waitFor(5);
		phone.tap(x, y);
		waitFor(2);
	}

	/** Taps the player (or a hint away) until done holds, noting the hints met. */
	private void play(BooleanSupplier done, int ms)
	{
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean())
		{
			assertTrue("play (screen " + screen() + ")", System.currentTimeMillis() < end);
			for (int i = 0; i < shown.length; i++)
			{
				boolean set = game().player.hintsShown[i] == 1;
				if (set && !shown[i])
					hints.add(i);
				shown[i] = set;
			}
			phone.tap(160, 300);
			phone.run(250);
		}
	}

	/** The pause button, up to the pause menu taking taps. */
	private void pause()
	{
		phone.tap(270, 58);
		waitFor(13);
		until(() -> game().inputReady, 3000, "the pause menu");
	}

	/** Jumps past the next platform with one life left, up to game over. */
	private void loseLastLife()
	{
		play(() -> screen() == 2 && game().eventType == 6, 8000);
		// Preconditions set directly: one life left (instead of losing eleven), and the next
		// platform moved off the column, since stage 0 has no jump that can miss.
		game().player.lives = 1;
		int[] next = game().levelObjects[game().lastObject + 1];
		next[1] = 30;
		next[8] = 0;
		play(() -> screen() == 4, 10000);
	}

	/**
	 * Whether the screen shows text in the names' font at x 50, y: each opaque pixel of its glyphs,
	 * give or take the few bits drawing loses.
	 */
	private boolean listed(String text, int y)
	{
		Image expected = Image.create(320, 480, Bitmap.Config.ARGB_8888);
		TextRenderer renderer = new TextRenderer();
		renderer.updateSprites(game().player.nameSprites);
		renderer.drawString(expected.getGraphics(), text, 50, y, 20);
		int[] glyphs = new int[320 * 480];
		expected.getBitmap().getPixels(glyphs, 0, 320, 0, 0, 320, 480);
		int[] screen = phone.screen().pixels();
		for (int i = 0; i < glyphs.length; i++)
			if (glyphs[i] >>> 24 == 255 && Math.abs((glyphs[i] >> 16 & 255) - (screen[i] >> 16 & 255))
					+ Math.abs((glyphs[i] >> 8 & 255) - (screen[i] >> 8 & 255)) + Math.abs((glyphs[i] & 255) - (screen[i] & 255)) >= 24)
				return false;
		return true;
	}

	/** A request to the servers' stand-in, as another player's phone would send it. */
	private static String get(String path) throws Exception
	{
		try (InputStream in = new URL("http://127.0.0.1" + path).openStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
