import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the pack's play side (resources.md sections 1a, 1b, 1d, 3, 4): the banks and tables of
 * the player and platforms, the game background and HUD, coins and gauge effects, the enemies and
 * the goal of modes 1 and 2, the continue and ending screens, the gauge level table 1025, the
 * background images, and the level data of stages 0 to 9 and of the endless mode.
 *
 * Geometry: platforms stand 135 apart (platform i at y 390 - 135i) and each climbs the camera by
 * 135, so the standing player always sits at world-camera 385. A jump (anims 16 and 18) rises 160
 * to its apex, then falls 670 at 0.4 px/ms. The player box is 30 x 40 above its feet; a platform's
 * landing box is 80 x 20 from (x - 29, y - 5). The main column is x 217; "wide" movers sweep 90..260
 * and hazards sit off the column, above a wide mover, so only a mistimed jump from it meets them.
 */
final class PlayPack
{
	/** Jump height of anims 16 and 18, platform spacing, the main column's platform x. */
	private static final int RISE = 160, SPACING = 135, COL = 217;

	private PlayPack()
	{
	}

	static void write() throws Exception
	{
		playerBank();
		hudBank();
		coinBank();
		startAndGoalBank(11264, false);
		startAndGoalBank(16384, true);
		enemyBank(9216, false);
		enemyBank(15360, true);
		grabberBank(10240, false);
		grabberBank(14336, true);
		continueBank();
		endingBank();
		gaugeTable();
		images();
		levels();
	}

	/** Mode 2's sheets use a lighter shade of mode 1's colours. */
	private static int shade(int rgb, boolean light)
	{
		if (!light)
			return rgb;
		int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
		return (r + (255 - r) * 2 / 5) << 16 | (g + (255 - g) * 2 / 5) << 8 | (b + (255 - b) * 2 / 5);
	}

	/** Rise after n of steps frames, easing out to RISE. */
	private static int rise(int n, int steps)
	{
		double t = 1.0 - (double) n / steps;
		return (int) Math.round(RISE * (1.0 - t * t));
	}

