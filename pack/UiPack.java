import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes the pack's menu side (resources.md sections 1-3 "UI banks", 5, 6): the string table
 * 3080, the banks and tables of the intro, music prompt, menu, options, pause, mode select, common
 * buttons, hint, arrows and keyboard, the screen images, "/Update.png", and the six sound entries
 * with one tiny WAV each in src/main/res/raw. Parts sit where GameScreen.setupTouchAreas puts the
 * touch areas. Idle buttons are blue, pressed ones orange, switches green (on) or grey (off); a
 * dark veil covers a menu while it does not yet take taps.
 */
final class UiPack
{
	private static final int IDLE = 0x2F6FD0, PRESSED = 0xF08020, ON = 0x2E9E4F, OFF = 0x6E7680,
			VEIL = 0xA0202020, PANEL = 0x35557A;

	private UiPack()
	{
	}

	static void write() throws Exception
	{
		strings();
		musicPrompt();
		menu();
		common();
		modeSelect();
		intro();
		arrows();
		keyboard();
		hint();
		images();
		sounds();
	}

	/** String table 3080 (resources.md section 5); unused indices say so. */
	private static void strings() throws Exception
	{
		String[] s = new String[61];
		for (int i = 0; i < s.length; i++)
			s[i] = "(unused " + i + ")";
		// Tutorial hints, screen 19 (width 150; 5 and 6 in the tall layout).
		s[0] = "Tap the screen to jump up to the next platform.";
		s[1] = "Spring platform: it bounces you higher than the others.";
		s[2] = "Checkpoint: landing here saves your progress.";
		s[3] = "Coins give back a lost life. Stand on the coin's platform to take it.";
		s[4] = "Watch out for enemies between the platforms. Jump when the way is clear.";
		s[5] = "The power gauge rose! It grows after 10, 20, 50 and 100 landings.";
		s[6] = "Tap the gauge at the top right to spend it. When it runs out you get bonus points.";
		s[7] = "Gauge spent. Bonus points come when the bar runs out.";
		s[8] = "Tap to continue";
		// Help screen 7, two columns under the two icons.
		s[9] = "Tap anywhere to jump to the next platform.";
		s[10] = "Coins give lives back. Avoid the enemies!";
		s[12] = "Choose a mode";
		s[19] = "Yes";
		s[20] = "No";
		s[21] = "High scores";
		s[22] = "~About^This screen tells about the game.^The wording here is a placeholder;^credits are not part of this build.^~How to play^Tap to jump from platform^to platform and reach the goal^at the top of each stage.^Coins give lost lives back.^Enemies knock you down.^~Modes^Game 1: stages 1 to 5.^Game 2: stages 6 to 10.^Endless: climb as high as you can.^~Scrolling^Swipe up or down to scroll.";
		s[23] = "Help";
		s[25] = "Stage clear";
		s[26] = "Loading...";
		s[28] = "Quit to the menu? Unsaved progress is lost.";
		s[29] = "A saved game exists. Start a new game?";
		s[30] = "Name";
		s[31] = "Score";
		s[32] = "Enter your name";
		s[33] = "Please type a name first";
		s[34] = "Submit";
		s[35] = "About";
		s[36] = "Quit";
		s[37] = "Score:";
		s[38] = "Bonus:";
		s[39] = "Lives lost:";
		s[40] = "Time:";
		s[41] = "Total:";
		s[42] = "Reset all high scores?";
		// Loading tips 43-48 (44 is never shown in endless mode, which has no goal).
		s[43] = "Tip: wait until you stand still, then tap to jump.";
		s[44] = "Tip: touch the goal at the top to clear the stage.";
		s[45] = "Tip: a missed jump costs a life.";
		s[46] = "Tip: coins give back lost lives.";
		s[47] = "Tip: spring platforms bounce you higher.";
		s[48] = "Tip: enemies knock you down. Watch their paths.";
		s[53] = "Cancel";
		s[59] = "Exit";
		s[60] = "Exit the game?";
		Pack.save(3080, Pack.strings(s));
	}

