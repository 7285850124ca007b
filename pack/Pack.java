import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the files of the resource pack: one file per resource number in src/main/resources/pack,
 * each in the byte layout that its reader in the game expects (big-endian, as DataInputStream).
 * The build does not run this; MakePack does, by hand.
 */
final class Pack
{
	static File dir = new File("src/main/resources/pack");

	static final String FONT_FILE = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf";

	private Pack()
	{
	}

	static void save(int id, byte[] data) throws IOException
	{
		save(String.valueOf(id), data);
	}

	static void save(String name, byte[] data) throws IOException
	{
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), data);
	}

	/** 1 byte 0..254, or 0xFF then an unsigned short (GameCanvas.readVarInt). */
	static void varInt(DataOutputStream out, int v) throws IOException
	{
		if (v < 0 || v > 0xFFFF)
			throw new IllegalArgumentException("varint " + v);
		if (v < 255)
			out.write(v);
		else
		{
			out.write(255);
			out.writeShort(v);
		}
	}

	/** 1 signed byte -127..127, or 0x80 then a signed short (GameCanvas.readVarShort). */
	static void varShort(DataOutputStream out, int v) throws IOException
	{
		if (v < Short.MIN_VALUE || v > Short.MAX_VALUE)
			throw new IllegalArgumentException("varshort " + v);
		if (v >= -127 && v <= 127)
			out.write(v);
		else
		{
			out.write(0x80);
			out.writeShort(v);
		}
	}

	/**
	 * An animation bank as GameCanvas.loadSprite reads it. Groups are placements of the paired
	 * sprite table's parts plus collision pieces; animations are runs of frames, each frame showing
	 * one group at an offset for one duration.
	 */
	static final class Bank
	{
		final List<Anim> anims = new ArrayList<>();
		final List<Group> groups = new ArrayList<>();
		final List<Integer> durations = new ArrayList<>();

		/** Loop: 0 static, 1..31 that many passes, 63 endless. */
		Anim anim(int loop)
		{
			Anim a = new Anim(loop);
			anims.add(a);
			return a;
		}

		Group group()
		{
			Group g = new Group();
			groups.add(g);
			return g;
		}

		/** The group with this index, adding empty groups up to it. */
		Group group(int index)
		{
			while (groups.size() <= index)
				groups.add(new Group());
			return groups.get(index);
		}

		int durationIndex(int ms)
		{
			int i = durations.indexOf(ms);
			if (i < 0)
			{
				durations.add(ms);
				i = durations.size() - 1;
			}
			if (i > 63)
				throw new IllegalStateException("more than 64 durations");
			return i;
		}

		byte[] bytes() throws IOException
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.write(0);
			out.writeShort(anims.size());
			List<int[]> frames = new ArrayList<>();
			for (Anim a : anims)
			{
				varInt(out, a.frames.size());
				frames.addAll(a.frames);
			}
			for (Anim a : anims)
				varShort(out, a.loop);
			for (int[] f : frames)
				varInt(out, durationIndex(f[0]));
			for (int[] f : frames)
				varInt(out, f[1]);
			for (int[] f : frames)
				varShort(out, f[2]);
			for (int[] f : frames)
				varShort(out, f[3]);
			out.writeShort(groups.size());
			List<int[]> placements = new ArrayList<>();
			List<int[]> pieces = new ArrayList<>();
			for (Group g : groups)
			{
				varInt(out, g.parts.size());
				placements.addAll(g.parts);
			}
			// Flip states, two bits each, four to a byte; all unflipped.
			for (int i = 0; i < placements.size(); i += 4)
				varInt(out, 0);
			for (int[] p : placements)
				varInt(out, p[0]);
			for (int[] p : placements)
				varShort(out, p[1]);
			for (int[] p : placements)
				varShort(out, p[2]);
			for (Group g : groups)
			{
				varInt(out, g.pieces.size());
				pieces.addAll(g.pieces);
			}
			for (int[] q : pieces)
				varShort(out, q[0]);
			for (int[] q : pieces)
				varShort(out, q[1]);
			for (int[] q : pieces)
				varInt(out, q[2]);
			for (int[] q : pieces)
				varInt(out, q[3]);
			for (int[] q : pieces)
				varInt(out, 0);
			out.writeShort(durations.size());
			for (int d : durations)
				varInt(out, d);
			return bytes.toByteArray();
		}
	}

	static final class Anim
	{
		final int loop;
		final List<int[]> frames = new ArrayList<>();

		Anim(int loop)
		{
			this.loop = loop;
		}

		/** One frame: group shown for ms milliseconds at (dx, dy) from the animation's start. */
		Anim frame(int ms, int group, int dx, int dy)
		{
			frames.add(new int[] { ms, group, dx, dy });
			return this;
		}

		/** count frames of ms each showing group, without movement. */
		Anim hold(int count, int ms, int group)
		{
			for (int i = 0; i < count; i++)
				frame(ms, group, 0, 0);
			return this;
		}
	}

	static final class Group
	{
		final List<int[]> parts = new ArrayList<>();
		final List<int[]> pieces = new ArrayList<>();

		/** Places entry part of the paired table at (dx, dy). */
		Group part(int part, int dx, int dy)
		{
			parts.add(new int[] { part, dx, dy });
			return this;
		}

		/** A collision box relative to the sprite's origin. */
		Group piece(int x, int y, int w, int h)
		{
			pieces.add(new int[] { x, y, w, h });
			return this;
		}
	}

	/**
	 * A sprite entry table as ResourceLoader.readEntries reads it: every value present and two
	 * bytes wide. Each entry holds xOffset, yOffset, srcX, srcY, width, height, anchorX, anchorY,
	 * frameIndex, frameDelay. The entries' image is imageId, which must share the table's block of
	 * 1024 ids.
	 */
	static byte[] table(int tableId, int imageId, List<int[]> entries) throws IOException
	{
		if ((tableId & 0xFC00) != (imageId & 0xFC00))
			throw new IllegalArgumentException("image " + imageId + " outside the block of " + tableId);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int n = entries.size();
		out.writeShort(imageId & 0x3FF);
		out.write(0);
		out.writeShort(4 + 20 * n);
		out.writeShort(0);
		out.writeShort(n);
		for (int v = 0; v < 10; v++)
			for (int[] e : entries)
				out.writeShort(v < e.length ? e[v] : 0);
		return bytes.toByteArray();
	}

	/** One table entry: a w x h part drawn at (x, y) from the origin, cut from (srcX, srcY). */
	static int[] entry(int x, int y, int srcX, int srcY, int w, int h)
	{
		return new int[] { x, y, srcX, srcY, w, h, 0, 0, 0, 0 };
	}

	/** The string table: a count, then each string as a length and its UTF-8 bytes. */
	static byte[] strings(String[] texts) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(texts.length);
		for (String s : texts)
		{
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			out.writeShort(b.length);
			out.write(b);
		}
		return bytes.toByteArray();
	}

	static Font font(float size)
	{
		try
		{
			return Font.createFont(Font.TRUETYPE_FONT, new File(FONT_FILE)).deriveFont(size);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** A transparent sheet to draw placeholder shapes into. */
	static BufferedImage sheet(int w, int h)
	{
		return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
	}

	/**
	 * Draws one placeholder: a solid rounded box in colour fill with a darker border, and word
	 * (may be null) centred on it in black or white, whichever reads better.
	 */
	static void box(BufferedImage img, int x, int y, int w, int h, int fill, String word)
	{
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		Color c = new Color(fill, (fill >>> 24) != 0);
		g.setColor(c);
		int r = Math.min(12, Math.min(w, h) / 3);
		g.fillRoundRect(x, y, w, h, r, r);
		if (w > 6 && h > 6)
		{
			g.setColor(c.darker());
			g.setStroke(new BasicStroke(2f));
			g.drawRoundRect(x + 1, y + 1, w - 3, h - 3, r, r);
		}
		if (word != null)
		{
			int lum = (c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114) / 1000;
			g.setColor(lum > 140 ? Color.BLACK : Color.WHITE);
			float size = Math.min(18f, h * 0.6f);
			FontMetrics fm;
			do
			{
				g.setFont(font(size));
				fm = g.getFontMetrics();
				size -= 1f;
			}
			while (fm.stringWidth(word) > w - 4 && size > 6f);
			g.drawString(word, x + (w - fm.stringWidth(word)) / 2, y + (h - fm.getHeight()) / 2 + fm.getAscent());
		}
		g.dispose();
	}

	static byte[] png(BufferedImage img) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bytes);
		return bytes.toByteArray();
	}

	/** A whole image that is one placeholder box of w x h. */
	static byte[] image(int w, int h, int fill, String word) throws IOException
	{
		BufferedImage img = sheet(w, h);
		box(img, 0, 0, w, h, fill, word);
		return png(img);
	}

	/**
	 * The parts of one sprite table, each a placeholder image, packed into one sheet of at least
	 * minWidth pixels.
	 */
	static final class Parts
	{
		final int minWidth;
		final List<int[]> entries = new ArrayList<>();
		final List<BufferedImage> images = new ArrayList<>();

		Parts(int minWidth)
		{
			this.minWidth = minWidth;
		}

		/** A part drawn at (x, y) from the sprite's origin; returns its entry index. */
		int add(int x, int y, BufferedImage img)
		{
			entries.add(entry(x, y, 0, 0, img.getWidth(), img.getHeight()));
			images.add(img);
			return entries.size() - 1;
		}

		/** A w x h placeholder box drawn at (x, y) from the sprite's origin. */
		int add(int x, int y, int w, int h, int fill, String word)
		{
			BufferedImage img = sheet(w, h);
			box(img, 0, 0, w, h, fill, word);
			return add(x, y, img);
		}

		/** Group g shows part p and has p's rectangle as its collision box. */
		void boxed(Group g, int p)
		{
			int[] e = entries.get(p);
			g.part(p, 0, 0).piece(e[0], e[1], e[4], e[5]);
		}

		/** Lays the parts out in rows, 1 px apart, and saves the table and its image. */
		void save(int tableId, int imageId) throws IOException
		{
			int width = minWidth;
			for (BufferedImage img : images)
				width = Math.max(width, img.getWidth());
			int x = 0, y = 0, rowHeight = 0;
			for (int i = 0; i < images.size(); i++)
			{
				BufferedImage img = images.get(i);
				if (x + img.getWidth() > width)
				{
					x = 0;
					y += rowHeight + 1;
					rowHeight = 0;
				}
				entries.get(i)[2] = x;
				entries.get(i)[3] = y;
				x += img.getWidth() + 1;
				rowHeight = Math.max(rowHeight, img.getHeight());
			}
			BufferedImage sheet = sheet(width, y + rowHeight);
			for (int i = 0; i < images.size(); i++)
				sheet.createGraphics().drawImage(images.get(i), entries.get(i)[2], entries.get(i)[3], null);
			Pack.save(tableId, table(tableId, imageId, entries));
			Pack.save(imageId, png(sheet));
		}
	}
}