	/**
	 * 17408: the player, the platforms and the goal props. Player anims use one 30 x 40 part above
	 * the feet (respawn blinks with a pale copy, hurt states show a purple one).
	 */
	private static void playerBank() throws IOException
	{
		Pack.Parts p = new Pack.Parts(128);
		int you = p.add(-15, -40, 30, 40, 0xD03030, "YOU");
		int ghost = p.add(-15, -40, 30, 40, 0xF0B0B0, null);
		int hurt = p.add(-15, -40, 30, 40, 0x8040A0, "HIT");
		int plain = p.add(-29, -5, 80, 20, 0x8B6B4A, null);
		int spring = p.add(-29, -5, 80, 20, 0x3CB043, "SPRING");
		int save = p.add(-29, -5, 80, 20, 0xF09020, "SAVE");
		int glow = p.add(-29, -5, 80, 4, 0xFFF6A0, null);
		int front = p.add(-29, 27, 80, 5, 0x5A4028, null);
		int flag2 = p.add(0, -40, 44, 40, 0x3080F0, "GOAL");
		int flag1 = p.add(0, -40, 44, 40, 0xF04080, "GOAL");
		int lost = p.add(0, 0, 18, 18, 0xE02020, null);
		int rail = p.add(0, -2, 296, 4, 0x606060, null);
		int star = p.add(-10, -10, 20, 20, 0xFFD700, "*");
		p.save(17409, 17410);

		final int gYou = 0, gGhost = 1, gHurt = 2, gStar = 3, gPlain = 6, gSpring = 7, gSave = 8, gGlow = 9,
				gFront = 10;
		Pack.Bank b = new Pack.Bank();
		b.group(gYou).part(you, 0, 0);
		b.group(gGhost).part(ghost, 0, 0);
		b.group(gHurt).part(hurt, 0, 0);
		b.group(gStar).part(star, 0, 0);
		b.group(4).part(flag2, 0, 0);
		b.group(5).part(flag1, 0, 0);
		p.boxed(b.group(gPlain), plain);
		p.boxed(b.group(gSpring), spring);
		p.boxed(b.group(gSave), save);
		b.group(gGlow).part(glow, 0, 0);
		b.group(gFront).part(front, 0, 0);
		b.group(25).part(lost, 0, 0);
		b.group(45).part(rail, 0, 0);

		b.anim(0);
		// 1 respawn: blinks for 1000 (state 7 waits for 875).
		Pack.Anim a = b.anim(1);
		for (int k = 0; k < 8; k++)
			a.frame(125, k % 2 == 0 ? gGhost : gYou, 0, 0);
		// 2 goal marker: bobs, ending where it began.
		b.anim(63).frame(150, gStar, 0, -3).frame(150, gStar, 0, -6).frame(150, gStar, 0, -3).frame(150, gStar, 0, 0);
		b.anim(0).frame(100, gYou, 0, 0);
		// 4 intro: 2400 in place (state 5 waits for 2350).
		b.anim(1).hold(8, 300, gYou);
		// 5 standing and dead: one pass of 150 (a jump needs 100), no movement.
		b.anim(1).frame(150, gYou, 0, 0);
		// 6 dropped by enemy 2: falls for 1400 (state 9 ends at 1300).
		a = b.anim(1);
		for (int k = 0; k < 14; k++)
			a.frame(100, gHurt, 0, 30 * (k + 1));
		// 7-15 platform body, highlight and front for the three kinds; static.
		b.anim(0).frame(100, gPlain, 0, 0);
		b.anim(0).frame(100, gSpring, 0, 0);
		b.anim(0).frame(100, gSave, 0, 0);
		for (int k = 0; k < 3; k++)
			b.anim(0).frame(100, gGlow, 0, 0);
		for (int k = 0; k < 3; k++)
			b.anim(0).frame(100, gFront, 0, 0);
		// 16 jump: frames 0-12 rise, 13 is the apex (tested by the code, 100 ms so it is seen), 14 on
		// fall. The fall passes every platform box in steps of at most 10 px per 25 ms.
		a = b.anim(1);
		for (int k = 0; k < 13; k++)
			a.frame(30, gYou, 0, -rise(k + 1, 14));
		a.frame(100, gYou, 0, -RISE);
		a.frame(25, gYou, 0, -RISE);
		int y = -RISE, step = 2;
		while (y < 510)
		{
			step = Math.min(step + 2, 10);
			y = Math.min(y + step, 510);
			a.frame(25, gYou, 0, y);
		}
		// 17 landing: 900 (state 1 waits for 850).
		b.anim(1).hold(3, 300, gYou);
		// 18 jump from a spring: frames 0-14 rise, 15 is the apex; the fall is anim 16's.
		a = b.anim(1);
		for (int k = 0; k < 15; k++)
			a.frame(26, gYou, 0, -rise(k + 1, 16));
		a.frame(100, gYou, 0, -RISE);
		// 19 hit: frame 0 knocks the player 100 down, clear of the hazard; 1200 (state 8 ends at
		// 1150).
		a = b.anim(1);
		for (int k = 0; k < 12; k++)
			a.frame(100, k % 2 == 0 ? gHurt : gYou, 0, 100);
		// 20 and 21 thrown right and left by enemy 7: 1400 (state 9 ends at 1300).
		for (int side = 1; side >= -1; side -= 2)
		{
			a = b.anim(1);
			for (int k = 0; k < 14; k++)
				a.frame(100, gHurt, side * 6 * (k + 1), 30 * (k + 1));
		}
		Pack.save(17408, b.bytes());
	}