	/** Screen 18: bank 1024, table 1026 (image 1031; 1027-1030 are taken). */
	private static void musicPrompt() throws Exception
	{
		Pack.Parts p = new Pack.Parts(256);
		// Slot 208 is drawn at (120, 210), slot 207 at (120, 345); the touch areas are the 82x74
		// above those points.
		int noIdle = p.add(0, -74, 82, 74, IDLE, "No music");
		int musicIdle = p.add(0, -74, 82, 74, IDLE, "Music");
		int noPressed = p.add(0, -74, 82, 74, PRESSED, "No music");
		int musicPressed = p.add(0, -74, 82, 74, PRESSED, "Music");
		int question = p.add(-100, -190, 282, 44, PANEL, "Play with music?");
		Pack.Bank b = new Pack.Bank();
		b.group().part(noIdle, 0, 0).part(question, 0, 0);
		b.group().part(musicIdle, 0, 0);
		b.group().part(noPressed, 0, 0).part(question, 0, 0);
		b.group().part(musicPressed, 0, 0);
		// Idle buttons stay below 800 / 900 (static); the chosen ones pass them once.
		b.anim(0).frame(100, 0, 0, 0);
		b.anim(0).frame(100, 1, 0, 0);
		b.anim(1).frame(850, 2, 0, 0);
		b.anim(1).frame(950, 3, 0, 0);
		Pack.save(1024, b.bytes());
		p.save(1026, 1031);
	}

	/** Main menu, options and pause menu: bank 6144, table 6145 (image 6146). */
	private static void menu() throws Exception
	{
		Pack.Parts p = new Pack.Parts(256);
		int banner = p.add(0, 0, 248, 60, 0xE0B040, "Game title");
		int bush = p.add(0, -40, 95, 40, 0x3F7F3F, null);
		int figureLeft = p.add(-25, -60, 50, 60, 0xC06060, null);
		int figureRight = p.add(-25, -60, 50, 60, 0x6080C0, null);
		String[] words = { "New game", "Help", "More games", "Options", "About", "High scores" };
		int[] buttons = new int[6];
		for (int i = 0; i < 6; i++)
			buttons[i] = p.add(0, 0, 110, 26, IDLE, words[i]);
		int cont = p.add(0, 0, 101, 20, IDLE, "Continue");
		int menuVeil = p.add(0, 0, 110, 6 * 41 - 15, VEIL, null);
		int contVeil = p.add(0, 0, 101, 20, VEIL, null);
		int musicOn = p.add(0, 0, 110, 26, ON, "Music: on");
		int musicOff = p.add(0, 0, 110, 26, OFF, "Music: off");
		int vibOn = p.add(0, 0, 110, 26, ON, "Vibration: on");
		int vibOff = p.add(0, 0, 110, 26, OFF, "Vibration: off");
		int reset = p.add(0, 0, 110, 26, IDLE, "Reset scores");
		int back = p.add(0, 0, 110, 26, IDLE, "Back");
		int resume = p.add(0, 0, 110, 26, IDLE, "Resume");
		int quit = p.add(0, 0, 110, 26, IDLE, "Quit");
		int listVeil = p.add(0, 0, 110, 4 * 41 - 15, VEIL, null);

		Pack.Bank b = new Pack.Bank();
		b.group().part(banner, 0, 0); // 0
		b.group().part(bush, 0, 0); // 1
		b.group().part(figureLeft, 0, 0); // 2
		b.group().part(figureRight, 0, 0); // 3
		// Slot 209 is drawn from (105, 445); the buttons' touch areas are 110x26 at x 107,
		// y 210 + 41b, the continue area 101x20 at (110, 170).
		for (int save = 0; save < 2; save++)
			for (int veiled = 1; veiled >= 0; veiled--)
			{
				Pack.Group g = b.group(); // 4, 5 without save; 6, 7 with save
				for (int i = 0; i < 6; i++)
					g.part(buttons[i], 2, -235 + 41 * i);
				if (save == 1)
					g.part(cont, 5, -275);
				if (veiled == 1)
				{
					g.part(menuVeil, 2, -235);
					if (save == 1)
						g.part(contVeil, 5, -275);
				}
			}
		// Options (slot 210 at (128, 387), areas at x 107, y 236 + 41b) and pause (slot 211 at
		// (99, 394), areas at x 99, y 238 + 41b); one group per music/vibration state, veiled
		// and plain: 8 + 4m + 2v + (plain ? 1 : 0), and 16 + the same for the pause menu.
		for (int list = 0; list < 2; list++)
			for (int m = 0; m < 2; m++)
				for (int v = 0; v < 2; v++)
					for (int plain = 0; plain < 2; plain++)
					{
						Pack.Group g = b.group();
						int[] row = list == 0 ? new int[] { m == 1 ? musicOn : musicOff, v == 1 ? vibOn : vibOff, reset, back }
								: new int[] { resume, m == 1 ? musicOn : musicOff, v == 1 ? vibOn : vibOff, quit };
						int x = list == 0 ? -21 : 0, y = list == 0 ? -151 : -156;
						for (int i = 0; i < 4; i++)
							g.part(row[i], x, y + 41 * i);
						if (plain == 0)
							g.part(listVeil, x, y);
					}

		b.anim(0).frame(100, 0, 0, 0); // banner, slot 202
		b.anim(1).frame(2280, 4, 0, 0).frame(100, 5, 0, 0); // menu without save
		b.anim(1).frame(2710, 6, 0, 0).frame(100, 7, 0, 0); // menu with save
		b.anim(0).frame(100, 1, 0, 0); // 3: slot 204 at (218, 440)
		b.anim(0).frame(100, 1, 0, 0); // 4: slot 203 at (7, 440)
		b.anim(0).frame(100, 2, 0, 0); // 5: slot 205 at (32, 222)
		b.anim(0).frame(100, 3, 0, 0); // 6: slot 206 at (265, 260)
		// music/vibration states of anims 7-14 and 15-22 (1 = on)
		int[][] options = { { 0, 1 }, { 1, 1 }, { 0, 0 }, { 1, 0 }, { 0, 0 }, { 1, 1 }, { 1, 0 }, { 0, 1 } };
		int[][] pause = { { 1, 1 }, { 0, 1 }, { 1, 0 }, { 0, 0 }, { 0, 0 }, { 1, 1 }, { 1, 0 }, { 0, 1 } };
		for (int[] s : options)
		{
			int g = 8 + 4 * s[0] + 2 * s[1];
			b.anim(1).frame(1450, g, 0, 0).frame(100, g + 1, 0, 0);
		}
		for (int[] s : pause)
		{
			int g = 16 + 4 * s[0] + 2 * s[1];
			b.anim(1).frame(1490, g, 0, 0).frame(100, g + 1, 0, 0);
		}
		Pack.save(6144, b.bytes());
		p.save(6145, 6146);
	}

