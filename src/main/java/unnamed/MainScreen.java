/*
 * Draws the game's menu, intro, HUD, name-entry and score screens, and loads and saves the
 * high-score table and game progress. Drawing goes through the GameScreen engine. Animated pieces
 * follow one pattern: advanceSprite with engine.frameDelay, then add engine.getDeltaX/getDeltaY to
 * a stored position, then drawSpriteAt. Thresholds on getSpriteAdvance chain one animation after
 * another. Shared text routines wrap words into line breaks and scroll them by scrollOffset, with
 * screenId choosing per-screen sources and fonts. Saving and loading write and read GameCanvas's
 * static buffers in a fixed field order, and the static fields are shared by every instance.
 */
package unnamed;

public class MainScreen {
   /**
    * Banner position moved by drawBackground. Being static, it persists across instances and
    * starts at 0.
    */
   public static int bannerX;
   public static int bannerY;
   /**
    * Popup position accumulated by drawBackgroundWithOverlay each frame it draws the popup.
    */
   public static int popupX;
   public static int popupY;
   /**
    * Three keyboard rows of key codes, where -1 marks an empty cell. drawNameEntry finds
    * pressedKey here to pick the letter highlight.
    */
   static int[][] keyLayout;
   static int selectedKeyIndex;
   /**
    * Key code matched against keyLayout, with -1 meaning none. It is cleared when keyState is 1
    * and when a delete is shown.
    */
   static int pressedKey;
   /**
    * drawNameEntry forces this to -1 each frame unless pendingKey is -100. When it is 1, key frame
    * 27 is drawn and pressedKey is cleared.
    */
   static int keyState;
   /**
    * Row spacing in pixels for wrapped text and the keyboard rows. Each text call resets it to 15,
    * or to 25 for fonts 1 and 2.
    */
   public static byte lineHeight;
   /**
    * Name being typed on the name-entry screen. It is static, so the text survives new instances.
    */
   static String playerName;
   /**
    * Indexed [column][row] over 4 columns and 3 rows. A cell holding 1 draws a marker in the HUD,
    * and all 12 cells go into the progress record.
    */
   public int[][] gridCells;
   /**
    * The gauge counts down only while this is 0.
    */
   public byte paused = 0;
   /**
    * Width in pixels of the gauge bar while positive, and -1 once the gauge is idle. drawGauge
    * lowers it by one every 21 active frames.
    */
   public int factor = -1;
   /**
    * Last payout from drawGauge: bonusCount times 100, also added to engine.score.
    */
   public int bonusScore = 0;
   /**
    * Frame counter for the gauge. With a post-increment test against 20, a step happens on every
    * 21st call.
    */
   public int gaugeTicks = 0;
   int hoverSlot;
   int pressedSlot;
   GameScreen engine;
   public Sprite[] scoreSprites;
   public Sprite[] clockSprites;
   public Sprite[] fontSprites;
   public Sprite[] highlightSprites;
   public Sprite[] warnSprites;
   public Sprite[] hintSprites;
   public Sprite[] helpSprites;
   public Sprite[] backSprites;
   public Sprite[] introSprites;
   public Sprite[] mapSprites;
   public Sprite[] gaugeSprites;
   public Sprite[] buttonSprites;
   public Sprite[] letterSprites;
   public Sprite[] arrowSprites;
   public Sprite[] errorSprites;
   public Sprite[] nameSprites;
   public Sprite[] uiSprites;
   /**
    * The images are loaded lazily: cityImage, cloudImage and sunImage on the first drawBackground,
    * and sceneImage on the first drawCityScene.
    */
   public Image frameImage;
   public Image titleImage;
   public Image cityImage;
   public Image cloudImage;
   public Image sunImage;
   public Image overlayImage;
   public Image sceneImage;
   /**
    * Reset to 0 when the intro fade hands over to screen 18.
    */
   public int phase;
   /**
    * Start positions of the intro banner and subtitle. drawOverlay adds engine deltas to them once
    * their animations begin.
    */
   public int introBannerX;
   public int introBannerY;
   public int subtitleX;
   public int subtitleY;
   /**
    * Origin of the HUD cell grid. A cell sits at gridX + gridStepX*col + 19*col, so column 2 is at
    * 122 + 2 + 38 = 162.
    */
   public int gridX;
   public int gridY;
   public int hudX;
   public int hudY;
   public int barX;
   public int barY;
   public int coinX;
   public int coinY;
   public int gridStepX;
   public int gridStepY;
   public int gridCols;
   public int gridRows;
   /**
    * Number of gauge segments, from 0 to 4. raiseGauge only increments while it is 3 or less, and
    * gaugeSprites is indexed by level minus one.
    */
   public byte gaugeLevel;
   /**
    * Paid out at 100 points each when the gauge runs out, then reset to 0.
    */
   public byte bonusCount;
   /**
    * City-scene step: 0 until sprite 201 passes 500, then 1, which starts sprite 216 moving.
    */
   public byte stage = 0;
   /**
    * Play clock. It runs only on screen 2 and is saved and restored by transferProgress.
    */
   int hours = 0;
   int minutes = 0;
   int seconds = 0;
   int subSecond = 0;
   /**
    * Index of the last wrapped line from the latest text layout, or -1 for empty text.
    */
   int lastLineIndex;
   /**
    * Selects per-screen behaviour in the shared routines. 2 runs the clock, gauge and HUD sprite;
    * 23 changes the text source; 1, 7 and 19 change fonts.
    */
   public byte screenId = 23;
   public byte prevScreen = 0;
   /**
    * Stored in both the score record and the progress record.
    */
   public int lives = 12;
   /**
    * First visible wrapped line. The single field is read by every text block drawn, so blocks on
    * one screen share the same offset.
    */
   public int scrollOffset = 0;
   /**
    * Five names and scores in descending score order, padded with placeholder names and zero
    * scores until filled.
    */
   public String[] highScoreNames = new String[]{"XXXX", "XXXX", "XXXX", "XXXX", "XXXX"};
   public int[] highScores = new int[5];
   /**
    * Set by findHighScoreSlot to the first entry the current score beats.
    */
   public byte selectedSlot = 0;
   /**
    * Start positions of the intro and cloud sprites moved in drawCityScene.
    */
   public int introX = 160;
   public int introY = 480;
   public int cloudX = 0;
   public int cloudY = 480;
   int pendingKey = -1;
   /**
    * Name written into the table by recordHighScore.
    */
   public String pendingName = "";
   /**
    * Reset when a character is deleted on the name-entry screen.
    */
   byte cursorTimer = 0;
   byte cursorFrame = 0;
   byte cursorPhase = 0;
   public boolean hasProgress;
   // Step counter of GameScreen.drawLoading; play starts once it passes 80.
   int loadCounter;
   // Set when the intro drop ends, so the first hint can show once.
   boolean fillFlag;
   /**
    * Set to -1 on each keyboard loop pass, then clamped into 0..25, so drawNameEntry leaves it at
    * 0.
    */
   public int highlight = 0;
   public int lastInput = 0;
   /**
    * X just past the typed name. It is kept at 80 or more, and the underscore cursor is drawn 12
    * pixels left of it.
    */
   int cursorX = 80;
   /**
    * While 0 or more, drawNameEntry counts it down one per frame, shows string 33 and hides the
    * prompt. -1 means idle.
    */
   public byte messageTimer = -1;
   int idleTimer = 0;
   public int layoutMode = -1;
   /**
    * Eight counters saved with progress and zeroed when no progress record exists.
    */
   public int[] hintsShown = new int[8];
   /**
    * Score table source: 2 draws the local table, 1 draws the engine's fetched names and scores.
    */
   byte listActive = 2;
   int spare = 0;
   /**
    * Frame counter for the connection message, with -1 meaning idle.
    */
   int errorTimer = -1;
   int retryCount = -1;
   int errorLimit = 30;
   /**
    * Set while engine.status is negative. It hides the name prompt until the message finishes.
    */
   boolean connectionError;
   /**
    * Saved with the score record and set to true when a progress record loads.
    */
   boolean hasSave;

