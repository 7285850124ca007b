// Stands in for the game's servers: the news service (the GAME-NAME URL), the banner-ad service
// and the high-score service. Every host name the game uses is mapped to 127.0.0.1 by stubs/hosts.
// Run: java stubs/server/GameServers.java [port] [updateFlag]   (port 80 unless given; updateFlag is
// the news reply's sixth field, 0 unless given). Each request is logged to stdout.

package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class GameServers
{
	/** Submitted scores as {name, score}, best first (ties keep the order they came in). */
	private static final List<String[]> scores = new ArrayList<>();

	private static byte[] newsImage;
	private static byte[] bannerImage;
	private static String updateFlag = "0";

	public static void main(final String[] args) throws IOException
	{
		if (args.length > 1)
			updateFlag = args[1];
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
	}

	/** Starts the stand-in on 127.0.0.1:port; tests that need the servers start it this way. */
	public static HttpServer start(final int port) throws IOException
	{
		System.setProperty("java.awt.headless", "true");
		newsImage = png(200, 90, new Color(0x2E6FD8), true, "NEWS");
		bannerImage = png(300, 40, new Color(0xE8871E), false, "AD");

		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", GameServers::handle);
		server.start();
		System.out.println("game servers stand-in on 127.0.0.1:" + port);
		return server;
	}

	private static void handle(final HttpExchange ex) throws IOException
	{
		final String path = ex.getRequestURI().getRawPath();
		final String query = ex.getRequestURI().getRawQuery();
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + " " + path
				+ (query == null ? "" : " ?" + query));
		System.out.flush();
		final Map<String, String> params = params(query);
		try
		{
			switch (path)
			{
			case "/news.php":
				// Six '~'-ended fields: ad id, title, image URL, info text, link, update flag.
				text(ex, 200, "1~News title~http://news.example/news.png~Placeholder news text from the servers stand-in.~"
						+ "http://news.example/link~" + updateFlag + "~");
				break;
			case "/news.png":
				send(ex, 200, "image/png", newsImage);
				break;
			case "/simpleM2M/clientRequestHtmlAd":
				// Three quoted values: the banner URL (fetched for the image, and opened on a tap; it
				// must hold an "&amp;"), the image URL, and the sponsor screen's text.
				text(ex, 200, "<a href=\"http://m2m1.inner-active.com/simpleM2M/banner.png?ad=1&amp;w=300&amp;h=40\">"
						+ "<img src=\"http://m2m1.inner-active.com/simpleM2M/banner.png?ad=1&amp;view=1\"/></a>"
						+ "<p title=\"Placeholder sponsor text from the servers stand-in.\"></p>");
				break;
			case "/simpleM2M/banner.png":
				send(ex, 200, "image/png", bannerImage);
				break;
			case "/highscores/updateScore.php":
			{
				final String name = params.get("name");
				final int score = Integer.parseInt(params.get("score"));
				int i = 0;
				while (i < scores.size() && Integer.parseInt(scores.get(i)[1]) >= score)
					i++;
				scores.add(i, new String[] { name, Integer.toString(score) });
				// The reply is the number of scores held.
				text(ex, 200, Integer.toString(scores.size()));
				break;
			}
			case "/highscores/getScores.php":
			{
				// page is the offset of the first entry (the game sends 0, 5, 10 ...); up to five
				// follow: total~name~score~name~score~...
				final int first = Integer.parseInt(params.get("page"));
				final StringBuilder sb = new StringBuilder().append(scores.size()).append('~');
				for (int i = Math.max(first, 0); i < Math.min(first + 5, scores.size()); i++)
					sb.append(scores.get(i)[0]).append('~').append(scores.get(i)[1]).append('~');
				text(ex, 200, sb.toString());
				break;
			}
			default:
				text(ex, 404, "not found");
			}
		}
		catch (final RuntimeException e)
		{
			text(ex, 400, "bad request: " + e);
		}
	}

	private static Map<String, String> params(final String query)
	{
		final Map<String, String> map = new HashMap<>();
		if (query != null)
			for (final String pair : query.split("&"))
			{
				final int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return map;
	}

	private static void text(final HttpExchange ex, final int code, final String body) throws IOException
	{
		send(ex, code, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	/** Replies with a Content-Length, so the game reads the body as one known-length block. */
	private static void send(final HttpExchange ex, final int code, final String type, final byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
	}

	/** A placeholder PNG: one solid shape (an oval, or a rounded box) with a white word on it. */
	private static byte[] png(final int w, final int h, final Color color, final boolean oval, final String word)
			throws IOException
	{
		final BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(color);
		if (oval)
			g.fillOval(0, 0, w - 1, h - 1);
		else
			g.fillRoundRect(0, 0, w - 1, h - 1, 12, 12);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h / 2));
		final int tw = g.getFontMetrics().stringWidth(word);
		g.drawString(word, (w - tw) / 2, (h + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2);
		g.dispose();
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