	/** Common UI: bank 21504, table 21505 (image 21506). */
	private static void common() throws Exception
	{
		Pack.Parts p = new Pack.Parts(256);
		int back = p.add(0, 0, 60, 42, IDLE, "Back");
		// Yes/no/confirm buttons are drawn at (160, y) with touch (69, y - 39, 182, 39); the
		// code writes their words over them.
		int idle = p.add(-91, -39, 182, 39, IDLE, null);
		int pressed = p.add(-91, -39, 182, 39, PRESSED, null);
		int iconJump = p.add(0, -150, 144, 140, 0x4A8A5A, "Jump");
		int iconCoins = p.add(0, -150, 144, 140, 0xB08A30, "Coins");
		int titleBar = p.add(-160, 0, 320, 30, 0x3A5A86, null);
		Pack.Bank b = new Pack.Bank();
		b.group().part(iconJump, 0, 0); // 0 at (9, 301)
		b.group().part(iconCoins, 0, 0); // 1 at (167, 301)
		b.group().part(back, 0, 0); // 2
		b.group().part(idle, 0, 0); // 3
		b.group().part(pressed, 0, 0); // 4
		b.group().part(titleBar, 0, 0); // 5 at (160, 3)
		b.anim(0).frame(100, 2, 0, 0); // back, slot 220 at (252, 32)
		b.anim(0).frame(100, 3, 0, 0); // idle: stays below 200
		b.anim(1).frame(250, 4, 0, 0); // confirm pressed
		b.anim(1).frame(250, 4, 0, 0); // cancel pressed
		Pack.save(21504, b.bytes());
		p.save(21505, 21506);
	}

	/** Mode select screen 5: bank 22528, table 22529 (image 22530). */
	private static void modeSelect() throws Exception
	{
		Pack.Parts p = new Pack.Parts(256);
		// Slots 221 (38, 156) and 222 (192, 156): areas 85x57 above; 203 (16, 332) and 204
		// (165, 332): areas 133x183 above; 4 (72, 403): area 177x71 above.
		int[] parts = {
			p.add(0, -57, 85, 57, IDLE, "Game 1"),
			p.add(0, -57, 85, 57, PRESSED, "Game 1"),
			p.add(0, -57, 85, 57, IDLE, "Game 2"),
			p.add(0, -57, 85, 57, PRESSED, "Game 2"),
			p.add(0, -183, 133, 183, PANEL, "Stages 1-5"),
			p.add(0, -183, 133, 183, PANEL, "Stages 6-10"),
			p.add(0, -71, 177, 71, IDLE, "Endless"),
			p.add(0, -71, 177, 71, PRESSED, "Endless"),
		};
		Pack.Bank b = new Pack.Bank();
		for (int part : parts)
			b.group().part(part, 0, 0);
		// Idle buttons are static (advance 0, below 300); chosen ones pass 300 once.
		for (int i = 0; i < 8; i++)
		{
			boolean chosen = i == 1 || i == 3 || i == 7;
			b.anim(chosen ? 1 : 0).frame(chosen ? 350 : 100, i, 0, 0);
		}
		Pack.save(22528, b.bytes());
		p.save(22529, 22530);
	}