	/** 18432: pause button, lives panel, score bar, gauge icon, ground, sky decoration, HUD. */
	private static void hudBank() throws IOException
	{
		Pack.Parts p = new Pack.Parts(128);
		int pause = p.add(0, 0, 86, 25, 0x56708A, "PAUSE");
		int paused = p.add(0, 0, 86, 25, 0xF0B040, "PAUSE");
		int lives = p.add(8, 0, 96, 22, 0x3A5470, "LIVES");
		int bar = p.add(0, 0, 104, 75, 0x3A5470, null);
		int gaugeReset = p.add(-22, -20, 20, 16, 0x808890, null);
		int gaugeRaised = p.add(-22, -20, 20, 16, 0xFFB000, null);
		int gaugeSpent = p.add(-22, -20, 20, 16, 0x40C0FF, null);
		int ground = p.add(0, 395, 320, 85, 0x6B8E4A, null);
		int cloud = p.add(0, 0, 64, 18, 0xF4F8FF, null);
		int hud = p.add(0, 0, 320, 80, 0x263646, null);
		int cell = p.add(0, 0, 16, 16, 0xE04848, null);
		p.save(18433, 18434);

		Pack.Bank b = new Pack.Bank();
		b.group(0).part(pause, 0, 0);
		b.group(1).part(paused, 0, 0);
		b.group(2).part(lives, 0, 0);
		b.group(3).part(bar, 0, 0);
		b.group(4).part(gaugeReset, 0, 0);
		b.group(5).part(gaugeRaised, 0, 0);
		b.group(6).part(gaugeSpent, 0, 0);
		b.group(9).part(ground, 0, 0);
		b.group(10).part(cloud, 30, 110).part(cloud, 210, 330);
		b.group(11).part(hud, 0, 0);
		b.group(12).part(cell, 0, 0);

		b.anim(0).frame(100, 0, 0, 0);
		// 1 pause pressed: 500 (the pause menu opens at 450).
		b.anim(1).hold(5, 100, 1);
		// 2 lives panel: 600 (the life grid shows from 550).
		b.anim(1).hold(6, 100, 2);
		for (int k = 3; k <= 6; k++)
			b.anim(0);
		// 7 score bar: slides in from x -96 to 0 in 600 (clock and score show from 600).
		Pack.Anim a = b.anim(1);
		for (int k = 0; k < 6; k++)
			a.frame(100, 3, 16 * (k + 1), 0);
		b.anim(0).frame(100, 4, 0, 0);
		b.anim(0).frame(100, 5, 0, 0);
		b.anim(0).frame(100, 6, 0, 0);
		Pack.save(18432, b.bytes());
	}

	/** 13312: coins (the box is where a standing player's body is) and the gauge effects. */
	private static void coinBank() throws IOException
	{
		Pack.Parts p = new Pack.Parts(128);
		int coin = p.add(30, -40, 20, 20, 0xFFD000, "+1");
		int shine = p.add(30, -40, 20, 20, 0xFFF080, "+1");
		int bonus = p.add(0, 0, 80, 24, 0xFF8000, "BONUS");
		int[] level = new int[4];
		for (int k = 0; k < 4; k++)
			level[k] = p.add(0, -60, 120, 30, new int[] { 0x60C060, 0x40A0E0, 0xC060E0, 0xF05050 }[k], "LEVEL " + (k + 1));
		p.save(13313, 13314);

		Pack.Bank b = new Pack.Bank();
		p.boxed(b.group(0), coin);
		p.boxed(b.group(1), shine);
		b.group(2).part(bonus, 0, 0);
		for (int k = 0; k < 4; k++)
			b.group(3 + k).part(level[k], 0, 0);
		b.anim(63).frame(300, 0, 0, 0).frame(300, 1, 0, 0);
		// 1 collect: rises 48 and ends.
		Pack.Anim a = b.anim(1);
		for (int k = 0; k < 6; k++)
			a.frame(80, 1, 0, -8 * (k + 1));
		// 2 gauge bonus: rises 40 and ends.
		a = b.anim(1);
		for (int k = 0; k < 10; k++)
			a.frame(100, 2, 0, -4 * (k + 1));
		// 3-6 gauge level 1-4: shown for 1200.
		for (int k = 0; k < 4; k++)
			b.anim(1).hold(12, 100, 3 + k);
		Pack.save(13312, b.bytes());
	}

	/**
	 * 11264 (mode 1) and 16384 (mode 2, and enemy 0 of mode 3): enemy 0, whose intro frame 8 starts
	 * the player's intro, and the goal (enemy 3), a full-width box.
	 */
	private static void startAndGoalBank(int id, boolean light) throws IOException
	{
		Pack.Parts p = new Pack.Parts(128);
		int starter = p.add(-20, -50, 40, 50, shade(0x505050, light), "E0");
		int starter2 = p.add(-20, -50, 40, 50, shade(0x787878, light), "E0");
		int goal = p.add(0, 0, 310, 30, shade(0x20A020, light), "GOAL");
		int reached = p.add(0, 0, 310, 30, 0xFFE040, "GOAL!");
		p.save(id + 1, id + 2);

		Pack.Bank b = new Pack.Bank();
		b.group(0).part(starter, 0, 0);
		b.group(1).part(starter2, 0, 0);
		// The goal is drawn at x + 5; its box spans the whole screen width.
		b.group(2).part(goal, 0, 0).piece(-5, 0, 320, 30);
		b.group(3).part(reached, 0, 0);
		b.anim(0).frame(100, 0, 0, 0);
		// 1 intro: 1100, frame 8 lasts 200 and is not the last.
		Pack.Anim a = b.anim(1);
		for (int k = 0; k < 8; k++)
			a.frame(100, k % 2, 0, 0);
		a.frame(200, 1, 0, 0).frame(100, 0, 0, 0);
		b.anim(0).frame(100, 2, 0, 0);
		// 3 goal reached: 1200 (the stage ends at 1075 in mode 1, 1000 in mode 2).
		a = b.anim(1);
		for (int k = 0; k < 12; k++)
			a.frame(100, k % 2 == 0 ? 3 : 2, 0, 0);
		Pack.save(id, b.bytes());
	}

