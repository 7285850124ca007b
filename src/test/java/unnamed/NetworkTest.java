package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.javaground.android.AndroidBridgeActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game's replies from its servers, served here by a local HTTP server, are read and parsed
 * into the game's fields.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkTest
{
	private HttpServer server;
	private String base;
	private GameScreen game;
	private byte[] png;

	@Before
	public void start() throws Exception
	{
		Robolectric.buildActivity(AndroidBridgeActivity.class).create().get();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		game = new GameScreen(new AcornMafiaMIDlet());
		game.player = new MainScreen(game);
		png = getClass().getResourceAsStream("/Update.png").readAllBytes();
	}

	@After
	public void stop()
	{
		server.stop(0);
	}

	/** Serves body at path, with a Content-Length, or in two flushed pieces without one. */
	private void serve(String path, byte[] body, boolean chunked)
	{
		server.createContext(path, ex -> {
			ex.sendResponseHeaders(200, chunked ? 0 : body.length);
			try (OutputStream out = ex.getResponseBody())
			{
				int half = chunked ? body.length / 2 : body.length;
				out.write(body, 0, half);
				out.flush();
				out.write(body, half, body.length - half);
			}
		});
	}

	/** Runs a load to its end, then hands the reply to onData as the game loop would. */
	private void load(String path) throws Exception
	{
		game.startLoad(base + path, null);
		game.loadThread.join(10000);
		game.flushPending();
	}

	@Test
	public void newsReplyFillsTheAdScreenAndABrokenOneShowsTheFallback() throws Exception
	{
		serve("/news", ("5~Big news~" + base + "/news.png~More games soon.~http://news.example/go~1~").getBytes(), false);
		serve("/news.png", png, false);
		serve("/broken", "6~Cut short".getBytes(), false);
		// drawAdScreen is the news screen's paint: it reads the reply, parses it and draws.
		Method draw = GameScreen.class.getDeclaredMethod("drawAdScreen", Graphics.class);
		draw.setAccessible(true);
		Graphics g = Image.create(320, 480, Bitmap.Config.ARGB_8888).getGraphics();
		Image button = Image.create(20, 20, Bitmap.Config.ARGB_8888);
		game.logoImage = game.backgroundImage = game.buttonImage = game.buttonImageAlt = button;
		game.backButtonImage = game.nextButtonImage = button;

		game.connection = new HttpUrlConnection(base + "/news");
		draw.invoke(game, g);
		assertEquals(9, game.loadState);
		assertEquals(Arrays.asList("Big news", base + "/news.png", "More games soon.", "http://news.example/go", "1"),
				Arrays.asList(game.titleText, game.detailUrl, game.infoText, game.adLinkUrl, game.showUpdate));
		assertNotNull("the news image", game.remoteImage);
		assertNotNull("the update image for flag 1", game.updateImage);
		// The shown ad's id is stored for the next request.
		game.lastAdId = "0";
		game.syncLastAdId(0);
		assertEquals("5", game.lastAdId);

		game.remoteImage = null;
		game.imageReady = game.connectionOpened = false;
		game.loadState = 0;
		game.connection = new HttpUrlConnection(base + "/broken");
		draw.invoke(game, g);
		assertEquals(5, game.loadState);
		assertEquals("the link falls back to the app property", "http://news.example/more.html", game.adLinkUrl);
		assertTrue("the fallback's buttons take taps", game.adReady);
	}

	@Test
	public void bannerAdReplyIsUnescapedAndItsImageDecoded() throws Exception
	{
		serve("/banner.png", png, false);
		String reply = "<a href=\"http://127.0.0.1:9/ad?id=1&amp;w=300&amp;amp;h=40\"><img src=\"http://127.0.0.1:9/b.png?id=1&amp;view=1\"/></a>"
				+ "<p title=\"Sponsor text &amp; more\"></p>";
		serve("/ad", reply.getBytes(), false);

		// Stage 1 takes the reply as the banner image.
		game.responseStage = 1;
		load("/banner.png");
		assertNotNull(game.adBanner);
		assertEquals(0, game.responseStage);

		// Stage 0 reads the three quoted values; "&amp;" becomes "&" in the first two, repeatedly.
		load("/ad");
		assertEquals(200, game.status);
		assertEquals(reply.length(), game.declaredLength);
		assertEquals("http://127.0.0.1:9/ad?id=1&w=300&h=40", game.firstUrl);
		assertEquals(Arrays.asList(game.firstUrl, game.firstUrl), Arrays.asList(game.adUrl, game.adLink));
		assertEquals("http://127.0.0.1:9/b.png?id=1&view=1", game.secondUrl);
		assertEquals("Sponsor text &amp; more", game.nextPageUrl);

		// A first value without "&amp;" is the ad's URL as it stands.
		serve("/plain", "<a href=\"http://127.0.0.1:9/ad?id=2\"><img src=\"x\"/></a><p title=\"t\"></p>".getBytes(), false);
		game.responseStage = 0;
		load("/plain");
		assertEquals(Arrays.asList("http://127.0.0.1:9/ad?id=2", "http://127.0.0.1:9/ad?id=2"), Arrays.asList(game.adUrl, game.adLink));
	}

	/** A HEAD request is sent, and a reply without a body (HEAD, 204) reads as an empty stream. */
	@Test
	public void headAndBodilessRepliesReadAsEmpty() throws Exception
	{
		server.createContext("/empty", ex -> {
			ex.sendResponseHeaders("HEAD".equals(ex.getRequestMethod()) ? 200 : 204, -1);
			ex.close();
		});
		HttpUrlConnection head = new HttpUrlConnection(base + "/empty");
		head.setRequestMethod("HEAD");
		assertEquals(200, head.getResponseCode());
		assertEquals(-1, head.openInputStream().read());
		HttpUrlConnection none = new HttpUrlConnection(base + "/empty");
		assertEquals(204, none.getResponseCode());
		assertEquals(-1, none.openDataInputStream().read());
	}

	/** A news text line that holds only a colour code, or ends in '&', draws. */
	@Test
	public void newsLineOfOnlyACodeDraws()
	{
		Graphics g = Image.create(320, 480, Bitmap.Config.ARGB_8888).getGraphics();
		game.player.screenId = 23;
		game.infoText = "More^&1F^games &";
		game.player.drawLocalizedText(g, -101, 250, 7, 205, -1, 3);
		game.player.drawWrappedText(g, game.infoText, 155, 15, 80, -1, 3);
		assertEquals(2, game.player.lastLineIndex);
	}

	@Test
	public void chunkedScorePageIsReadWholeAndAShortLastPageFillsOnlyItsEntries() throws Exception
	{
		// Long names make the body span several reads of the chunk reader.
		String first = "A".repeat(900), second = "B".repeat(900);
		String page = "12~" + first + "~77~" + second + "~66~";
		serve("/scores", page.getBytes(), true);
		game.player.listActive = 1;
		game.player.spare = 2;
		game.playerNames[2] = "keep";

		load("/scores");
		assertArrayEquals(page.getBytes(), game.content);
		assertEquals(12, game.scoreTotal);
		// Page 3 of 12 holds two entries; the third keeps what it had.
		assertArrayEquals(new String[] { first, second, "keep" }, Arrays.copyOf(game.playerNames, 3));
		assertArrayEquals(new String[] { "77", "66" }, Arrays.copyOf(game.playerScores, 2));
	}
}