	/** Intro screen 6: bank 25600, table 25601 (image 25602); one pass of 3700 ms. */
	private static void intro() throws Exception
	{
		Pack.Parts p = new Pack.Parts(256);
		int card = p.add(40, 180, 240, 120, 0x40608A, "Intro");
		Pack.Bank b = new Pack.Bank();
		b.group().part(card, 0, 0);
		b.anim(1).frame(3700, 0, 0, 0);
		Pack.save(25600, b.bytes());
		p.save(25601, 25602);
	}

	/** Scroll arrows: bank 26624 (no animations), table 26625 (image 26626). */
	private static void arrows() throws Exception
	{
		Pack.Parts p = new Pack.Parts(256);
		int left = p.add(-15, 0, 30, 24, 0xE0E0E0, "\u25C0");
		int down = p.add(-33, 0, 30, 24, 0xE0E0E0, "\u25BC");
		int right = p.add(-15, 0, 30, 24, 0xE0E0E0, "\u25B6");
		int up = p.add(3, 0, 30, 24, 0xE0E0E0, "\u25B2");
		Pack.Bank b = new Pack.Bank();
		// Group 1 "more below" is drawn at (147, 375), group 3 "more above" at (160, 375).
		b.group().part(left, 0, 0);
		b.group().part(down, 0, 0);
		b.group().part(right, 0, 0);
		b.group().part(up, 0, 0);
		Pack.save(26624, b.bytes());
		p.save(26625, 26626);
	}

	/** Name-entry keyboard: bank 20480 (no animations), table 20481 (image 20482). */
	private static void keyboard() throws Exception
	{
		// The keyboard image covers y 300..480; keys where GameScreen.handleKeyboardTouch hits.
		BufferedImage kb = Pack.sheet(320, 180);
		Pack.box(kb, 0, 0, 320, 180, 0x22303F, null);
		String[] rows = { "QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM" };
		int[] rowX = { 6, 20, 50 };
		for (int r = 0; r < 3; r++)
			for (int n = 0; n < rows[r].length(); n++)
				Pack.box(kb, rowX[r] + 31 * n, 5 + 45 * r, 30, 35, 0xD8DEE8, rows[r].substring(n, n + 1));
		Pack.box(kb, 279, 95, 36, 36, 0xC05050, "Del");
		Pack.box(kb, 69, 139, 182, 37, 0xD8DEE8, "Space");
		Pack.Parts p = new Pack.Parts(256);
		int keys = p.add(0, 300, kb);
		int key = p.add(0, 0, 30, 35, 0x90F08020, null);
		int space = p.add(0, 0, 182, 37, 0x90F08020, null);
		int del = p.add(0, 0, 36, 36, 0x90F08020, null);
		Pack.Bank b = new Pack.Bank();
		b.group().part(keys, 0, 0);
		for (int r = 0; r < 3; r++)
			for (int n = 0; n < rows[r].length(); n++)
				b.group().part(key, rowX[r] + 31 * n, 305 + 45 * r); // 1-10, 11-19, 20-26
		b.group().part(space, 69, 439); // 27
		b.group().part(del, 279, 395); // 28
		Pack.save(20480, b.bytes());
		p.save(20481, 20482);
	}