	/**
	 * 9216 (mode 1) and 15360 (mode 2): enemies 1, 2, 4, 5 and 6. Their boxes match their parts;
	 * all but the carrier (enemy 2) stay in place and blink. Cycles last exactly the time after which
	 * the code restarts them.
	 */
	private static void enemyBank(int id, boolean light) throws IOException
	{
		Pack.Parts p = new Pack.Parts(128);
		int trap = p.add(0, -65, 60, 40, shade(0x8B4513, light), "E6");
		int eating = p.add(0, -65, 60, 40, shade(0xD07030, light), "E6");
		int e4 = p.add(0, -65, 50, 40, shade(0x9040C0, light), "E4");
		int e4b = p.add(0, -65, 50, 40, shade(0x6A2A90, light), "E4");
		int carrier = p.add(-20, -35, 40, 40, shade(0x2090A0, light), "E2");
		int carrying = p.add(-20, -35, 40, 40, shade(0x10C0D0, light), "E2");
		int e1 = p.add(0, -65, 50, 40, shade(0xC02060, light), "E1");
		int e1b = p.add(0, -65, 50, 40, shade(0x901848, light), "E1");
		int e5 = p.add(0, -65, 50, 40, shade(0x808000, light), "E5");
		int e5b = p.add(0, -65, 50, 40, shade(0xA0A020, light), "E5");
		// The carrier hangs from the rail the code draws at its y, 25 below its box.
		int stem = p.add(-2, 5, 4, 25, 0x505050, null);
		p.save(id + 1, id + 2);

		Pack.Bank b = new Pack.Bank();
		int[] parts = { trap, eating, e4, e4b, carrier, carrying, e1, e1b, e5, e5b };
		for (int g = 0; g < parts.length; g++)
			p.boxed(b.group(g), parts[g]);
		b.group(4).part(stem, 0, 0);
		b.group(5).part(stem, 0, 0);
		// Enemy 6: 0 initial, 1 eating (1500 / 1100; the life is lost at 1450 / 1025), 2 idle.
		b.anim(0).frame(100, 0, 0, 0);
		Pack.Anim a = b.anim(1);
		for (int k = 0; k < (light ? 11 : 15); k++)
			a.frame(100, k % 2 == 0 ? 1 : 0, 0, 0);
		b.anim(63).frame(400, 0, 0, 0).frame(400, 0, 0, 0);
		// Enemy 4: 3 initial, 4 cycle of 2100.
		b.anim(0).frame(100, 2, 0, 0);
		a = b.anim(1);
		for (int k = 0; k < 21; k++)
			a.frame(100, k % 2 == 0 ? 2 : 3, 0, 0);
		// Enemy 2: 5 initial, 6/9 move right/left 20 per 400, 8/10 carry the same way, 7/11 drop
		// (300 / 100; it turns at 200 / 50). All runs have 4 frames.
		b.anim(0).frame(100, 4, 0, 0);
		carrierRun(b.anim(63), 4, 5);
		carrierDrop(b.anim(1), light);
		carrierRun(b.anim(63), 5, 5);
		carrierRun(b.anim(63), 4, -5);
		carrierRun(b.anim(63), 5, -5);
		carrierDrop(b.anim(1), light);
		// Enemy 1: 12 initial, 13 cycle of 1300 / 1200.
		b.anim(0).frame(100, 6, 0, 0);
		a = b.anim(1);
		for (int k = 0; k < (light ? 12 : 13); k++)
			a.frame(100, k % 2 == 0 ? 6 : 7, 0, 0);
		// Enemy 5: 14 initial, 15 cycle of 2400.
		b.anim(0).frame(100, 8, 0, 0);
		a = b.anim(1);
		for (int k = 0; k < 24; k++)
			a.frame(100, k % 2 == 0 ? 8 : 9, 0, 0);
		Pack.save(id, b.bytes());
	}