   /**
    * Only the sprite sets used by the shared text, clock and score code are loaded here. Arrays
    * such as backSprites, uiSprites and gaugeSprites must be assigned before the screens that draw
    * them run. letterSprites loads on first use.
    */
   public MainScreen(GameScreen engine) {
      this.gridCells = new int[4][3];
      this.introBannerX = 54;
      this.introBannerY = 480;
      this.subtitleX = 0;
      this.subtitleY = 480;
      this.gridX = 122;
      this.gridY = 428;
      this.hudX = 230;
      this.hudY = 447;
      this.barX = -96;
      this.barY = 405;
      this.coinX = 108;
      this.coinY = 403;
      this.gridStepX = 1;
      this.gridStepY = 1;
      this.gridCols = 4;
      this.gridRows = 3;
      this.hoverSlot = -1;
      this.pressedSlot = -1;
      this.engine = engine;
      this.scoreSprites = ResourceLoader.getEntries(2052);
      this.clockSprites = ResourceLoader.getEntries(2055);
      this.fontSprites = ResourceLoader.getEntries(2048);
      this.highlightSprites = ResourceLoader.getEntries(2050);
      this.warnSprites = ResourceLoader.getEntries(2053);
      this.hintSprites = ResourceLoader.getEntries(2054);
      this.frameImage = ResourceLoader.getImage(8192);
      this.errorSprites = ResourceLoader.getEntries(2051);
      this.nameSprites = ResourceLoader.getEntries(2049);
   }

   /**
    * Sets engine.inputReady once sprite 210 has advanced 1450, so the prompt animation plays
    * before input is flagged. The flag is only ever set here, not cleared.
    */
   public void drawPromptOne(Graphics g) {
      this.drawBackground(g);
      this.engine.advanceSprite(210, this.engine.frameDelay);
      this.engine.drawSpriteAt(g, this.backSprites, 210, 128, 387, 0);
      if (this.engine.getSpriteAdvance(210) >= 1450) {
         this.engine.inputReady = true;
      }

   }

   /**
    * Same as drawPromptOne with sprite 211, and the threshold is 1490.
    */
   public void drawPromptTwo(Graphics g) {
      this.drawBackground(g);
      this.engine.advanceSprite(211, this.engine.frameDelay);
      this.engine.drawSpriteAt(g, this.backSprites, 211, 99, 394, 0);
      if (this.engine.getSpriteAdvance(211) >= 1490) {
         this.engine.inputReady = true;
      }

   }

   /**
    * Two animated buttons with labels from strings 19 and 20 centred on them. Anchor 17 is
    * TOP|HCENTER and 20 is TOP|LEFT among the MIDP Graphics anchors.
    */
   public void drawOptions(Graphics g) {
      this.engine.advanceSprite(218, this.engine.frameDelay);
      this.engine.drawSpriteAt(g, this.uiSprites, 218, 160, 300, 0);
      this.engine.advanceSprite(219, this.engine.frameDelay);
      this.engine.drawSpriteAt(g, this.uiSprites, 219, 160, 357, 0);
      this.engine.updateSprites(this.highlightSprites);
      this.engine.drawString(g, this.engine.getString(19), 160, 265, 17);
      this.engine.drawString(g, this.engine.getString(20), 160, 322, 17);
   }

   /**
    * Frame, header strip, title string 36, the two option buttons, then body string 28 wrapped to
    * 320 pixels over two lines from y 185.
    */
   public void drawPauseScreen(Graphics g) {
      this.drawFrame(g);
      this.engine.drawSpriteIndexed(g, this.uiSprites, 21504, 5, 160, 3, 0);
      this.drawLocalizedLine(g, 36);
      this.drawOptions(g);
      this.drawLocalizedText(g, 28, 320, 2, 185, -1, 2);
   }

   /**
    * Same layout as the pause screen, without a title line and with body string 42.
    */
   public void drawHelpScreen(Graphics g) {
      this.drawFrame(g);
      this.engine.drawSpriteIndexed(g, this.uiSprites, 21504, 5, 160, 3, 0);
      this.drawOptions(g);
      this.drawLocalizedText(g, 42, 320, 2, 185, -1, 2);
   }

   /**
    * Same layout as the help screen, with body string 29.
    */
   public void drawExitScreen(Graphics g) {
      this.drawFrame(g);
      this.engine.drawSpriteIndexed(g, this.uiSprites, 21504, 5, 160, 3, 0);
      this.drawOptions(g);
      this.drawLocalizedText(g, 29, 320, 2, 185, -1, 2);
   }

   /**
    * Title string 12 over five button animations: sprites 203, 204, 221, 222 and 4, drawn from
    * buttonSprites.
    */
   public void drawSettingsScreen(Graphics g) {
      this.drawFrame(g);
      this.engine.drawSpriteIndexed(g, this.uiSprites, 21504, 5, 160, 3, 0);
      this.drawLocalizedLine(g, 12);
      this.engine.advanceSprite(203, this.engine.frameDelay);
      this.engine.drawSpriteAt(g, this.buttonSprites, 203, 16, 332, 0);
      this.engine.advanceSprite(204, this.engine.frameDelay);
      this.engine.drawSpriteAt(g, this.buttonSprites, 204, 165, 332, 0);
      this.engine.advanceSprite(221, this.engine.frameDelay);
      this.engine.drawSpriteAt(g, this.buttonSprites, 221, 38, 156, 0);
      this.engine.advanceSprite(222, this.engine.frameDelay);
      this.engine.drawSpriteAt(g, this.buttonSprites, 222, 192, 156, 0);
      this.engine.advanceSprite(4, this.engine.frameDelay);
      this.engine.drawSpriteAt(g, this.buttonSprites, 4, 72, 403, 0);
      this.drawHeader(g);
   }

   /**
    * Chained intro. Once sprite 212 passes 1900 the banner (213) starts moving, and once 213
    * passes 425 the subtitle (214) follows. Each position accumulates engine deltas only on frames
    * where its sprite is drawn.
    */
   public void drawOverlay(Graphics g) {
      g.drawImage(this.titleImage, 0, 0, 20);
      this.engine.drawSpriteIndexed(g, this.engine.spriteSheets[5], 5120, 8, 0, 480, 0);
      this.engine.advanceSprite(205, this.engine.frameDelay);
      this.engine.drawSpriteAt(g, this.engine.spriteSheets[5], 205, 32, 222, 0);
      this.engine.advanceSprite(206, this.engine.frameDelay);
      this.engine.drawSpriteAt(g, this.engine.spriteSheets[5], 206, 265, 260, 0);
      this.engine.advanceSprite(212, this.engine.frameDelay);
      this.engine.drawSpriteAt(g, this.engine.spriteSheets[5], 212, 0, 480, 0);
      if (this.engine.getSpriteAdvance(212) >= 1900) {
         this.engine.advanceSprite(213, this.engine.frameDelay);
         this.introBannerX += this.engine.getDeltaX(0);
         this.introBannerY += this.engine.getDeltaY(0);
         this.engine.drawSpriteAt(g, this.engine.spriteSheets[5], 213, this.introBannerX, this.introBannerY, 0);
      }

      if (this.engine.getSpriteAdvance(213) >= 425) {
         this.engine.advanceSprite(214, this.engine.frameDelay);
         this.subtitleX += this.engine.getDeltaX(0);
         this.subtitleY += this.engine.getDeltaY(0);
         this.engine.drawSpriteAt(g, this.engine.spriteSheets[5], 214, this.subtitleX, this.subtitleY, 0);
      }

   }

   public void drawStatsScreen(Graphics g) {
      this.drawFrame(g);
      this.engine.drawSpriteIndexed(g, this.uiSprites, 21504, 5, 160, 3, 0);
      this.drawLocalizedLine(g, 25);
      this.engine.updateSprites(this.fontSprites);
      this.engine.drawString(g, "" + this.engine.getString(37) + " " + this.engine.score, 160, 120, 17);
      this.engine.drawString(g, "" + this.engine.getString(38) + " " + this.engine.extraBonus, 160, 155, 17);
      this.engine.drawString(g, "" + this.engine.getString(39) + " " + this.engine.levelsDone + "x-100", 160, 190, 17);
      // Each part is padded to two digits, so 1 h 5 min 9 s prints as 01:05:09. Hours of 100 or
      // more print all their digits.
      String hourText = hours + "";
      String minuteText = minutes + "";
      String secondText = seconds + "";
      if (this.hours < 10) {
         hourText = "0" + this.hours;
      }

      if (this.minutes < 10) {
         minuteText = "0" + this.minutes;
      }

      if (this.seconds < 10) {
         secondText = "0" + this.seconds;
      }

      this.engine.drawString(g, "" + this.engine.getString(40) + " " + hourText + ":" + minuteText + ":" + secondText, 160, 225, 17);
      this.engine.drawString(g, "" + this.engine.getString(41) + " " + this.engine.score, 160, 260, 17);
      this.engine.updateSprites(this.highlightSprites);
      this.engine.drawString(g, this.engine.getString(8), 160, 330, 17);
   }