	/** Tutorial hint overlay, screen 19: bank 24576, table 24577 (image 24578). */
	private static void hint() throws Exception
	{
		Pack.Parts p = new Pack.Parts(256);
		int tag = p.add(0, 0, 80, 18, 0xE0B040, "Hint");
		int light = p.add(0, 0, 75, 60, 0x5080C0, "Tap!");
		int dark = p.add(0, 0, 75, 60, 0x304C78, "Tap!");
		Pack.Bank b = new Pack.Bank();
		// Groups 0 / 1 at (160, 200) for the normal / tall panel (y from 132 / 104); slot 223
		// at (89, 144) or (89, 117) shows a blinking picture left of the text.
		b.group().part(tag, -40, -64);
		b.group().part(tag, -40, -92);
		b.group().part(light, -52, 14);
		b.group().part(dark, -52, 14);
		b.anim(1).frame(350, 2, 0, 0).frame(350, 3, 0, 0); // reaches 625, restarts as 1
		b.anim(63).frame(350, 2, 0, 0).frame(350, 3, 0, 0);
		Pack.save(24576, b.bytes());
		p.save(24577, 24578);
	}

	/** A full-screen backdrop: one calm fill, and a word box at the top when word is given. */
	private static byte[] backdrop(int fill, String word) throws Exception
	{
		BufferedImage img = Pack.sheet(320, 480);
		Pack.box(img, 0, 0, 320, 480, fill, null);
		if (word != null)
			Pack.box(img, 80, 20, 160, 44, 0xE0B040, word);
		return Pack.png(img);
	}

	/** A filled oval on a transparent image. */
	private static byte[] oval(int w, int h, int fill) throws Exception
	{
		BufferedImage img = Pack.sheet(w, h);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(fill));
		g.fillOval(0, 0, w, h);
		g.dispose();
		return Pack.png(img);
	}

	private static void images() throws Exception
	{
		Pack.save(1029, oval(70, 70, 0xF0C040)); // menu sun at (219, 8)
		Pack.save(2060, Pack.image(50, 50, 0xC04040, "Exit")); // menu exit corner (2, 2)
		Pack.save(3072, Pack.image(80, 46, 0xC04040, "Exit")); // news: exit label (update)
		Pack.save(3073, backdrop(0x1F2F3F, "News")); // news splash
		Pack.save(3074, Pack.image(90, 50, IDLE, null)); // news: button under a label
		Pack.save(3075, backdrop(0x2A3A30, null)); // news page
		Pack.save(3076, Pack.image(70, 40, 0x4A8FE8, "Visit")); // left: opens the link
		Pack.save(3077, Pack.image(70, 40, 0x4A8FE8, "Next")); // right: goes on
		Pack.save(3078, Pack.image(56, 56, 0x50A050, "News")); // news icon at (18, 20)
		Files.write(new File(Pack.dir.getParentFile(), "Update.png").toPath(), Pack.image(56, 56, 0xE08030, "Update"));
		Pack.save(8192, backdrop(0x24344C, null)); // frame of the menu screens
		BufferedImage city = Pack.sheet(320, 480);
		Pack.box(city, 0, 0, 320, 480, 0x6C8CB0, null);
		Pack.box(city, 0, 360, 320, 120, 0x3E5068, null);
		Pack.save(30720, Pack.png(city)); // menu background
		Pack.save(30721, oval(200, 40, 0xD8E2EE)); // menu cloud at (119, 160)
		Pack.save(33792, backdrop(0x3A2A3A, null)); // continue / game over
	}

	/** Sound entries: the name of an Android raw resource, with one short WAV tone each. */
	private static void sounds() throws Exception
	{
		Object[][] sounds = {
			{ 28672, "menu_music", 440, 1000 },
			{ 23555, "jump", 880, 150 },
			{ 23553, "stage_clear", 660, 400 },
			{ 23554, "continue_screen", 330, 400 },
			{ 23552, "ending", 523, 600 },
			{ 27648, "high_scores", 587, 1000 },
		};
		File raw = new File("src/main/res/raw");
		raw.mkdirs();
		for (Object[] s : sounds)
		{
			String name = (String) s[1];
			Pack.save(s[0] + ".name", (name + ".wav").getBytes(StandardCharsets.UTF_8));
			Files.write(new File(raw, name + ".wav").toPath(), wav((Integer) s[2], (Integer) s[3]));
		}
	}

	/** A quiet sine tone: 8 kHz, 8-bit mono PCM WAV. */
	private static byte[] wav(int hz, int ms) throws Exception
	{
		int n = 8 * ms;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("RIFF");
		out.writeInt(Integer.reverseBytes(36 + n));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeInt(Integer.reverseBytes(8000));
		out.writeInt(Integer.reverseBytes(8000));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 8));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(n));
		for (int i = 0; i < n; i++)
			out.write(128 + (int) (40 * Math.sin(2 * Math.PI * hz * i / 8000.0)));
		return bytes.toByteArray();
	}
}