	private static void carrierRun(Pack.Anim a, int group, int step)
	{
		for (int k = 0; k < 4; k++)
			a.frame(100, group, step * (k + 1), 0);
	}

	private static void carrierDrop(Pack.Anim a, boolean light)
	{
		a.hold(4, light ? 25 : 75, 4);
	}

	/**
	 * 10240 (mode 1) and 14336 (mode 2): enemy 7, drawn 140 right of its x. Its box is 26 above its
	 * y in both modes, while mode 2 draws it 31 above, so mode 2's part sits 5 lower.
	 */
	private static void grabberBank(int id, boolean light) throws IOException
	{
		int dy = light ? 5 : 0;
		Pack.Parts p = new Pack.Parts(128);
		int idle = p.add(-30, -39 + dy, 60, 40, shade(0x404040, light), "E7");
		int grab = p.add(-30, -39 + dy, 60, 40, shade(0xB03030, light), "GRAB");
		// A stem down to the rail the code draws at the enemy's y.
		int stem = p.add(-2, 1 + dy, 4, 25, 0x505050, null);
		p.save(id + 1, id + 2);

		Pack.Bank b = new Pack.Bank();
		b.group(0).part(idle, 0, 0).part(stem, 0, 0).piece(-30, -39, 60, 40);
		b.group(1).part(grab, 0, 0).part(stem, 0, 0).piece(-30, -39, 60, 40);
		b.anim(0).frame(100, 0, 0, 0);
		// 1 idle: 6 frames (the throw resumes it on frame 5).
		b.anim(63).hold(6, 150, 0);
		// 2 grab: 6 frames; the player is thrown on frame 5, the last.
		b.anim(1).hold(6, 120, 1);
		Pack.save(id, b.bytes());
	}

	/** 5120: the continue / game-over screen, over image 33792. */
	private static void continueBank() throws IOException
	{
		Pack.Parts p = new Pack.Parts(128);
		int over1 = p.add(20, -420, 280, 50, 0xB03030, "GAME OVER");
		int over2 = p.add(20, -420, 280, 50, 0x3050B0, "GAME OVER");
		int ask1 = p.add(0, -190, 212, 36, 0xE8E8E8, "CONTINUE?");
		int ask2 = p.add(0, -190, 212, 36, 0xD8E4F8, "CONTINUE?");
		int yes = p.add(181, -140, 135, 32, 0x2E9E4F, "CONTINUE");
		int end = p.add(181, -95, 136, 38, 0xA03030, "END");
		int end3 = p.add(186, -87, 136, 38, 0xA03030, "END");
		int left = p.add(0, 0, 48, 48, 0xF0A040, null);
		int right = p.add(0, 0, 40, 48, 0x40A0F0, null);
		int strip = p.add(0, -40, 320, 40, 0x405060, null);
		p.save(5121, 5122);

		Pack.Bank b = new Pack.Bank();
		b.group(0).part(yes, 0, 0).part(end, 0, 0);
		b.group(1).part(over2, 0, 0);
		b.group(2).part(over1, 0, 0);
		b.group(3).part(left, 0, 0);
		b.group(4).part(right, 0, 0);
		b.group(5).part(ask2, 0, 0);
		b.group(6).part(ask1, 0, 0);
		b.group(7).part(end3, 0, 0);
		b.group(8).part(strip, 0, 0);
		// 0 buttons (modes 1, 2), 1/2 title (2000; the question follows at 1900), 3/4 side pieces,
		// 5/6 question (500; the buttons follow at 425), 7 end button (mode 3).
		b.anim(1).frame(100, 0, 0, 0);
		b.anim(1).hold(4, 500, 1);
		b.anim(1).hold(4, 500, 2);
		b.anim(0).frame(100, 3, 0, 0);
		b.anim(0).frame(100, 4, 0, 0);
		b.anim(1).hold(5, 100, 5);
		b.anim(1).hold(5, 100, 6);
		b.anim(1).frame(100, 7, 0, 0);
		Pack.save(5120, b.bytes());
	}