   /**
    * Clears the 320x480 screen to black, then plays intro sprite 200 from the origin.
    */
   public void drawIntroFade(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 320, 480);
      this.engine.advanceSprite(200, this.engine.frameDelay);
      this.engine.drawSpriteAt(g, this.introSprites, 200, 0, 0, 0);
      // After 3600 the intro hands over to screen 18 and releases introSprites, so a later call
      // would pass null sprites to drawSpriteAt.
      if (this.engine.getSpriteAdvance(200) >= 3600) {
         this.screenId = 18;
         this.phase = 0;
         this.engine.setupTouchAreas();
         this.introSprites = null;
      }

   }

   /**
    * Only cityImage is tested, so the three images load together on the first call and are reused
    * after that.
    */
   public void drawBackground(Graphics g) {
      if (this.cityImage == null) {
         this.cityImage = ResourceLoader.getImage(30720);
         this.cloudImage = ResourceLoader.getImage(30721);
         this.sunImage = ResourceLoader.getImage(1029);
      }

      g.drawImage(this.cityImage, 0, 0, 20);
      g.drawImage(this.cloudImage, 119, 160, 20);
      g.drawImage(this.sunImage, 219, 8, 20);
      this.engine.advanceSprite(202, this.engine.frameDelay);
      // Static bannerX/bannerY keep the banner's drift even if another instance draws the
      // background.
      bannerX += this.engine.getDeltaX(0);
      bannerY += this.engine.getDeltaY(0);
      this.engine.drawSpriteAt(g, this.backSprites, 202, bannerX, bannerY, 0);
      this.engine.advanceSprite(203, this.engine.frameDelay);
      this.engine.drawSpriteAt(g, this.backSprites, 203, 7, 440, 0);
      this.engine.advanceSprite(204, this.engine.frameDelay);
      this.engine.drawSpriteAt(g, this.backSprites, 204, 218, 440, 0);
      this.engine.advanceSprite(205, this.engine.frameDelay);
      this.engine.drawSpriteAt(g, this.backSprites, 205, 32, 222, 0);
      this.engine.advanceSprite(206, this.engine.frameDelay);
      this.engine.drawSpriteAt(g, this.backSprites, 206, 265, 260, 0);
   }

   /**
    * overlayImage is drawn at (2,2) and is not loaded by this class. The popup sprite 209 moves
    * only while sprite 202's advance is 0 or more.
    */
   public void drawBackgroundWithOverlay(Graphics g) {
      this.drawBackground(g);
      g.drawImage(this.overlayImage, 2, 2, 20);
      if (this.engine.getSpriteAdvance(202) >= 0) {
         this.engine.advanceSprite(209, this.engine.frameDelay);
         popupX += this.engine.getDeltaX(0);
         popupY += this.engine.getDeltaY(0);
         this.engine.drawSpriteAt(g, this.backSprites, 209, popupX, popupY, 0);
      }

   }

   public void drawClock(Graphics g) {
      String secondText;
      // 33 frames make one clock second (0, 3, ..., 96, then 99).
      if (this.screenId == 2) {
         // subSecond advances by 3 each frame; one second passes when it reaches 99
         this.subSecond += 3;
         if (this.subSecond >= 99) {
            this.subSecond = 0;
            // Post-increment: at 59 the test passes, so seconds rolls to 0 and minutes increase.
            // The clock therefore shows 0..59.
            if (this.seconds++ >= 59) {
               this.seconds = 0;
               ++this.minutes;
               if (this.minutes >= 60) {
                  ++this.hours;
                  this.minutes = 0;
                  this.seconds = 0;
               }
            }
         }
      }

      secondText = this.seconds + "";
      String minuteText = this.minutes + "";
      String hourText = this.hours + "";
      if (this.seconds < 10) {
         secondText = "0" + this.seconds;
      }

      if (this.minutes < 10) {
         minuteText = "0" + this.minutes;
      }

      if (this.hours < 10) {
         hourText = "0" + this.hours;
      }

      // Drawn top-left at (15,465) in the clock font whether or not the clock advanced.
      this.engine.updateSprites(this.clockSprites);
      this.engine.drawString(g, hourText + ":" + minuteText + ":" + secondText, 15, 465, 20);
   }

   public void drawScoreText(Graphics g) {
      this.engine.updateSprites(this.scoreSprites);
      // Drawn top-left at (15,428) in the score font.
      this.engine.drawString(g, "" + this.engine.score, 15, 428, 20);
   }

   /**
    * The HUD base is frame 11 of sheet 18432. The moving sprite 190 appears only on screen 2, the
    * grid only after sprite 192 passes 550, and the clock and score only after sprite 191 passes
    * 600.
    */
   public void drawGameHud(Graphics g) {
      this.engine.drawSpriteIndexed(g, this.engine.spriteSheets[1], 18432, 11, 0, 400, 0);
      if (this.screenId == 2) {
         this.engine.advanceSprite(190, this.engine.frameDelay);
         this.hudX += this.engine.getDeltaX(0);
         this.hudY += this.engine.getDeltaY(0);
         this.engine.drawSpriteAt(g, this.engine.spriteSheets[1], 190, this.hudX, this.hudY, 0);
      }

      this.engine.advanceSprite(191, this.engine.frameDelay);
      this.barX += this.engine.getDeltaX(0);
      this.barY += this.engine.getDeltaY(0);
      this.engine.drawSpriteAt(g, this.engine.spriteSheets[1], 191, this.barX, this.barY, 0);
      this.engine.advanceSprite(192, this.engine.frameDelay);
      this.coinX += this.engine.getDeltaX(0);
      this.coinY += this.engine.getDeltaY(0);
      this.engine.drawSpriteAt(g, this.engine.spriteSheets[1], 192, this.coinX, this.coinY, 0);
      if (this.engine.getSpriteAdvance(192) >= 550) {
         // gridCells is [column][row], so the outer loop over rows still indexes by column first.
         for(int row = 0; row < this.gridRows; ++row) {
            for(int col = 0; col < this.gridCols; ++col) {
               if (this.gridCells[col][row] == 1) {
                  this.engine.drawSpriteIndexed(g, this.engine.spriteSheets[1], 18432, 12, this.gridX + this.gridStepX * col + col * 19, this.gridY + this.gridStepY * row + row * 19, 0);
               }
            }
         }
      }

      if (this.engine.getSpriteAdvance(191) >= 600) {
         this.drawClock(g);
         this.drawScoreText(g);
      }

   }

   /**
    * The bar background is 84x12 pixels at (229,23). While factor is positive the bar shows factor
    * pixels. Otherwise it shows 21 pixels per gauge level, so level 4 fills all 84.
    */
   public void drawGauge(Graphics g) {
      g.setColor(13107);
      g.fillRect(229, 23, 84, 12);
      if (this.screenId == 2 && this.paused == 0) {
         if (this.factor > 0) {
            // Runs once every 21 frames. When factor reaches 0, the level clears, sprites 10 and
            // 16 switch frames and bonusCount*100 is paid. For example, 3 bonuses add 300.
            if (this.gaugeTicks++ >= 20) {
               --this.factor;
               this.gaugeTicks = 0;
               if (this.factor <= 0) {
                  this.gaugeLevel = 0;
                  this.engine.setSprite(10, 18432, 8);
                  this.engine.setSprite(16, 13312, 2);
                  // A slot for sprite 16 is allocated only when there is a bonus to show.
                  if (this.bonusCount > 0) {
                     this.engine.allocSlot(5, 16, 239, -22, 0, 0, 0);
                  }

                  this.bonusScore = this.bonusCount * 100;
                  this.engine.score += this.bonusScore;
                  this.bonusCount = 0;
               }
            }
         } else {
            // While screen 2 is active and unpaused, a non-positive factor clears gaugeLevel every
            // frame.
            this.gaugeLevel = 0;
            this.factor = -1;
         }
      }

      if (this.factor > 0) {
         g.setColor(16750848);
         g.fillRect(229, 23, this.factor, 12);
      } else {
         g.setColor(16750848);
         g.fillRect(229, 23, this.gaugeLevel * 21, 12);
      }

      if (this.gaugeLevel > 0) {
         // Levels 1..4 select gaugeSprites 0..3 drawn over the bar.
         this.gaugeSprites[this.gaugeLevel - 1].draw(g, 229, 23, 0);
      }

      this.engine.advanceSprite(10, this.engine.frameDelay);
      // The gauge icon, sprite 10, is animated and drawn at (221,42) every call.
      this.engine.drawSpriteAt(g, this.engine.spriteSheets[1], 10, 221, 42, 0);
   }

   public void drawFrame(Graphics g) {
      g.drawImage(this.frameImage, 0, 0, 20);
   }

   /**
    * Draws the string centred at the top of the screen in the highlight font.
    */
   public void drawLocalizedLine(Graphics g, int textId) {
      this.engine.updateSprites(this.highlightSprites);
      this.engine.drawString(g, this.engine.getString(textId), 160, 8, 17);
   }

   // Word-wraps the text, scrolls it within maxLines and strips '&' codes before drawing each line
   public void drawLocalizedText(Graphics g, int textId, int maxWidth, int maxLines, int y, int x, int font) {
      String text;
      // Screen 23 takes its text from the engine rather than the string table: the MIDlet's
      // "Demo-Ad" property for textId -100, otherwise infoText.
      if (this.screenId == 23) {
         if (textId == -100) {
            text = this.engine.midlet.getAppProperty("Demo-Ad");
         } else {
            text = this.engine.infoText;
         }
      } else {
         text = this.engine.getString(textId);
      }

      // Rows 0..lastVisibleLine relative to scrollOffset are visible, so maxLines 2 shows two
      // rows.
      int lastVisibleLine = maxLines - 1;
      int anchor = 20;
      char[] chars = text.toCharArray();
      lineHeight = 15;
      // Font 0 passes null sprites to the engine. Fonts 1 and 2 use 25-pixel rows, while font 3
      // and font 0 keep 15.
      if (font == 0) {
         this.engine.updateSprites((Sprite[])null);
      } else if (font == 1) {
         lineHeight = 25;
         this.engine.updateSprites(this.fontSprites);
      } else if (font == 2) {
         lineHeight = 25;
         this.engine.updateSprites(this.highlightSprites);
      } else if (font == 3) {
         this.engine.updateSprites(this.warnSprites);
      }

      int length = text.length();
      // Capacity estimate, e.g. 200 characters at width 320 gives 1400/320 + 50 = 54 break slots.
      // maxWidth must not be zero. lineBreaks[0] is -1 so the first line starts at index 0.
      int[] lineBreaks = new int[length * 7 / maxWidth + 50];
      int[] lineWidths = new int[lineBreaks.length - 1];
      lineBreaks[0] = -1;
      this.engine.beginText();
      // An x of -1 means centre on x 160 with anchor TOP|HCENTER.
      if (x == -1) {
         anchor = 17;
         x = 160;
      }

      // Screen 7 centres even when an explicit x is given.
      if (this.screenId == 7) {
         anchor = 17;
      }

      int wordWidth = 0;
      int line = -1;

      // Characters other than spaces and '^' build wordWidth. At a space, a '^' or the last
      // character, the word joins the current line if that line, the word and the separator fit
      // maxWidth; otherwise a new line starts. With 10-pixel characters, width 50 and "ab cd ef",
      // the breaks are 5 and 8, giving "ab cd" and "ef".
      for(int i = 0; i < length; ++i) {
         int charWidth = this.engine.charWidth(chars[i]);
         if (chars[i] != ' ' && chars[i] != '^') {
            wordWidth += charWidth;
         }

         if (i == length - 1 || chars[i] == ' ' || chars[i] == '^') {
            if (line != -1 && lineWidths[line] + wordWidth + charWidth <= maxWidth) {
               lineWidths[line] += charWidth;
            } else {
               ++line;
            }

            lineWidths[line] += wordWidth;
            // The break holds the separator's index (an exclusive end), or the full length for the
            // last character, so the next line starts one past it.
            lineBreaks[line + 1] = i == length - 1 ? i + 1 : i;
            wordWidth = 0;
            // A '^' closes the current line after its word and moves on to a fresh one.
            if (chars[i] == '^') {
               chars[i] = ' ';
               ++line;
               wordWidth = 0;
            }
         }
      }

      this.lastLineIndex = line;
      StringBuffer buffer = new StringBuffer(0);
      // A negative offset is reset only while the mouse button state is 3 or 0.
      if (this.scrollOffset < 0 && (MouseInput.getCurrentButton() == 3 || MouseInput.getCurrentButton() == 0)) {
         this.scrollOffset = 0;
      }

      this.engine.handleScrollInput();
      // When the offset runs past the last line, it steps back one row per frame while the button
      // state is 3 or 0. Otherwise it snaps to the limit and the mouse queue is cleared.
      if (line >= lastVisibleLine) {
         if (this.scrollOffset > line - lastVisibleLine && (MouseInput.getCurrentButton() == 3 || MouseInput.getCurrentButton() == 0)) {
            --this.scrollOffset;
         } else if (this.scrollOffset > line - lastVisibleLine) {
            this.scrollOffset = line - lastVisibleLine;
            MouseInput.clearQueue();
         }
      } else {
         this.scrollOffset = 0;
      }

      if (line > lastVisibleLine) {
         if (this.scrollOffset >= line - lastVisibleLine) {
            this.scrollOffset = line - lastVisibleLine;
         }

         if (this.scrollOffset < line - lastVisibleLine) {
            this.drawArrowAt(g, 2, 147, 375);
         }
      } else {
         this.scrollOffset = 0;
      }

      if (this.scrollOffset > 0) {
         this.drawArrowAt(g, 1, 160, 375);
      }

      // Rows outside 0..line are skipped, so short texts draw only their own lines.
      for(int row = this.scrollOffset; row <= this.scrollOffset + lastVisibleLine; ++row) {
         if (row < line + 1 && row >= 0) {
            buffer.setLength(0);
            buffer.insert(0, text.substring(lineBreaks[row] + 1, lineBreaks[row + 1]));
            if (buffer.length() > 0) {
               int codeStart = 0;
               int searchFrom = 0;

               // Each '&' and the characters after it up to the next space are removed. Those
               // characters are parsed as base 16 from the copy taken before deletion. For
               // example, "&FF00 hi" becomes " hi" after parsing "FF00".
               while (codeStart != -1) {
                  String original = buffer.toString();
                  codeStart = buffer.toString().indexOf('&', searchFrom);
                  if (codeStart != -1) {
                     buffer = buffer.deleteCharAt(codeStart);
                     int codeLength = 0;

                     // The count stops at a space or at the buffer end, so a code at the end of a
                     // line takes all the remaining characters.
                     while(codeStart < buffer.length() && buffer.charAt(codeStart + codeLength) != ' ') {
                        ++codeLength;
                        if (codeLength + codeStart >= buffer.length()) {
                           break;
                        }
                     }

                     for(int k = 0; k < codeLength; ++k) {
                        buffer = buffer.deleteCharAt(codeStart);
                     }

                     GameScreen.parseInt(original.substring(codeStart + 1, codeLength + (codeStart + 1)), 16);
                     buffer.insert(codeStart, "");
                     searchFrom = codeStart;
                  }
               }

               // A leading '~' switches the line to the highlight font. Otherwise screens 19 and 7
               // use warnSprites, screen 1 uses hintSprites, and screen 23 keeps the font
               // argument. Every other screen switches to fontSprites.
               if (buffer.length() > 0 && buffer.charAt(0) == '~') {
                  buffer = buffer.deleteCharAt(0);
                  this.engine.updateSprites(this.highlightSprites);
               } else if (this.screenId != 19 && this.screenId != 7) {
                  if (this.screenId == 1) {
                     this.engine.updateSprites(this.hintSprites);
                  } else if (this.screenId != 23) {
                     this.engine.updateSprites(this.fontSprites);
                  }
               } else {
                  this.engine.updateSprites(this.warnSprites);
               }

               // A leading '`' is dropped after the '~' check, so "~`" strips both.
               if (buffer.length() > 0 && buffer.charAt(0) == '`') {
                  buffer = buffer.deleteCharAt(0);
               }

               // Each visible row is placed lineHeight pixels below the previous one, counted from
               // the first visible row.
               this.engine.drawStringBuffer(g, buffer, x, y + (row - this.scrollOffset) * lineHeight, anchor);
            }
         }
      }

   }

   // Word-wraps the text, scrolls it within maxLines and strips '&' codes before drawing each line
   public void drawWrappedText(Graphics g, String text, int maxWidth, int maxLines, int y, int x, int font) {
      // The layout, scroll and marker rules match drawLocalizedText. The text comes from the
      // caller, so screen 23 has no special source here, and text must not be null.
      int lastVisibleLine = maxLines - 1;
      int anchor = 20;
      char[] chars = text.toCharArray();
      lineHeight = 15;
      if (font == 0) {
         this.engine.updateSprites((Sprite[])null);
      } else if (font == 1) {
         lineHeight = 25;
         this.engine.updateSprites(this.fontSprites);
      } else if (font == 2) {
         lineHeight = 25;
         this.engine.updateSprites(this.highlightSprites);
      } else if (font == 3) {
         this.engine.updateSprites(this.warnSprites);
      }

      int length = text.length();
      // The same capacity estimate as drawLocalizedText: length*7/maxWidth + 50 slots, with slot 0
      // at -1.
      int[] lineBreaks = new int[length * 7 / maxWidth + 50];
      int[] lineWidths = new int[lineBreaks.length - 1];
      lineBreaks[0] = -1;
      this.engine.beginText();
      if (x == -1) {
         anchor = 17;
         x = 160;
      }

      if (this.screenId == 7) {
         anchor = 17;
      }

      int wordWidth = 0;
      int line = -1;

      // Words break on spaces and '^', and a word starts a new line when it and its separator do
      // not fit maxWidth.
      for(int i = 0; i < length; ++i) {
         int charWidth = this.engine.charWidth(chars[i]);
         if (chars[i] != ' ' && chars[i] != '^') {
            wordWidth += charWidth;
         }

         if (i == length - 1 || chars[i] == ' ' || chars[i] == '^') {
            if (line != -1 && lineWidths[line] + wordWidth + charWidth <= maxWidth) {
               lineWidths[line] += charWidth;
            } else {
               ++line;
            }

            lineWidths[line] += wordWidth;
            lineBreaks[line + 1] = i == length - 1 ? i + 1 : i;
            wordWidth = 0;
            if (chars[i] == '^') {
               chars[i] = ' ';
               ++line;
               wordWidth = 0;
            }
         }
      }

      this.lastLineIndex = line;
      StringBuffer buffer = new StringBuffer(0);
      // Scrolling shares the scrollOffset field with drawLocalizedText and clamps it against this
      // text's line count.
      if (this.scrollOffset < 0 && (MouseInput.getCurrentButton() == 3 || MouseInput.getCurrentButton() == 0)) {
         this.scrollOffset = 0;
      }

      this.engine.handleScrollInput();
      if (line >= lastVisibleLine) {
         if (this.scrollOffset > line - lastVisibleLine && (MouseInput.getCurrentButton() == 3 || MouseInput.getCurrentButton() == 0)) {
            --this.scrollOffset;
         } else if (this.scrollOffset > line - lastVisibleLine) {
            this.scrollOffset = line - lastVisibleLine;
            MouseInput.clearQueue();
         }
      } else {
         this.scrollOffset = 0;
      }

      if (line > lastVisibleLine) {
         if (this.scrollOffset >= line - lastVisibleLine) {
            this.scrollOffset = line - lastVisibleLine;
         }

         if (this.scrollOffset < line - lastVisibleLine) {
            this.drawArrowAt(g, 2, 147, 375);
         }
      } else {
         this.scrollOffset = 0;
      }

      if (this.scrollOffset > 0) {
         this.drawArrowAt(g, 1, 160, 375);
      }

      for(int row = this.scrollOffset; row <= this.scrollOffset + lastVisibleLine; ++row) {
         if (row < line + 1 && row >= 0) {
            buffer.setLength(0);
            buffer.insert(0, text.substring(lineBreaks[row] + 1, lineBreaks[row + 1]));
            if (buffer.length() > 0) {
               int codeStart = 0;
               int searchFrom = 0;

               // '&' codes up to the next space are removed from each line after being parsed as
               // base 16.
               while (codeStart != -1) {
                  String original = buffer.toString();
                  codeStart = buffer.toString().indexOf('&', searchFrom);
                  if (codeStart != -1) {
                     buffer = buffer.deleteCharAt(codeStart);
                     int codeLength = 0;

                     while(codeStart < buffer.length() && buffer.charAt(codeStart + codeLength) != ' ') {
                        ++codeLength;
                        if (codeLength + codeStart >= buffer.length()) {
                           break;
                        }
                     }

                     for(int k = 0; k < codeLength; ++k) {
                        buffer = buffer.deleteCharAt(codeStart);
                     }

                     GameScreen.parseInt(original.substring(codeStart + 1, codeLength + (codeStart + 1)), 16);
                     buffer.insert(codeStart, "");
                     searchFrom = codeStart;
                  }
               }

               // Line font follows the same '~' and screenId rules as drawLocalizedText.
               if (buffer.length() > 0 && buffer.charAt(0) == '~') {
                  buffer = buffer.deleteCharAt(0);
                  this.engine.updateSprites(this.highlightSprites);
               } else if (this.screenId != 19 && this.screenId != 7) {
                  if (this.screenId == 1) {
                     this.engine.updateSprites(this.hintSprites);
                  } else if (this.screenId != 23) {
                     this.engine.updateSprites(this.fontSprites);
                  }
               } else {
                  this.engine.updateSprites(this.warnSprites);
               }

               if (buffer.length() > 0 && buffer.charAt(0) == '`') {
                  buffer = buffer.deleteCharAt(0);
               }

               this.engine.drawStringBuffer(g, buffer, x, y + (row - this.scrollOffset) * lineHeight, anchor);
            }
         }
      }

   }

   /**
    * Soft-left, soft-right and fire check engine.isKeyHeld with key codes 27, 29 and 15.
    */
   public boolean isSoftLeftPressed() {
      return this.engine.isKeyHeld((byte)27);
   }

   public boolean isSoftRightPressed() {
      return this.engine.isKeyHeld((byte)29);
   }

   public boolean isFirePressed() {
      return this.engine.isKeyHeld((byte)15);
   }

   /**
    * The cue argument is not read. The call only clears the engine's keys, so drawNameEntry drops
    * held keys on every message frame and after a delete.
    */
   public void playCue(int cue) {
      this.engine.clearKeys();
   }

   public boolean recordHighScore() {
      // The table is kept in descending order, and the first entry not above score takes the
      // new score, so a tie ranks above the older equal score. For example, {500,400,300,200,100}
      // with 300 becomes {500,400,300,300,200}: the new 300 lands in slot 2 and the old 100 falls
      // off.
      int slot = -1;

      // Stops at the first entry not above the score. A score below all five leaves slot at -1 and
      // nothing is stored.
      for(byte i = 0; i < this.highScores.length; ++i) {
         if (this.highScores[i] <= this.engine.score) {
            slot = i;
            break;
         }
      }

      if (slot != -1) {
         // Shifts lower entries down one, from the bottom, so the last entry is overwritten first
         // and the table keeps five rows.
         for(int i = this.highScores.length - 1; i > slot; --i) {
            this.highScores[i] = this.highScores[i - 1];
            this.highScoreNames[i] = this.highScoreNames[i - 1];
         }

         this.highScores[slot] = this.engine.score;
         this.highScoreNames[slot] = this.pendingName;
         // The updated table is saved straight away to record 9.
         this.transferScores((byte)1, 9);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Uses strict less-than, so 300 against {500,400,300,200,100} selects slot 3, where
    * recordHighScore places it at slot 2. A score of 0 always returns 0.
    */
   public final byte findHighScoreSlot() {
      if (this.engine.score != 0) {
         for(byte i = 0; i < 5; ++i) {
            if (this.highScores[i] < this.engine.score && this.engine.score != 0) {
               this.selectedSlot = i;
               return 1;
            }
         }

         return 0;
      }

      return 0;
   }

   public void raiseGauge() {
      // The level rises at most to 4. Each rise allocates slot gaugeLevel for sprite 15.
      if (this.gaugeLevel <= 3) {
         ++this.gaugeLevel;
         this.engine.allocSlot(this.gaugeLevel - 1 + 1, 15, 10, 400, 0, 0, 0);
      }

      // For level 2, sprite 10 takes frame 9 of sheet 18432 and sprite 15 takes frame 4 of sheet
      // 13312.
      if (this.gaugeLevel > 0) {
         this.engine.setSprite(10, 18432, 9);
         this.engine.setSprite(15, 13312, this.gaugeLevel - 1 + 3);
      }

   }

   public void vibrate() {
      // Passes 300 to the engine's vibrate only when engine.vibrationOn is set.
      if (this.engine.vibrationOn) {
         this.engine.vibrate(300);
      }

   }

   /**
    * Each wrapper reports engine.isKeyHeld for the key code written in its own name.
    */
   public boolean isKeyCode10Pressed() {
      return this.engine.isKeyHeld((byte)10);
   }

   public boolean isKeyCode17Pressed() {
      return this.engine.isKeyHeld((byte)17);
   }

   public boolean isKeyCode18Pressed() {
      return this.engine.isKeyHeld((byte)18);
   }

   public boolean isKeyCode19Pressed() {
      return this.engine.isKeyHeld((byte)19);
   }

   public boolean isKeyCode20Pressed() {
      return this.engine.isKeyHeld((byte)20);
   }

   public boolean isKeyCode21Pressed() {
      return this.engine.isKeyHeld((byte)21);
   }

   public boolean isKeyCode22Pressed() {
      return this.engine.isKeyHeld((byte)22);
   }

   public boolean isKeyCode23Pressed() {
      return this.engine.isKeyHeld((byte)23);
   }

   public boolean isKeyCode24Pressed() {
      return this.engine.isKeyHeld((byte)24);
   }

   public boolean isKeyCode25Pressed() {
      return this.engine.isKeyHeld((byte)25);
   }

   // mode 0 loads the high score table from the record store, mode 1 saves it
   public void transferScores(byte mode, int recordId) {
      // Read order is lives, hasSave, the five names, then the five scores. It must match the
      // write order below.
      if (mode == 0) {
         GameCanvas.dataBuffer = this.engine.readStoredData(recordId);
         GameCanvas.dataPos = 0;
         // With no stored record, the current lives, hasSave and table stay as they are.
         if (GameCanvas.dataBuffer != null) {
            this.lives = GameCanvas.readInt();
            this.hasSave = GameCanvas.readBool();

            for(byte i = 0; i < this.highScoreNames.length; ++i) {
               this.highScoreNames[i] = GameCanvas.readString();
            }

            for(byte i = 0; i < this.highScores.length; ++i) {
               this.highScores[i] = GameCanvas.readInt();
            }
         }
      } else if (mode == 1) {
         // A fresh 1024-byte buffer is filled, handed to engine.storeData and then dropped.
         GameCanvas.outBuffer = new byte[1024];
         GameCanvas.outPos = 0;
         GameCanvas.writeInt(this.lives);
         GameCanvas.writeBool(this.hasSave);

         for(byte i = 0; i < this.highScoreNames.length; ++i) {
            GameCanvas.writeString(this.highScoreNames[i]);
         }

         for(byte i = 0; i < this.highScores.length; ++i) {
            GameCanvas.writeInt(this.highScores[i]);
         }

         this.engine.storeData(recordId, GameCanvas.outBuffer);
         GameCanvas.outBuffer = null;
      }

   }

   /**
    * Directions 1 to 4 draw frames 3, 1, 0 and 2 of sheet 26624. Any other value draws nothing.
    */
   public void drawArrowAt(Graphics g, int direction, int x, int y) {
      if (direction == 1) {
         this.engine.drawSpriteIndexed(g, this.arrowSprites, 26624, 3, x, y, 0);
      } else if (direction == 2) {
         this.engine.drawSpriteIndexed(g, this.arrowSprites, 26624, 1, x, y, 0);
      } else if (direction == 3) {
         this.engine.drawSpriteIndexed(g, this.arrowSprites, 26624, 0, x, y, 0);
      } else if (direction == 4) {
         this.engine.drawSpriteIndexed(g, this.arrowSprites, 26624, 2, x, y, 0);
      }

   }

   public void drawLayeredSprite(Graphics g, int layer, int x, int y, int width, int height) {
      // Passes all arguments straight to engine.drawShared.
      this.engine.drawShared(g, layer, x, y, width, height);
   }

   /**
    * Example: clamp(-1, 0, 25) gives 0 and clamp(30, 0, 25) gives 25.
    */
   public final int clamp(int value, int min, int max) {
      return value < min ? min : (value > max ? max : value);
   }

   // mode 0 loads the game progress from the record store, mode 1 saves it
   public void transferProgress(byte mode, int recordId) {
      if (mode == 0) {
         GameCanvas.dataBuffer = this.engine.readStoredData(recordId);
         GameCanvas.dataPos = 0;
         if (GameCanvas.dataBuffer != null) {
            // This order defines the progress record and must mirror the write branch field for
            // field.
            this.engine.gameMode = GameCanvas.readByte();
            this.engine.stage = GameCanvas.readByte();
            this.engine.stageCount = GameCanvas.readInt();
            this.engine.coins = GameCanvas.readInt();
            this.engine.roundCount = GameCanvas.readInt();
            this.engine.pendingCount = GameCanvas.readInt();
            this.engine.bonusCoins = GameCanvas.readInt();
            this.hours = GameCanvas.readInt();
            this.minutes = GameCanvas.readInt();
            this.seconds = GameCanvas.readInt();
            this.subSecond = GameCanvas.readInt();
            // Score is stored twice in the layout, so both copies are read back into engine.score.
            this.engine.score = GameCanvas.readInt();
            this.engine.score = GameCanvas.readInt();
            this.engine.vibrateOn = GameCanvas.readBool();
            this.engine.musicId = GameCanvas.readByte();
            this.engine.sfxId = GameCanvas.readByte();
            this.lives = GameCanvas.readInt();
            this.engine.totalCoins = GameCanvas.readInt();
            this.engine.totalLives = GameCanvas.readInt();
            this.engine.charSet = GameCanvas.readByte();
            this.engine.charSetAlt = GameCanvas.readByte();
            this.hasProgress = GameCanvas.readBool();

            // After the 8 hint counters come the 12 grid cells, column by column (col 0 rows 0..2,
            // then col 1, and so on).
            for(int i = 0; i < 8; ++i) {
               this.hintsShown[i] = GameCanvas.readInt();
            }

            for(int col = 0; col <= 3; ++col) {
               for(int row = 0; row <= 2; ++row) {
                  this.gridCells[col][row] = GameCanvas.readInt();
               }
            }

            // On screen 1 a loaded game sets the player action: action 0 with 3 when no stage is
            // counted yet, otherwise action 7 with 1. It also requests a redraw.
            this.hasSave = true;
            if (this.screenId == 1) {
               if (this.engine.stageCount == 0) {
                  this.engine.setPlayerAction((byte)0, 3);
               } else {
                  this.engine.setPlayerAction((byte)7, 1);
               }

               this.engine.redraw = 1;
            }

            return;
         }

         // With no record the level is reset, hints are zeroed and hasProgress is cleared. hasSave
         // is left as it was.
         this.engine.resetLevel();
         if (this.screenId == 1) {
            this.engine.setPlayerAction((byte)0, 3);
         }

         for(int i = 0; i < 8; ++i) {
            this.hintsShown[i] = 0;
         }

         this.hasProgress = false;

         for(int i = 0; i < this.engine.levelEnemies.length; ++i) {
         }
      } else if (mode == 1) {
         // Writes the same fields in the same order as the read branch into a fresh 1024-byte
         // buffer.
         GameCanvas.outBuffer = new byte[1024];
         GameCanvas.outPos = 0;
         GameCanvas.writeByte(this.engine.gameMode);
         GameCanvas.writeByte(this.engine.stage);
         GameCanvas.writeInt(this.engine.stageCount);
         GameCanvas.writeInt(this.engine.coins);
         GameCanvas.writeInt(this.engine.roundCount);
         GameCanvas.writeInt(this.engine.pendingCount);
         GameCanvas.writeInt(this.engine.bonusCoins);
         GameCanvas.writeInt(this.hours);
         GameCanvas.writeInt(this.minutes);
         GameCanvas.writeInt(this.seconds);
         GameCanvas.writeInt(this.subSecond);
         GameCanvas.writeInt(this.engine.score);
         GameCanvas.writeInt(this.engine.score);
         GameCanvas.writeBool(this.engine.vibrateOn);
         GameCanvas.writeByte(this.engine.musicId);
         GameCanvas.writeByte(this.engine.sfxId);
         GameCanvas.writeInt(this.lives);
         GameCanvas.writeInt(this.engine.totalCoins);
         GameCanvas.writeInt(this.engine.totalLives);
         GameCanvas.writeByte(this.engine.charSet);
         GameCanvas.writeByte(this.engine.charSetAlt);
         GameCanvas.writeBool(this.hasProgress);

         for(int i = 0; i < 8; ++i) {
            GameCanvas.writeInt(this.hintsShown[i]);
         }

         for(int col = 0; col <= 3; ++col) {
            for(int row = 0; row <= 2; ++row) {
               GameCanvas.writeInt(this.gridCells[col][row]);
            }
         }

         this.engine.storeData(recordId, GameCanvas.outBuffer);
         GameCanvas.outBuffer = null;
      }

   }

   public void drawCityScene(Graphics g) {
      // Only game modes 1 and 2 choose a scene image, and it loads once.
      if (sceneImage == null) {
         if (engine.gameMode == 1) sceneImage = ResourceLoader.getImage(32768);
         else if (engine.gameMode == 2) sceneImage = ResourceLoader.getImage(31744);
      }
      g.drawImage(sceneImage, 0, 0, 20);
      // The cloud (217) starts once sprite 216 has advanced 3. It is checked before 216 advances
      // in the same frame, so the cloud follows one frame later.
      if (engine.getSpriteAdvance(216) >= 3) {
         engine.advanceSprite(217, engine.frameDelay);
         cloudX += engine.getDeltaX(0);
         cloudY += engine.getDeltaY(0);
         engine.drawSpriteAt(g, mapSprites, 217, cloudX, cloudY, 0);
      }
      engine.drawSpriteIndexed(g, mapSprites, 19456, 5, 0, 480, 0);
      engine.advanceSprite(201, engine.frameDelay);
      engine.drawSpriteAt(g, mapSprites, 201, 68, 419, 0);
      // Runs once: when sprite 201 passes 500, stage becomes 1 and 201 switches to frame 5 (mode
      // 1) or 4 (mode 2). After that the intro sprite 216 moves every frame.
      if (stage == 0 && engine.getSpriteAdvance(201) >= 500) {
         stage = 1;
         if (engine.gameMode == 1) engine.setSprite(201, 19456, 5);
         else if (engine.gameMode == 2) engine.setSprite(201, 19456, 4);
      }
      if (stage == 1) {
         engine.advanceSprite(216, engine.frameDelay);
         introX += engine.getDeltaX(0);
         introY += engine.getDeltaY(0);
         engine.drawSpriteAt(g, mapSprites, 216, introX, introY, 0);
      }
   }

   public void drawNameEntry(Graphics g) {
      drawFrame(g);
      // The name prompt, typed name and two buttons are drawn only when no message or connection
      // error is showing.
      if (messageTimer == -1 && !connectionError && errorTimer == -1) {
         drawLocalizedText(g, 32, 320, 2, 120, -1, 2);
         engine.updateSprites(fontSprites);
         engine.drawString(g, playerName.toUpperCase(), 120, 150, 20);
         engine.advanceSprite(218, engine.frameDelay);
         engine.drawSpriteAt(g, uiSprites, 218, 160, 259, 0);
         engine.updateSprites(highlightSprites);
         engine.drawString(g, engine.getString(34), 160, 225, 17);
         engine.advanceSprite(224, engine.frameDelay);
         engine.drawSpriteAt(g, uiSprites, 224, 160, 300, 0);
         engine.updateSprites(highlightSprites);
         engine.drawString(g, engine.getString(53), 160, 266, 17);
      }

      // While engine.status stays negative, the message shows for 32 frames (errorTimer -1 through
      // 30). Then the timer and flag reset and status returns to 0.
      if (engine.status < 0) {
         connectionError = true;
         if (errorTimer <= 30 && connectionError) {
            engine.updateSprites(errorSprites);
            engine.drawString(g, "Connection problem...", 160, 120, 17);
            engine.drawString(g, "Please Check your network", 160, 140, 17);
            engine.drawString(g, "settings and try Again", 160, 160, 17);
            ++errorTimer;
         } else {
            errorTimer = -1;
            connectionError = false;
            engine.status = 0;
         }
      }

      if (cursorX < 80) {
         cursorX = 80;
      }

      lineHeight = 15;
      // The keyboard sprites load on first use, and frame 0 draws the whole keyboard at the
      // origin.
      if (letterSprites == null) {
         letterSprites = ResourceLoader.getEntries(20481);
         engine.loadSprite(20480);
      }

      engine.drawSpriteIndexed(g, letterSprites, 20480, 0, 0, 0, 0);
      int rowY = 185;
      int keyX = -10;
      int row = 0;

      // Highlights the on-screen letter key matching the pressed key
      for(int key = 1; key <= 30; ++key) {
         highlight = -1;
         // Keys 1-10 are row 0, 11-20 row 1 and 21-30 row 2. Only keys 11 and 22 (multiples of 11)
         // step down a row.
         if (key <= 10) row = 0;
         else if (key >= 11 && key <= 20) row = 1;
         else if (key <= 30 && key >= 21) row = 2;
         if (key % 11 == 0) {
            rowY = lineHeight + rowY;
            if (row == 2) {
               keyX = 34;
            }
            else {
               keyX = 12;
            }
         } else {
            keyX += 26;
         }

         // The column is key % 11 - 1, with 9 in place of -1. So keys 12-20 give row 1 columns 0-8
         // and keys 23-29 give row 2 columns 0-6.
         int column;
         if (key % 11 - 1 < 0) column = 9;
         else column = key % 11 - 1;

         // The exclusions skip exactly the -1 cells of keyLayout, so a pressedKey of -1 never
         // lights a key.
         if (column != -1 && (row != 1 || column != 9) && (row != 2 || column < 7) && pressedKey == keyLayout[row][column]) {

            // Maps to frames 1-26: row 0 uses column+1, row 1 column+11, row 2 column+20. For
            // example, pressedKey 0 is row 1 column 0, which gives frame 11.
            if (row != 0) {
               if (row == 1) column += row * 10;

               else {
                  column += 1;
                  column += row * 9;
               }
            }

            if (column <= 28) {

               engine.drawSpriteIndexed(g, letterSprites, 20480, column + 1, 0, 0, 0);
            }

         }

      }

      // Only a pending space (-100) lets keyState keep its value, so frame 27 can appear only
      // while a space is queued.
      if (pendingKey != -100) keyState = -1;

      if (keyState == 1) {

         pressedKey = -1;
         engine.drawSpriteIndexed(g, letterSprites, 20480, 27, 0, 0, 0);
      }

      g.setColor(9065495);
      // pendingKey is -1 for nothing, -100 for space, -101 for delete, or a character code. It is
      // applied only once the engine reports onTouchScreen, then cleared.
      if (engine.onTouchScreen && pendingKey != -1 && pendingKey != -101) {
         if (pendingKey == -100) {
            playerName += " ";

         } else {
            // Any other code is appended as a character.
            playerName += (char)pendingKey;

         }

         pendingKey = -1;
      }



      if (errorTimer == -1 && messageTimer < 0) {
         // Tests bit 9 of the millisecond clock, so the underscore toggles every 512 ms.
         if ((System.currentTimeMillis() >> 9) % 2L == 0L) {
            engine.updateSprites(fontSprites);
            engine.drawString(g, "_", cursorX - 12, 150, 20);
         }

         // The cursor follows the name only while it is under 6 characters. A measured width of 30
         // puts cursorX at 165 and the underscore at 153.
         if (playerName.length() < 6) cursorX = engine.measureString(playerName) + 135;
      }

      // A timer set to 10 shows string 33 for 11 frames (10 down to 0) and ends at -1.
      if (messageTimer >= 0) {
         --messageTimer;
         drawLocalizedText(g, 33, 320, 2, 120, -1, 2);
         playCue(545);
      }

      // Key code 21 or a pending delete shows the delete highlight. The last character is removed
      // only when onTouchScreen is set and the name is not empty.
      if (isKeyCode21Pressed() || pendingKey == -101) {

         pressedKey = -1;
         pendingKey = -101;
         engine.drawSpriteIndexed(g, letterSprites, 20480, 28, 0, 0, 0);
      }



      // After a delete, a 30-pixel name gives a cursorX of 162. The delete stays pending until
      // onTouchScreen is set and something remains to delete.
      if (engine.onTouchScreen && pendingKey == -101 && playerName.length() > 0) {

         playerName = playerName.substring(0, playerName.length() - 1);
         cursorTimer = 20;
         cursorPhase = 0;
         cursorFrame = 0;
         playCue(455);
         cursorX = engine.measureString(playerName) + 132;
         pendingKey = -1;
      }

      // Keeps highlight within the 26 letter frames.
      highlight = clamp(highlight, 0, 25);
   }

   /**
    * Same layout as the pause screen, with title string 59 and body string 60.
    */
   public void drawGameOver(Graphics g) {
      drawFrame(g);
      engine.drawSpriteIndexed(g, uiSprites, 21504, 5, 160, 3, 0);
      drawLocalizedLine(g, 59);
      drawOptions(g);
      drawLocalizedText(g, 60, 320, 2, 185, -1, 2);
   }

   /**
    * Black background with two help animations, 207 and 208, both centred on x 120.
    */
   public void drawTutorial(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 320, 480);
      engine.advanceSprite(207, engine.frameDelay);
      engine.drawSpriteAt(g, helpSprites, 207, 120, 345, 0);
      engine.advanceSprite(208, engine.frameDelay);
      engine.drawSpriteAt(g, helpSprites, 208, 120, 210, 0);
   }

   /**
    * Animated header sprite 220 at (252,32), shared by several screens.
    */
   public void drawHeader(Graphics g) {
      engine.advanceSprite(220, engine.frameDelay);
      engine.drawSpriteAt(g, uiSprites, 220, 252, 32, 0);
   }

   public void drawSelectionMenu(Graphics g) {
      // The game is drawn first. The panel is then drawn 80 pixels lower through g.translate,
      // which is undone at the end.
      engine.drawGame(g);
      // Sprite 223 restarts at frame 1 of sheet 24576 each time it passes 625, so it loops.
      if (engine.getSpriteAdvance(223) >= 625) engine.setSprite(223, 24576, 1);
      g.translate(0, 80);
      int yOffset;
      int listIcon;
      int displayRows;
      int labelY;
      int infoY;
      int infoX;
      int panelWidth;
      int panelHeight;
      // Layout modes 5 and 6 use the tall panel with 20 text rows and list icon 1. Every other
      // mode uses 5 rows and icon 0. layoutMode also serves as the text id.
      if (layoutMode != 5 && layoutMode != 6) {
         yOffset = 144;
         listIcon = 0;
         displayRows = 5;
         labelY = 227;
         infoY = 162;
         infoX = 130;
         panelWidth = 132;
         panelHeight = 136;
      } else {
         yOffset = 117;
         listIcon = 1;
         displayRows = 20;
         labelY = 261;
         infoY = 125;
         infoX = 117;
         panelWidth = 104;
         panelHeight = 193;
      }
      
      g.setColor(0x336633);
      drawLayeredSprite(g, 32, panelWidth, 256, panelHeight, 220);
      engine.drawSpriteIndexed(g, engine.effectImages, 24576, listIcon, 160, 200, 0);
      engine.advanceSprite(223, engine.frameDelay);
      engine.drawSpriteAt(g, engine.effectImages, 223, 89, yOffset, 0);
      drawLocalizedText(g, layoutMode, 150, displayRows, infoY, infoX, 3);
      drawLocalizedText(g, 8, 220, 2, labelY, -1, 3);
      g.translate(0, -80);
   }

   /**
    * Two option icons, each with its text wrapped to 120 pixels over 5 rows at x 81 and 240.
    * Anchor TOP|LEFT applies unless the screen is 7.
    */
   public void drawChoices(Graphics g) {
      drawFrame(g);
      engine.drawSpriteIndexed(g, uiSprites, 21504, 5, 160, 3, 0);
      drawLocalizedLine(g, 23);
      drawHeader(g);
      engine.drawSpriteIndexed(g, uiSprites, 21504, 0, 9, 301, 0);
      engine.drawSpriteIndexed(g, uiSprites, 21504, 1, 167, 301, 0);
      drawLocalizedText(g, 9, 120, 5, 310, 81, 3);
      drawLocalizedText(g, 10, 120, 5, 310, 240, 3);
   }

   public void drawEmptyScreen(Graphics g) {
      drawFrame(g);
      drawHeader(g);
   }

   /**
    * Body string 22 wrapped to 320 pixels over 10 rows from y 120, centred.
    */
   public void drawTitleScreen(Graphics g) {
      drawFrame(g);
      engine.drawSpriteIndexed(g, uiSprites, 21504, 5, 160, 3, 0);
      drawLocalizedLine(g, 35);
      drawHeader(g);
      drawLocalizedText(g, 22, 320, 10, 120, -1, 2);
   }

   /**
    * The heading is a fixed literal. engine.nextPageUrl is wrapped through drawWrappedText, so it
    * shares the same scrolling and markers.
    */
   public void drawSponsors(Graphics g) {
      drawFrame(g);
      engine.drawSpriteIndexed(g, uiSprites, 21504, 5, 160, 3, 0);
      engine.updateSprites(highlightSprites);
      engine.drawString(g, "Our Sponsors", 160, 8, 17);
      drawOptions(g);
      drawWrappedText(g, engine.nextPageUrl, 320, 10, 120, -1, 2);
   }

   public void drawScoreTable(Graphics g) {
      drawFrame(g);
      engine.drawSpriteIndexed(g, uiSprites, 21504, 5, 160, 3, 0);
      drawLocalizedLine(g, 21);
      drawHeader(g);
      engine.updateSprites(highlightSprites);
      engine.updateSprites(highlightSprites);
      engine.drawString(g, engine.getString(30), 30, 117, 20);
      engine.drawString(g, engine.getString(31), 196, 117, 20);
      engine.updateSprites(nameSprites);

      // Rows are 35 pixels apart from y 145: the local table while listActive is 2, the fetched
      // online page while it is 1.
      for(int i = 0; i < 5; ++i) {
         if (listActive == 2) {
            engine.drawString(g, highScoreNames[i], 50, 145 + i * 35, 20);
            engine.drawString(g, "" + highScores[i], 207, 145 + i * 35, 20);
         } else if (listActive == 1) {
            engine.drawString(g, engine.playerNames[i], 50, 145 + i * 35, 20);
            engine.drawString(g, engine.playerScores[i], 207, 145 + i * 35, 20);
         }
      }

   }

   static {
      // Initial static state: keyboard layout, no key pressed, 15-pixel rows and an empty name.
      keyLayout = new int[][]{{16, 22, 4, 17, 19, 24, 20, 8, 14, 15}, {0, 18, 3, 5, 6, 7, 9, 10, 11, -1}, {25, 23, 2, 21, 1, 13, 12, -1, -1, -1}};
      selectedKeyIndex = 0;
      pressedKey = -1;
      keyState = -1;
      lineHeight = 15;
      playerName = "";
   }
}