	/** 19456: the ending (city) screen, over image 32768 (mode 1) or 31744 (mode 2). */
	private static void endingBank() throws IOException
	{
		Pack.Parts p = new Pack.Parts(128);
		int hero1 = p.add(0, -60, 50, 60, 0xD03030, "YOU");
		int hero2 = p.add(0, -60, 50, 60, 0x3060D0, "YOU");
		int theEnd = p.add(-100, 0, 200, 40, 0xF8F8F8, "THE END");
		int next = p.add(214, -158, 103, 26, 0x2E9E4F, "NEXT");
		int best = p.add(20, -260, 280, 34, 0xFFD000, "NEW HIGH SCORE");
		int ground = p.add(0, -50, 320, 50, 0x403828, null);
		int joy1 = p.add(0, -60, 50, 60, 0xFF7070, "YAY");
		int joy2 = p.add(0, -60, 50, 60, 0x70A0FF, "YAY");
		p.save(19457, 19458);

		Pack.Bank b = new Pack.Bank();
		b.group(0).part(hero1, 0, 0);
		b.group(1).part(hero2, 0, 0);
		b.group(2).part(next, 0, 0);
		b.group(3).part(theEnd, 0, 0);
		b.group(4).part(joy2, 0, 0);
		b.group(5).part(ground, 0, 0);
		b.group(6).part(best, 0, 0).part(next, 0, 0);
		b.group(7).part(joy1, 0, 0);
		// 0/1 hero of mode 1/2 (600; the cheer follows at 500), 2 next button, 3 "the end" rising
		// 300 in 1000, 4/5 cheer of mode 2/1, 6 new high score and next button.
		b.anim(1).hold(3, 200, 0);
		b.anim(1).hold(3, 200, 1);
		b.anim(1).frame(100, 2, 0, 0);
		Pack.Anim a = b.anim(1);
		for (int k = 0; k < 10; k++)
			a.frame(100, 3, 0, -30 * (k + 1));
		b.anim(63).frame(300, 4, 0, 0).frame(300, 1, 0, 0);
		b.anim(63).frame(300, 7, 0, 0).frame(300, 0, 0, 0);
		b.anim(1).frame(100, 6, 0, 0);
		Pack.save(19456, b.bytes());
	}

	/** 1025: gauge levels 1-4, drawn at the right end of the 84 x 12 gauge at (229, 23). */
	private static void gaugeTable() throws IOException
	{
		Pack.Parts p = new Pack.Parts(128);
		for (int k = 0; k < 4; k++)
			p.add(60, 0, 24, 12, new int[] { 0x60C060, 0x40A0E0, 0xC060E0, 0xF05050 }[k], "x" + (k + 1));
		p.save(1025, 1030);
	}

	private static void images() throws IOException
	{
		// 1028 the sky at the start (world 0..480), 1027 the tile repeated above it; the tile is one
		// flat colour, the sky's top edge, so tiles join without seams.
		Pack.save(1027, Pack.png(gradient(0xA8D8F0, 0xA8D8F0)));
		Pack.save(1028, Pack.png(gradient(0xA8D8F0, 0xDDF2FF)));
		Pack.save(32768, Pack.png(city(gradient(0xF0B070, 0xF8E0B0), 0x6A4A3A)));
		Pack.save(31744, Pack.png(city(gradient(0x304880, 0x8090C0), 0x202838)));
	}

	private static BufferedImage gradient(int top, int bottom)
	{
		BufferedImage img = new BufferedImage(320, 480, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setPaint(new GradientPaint(0, 0, new Color(top), 0, 480, new Color(bottom)));
		g.fillRect(0, 0, 320, 480);
		g.dispose();
		return img;
	}

	/** A row of plain buildings along the bottom. */
	private static BufferedImage city(BufferedImage img, int fill)
	{
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(fill));
		int[] heights = { 120, 180, 90, 220, 150, 110, 200, 130 };
		for (int k = 0; k < heights.length; k++)
			g.fillRect(k * 40, 430 - heights[k], 36, heights[k] + 50);
		g.dispose();
		return img;
	}

	// ---- Level data (resources.md section 4) ----

	private static int y(int i)
	{
		return 390 - SPACING * i;
	}

	/** Platform i standing at x (speed 0); platform 0 does not climb the camera. */
	private static int[] still(int type, int i, int x)
	{
		return new int[] { type, x, y(i), 0, i == 0 ? 0 : SPACING, 0, x, x, 0 };
	}

	/** A mover that always overlaps the column: 192..242, 1 px per frame. */
	private static int[] safe(int type, int i)
	{
		return new int[] { type, 192, y(i), 0, SPACING, 0, 242, 192, 1 };
	}

	/**
	 * A mover over 90..260, 2 px per frame: a jump between it and the column lands a little over half
	 * the time.
	 */
	private static int[] wide(int type, int i, boolean fromRight)
	{
		return fromRight ? new int[] { type, 260, y(i), 4, SPACING, 0, 260, 90, 2 }
				: new int[] { type, 90, y(i), 0, SPACING, 0, 260, 90, 2 };
	}

	private static int[] enemy(int type, int x, int y, int f4)
	{
		return new int[] { type, x, y, 1, f4, 0, 0, 0 };
	}

	/**
	 * A hazard between platforms gap and gap + 1: its y (where the code draws the rail of enemies 2
	 * and 7) is just above the head of a player standing on platform gap, its box at y(gap) - 115 ..
	 * - 75, crossed by a jump from platform gap but not by one from below. left is the box's left
	 * edge (the carrier sweeps from it 40 to the right).
	 */
	private static int[] hazard(int type, int gap, int left)
	{
		int y = y(gap) - 50;
		switch (type)
		{
			case 2:
				// Drawn and boxed at x + 35 - 20; turns at x + 88 >= field 4.
				return enemy(2, left - 15, y, left - 15 + 40 + 88);
			case 7:
				// Boxed at x + 140 - 30.
				return enemy(7, left - 110, y, 0);
			default:
				return enemy(type, left, y, 0);
		}
	}

	/** A hazard of modes 1/2, left of the column: met only from a wide mover near its left end. */
	private static int[] hazard(int type, int gap)
	{
		return hazard(type, gap, type == 6 || type == 2 ? 65 : 70);
	}

	private static void levels() throws IOException
	{
		// Mode 1. Stage 0 has no risky jump: every tap lands.
		stage(0, new int[][] { still(0, 0, COL), still(0, 1, COL), safe(1, 2), still(2, 3, COL), still(0, 4, COL),
				still(7, 5, COL) }, new int[][] { hazard(1, 1) }, 2);
		stage(1, new int[][] { still(0, 0, COL), still(0, 1, COL), wide(4, 2, false), still(0, 3, COL),
				still(0, 4, COL), safe(5, 5), still(0, 6, COL), still(3, 7, COL), still(0, 8, COL), still(0, 9, COL) },
				new int[][] { hazard(4, 2) }, 3, 6);
		stage(2, new int[][] { still(0, 0, COL), still(0, 1, COL), wide(6, 2, true), still(0, 3, COL), safe(1, 4),
				still(0, 5, COL), wide(5, 6, false), still(0, 7, COL), still(0, 8, COL), still(7, 9, COL),
				still(0, 10, COL), still(0, 11, COL) }, new int[][] { hazard(1, 2), hazard(6, 6) }, 4, 8);
		stage(3, new int[][] { still(0, 0, COL), still(0, 1, COL), wide(1, 2, false), still(0, 3, COL),
				still(2, 4, COL), wide(4, 5, true), still(0, 6, COL), still(0, 7, COL) },
				new int[][] { hazard(5, 2), hazard(7, 5) }, 3, 6);
		stage(4, new int[][] { still(0, 0, COL), still(0, 1, COL), wide(5, 2, false), still(0, 3, COL), safe(6, 4),
				wide(1, 5, true), still(0, 6, COL), still(0, 7, COL) },
				new int[][] { hazard(2, 2), hazard(4, 5) }, 3, 6);
		// Mode 2. Stage 5 has no risky jump.
		stage(5, new int[][] { still(0, 0, COL), still(0, 1, COL), safe(1, 2), still(0, 3, COL), still(7, 4, COL),
				still(3, 5, COL), still(0, 6, COL) }, new int[][] { hazard(5, 1) }, 3);
		stage(6, new int[][] { still(0, 0, COL), still(0, 1, COL), wide(4, 2, false), still(0, 3, COL),
				still(0, 4, COL), wide(6, 5, true), still(0, 6, COL), still(0, 7, COL) },
				new int[][] { hazard(1, 2), hazard(4, 5) }, 3, 6);
		stage(7, new int[][] { still(0, 0, COL), still(0, 1, COL), wide(5, 2, false), still(0, 3, COL),
				still(2, 4, COL), safe(1, 5), wide(6, 6, true), still(0, 7, COL), still(0, 8, COL) },
				new int[][] { hazard(6, 2), hazard(5, 6) }, 3, 7);
		stage(8, new int[][] { still(0, 0, COL), still(0, 1, COL), wide(1, 2, false), still(0, 3, COL),
				still(0, 4, COL), wide(4, 5, true), still(0, 6, COL), safe(7, 7), safe(3, 8), still(0, 9, COL) },
				new int[][] { hazard(2, 2), hazard(7, 5) }, 4, 8);
		stage(9, new int[][] { still(0, 0, COL), still(0, 1, COL), wide(6, 2, false), still(0, 3, COL),
				still(2, 4, COL), wide(5, 5, true), still(0, 6, COL), still(0, 7, COL) },
				new int[][] { hazard(1, 2), hazard(6, 5) }, 3, 6);
		endless();
	}

	/**
	 * One stage of modes 1/2: the platforms, enemy 0 beside platform 0, the hazards, the goal above
	 * the last platform, and a coin on each listed platform.
	 */
	private static void stage(int stage, int[][] platforms, int[][] hazards, int... coinPlatforms) throws IOException
	{
		List<int[]> enemies = new ArrayList<>();
		enemies.add(enemy(0, 40, 390, 0));
		for (int[] h : hazards)
			enemies.add(h);
		// The goal's box (y - 28 .. y + 2) is crossed by a jump from the last platform only.
		enemies.add(enemy(3, 0, y(platforms.length - 1) - 110, 0));
		List<int[]> coins = new ArrayList<>();
		for (int c : coinPlatforms)
			coins.add(new int[] { c, 0, 0, 0 });
		Pack.save(7168 + stage, rows(false, List.of(platforms)));
		Pack.save(4097 + stage, rows(false, enemies));
		Pack.save(12288 + stage, rows(false, coins));
	}

	/**
	 * The endless rows: 0 and 1 in the column, 2..21 movers that always line up (so the gauge's first
	 * two levels and hint 4 at row 20 are within reach of any tapping), then movers (even rows,
	 * sweeping 30..240) between static rows (odd rows, which the game places at a random x 30..200).
	 * Hazards sit above every sixth row from 24, at the far right where only a mover near its right
	 * end meets them (and never a player who fell from a static row).
	 */
	private static void endless() throws IOException
	{
		final int rows = 399, easy = 22;
		List<int[]> platforms = new ArrayList<>();
		List<int[]> enemies = new ArrayList<>();
		List<int[]> coins = new ArrayList<>();
		int[] movers = { 1, 4, 5, 6 };
		for (int i = 0; i < rows; i++)
		{
			int type = i % 50 == 12 ? 7 : i % 10 == 6 ? (i % 20 == 6 ? 2 : 3) : movers[i / 2 % 4];
			if (i <= 1)
				platforms.add(still(0, i, COL));
			else if (i < easy)
				platforms.add(safe(type, i));
			else if (i % 2 == 1)
				platforms.add(still(0, i, 120));
			else
				platforms.add(i % 4 == 0 ? new int[] { type, 240, y(i), 4, SPACING, 0, 240, 30, 2 }
						: new int[] { type, 30, y(i), 0, SPACING, 0, 240, 30, 2 });
		}
		enemies.add(enemy(0, 40, 390, 0));
		int[] kinds = { 1, 2, 4, 5, 6, 7 };
		for (int g = easy + 2, n = 0; g < rows - 2; g += 6, n++)
		{
			int kind = kinds[n % kinds.length];
			enemies.add(hazard(kind, g, kind == 2 || kind == 6 ? 245 : 250));
		}
		for (int i = 3; i < rows; i += 6)
			coins.add(new int[] { i, 0, 0, 0 });
		Pack.save(4096, rows(true, platforms));
		Pack.save(4107, rows(true, enemies));
		Pack.save(4108, rows(true, coins));
	}

	/** Level rows: modes 1/2 a signed byte count and shorts, endless a short count and ints. */
	private static byte[] rows(boolean endless, List<int[]> rows) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		if (endless)
			out.writeShort(rows.size());
		else
		{
			if (rows.size() > 127)
				throw new IllegalArgumentException("more than 127 rows");
			out.writeByte(rows.size());
		}
		for (int[] row : rows)
			for (int v : row)
			{
				if (endless)
					out.writeInt(v);
				else
				{
					if (v < Short.MIN_VALUE || v > Short.MAX_VALUE)
						throw new IllegalArgumentException("field " + v);
					out.writeShort(v);
				}
			}
		return bytes.toByteArray();
	}
}
