/*
 * Runs the game's canvas. Each frame, onUpdate reads the frame delay and key state, then
 * handleInput acts on taps and keys according to player.screenId, and paint draws the screen that
 * id selects, with drawGame rendering play on screen 2. The MainScreen companion, created in
 * setState(0), holds most per-screen state (screen id, lives, hints, stored scores) and draws most
 * screens. This class owns the level tables read from packed resources, the camera, the player
 * state machine in eventType, enemy behaviour and collision, music and touch areas. Score requests
 * and the ad exchange answer through onData, while the ad screen 23 polls its own connection from
 * paint. Loading a level is spread over the frames of screen 1 by drawLoading, which must run
 * resetLevel before the steps that read the new tables.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Array;
import java.util.Random;
import java.util.Timer;

/**
 * Sprite ids passed to setSprite fall in fixed ranges: 0 is the player, 185 the goal marker, other
 * ids below 230 are screen and HUD animations, i+230, i+631 and i+1100 are the body, highlight and
 * front of platform i, i+1500 is enemy i and i+1900 is pickup i. With these bases, up to 400
 * platforms and 400 enemies fit before two ranges overlap.
 */
public class GameScreen extends GameCanvas {

    /**
     * The seven images from here down are loaded in setState(0) and drawn only by drawAdScreen.
     * updateImage is replaced from /Update.png when the ad reply sets its update flag.
     */
    Image logoImage;
    Image updateImage;
    Image buttonImage;
    Image buttonImageAlt;
    Image backgroundImage;
    Image backButtonImage;
    Image nextButtonImage;
    /**
     * Loaded at step 50 of drawLoading and dropped by releaseGameResources, so each new game loads
     * it again.
     */
    public Sprite[] effectImages;
    /**
     * Twelve slots filled by drawLoading: 0 player and platforms, 1 background, 4 enemies of types
     * 0 and 3, 5 the continue screen art, 7 and 9 the two enemy sets, 8 and 11 the two type-7
     * enemy sets, and 10 pickups. releaseGameResources clears all of these except 1.
     */
    public Sprite[][] spriteSheets;
    /**
     * Set to 140 whenever a type 7 enemy is loaded. It shifts that enemy's drawing, its collision
     * box and the place where it releases the player.
     */
    public int spriteOffset;
    /**
     * Goal marker position for a type 3 enemy. At load it is set to the enemy's x plus 95 and 90
     * px above its y, and drawTarget then moves it by its own motion each frame.
     */
    public int targetX;
    public int targetY;
    /**
     * 1 while the camera is still climbing after a landing (see drawBackground), otherwise 0.
     * While it is 1, onUpdate skips handleInput on screen 2, so no jump or pause tap is taken, and
     * updatePlatforms holds moving platforms still.
     */
    byte scrolling;
    /**
     * Row of levelObjects the player stands on or last landed on. snapPlayerToPlatform, the camera
     * climb and the hint checks read it.
     */
    public int currentIndex;
    /**
     * Nine ints per platform: type, x, y, direction (0 moving right, 4 moving left), climb left
     * after a landing, saved climb for endless reuse, right bound, left bound and speed per frame.
     */
    protected int[][] levelObjects;
    /**
     * Eight ints per enemy: type 0 to 7, x, y, facing 1 or -1, a per-type value (right turn bound,
     * base y or a counter), left turn bound, behaviour state, and in endless mode the sprite
     * resource chosen for it.
     */
    protected int[][] levelEnemies;
    /**
     * Four ints per pickup: index of the platform it rides on, x, y, and state 0 waiting, 1
     * collected and animating, 2 gone.
     */
    protected int[][] levelCoins;
    /**
     * Holds the six tracks set up by initPlayerManager. playMusic, stopMusic and paint address it
     * through index 0.
     */
    private PlayerManager playerManager;
    private Random random;
    /**
     * Music preference. playMusic starts nothing while it is false. The options screen, the pause
     * screen and the tutorial prompt toggle it.
     */
    public boolean musicOn;
    public int levelCounter;
    /**
     * World y of the top of the view. Screen y is world y minus cameraY. It falls by 15 per climb
     * step, and the endless wrap resets it to -405.
     */
    public int cameraY;
    public Image cloudImage;
    public Image skyImage;
    /**
     * Top-left of the four 110 by 26 buttons on screen 9. The rows are 41 px apart (26 high plus a
     * 15 px gap).
     */
    public int optionStartX;
    public int optionStartY;
    /**
     * Top-left of the four buttons on pause screen 13, laid out like those of screen 9.
     */
    public int altStartX;
    public int altStartY;
    /**
     * Count from MouseInput.getQueuedCount, read once per handleScrollInput call. Any positive
     * value moves the list one step.
     */
    int queuedInputs;
    /**
     * Screens 9 and 13 act on taps only while this is true, and both clear it when they leave to
     * another screen.
     */
    boolean inputReady;
    public int playerX;
    public int playerY;
    /**
     * 0 after landing on an ordinary platform, 1 after types 2 or 3. It picks jump animation 16 or
     * 18 and the frame (13 or 15) at which the jump turns into a fall.
     */
    byte jumpType;
    /**
     * True while the player stands on a platform. drawGame draws platform highlights only while
     * this is set or in states 1 and 5.
     */
    boolean landed;
    boolean jumpArmed;
    /**
     * Companion MainScreen created in setState(0). It holds the screen id, lives, hints and
     * scores, and draws most screens.
     */
    MainScreen player;
    /**
     * Runs ended by game over since the last stage clear. Each one costs 100 points when the goal
     * is reached, and the count returns to 0 on the next stage.
     */
    public int levelsDone;
    /**
     * Screen position of the life marker that drops away in drawLifeLost, computed from the grid
     * cell just emptied.
     */
    int riseX;
    int riseY;
    /**
     * Swipe direction on screen 8: 0 up, 1 down, -1 none. handleScrollInput turns it into
     * scrollOffset steps.
     */
    int dragDir;
    int pointerX;
    int pointerY;
    /**
     * Value of getLoadProgress when data arrives. onData decodes at most this many bytes of the
     * content.
     */
    public int declaredLength;
    public boolean responseReady;
    /**
     * Reply text decoded by onData. parseScores splits it.
     */
    public String scoreData;
    private byte[] scoreBytes;
    /**
     * Total number of entries on the online list, which is the first field of a scores reply. It
     * decides how many rows the last page holds.
     */
    int scoreTotal;
    boolean onTouchScreen;
    boolean timerArmed;
    /**
     * 1 while the player moves and is drawn normally, 2 while an enemy holds the player. At 2,
     * updatePlayer stops advancing, moving and drawing sprite 0, and enemy collisions are not
     * tested.
     */
    byte moveState;
    public Graphics graphics;
    int randomIndex;
    boolean paused;
    public byte[] content;
    /**
     * drawBackground recycles endless rows only when this is 1 and then sets it to 2, so each
     * request is served once.
     */
    byte resetPlayerPosition;
    /**
     * Origin and latest point of a vertical swipe on screen 8. The origin moves to the latest
     * point after each 10 px step.
     */
    int swipeStartX;
    int swipeX;
    int swipeStartY;
    int swipeY;
    /**
     * Pool of 512 rows of seven ints for short-lived effects. slotIndex is a ring of free row
     * numbers. In slotTable, column 0 holds the effect type (0 means free) and columns 1 to 3 hold
     * the sprite id and position.
     */
    int[] slotIndex;
    int[][] slotTable;
    /**
     * Link opened by the bottom banner strip (touch id 10) and by the sponsor and key-17 buttons.
     * It comes from the first quoted value of the ad reply.
     */
    String adUrl;
    String adLink;
    public Image decodedImage;
    public Image adBanner;
    /**
     * Status passed to onData with the last reply. The name entry screen tests it after calling
     * submitScore.
     */
    public int status;
    /**
     * Connection of ad screen 23. It is opened in setState(0), and drawAdScreen replaces it once
     * with the image request.
     */
    HttpConnection connection = null;
    DataInputStream responseStream = null;
    ByteArrayOutputStream responseBuffer = null;
    /**
     * Body of the first ad request, which drawAdScreen splits on '~'.
     */
    String responseText = " ";
    /**
     * Set once, on the first frame drawAdScreen shows the waiting message.
     */
    long time = 0L;
    boolean vibrationOn = true;
    /**
     * Keeps the image request to a single connection across the many paints that poll it.
     */
    boolean connectionOpened = false;
    /**
     * Level number added to each level resource id. Mode 1 plays stages 0 to 4, mode 2 plays 5 to
     * 9, and endless mode uses 0.
     */
    public byte stage = 0;
    /**
     * Frame time from getFrameDelay, taken in onUpdate. Every sprite advanced in this frame uses
     * it.
     */
    public int frameDelay = 0;
    public int baseY = 289;
    /**
     * Last player frame seen in respawn state 7, so the player's x is pinned to the moving
     * platform only when the frame changes.
     */
    public int lastFrame = -1;
    public int spareIndex = 0;
    /**
     * Player state stepped by updatePlayer: 0 as set by initPlatformAnimations, 1 settling after a
     * landing, 2 jumping, 3 falling, 4 life lost, 5 entering the level, 6 ready to jump, 7
     * respawning, 8 hit, 9 carried or thrown by an enemy.
     */
    public byte eventType = 0;
    public int spareValue = -1;
    public byte spareByte = -1;
    public byte[][] byteGrid;
    /**
     * Spacing of the life grid for the falling marker. The x step is cellWidth plus 19, which is
     * 41 px, and the y step is cellHeight plus 19, which is 22 px.
     */
    public int cellWidth;
    public int spareLimit;
    public int cellHeight;
    /**
     * Cursor into the 4 by 3 life grid player.gridCells. It points at the last emptied cell, or at
     * (-1,-1) when the grid is full. Losses move it right and then down a row, and addLife moves
     * it back.
     */
    public byte cellX;
    public byte cellY;
    public byte lastCellX;
    public byte lastCellY;
    String spareLabel;
    /**
     * Points carried across stages. The goal handling adds to it, drawLifeLost adds stageBonus to
     * it, and the name entry screen submits it.
     */
    int score;
    /**
     * Points from landings in the current stage, or in the current run in endless mode. It is
     * added to score at the goal or at game over, and becomes the score when an endless run is
     * quit.
     */
    int stageBonus;
    /**
     * Time bonus of the current stage, set by the goal handling in drawEnemies.
     */
    int extraBonus;
    /**
     * Highest platform index landed on so far. Only landings on a higher index count, so dropping
     * back to a lower platform never scores twice.
     */
    public int lastObject;
    /**
     * -1 until a mode is picked on screen 5. 1 and 2 are the two stage modes and 3 is the endless
     * mode, with random enemy sets, a gauge and row recycling.
     */
    byte gameMode;
    public boolean spareFlag;
    String secretKey;
    String gameName;
    long tickStart;
    /**
     * Fields two to six of the '~' ad reply: title, image address, info text, link and update
     * flag. When the flag is '1', the update art is shown and the right button is swapped.
     */
    String titleText;
    String detailUrl;
    String infoText;
    String adLinkUrl;
    String showUpdate;
    /**
     * Image fetched from detailUrl. While it is null, drawAdScreen polls the connection again on
     * every paint.
     */
    Image remoteImage;
    boolean remoteDrawing;
    /**
     * Ad screen progress: 0 at start, 1 body read, 2 fields parsed, 9 image loaded, 5 any failure.
     * Values under 5 show the waiting text.
     */
    int loadState;
    /**
     * Id of the last ad shown, "0" at first. It is read from the record store before the ad
     * request and stored after an image loads.
     */
    String lastAdId;
    /**
     * Frames since the jump started. handleInput lowers the platform 15 px at step 0 and lifts it
     * back at step 2.
     */
    int bounceStep;
    /**
     * Frames since the landing. handleInput lowers the platform 4 px at step 2 and lifts it back
     * at step 4.
     */
    int fallStep;
    /**
     * Player box as x, y, width and height, filled by computeSpriteBounds each frame. Zero width
     * or height disables every overlap test.
     */
    int[] playerBounds;
    /**
     * True from a successful submit until the score table is left. While it is set, onData stores
     * the next reply in scoreText.
     */
    boolean submitting;
    public int spareA;
    public int spareB;
    public int spareC;
    /**
     * World y of the two stacked cloud layers, 480 apart. drawBackground leapfrogs them as the
     * camera climbs.
     */
    public int skyTopY;
    public int skyPos;
    public int skyBottomY;
    /**
     * For endless recycling, nextRow is the next row to move, rowIndex the topmost row so far, and
     * maxRowIndex the limit at which rows wrap to 1.
     */
    public int nextRow;
    public int paintOffset;
    /**
     * Three counters, each lowered by one per press of keys 18, 19 and 20 down to 0, and restored
     * by key 25.
     */
    int timerA;
    int timerB;
    int timerC;
    public int maxRowIndex;
    public int rowIndex;
    /**
     * Pointer flags from the pointer callbacks: onPointerReleased sets pressed, onPointerDragged
     * sets dragging, and onPointerMoved sets released and clears the other two.
     */
    boolean released;
    boolean pressed;
    boolean dragging;
    /**
     * Start and latest y of a scroll drag. Each 10 px step moves scrollOffset by one and resets
     * the start.
     */
    int scrollStartY;
    int scrollY;
    /**
     * Set once the ad image exists. From then on drawAdScreen draws the ad page instead of the
     * waiting or error page.
     */
    boolean imageReady;
    /**
     * True once the ad screen has fallen back to its error page. Together with imageReady, it
     * enables the bottom buttons in onPointerReleased.
     */
    boolean adReady;
    /**
     * Cleared by a scroll step on screen 23 and set again by onPointerMoved.
     */
    boolean pointerUp;
    String spareString;
    int spareQ;
    int spareR;
    /**
     * One page of the online list, five names and five scores as text. requestScores blanks them
     * first, so a short last page leaves empty rows.
     */
    public String[] playerNames;
    public String[] playerScores;
    public String spareName;
    public String spareName2;
    public boolean spareFlag2;
    int spareInt;
    String spareText;
    /**
     * Last ad reply text, from which onData takes three quoted values.
     */
    String rawResponse;
    /**
     * Second quoted value of the ad reply, with each "&amp;" reduced to '&'.
     */
    String secondUrl;
    /**
     * First quoted value of the ad reply, also copied to adLink and adUrl.
     */
    String firstUrl;
    /**
     * Third quoted value of the ad reply. While it is non-empty, showSponsorScreen switches to
     * screen 21.
     */
    String nextPageUrl;
    /**
     * Reply to the last score submission. The score table reads a rank number from it to pick
     * which online page to request.
     */
    String scoreText;
    /**
     * Running totals of slot allocations and releases. Their difference is the number of rows in
     * use, which never exceeds 512.
     */
    int allocCount;
    int freeCount;
    public final int choiceNone;
    public final int choiceOne;
    public final int choiceTwo;
    public final int choiceThree;
    /**
     * Which step of the ad exchange the next reply belongs to: 0 is the text with the links, 1 the
     * banner image. The two alternate.
     */
    int responseStage;
    /**
     * Host MIDlet, used to read application properties.
     */
    public MIDlet midlet;
    // Kept only for the record that MainScreen.transferProgress reads and writes.
    int stageCount, coins, roundCount, pendingCount, bonusCoins, totalCoins, totalLives;
    boolean vibrateOn;
    byte musicId, sfxId, charSet, charSetAlt;
    int redraw;

    /**
     * Only fills field defaults. The MainScreen companion, the random source, the sprite sheets,
     * the slot pool and the music are all created later in setState(0), so nothing that touches
     * player may run before it.
     */
    public GameScreen(MIDlet midlet)
    {
        super(midlet);
        // Same as new byte[4][3]: four columns by three rows.
        byteGrid = (byte[][])Array.newInstance(Byte.TYPE, new int[] {
            4, 3
        });
        cellWidth = 22;
        spareLimit = 5;
        cellHeight = 3;
        cellX = 0;
        cellY = 0;
        lastCellX = 0;
        lastCellY = 0;
        spareLabel = "";
        score = 0;
        stageBonus = 0;
        extraBonus = 0;
        lastObject = 0;
        gameMode = -1;
        spareFlag = false;
        secretKey = "acornmafiaIG";
        gameName = "acornmafia";
        tickStart = 0L;
        titleText = "";
        detailUrl = "";
        infoText = "";
        adLinkUrl = "";
        showUpdate = "";
        remoteImage = null;
        remoteDrawing = false;
        loadState = 0;
        lastAdId = "0";
        bounceStep = 0;
        fallStep = 0;
        playerBounds = new int[4];
        submitting = false;
        spareA = 0;
        spareB = 0;
        spareC = 0;
        // The two cloud layers start one and two screens above the starting view, at -480 and
        // -960.
        skyTopY = -480;
        skyPos = 0;
        skyBottomY = skyTopY - 480;
        nextRow = 1;
        paintOffset = 0;
        timerA = 196;
        timerB = 247;
        timerC = 253;
        maxRowIndex = 399;
        // Endless recycling starts with row 398 treated as the topmost row.
        rowIndex = maxRowIndex - 1;
        released = false;
        pressed = false;
        dragging = false;
        scrollStartY = 0;
        scrollY = 0;
        imageReady = false;
        adReady = false;
        pointerUp = true;
        spareString = "";
        spareQ = 0;
        spareR = 0;
        playerNames = new String[5];
        playerScores = new String[5];
        spareName = "";
        spareName2 = "";
        spareFlag2 = true;
        spareInt = 0;
        spareText = "";
        rawResponse = "";
        secondUrl = "";
        firstUrl = "";
        nextPageUrl = "";
        scoreText = "";
        allocCount = 0;
        freeCount = 0;
        choiceNone = 0;
        choiceOne = 1;
        choiceTwo = 2;
        choiceThree = 3;
        responseStage = 0;
        this.midlet = midlet;
    }

    /*
     * Logo screen with the downloaded ad.
     */
    private void drawAdScreen(final Graphics g) {
        // Runs on every paint of screen 23, so until an image exists each frame retries the
        // connection. Any exception leaves the frame as drawn so far.
        try {
            g.setColor(0);
            g.fillRect(0, 0, 320, 480);
            g.drawImage(this.logoImage, 0, 0, 20);
            if (this.remoteImage == null) {
                try {
                    // A 200 reply is read byte by byte to its end into responseText, and loadState
                    // becomes 1. Any other status or any error sets 5.
                    if (this.connection.getResponseCode() == 200) {
                        this.responseStream = this.connection.openDataInputStream();
                        this.responseBuffer = new ByteArrayOutputStream();
                        int read;
                        while ((read = this.responseStream.read()) != -1) {
                            this.responseBuffer.write(read);
                        }
                        this.responseText = this.responseBuffer.toString();
                        this.responseBuffer.close();
                        this.connection.close();
                        this.responseStream.close();
                        this.loadState = 1;
                    } else {
                        this.loadState = 5;
                    }
                }
                catch (Exception ex) {
                    this.loadState = 5;
                }
                // States 1 to 4 go on to parse the body and fetch the image, while 5 and 9 skip
                // straight to drawing.
                if (this.loadState > 0 && this.loadState < 5) {
                    try {
                        if (this.loadState == 1) {
                            // the response holds '~'-separated fields
                            this.lastAdId = this.responseText.substring(0, this.responseText.indexOf('~', 0));
                            // Each field ends at the next '~'. For a body "7~T~D~I~L~0~" the id is
                            // 7, the title T, the image address D, the info I, the link L and the
                            // update flag 0. A missing closing '~' makes substring throw, which
                            // sets state 5.
                            final int indexOf = this.responseText.indexOf('~');
                            this.titleText = this.responseText.substring(indexOf + 1, this.responseText.indexOf('~', indexOf + 1));
                            final int indexOf2 = this.responseText.indexOf('~', indexOf + 1);
                            this.detailUrl = this.responseText.substring(indexOf2 + 1, this.responseText.indexOf('~', indexOf2 + 1));
                            final int indexOf3 = this.responseText.indexOf('~', indexOf2 + 1);
                            this.infoText = this.responseText.substring(indexOf3 + 1, this.responseText.indexOf('~', indexOf3 + 1));
                            final int indexOf4 = this.responseText.indexOf('~', indexOf3 + 1);
                            this.adLinkUrl = this.responseText.substring(indexOf4 + 1, this.responseText.indexOf('~', indexOf4 + 1));
                            final int indexOf5 = this.responseText.indexOf('~', indexOf4 + 1);
                            this.showUpdate = this.responseText.substring(indexOf5 + 1, this.responseText.indexOf('~', indexOf5 + 1));
                            // Flag "1" swaps in the update art. A failure here sets 5, but the
                            // next line overwrites it with 2.
                            if (this.showUpdate.equals("1")) {
                                try {
                                    this.updateImage = Image.createImage("/Update.png");
                                }
                                catch (Exception ex2) {
                                    this.loadState = 5;
                                }
                            }
                            this.loadState = 2;
                        }
                    }
                    catch (Exception ex3) {
                        this.loadState = 5;
                    }
                    // Second request: the image at detailUrl is decoded, and lastAdId is saved
                    // through syncLastAdId(1) so the next launch reports it. State becomes 9.
                    if (this.loadState == 2) {
                        try {
                            if (!this.connectionOpened) {
                                this.connection = new HttpUrlConnection(this.detailUrl);
                                this.connectionOpened = true;
                            }
                            // A status other than 200 leaves state 2, so the next paint asks the
                            // same connection again.
                            if (this.connection.getResponseCode() == 200) {
                                this.responseStream = this.connection.openDataInputStream();
                                if (this.responseStream != null) {
                                    this.remoteImage = ResourceLoader.decodeImageStream(this.responseStream);
                                }
                                this.connection.close();
                                this.responseStream.close();
                                this.syncLastAdId(1);
                                this.loadState = 9;
                            }
                        }
                        catch (Exception ex4) {
                            this.loadState = 5;
                        }
                    }
                }
            }
            // imageReady latches and is never cleared here, so later paints skip the network block
            // and draw the ad page directly.
            if (this.remoteImage != null && !this.imageReady) {
                this.imageReady = true;
            }
            if (this.imageReady) {
                // Ad page layout: background, update art at (18,20), title text, image centred at
                // x 160 and y 110, info text from y 250, and back and next buttons along the
                // bottom edge.
                g.drawImage(this.backgroundImage, 0, 0, 20);
                g.drawImage(this.updateImage, 18, 20, 20);
                this.updateSprites(this.player.fontSprites);
                this.player.drawWrappedText(g, this.titleText, 155, 15, 80, -1, 3);
                g.drawImage(this.remoteImage, 160 - this.remoteImage.getWidth() / 2, 110, 20);
                this.remoteDrawing = true;
                this.player.drawLocalizedText(g, -101, 250, 7, 205, -1, 3);
                this.remoteDrawing = false;
                g.drawImage(this.buttonImage, 10, 480 - this.buttonImage.getHeight() - 5, 20);
                g.drawImage(this.backButtonImage, 20, 480 - this.buttonImage.getHeight(), 20);
                if (!this.showUpdate.equals("1")) {
                    g.drawImage(this.buttonImage, 320 - this.buttonImage.getWidth() - 5, 480 - this.buttonImage.getHeight(), 20);
                    g.drawImage(this.nextButtonImage, 320 - this.buttonImage.getWidth(), 480 - this.buttonImage.getHeight() + 2, 20);
                }
                else {
                    g.drawImage(this.buttonImage, 320 - this.buttonImage.getWidth() - 5, 480 - this.buttonImage.getHeight(), 20);
                    g.drawImage(this.buttonImageAlt, 320 - this.buttonImageAlt.getWidth(), 480 - this.buttonImageAlt.getHeight() + 2, 20);
                }
            }
            else {
                // First frame without an image records the time; later frames keep it.
                if (this.time <= 0L) {
                    this.time = System.currentTimeMillis();
                }
                // Below 5, "Please wait.." is drawn centred at (160,240). At 5, the error page
                // shows text -100 with the same bottom buttons as the ad page.
                if (this.loadState < 5) {
                    this.updateSprites(this.player.errorSprites);
                    this.drawString(g, "Please wait..", 160, 240, 17);
                }
                else if (this.loadState == 5) {
                    this.player.drawLocalizedText(g, -100, 250, 7, 205, -1, 3);
                    g.drawImage(this.buttonImage, 10, 480 - this.buttonImage.getHeight() - 5, 20);
                    g.drawImage(this.backButtonImage, 20, 480 - this.buttonImage.getHeight(), 20);
                    if (!this.showUpdate.equals("1")) {
                        g.drawImage(this.buttonImage, 320 - this.buttonImage.getWidth() - 5, 480 - this.buttonImage.getHeight(), 20);
                        g.drawImage(this.nextButtonImage, 320 - this.buttonImage.getWidth(), 480 - this.buttonImage.getHeight() + 2, 20);
                    }
                    else {
                        g.drawImage(this.buttonImage, 320 - this.buttonImage.getWidth() - 5, 480 - this.buttonImage.getHeight(), 20);
                        g.drawImage(this.buttonImageAlt, 320 - this.buttonImageAlt.getWidth(), 480 - this.buttonImageAlt.getHeight() + 2, 20);
                    }
                    // On failure, the left button links to the MIDlet's app property instead, and
                    // adReady lets onPointerReleased accept the button taps.
                    this.adLinkUrl = this.midlet.getAppProperty("Demo-Ad-Link");
                    this.adReady = true;
                }
            }
        }
        catch (Exception ex5) {}
    }

    /**
     * Remembers the current screen, then shows sponsor screen 21 if a page link is known.
     * Otherwise it stays where it is and schedules another ad fetch.
     */
    private void showSponsorScreen() {
        this.player.prevScreen = this.player.screenId;
        // A null nextPageUrl also takes the else branch, because the null test follows the equals
        // test.
        if (!"".equals(this.nextPageUrl) && this.nextPageUrl != null) {
            this.player.screenId = 21;
        }
        else {
            this.player.screenId = this.player.prevScreen;
            this.scheduleAdRefresh();
        }
        this.setupTouchAreas();
    }

    /**
     * Game-over screen 4 with its continue art. The two banners start at y 480, just below the
     * view. Animations 212 and 213 come from the mode: 2 and 6 for modes 1 and 3, 1 and 5 for mode
     * 2, and 0 otherwise.
     */
    public void showContinueScreen() {
        this.playMusic(3);
        this.player.screenId = 4;
        if (this.player.titleImage == null) {
            this.player.titleImage = ResourceLoader.getImage(33792);
        }
        this.setSprite(205, 5120, 3);
        this.setSprite(206, 5120, 4);
        this.player.introBannerX = 54;
        this.player.introBannerY = 480;
        this.player.subtitleX = 0;
        this.player.subtitleY = 480;
        int n;
        int n2;
        if (this.gameMode == 1 || this.gameMode == 3) {
            n = 6;
            n2 = 2;
        }
        else if (this.gameMode == 2) {
            n = 5;
            n2 = 1;
        }
        else {
            n = (n2 = 0);
        }
        this.setSprite(212, 5120, n2);
        this.setSprite(213, 5120, n);
        // Endless mode shows variant 7 of sprite 214, which matches setupTouchAreas giving screen
        // 4 no key-17 continue button in that mode.
        if (this.gameMode != 3) {
            this.setSprite(214, 5120, 0);
        }
        else {
            this.setSprite(214, 5120, 7);
        }
    }

    /**
     * Rebuilds every touch area for player.screenId. Call it after each screen change, since
     * handleInput only reacts to ids whose areas exist. Each area is an id, then x, y, width and
     * height.
     */
    public void setupTouchAreas() {
        this.clearTouchAreas();
        switch (this.player.screenId) {
        case 0: {
            // Six menu buttons, ids 19 to 24, 110 by 26 at x 107. Their y is 210 + 41b, which
            // gives 210, 251, 292, 333, 374 and 415.
            for (byte b = 0; b < 6; ++b) {
                this.addTouchArea((byte)(b + 19), 107, b * 15 + (b * 26 + 210), 110, 26);
            }
            // The continue button, id 18, exists only while a save exists.
            if (this.player.hasSave) {
                this.addTouchArea((byte)18, 110, 170, 101, 20);
            }
            this.addTouchArea((byte)17, 2, 2, 50, 50);
            break;
        }
        case 2: {
            this.addTouchArea((byte)21, 19, 80, 282, 400);
            this.addTouchArea((byte)15, 230, 47, 86, 25);
            break;
        }
        case 3: {
            this.addTouchArea((byte)21, 0, 0, 320, 480);
            break;
        }
        case 4: {
            if (this.gameMode != 3) {
                this.addTouchArea((byte)17, 181, 340, 135, 32);
                this.addTouchArea((byte)18, 181, 385, 136, 38);
                break;
            }
            this.addTouchArea((byte)18, 186, 393, 136, 38);
            break;
        }
        case 5: {
            this.addTouchArea((byte)15, 252, 32, 60, 42);
            this.addTouchArea((byte)19, 16, 149, 133, 183);
            this.addTouchArea((byte)20, 165, 149, 133, 183);
            this.addTouchArea((byte)17, 38, 99, 85, 57);
            this.addTouchArea((byte)18, 192, 99, 85, 57);
            this.addTouchArea((byte)21, 72, 332, 177, 71);
            break;
        }
        case 7: {
            this.addTouchArea((byte)15, 252, 32, 60, 42);
            break;
        }
        case 8: {
            this.addTouchArea((byte)15, 252, 32, 60, 42);
            break;
        }
        case 9: {
            // Option buttons 19 to 22 at optionStartX, with y stepping by 41 from optionStartY.
            for (byte b2 = 0; b2 < 4; ++b2) {
                this.addTouchArea((byte)(b2 + 19), this.optionStartX, b2 * 15 + (this.optionStartY + b2 * 26), 110, 26);
            }
            break;
        }
        case 10: {
            this.addTouchArea((byte)15, 252, 32, 60, 42);
            this.addTouchArea((byte)17, 6, 455, 103, 24);
            this.addTouchArea((byte)19, 229, 455, 103, 24);
            break;
        }
        case 11: {
            this.addTouchArea((byte)15, 252, 32, 60, 42);
            break;
        }
        case 13: {
            for (byte b3 = 0; b3 < 4; ++b3) {
                this.addTouchArea((byte)(b3 + 17), this.altStartX, b3 * 15 + (this.altStartY + b3 * 26), 110, 26);
            }
            break;
        }
        // These screens share two buttons, ids 27 and 29.
        case 14:
        case 15:
        case 20:
        case 21:
        case 22: {
            this.addTouchArea((byte)27, 69, 261, 182, 39);
            this.addTouchArea((byte)29, 69, 318, 182, 39);
            break;
        }
        case 16: {
            this.addTouchArea((byte)21, 214, 322, 103, 26);
            break;
        }
        case 17: {
            this.addTouchArea((byte)21, 279, 395, 36, 36);
            this.addTouchArea((byte)17, 69, 220, 182, 39);
            this.addTouchArea((byte)18, 69, 261, 182, 39);
            break;
        }
        case 18: {
            this.addTouchArea((byte)17, 120, 136, 82, 74);
            this.addTouchArea((byte)18, 120, 271, 82, 74);
            break;
        }
        case 19: {
            this.addTouchArea((byte)21, 19, 80, 282, 400);
            break;
        }
        }
        // Every screen also gets id 10, the 300 by 40 strip at the bottom where paint draws the ad
        // banner. handleInput opens adUrl when it is pressed.
        this.addTouchArea((byte)10, 10, 440, 300, 40);
    }

    /*
     * On-screen keyboard of the name entry screen.
     */
    public void handleKeyboardTouch() {
        // Three key rows are hit-tested. Row 0 spans y 305 to 339 with ten 30 px keys at x 6 +
        // 31n. Row 1 spans y 350 to 384 with nine keys at x 20 + 31n. Row 2 spans y 395 to 429
        // with seven keys at x 50 + 31n.
        final int touchX = MouseInput.getCurrentX();
        final int touchY = MouseInput.getCurrentY();
        // Key 21 sets pendingKey to -101 first, and a letter hit below overwrites it.
        if (this.player.isKeyCode21Pressed()) {
            this.player.pendingKey = -101;
        }
        // Names stop at 6 characters. At that length no letter and no bar tap is taken.
        if (MainScreen.playerName.length() < 6) {
            if (touchY >= 305 && touchY < 340) {
                for (int n = 0; n < 10; ++n) {
                    // Example: a tap at (70,320) falls in row 0, key n = 2, because 68 ≤ 70 < 98.
                    // The first letter of a name becomes uppercase ('A' plus the layout value) and
                    // later letters lowercase ('a' plus the value). A -1 entry in row 0 marks a
                    // gap.
                    if (touchX >= n * 31 + 6 && touchX < n * 31 + 6 + 30 && MainScreen.keyLayout[0][n] != -1) {
                        MainScreen.pressedKey = MainScreen.keyLayout[0][n];
                        if (MainScreen.playerName.length() > 0) {
                            this.player.pendingKey = (char)(MainScreen.keyLayout[0][n] + 97);
                            return;
                        }
                        this.player.pendingKey = (char)(MainScreen.keyLayout[0][n] + 65);
                        return;
                    }
                }
            }
            else if (touchY >= 350 && touchY < 385) {
                for (int n2 = 0; n2 < 9; ++n2) {
                    if (touchX >= n2 * 31 + 20 && touchX < n2 * 31 + 20 + 30 && n2 != 9) {
                        MainScreen.pressedKey = MainScreen.keyLayout[1][n2];
                        if (MainScreen.playerName.length() > 0) {
                            this.player.pendingKey = (char)(MainScreen.keyLayout[1][n2] + 97);
                            return;
                        }
                        this.player.pendingKey = (char)(MainScreen.keyLayout[1][n2] + 65);
                        return;
                    }
                }
            }
            else if (touchY >= 395 && touchY < 430) {
                for (int n3 = 0; n3 < 7; ++n3) {
                    if (touchX >= n3 * 31 + 50 && touchX < n3 * 31 + 50 + 30 && n3 < 7) {
                        MainScreen.pressedKey = MainScreen.keyLayout[2][n3];
                        if (MainScreen.playerName.length() > 0) {
                            this.player.pendingKey = (char)(MainScreen.keyLayout[2][n3] + 97);
                            return;
                        }
                        this.player.pendingKey = (char)(MainScreen.keyLayout[2][n3] + 65);
                        return;
                    }
                }
            }
        }
        // This is reached only when no letter was hit. The bar below the keys sets keyState to 1
        // and pendingKey to -100.
        if (MainScreen.playerName.length() < 6 && touchX > 69 && touchX <= 251 && touchY >= 439 && touchY <= 476) {
            MainScreen.keyState = 1;
            this.player.pendingKey = -100;
        }
    }

    /**
     * Loads the mode-select sheet only when buttonSprites is null. handleInput clears it when play
     * starts, so each visit to screen 5 reloads it. The three mode buttons start idle on
     * animations 0, 2 and 6.
     */
    public void initModeSelect() {
        if (this.player.buttonSprites == null) {
            this.player.buttonSprites = ResourceLoader.getEntries(22529);
            this.loadSprite(22528);
            this.setSpriteFlag(22528, true);
        }
        this.setSprite(203, 22528, 4);
        this.setSprite(204, 22528, 5);
        this.setSprite(221, 22528, 0);
        this.setSprite(222, 22528, 2);
        this.setSprite(4, 22528, 6);
    }

    /**
     * Drops the play-only sheets, pickup art and level tables, then compacts the sprite store.
     * Sheet 1 and the sky images stay loaded. The three name-entry animations are reset as in
     * setState(0).
     */
    public void releaseGameResources() {
        this.spriteSheets[0] = null;
        this.spriteSheets[10] = null;
        this.spriteSheets[4] = null;
        this.spriteSheets[5] = null;
        this.effectImages = null;
        this.spriteSheets[7] = null;
        this.spriteSheets[9] = null;
        this.spriteSheets[8] = null;
        this.spriteSheets[11] = null;
        this.player.letterSprites = null;
        this.levelObjects = null;
        this.levelEnemies = null;
        this.compactSprites();
        this.setSprite(218, 21504, 1);
        this.setSprite(219, 21504, 1);
        this.setSprite(220, 21504, 0);
    }

    /**
     * Consumes swipes from onPointerDragged on screen 8. Each call with queued input moves
     * scrollOffset one step up for dragDir 0, or down for dragDir 1 with a floor of -5. Button
     * state 1 only clears the keys.
     */
    public void handleScrollInput() {
        this.queuedInputs = MouseInput.getQueuedCount();
        if (MouseInput.getCurrentButton() == 1) {
            this.clearKeys();
        }
        else if (this.queuedInputs > 0 && this.dragDir == 0) {
            this.player.scrollOffset++;
        }
        else if (this.queuedInputs > 0 && this.dragDir == 1) {
            --this.player.scrollOffset;
            if (this.player.scrollOffset < -5) {
                this.player.scrollOffset = -5;
            }
        }
    }

    /**
     * Runs once per frame from onUpdate. The key tests below read the touch areas set up by
     * setupTouchAreas, so a screen change must be followed by setupTouchAreas.
     */
    public void handleInput() {
        // Key 10 is the bottom banner strip that every screen has.
        if (this.player.isKeyCode10Pressed()) {
            this.openUrl(this.adUrl);
        }
        if (this.player.isKeyCode18Pressed() && this.timerA > 0) {
            --this.timerA;
        }
        if (this.player.isKeyCode19Pressed() && this.timerB > 0) {
            --this.timerB;
        }
        if (this.player.isKeyCode20Pressed() && this.timerC > 0) {
            --this.timerC;
        }
        if (this.player.isKeyCode25Pressed()) {
            this.timerA = 196;
            this.timerB = 247;
            this.timerC = 253;
        }
        // pollEvent must run before getCurrentButton. In button state 1 the screen action runs,
        // then keys and queue are cleared and cue 26 plays, so one tap acts only once.
        MouseInput.pollEvent();
        if (MouseInput.getCurrentButton() == 1) {
            this.onTouchScreen = false;
            switch (this.player.screenId) {
                case 0:
                    // Menu taps are ignored until intro animation 209 has advanced 2710 with a
                    // save, or 2280 without one.
                    if ((!this.player.hasSave || this.getSpriteAdvance(209) < 2710) && (this.player.hasSave || this.getSpriteAdvance(209) < 2280)) {
                        break;
                    }
                    // No break follows, so the checks for keys 18 to 24 still run on the same tap.
                    if (this.player.isKeyCode17Pressed()) {
                        this.player.screenId = 22;
                        this.stopMusic();
                        this.setupTouchAreas();
                        this.player.playCue(4555);
                    }
                    // Continue: load the saved progress and stored scores, pick a loading tip from
                    // 0 to 5, and go to loading screen 1.
                    if (this.player.isKeyCode18Pressed()) {
                        this.player.transferProgress((byte)0, 8);
                        this.player.screenId = 1;
                        this.player.transferScores((byte)0, 9);
                        this.randomIndex = this.randomRange(0, 5);
                        this.stopMusic();
                        break;
                    }
                    // New game: with a save, screen 15 first asks before overwriting it. Without
                    // one, mode select 5 opens directly.
                    if (this.player.isKeyCode19Pressed()) {
                        this.stopMusic();
                        if (this.player.hasSave) {
                            this.player.screenId = 15;
                        }
                        else {
                            this.player.screenId = 5;
                            this.initModeSelect();
                        }
                        this.setupTouchAreas();
                        this.player.loadCounter = 0;
                        // The menu cloud art is dropped and a collection is requested before the
                        // game sprites load.
                        this.player.cloudImage = null;
                        System.gc();
                        this.player.playCue(4564);
                        break;
                    }
                    if (this.player.isKeyCode20Pressed()) {
                        this.stopMusic();
                        this.player.screenId = 7;
                        this.setupTouchAreas();
                        break;
                    }
                    // Key 21 opens a fixed external link.
                    if (this.player.isKeyCode21Pressed()) {
                        this.openUrl("https://market.android.com/search?q=examplegames");
                        break;
                    }
                    // Screen 9 opens with the options animation for the current music and
                    // vibration pair.
                    if (this.player.isKeyCode22Pressed()) {
                        this.player.screenId = 9;
                        if (this.musicOn) {
                            this.playMusic(0);
                        }
                        this.setupTouchAreas();
                        // retryCount selects the options animation for the current pair: 7 is
                        // vibration without music, 9 is neither, 10 is music without vibration,
                        // and 8 is both.
                        if (!this.musicOn && this.vibrationOn) {
                            this.player.retryCount = 7;
                        }
                        else if (!this.musicOn && !this.vibrationOn) {
                            this.player.retryCount = 9;
                        }
                        else if (this.musicOn && !this.vibrationOn) {
                            this.player.retryCount = 10;
                        }
                        else if (this.musicOn && this.vibrationOn) {
                            this.player.retryCount = 8;
                        }
                        this.setSprite(210, 6144, this.player.retryCount);
                        break;
                    }
                    // dragDir -1 clears any swipe left over from an earlier visit to screen 8.
                    if (this.player.isKeyCode23Pressed()) {
                        this.stopMusic();
                        this.player.screenId = 8;
                        this.dragDir = -1;
                        this.setupTouchAreas();
                        break;
                    }
                    // Opens the local table (listActive 2) after loading stored scores.
                    if (this.player.isKeyCode24Pressed()) {
                        this.stopMusic();
                        this.player.listActive = 2;
                        this.player.transferScores((byte)0, 9);
                        this.player.screenId = 10;
                        this.setupTouchAreas();
                        break;
                    }
                    break;
                    // In play, fire arms timerArmed and animation 190, which leads to pause screen
                    // 13 once it has run 450 (see below).
                    case 2:
                        if (this.player.isFirePressed()) {
                            this.timerArmed = true;
                            this.setSprite(190, 18432, 1);
                        } else if (this.player.isKeyCode21Pressed()) {
                            // A jump starts only in ready state 6, after the player's animation
                            // has run 100, and with the camera at rest. bounceStep 0 makes the
                            // platform dip 15 px at once (see the end of this method).
                            if (this.eventType == 6 && this.getSpriteAdvance(0) >= 100 && this.scrolling == 0) {
                                this.bounceStep = 0;
                                if (this.jumpType == 0) {
                                    this.setPlayerAction((byte)2, 16);
                                } else if (this.jumpType == 1) {
                                    this.setPlayerAction((byte)2, 18);
                                }
                                this.playMusic(1);
                            }
                        } else if (this.gameMode == 3 && this.player.isKeyCode17Pressed() && this.player.paused > 0) {
                            this.player.paused = 0;
                            this.player.factor = this.player.gaugeLevel * 21;
                            this.player.gaugeTicks = 0;
                            this.player.bonusScore = 0;
                            this.setSprite(10, 18432, 10);
                            this.player.layoutMode = 7;
                            this.player.hintsShown[7] = 1;
                            this.player.screenId = 19;
                        }
                        break;
                    // Stage clear: advance the stage, load its tables, clear the game-over count,
                    // save progress and scores, then go to loading screen 1.
                    case 3:
                        if (this.player.isKeyCode21Pressed()) {
                            this.stopMusic();
                            ++this.stage;
                            this.resetLevel();
                            this.levelsDone = 0;
                            this.player.transferProgress((byte)1, 8);
                            this.player.transferScores((byte)1, 9);
                            this.player.screenId = 1;
                            this.randomIndex = this.randomRange(0, 5);
                            // Called after screenId becomes 1, so prevScreen is the loading screen
                            // and leaving sponsor screen 21 resumes loading.
                            this.showSponsorScreen();
                        }
                        break;
                    // Continue after game over reloads the saved stage, except in endless mode.
                    // Quitting goes to name entry when the score earns a table slot, otherwise
                    // back to the menu.
                    case 4:
                        if (this.gameMode != 3 && this.player.isKeyCode17Pressed()) {
                            this.stopMusic();
                            this.player.screenId = 1;
                            this.randomIndex = this.randomRange(0, 5);
                            this.player.transferProgress((byte)0, 8);
                            this.setupTouchAreas();
                        } else if (this.player.isKeyCode18Pressed()) {
                            this.stopMusic();
                            if (this.player.findHighScoreSlot() != 0) {
                                this.timerArmed = false;
                                this.resetNameEntry();
                                this.player.screenId = 17;
                                this.player.errorTimer = -1;
                                this.player.connectionError = false;
                            } else {
                                this.releaseGameResources();
                                this.player.screenId = 0;
                                if (this.musicOn) {
                                    this.playMusic(0);
                                }
                                this.loadMenuSprites();
                                this.resetMenu();
                            }
                            this.setupTouchAreas();
                        }
                        break;
                    // Mode select. The sprite changes to the pressed variant, and the transition
                    // to loading happens only after it has run 300 (see below). Mode 1 starts at
                    // stage 0 and mode 2 at stage 5.
                    case 5:
                        if (this.player.isKeyCode17Pressed() || this.player.isKeyCode19Pressed()) {
                            this.setSprite(221, 22528, 1);
                            this.stage = 0;
                            this.gameMode = 1;
                        } else if (this.player.isKeyCode18Pressed() || this.player.isKeyCode20Pressed()) {
                            this.setSprite(222, 22528, 3);
                            this.stage = 5;
                            this.gameMode = 2;
                        } else if (this.player.isKeyCode21Pressed()) {
                            // Endless mode clears all eight hint flags, so every tutorial hint
                            // shows again.
                            this.setSprite(4, 22528, 7);
                            this.stage = 0;
                            this.gameMode = 3;
                            for (int i = 0; i < 8; ++i) {
                                this.player.hintsShown[i] = 0;
                            }
                        } else if (this.player.isFirePressed()) {
                            this.player.screenId = 0;
                            if (this.musicOn) {
                                this.playMusic(0);
                            }
                            this.resetMenu();
                            this.setupTouchAreas();
                        }
                        break;
                    case 7:
                        if (this.player.isFirePressed()) {
                            this.player.screenId = 0;
                            if (this.musicOn) {
                                this.playMusic(0);
                            }
                            this.resetMenu();
                            this.setupTouchAreas();
                        }
                        break;
                    case 8:
                        if (this.player.isFirePressed()) {
                            this.player.screenId = 0;
                            if (this.musicOn) {
                                this.playMusic(0);
                            }
                            // Leaving screen 8 also resets the scroll position.
                            this.player.scrollOffset = 0;
                            this.resetMenu();
                            this.setupTouchAreas();
                        }
                        break;
                    case 9:
                        if (this.inputReady) {
                            if (this.player.isKeyCode19Pressed()) {
                                // These values name the resulting pair: 12 is music with vibration,
                                // 13 is music only, 14 is vibration only, and 11 is neither. The
                                // vibration toggle below uses the same four values.
                                if (!this.musicOn) {
                                    if (this.vibrationOn) {
                                        this.player.retryCount = 12;
                                    } else if (!this.vibrationOn) {
                                        this.player.retryCount = 13;
                                    }
                                    this.musicOn = true;
                                    this.playMusic(0);
                                    this.setSprite(210, 6144, this.player.retryCount);
                                } else {
                                    if (this.vibrationOn) {
                                        this.player.retryCount = 14;
                                    } else if (!this.vibrationOn) {
                                        this.player.retryCount = 11;
                                    }
                                    this.musicOn = false;
                                    this.stopMusic();
                                    this.setSprite(210, 6144, this.player.retryCount);
                                }
                            } else if (this.player.isKeyCode20Pressed()) {
                                if (!this.vibrationOn) {
                                    if (!this.musicOn) {
                                        this.player.retryCount = 14;
                                    } else if (this.musicOn) {
                                        this.player.retryCount = 12;
                                    }
                                    this.vibrationOn = true;
                                    // The vibration is only feedback. The flag set above is what
                                    // matters.
                                    this.player.vibrate();
                                    this.setSprite(210, 6144, this.player.retryCount);
                                } else if (this.vibrationOn) {
                                    if (!this.musicOn) {
                                        this.player.retryCount = 11;
                                    } else if (this.musicOn) {
                                        this.player.retryCount = 13;
                                    }
                                    this.vibrationOn = false;
                                    this.setSprite(210, 6144, this.player.retryCount);
                                }
                            } else if (this.player.isKeyCode21Pressed()) {
                                this.stopMusic();
                                this.player.screenId = 20;
                                this.setupTouchAreas();
                            } else if (this.player.isKeyCode22Pressed()) {
                                this.player.screenId = 0;
                                if (this.musicOn) {
                                    this.playMusic(0);
                                }
                                this.resetMenu();
                                this.setupTouchAreas();
                                this.inputReady = false;
                            }
                        }
                        break;
                    // Score table: fire returns to the menu and frees the game sprites. Key 17
                    // switches to the online list.
                    case 10:
                        if (this.player.isFirePressed()) {
                            this.submitting = false;
                            this.stopMusic();
                            this.player.screenId = 0;
                            this.releaseGameResources();
                            if (this.musicOn) {
                                this.playMusic(0);
                            }
                            this.resetMenu();
                            this.setupTouchAreas();
                        } else if (this.player.isKeyCode17Pressed()) {
                            this.submitting = false;
                            this.player.listActive = 1;
                            // The page comes from the rank in scoreText. Rank 12 gives 12/5 = 2
                            // and a request from offset 10 (places 11 to 15). Rank 10 gives 2,
                            // lowered to 1 because 10 % 5 is 0, so offset 5 (places 6 to 10).
                            if (this.scoreText != "") {
                                this.player.spare = parseInt(this.scoreText.trim(), 0) / 5;
                                if (parseInt(this.scoreText.trim(), 0) % 5 == 0) {
                                    --this.player.spare;
                                }
                            }
                            this.requestScores(this.player.spare * 5);
                        }
                        break;
                    case 11:
                        if (this.player.isFirePressed()) {
                            this.player.screenId = 0;
                            if (this.musicOn) {
                                this.playMusic(0);
                            }
                            this.resetMenu();
                            this.setupTouchAreas();
                        }
                        break;
                    // Pause screen 13: key 17 resumes, keys 18 and 19 toggle music and vibration,
                    // and key 20 asks to quit.
                    case 13:
                        if (this.inputReady) {
                            // Animation 190 goes back to 0, so the fire-held timer starts over.
                            if (this.player.isKeyCode17Pressed()) {
                                this.setSprite(190, 18432, 0);
                                ResourceLoader.checkStream(null);
                                this.player.screenId = 2;
                                this.stopMusic();
                                this.setupTouchAreas();
                                // setupTouchAreas removed the gauge button, so it is added back
                                // while the gauge has a level.
                                if (this.player.gaugeLevel > 0) {
                                    this.addTouchArea((byte)17, 221, -2, 110, 44);
                                }
                                this.inputReady = false;
                            } else if (this.player.isKeyCode18Pressed()) {
                                if (!this.musicOn) {
                                    if (this.vibrationOn) {
                                        this.player.retryCount = 20;
                                    } else if (!this.vibrationOn) {
                                        this.player.retryCount = 21;
                                    }
                                    this.musicOn = true;
                                    this.playMusic(0);
                                    this.setSprite(211, 6144, this.player.retryCount);
                                } else {
                                    if (this.vibrationOn) {
                                        this.player.retryCount = 22;
                                    } else if (!this.vibrationOn) {
                                        this.player.retryCount = 19;
                                    }
                                    this.musicOn = false;
                                    this.stopMusic();
                                    this.setSprite(211, 6144, this.player.retryCount);
                                }
                            } else if (this.player.isKeyCode19Pressed()) {
                                if (!this.vibrationOn) {
                                    if (!this.musicOn) {
                                        this.player.retryCount = 22;
                                    } else if (this.musicOn) {
                                        this.player.retryCount = 20;
                                    }
                                    this.vibrationOn = true;
                                    this.player.vibrate();
                                    this.setSprite(211, 6144, this.player.retryCount);
                                } else if (this.vibrationOn) {
                                    if (!this.musicOn) {
                                        this.player.retryCount = 19;
                                    } else if (this.musicOn) {
                                        this.player.retryCount = 21;
                                    }
                                    this.vibrationOn = false;
                                    this.setSprite(211, 6144, this.player.retryCount);
                                }
                            } else if (this.player.isKeyCode20Pressed()) {
                                this.stopMusic();
                                this.player.screenId = 14;
                                this.setupTouchAreas();
                            }
                        }
                        break;
                    // Quit prompt. In endless mode the run's landing points become the score and
                    // may go to name entry. Other modes refill lives and return to the menu,
                    // keeping the save.
                    case 14:
                        if (this.player.isSoftLeftPressed()) {
                            if (this.gameMode == 3) {
                                this.releaseGameResources();
                                this.score = this.stageBonus;
                                if (this.player.findHighScoreSlot() != 0) {
                                    this.timerArmed = false;
                                    this.resetNameEntry();
                                    this.player.screenId = 17;
                                    this.player.errorTimer = -1;
                                    this.player.connectionError = false;
                                } else {
                                    this.player.screenId = 0;
                                    if (this.musicOn) {
                                        this.playMusic(0);
                                    }
                                    this.loadMenuSprites();
                                    this.resetMenu();
                                }
                                this.setupTouchAreas();
                                this.inputReady = false;
                            } else {
                                this.releaseGameResources();
                                this.resetLives();
                                this.player.screenId = 0;
                                if (this.musicOn) {
                                    this.playMusic(0);
                                }
                                this.resetMenu();
                                this.setupTouchAreas();
                                this.inputReady = false;
                            }
                        } else if (this.player.isSoftRightPressed()) {
                            this.player.screenId = 13;
                            if (this.musicOn) {
                                this.playMusic(0);
                            }
                            this.setupTouchAreas();
                        }
                        break;
                    // Overwrite prompt: yes deletes record store 8 and all run counters, then
                    // opens mode select. No returns to the menu.
                    case 15:
                        if (this.player.isSoftLeftPressed()) {
                            this.deleteStoredData(8);
                            this.player.screenId = 5;
                            this.initModeSelect();
                            this.player.hasSave = false;
                            this.stage = 0;
                            this.score = 0;
                            this.levelsDone = 0;
                            this.stageBonus = 0;
                            this.extraBonus = 0;
                            this.setupTouchAreas();
                        } else if (this.player.isSoftRightPressed()) {
                            this.player.screenId = 0;
                            if (this.musicOn) {
                                this.playMusic(0);
                            }
                            this.resetMenu();
                            this.setupTouchAreas();
                        }
                        break;
                    // Final scene after the last stage: the save is deleted, then name entry or
                    // the menu follows, and the city art is dropped.
                    case 16:
                        if (this.player.isKeyCode21Pressed()) {
                            this.player.hasSave = false;
                            this.deleteStoredData(8);
                            this.stopMusic();
                            if (this.player.findHighScoreSlot() != 0) {
                                this.timerArmed = false;
                                this.resetNameEntry();
                                this.player.screenId = 17;
                                this.player.errorTimer = -1;
                                this.player.connectionError = false;
                            } else {
                                this.resetMenu();
                                this.player.screenId = 0;
                                if (this.musicOn) {
                                    this.playMusic(0);
                                }
                                this.loadMenuSprites();
                                this.resetMenu();
                            }
                            this.player.cityImage = null;
                            this.setupTouchAreas();
                        }
                        break;
                    // Name entry. The keyboard works while no message is shown or after a
                    // connection error. Key 17 starts the submit animation and key 18 the cancel
                    // one, and both finish below once their animation has run 200.
                    case 17:
                        if (this.player.messageTimer == -1 || this.player.connectionError) {
                            this.handleKeyboardTouch();
                        }
                        if (this.player.messageTimer < 0 && this.player.isKeyCode17Pressed()) {
                            this.player.errorTimer = -1;
                            this.setSprite(218, 21504, 2);
                        } else if (this.player.messageTimer < 0 && this.player.isKeyCode18Pressed()) {
                            this.setSprite(224, 21504, 3);
                        }
                        break;
                    // Tutorial music prompt. The chosen animation decides when the menu follows:
                    // 800 for music off, 900 for music on.
                    case 18:
                        if (this.player.isKeyCode17Pressed()) {
                            this.musicOn = false;
                            this.stopMusic();
                            this.setSprite(208, 1024, 2);
                        } else if (this.player.isKeyCode18Pressed()) {
                            this.musicOn = true;
                            this.setSprite(207, 1024, 3);
                        }
                        break;
                    // Hint screen: hint 6 follows hint 5 once. Otherwise play resumes with the
                    // gauge button restored.
                    case 19:
                        if (this.player.isKeyCode21Pressed()) {
                            if (this.player.hintsShown[5] == 1 && this.player.hintsShown[6] == 0) {
                                this.player.layoutMode = 6;
                                this.player.hintsShown[6] = 1;
                                this.player.screenId = 19;
                                this.setupTouchAreas();
                            } else {
                                this.player.screenId = 2;
                                this.setupTouchAreas();
                                if (this.player.gaugeLevel > 0) {
                                    this.addTouchArea((byte)17, 221, -2, 110, 44);
                                }
                            }
                        }
                        break;
                    // Reset scores: five placeholder names with 0 points are written through
                    // transferScores(1,9) and shown in the local table.
                    case 20:
                        if (this.player.isSoftLeftPressed()) {
                            this.player.listActive = 2;
                            this.player.screenId = 10;
                            this.player.highScoreNames[0] = "XXXX";
                            this.player.highScoreNames[1] = "XXXX";
                            this.player.highScoreNames[2] = "XXXX";
                            this.player.highScoreNames[3] = "XXXX";
                            this.player.highScoreNames[4] = "XXXX";
                            this.player.highScores[0] = 0;
                            this.player.highScores[1] = 0;
                            this.player.highScores[2] = 0;
                            this.player.highScores[3] = 0;
                            this.player.highScores[4] = 0;
                            this.player.transferScores((byte)1, 9);
                            this.setupTouchAreas();
                        } else if (this.player.isSoftRightPressed()) {
                            this.inputReady = false;
                            this.player.screenId = 9;
                            if (this.musicOn) {
                                this.playMusic(0);
                            }
                            this.setupTouchAreas();
                            if (!this.musicOn && this.vibrationOn) {
                                this.player.retryCount = 7;
                            } else if (!this.musicOn && !this.vibrationOn) {
                                this.player.retryCount = 9;
                            } else if (this.musicOn && !this.vibrationOn) {
                                this.player.retryCount = 10;
                            } else if (this.musicOn && this.vibrationOn) {
                                this.player.retryCount = 8;
                            }
                            this.setSprite(210, 6144, this.player.retryCount);
                        }
                        break;
                    // Sponsor screen: the left button opens adUrl, and the right one returns to
                    // the screen remembered by showSponsorScreen.
                    case 21:
                        if (this.player.isSoftLeftPressed()) {
                            this.openUrl(this.adUrl);
                        } else if (this.player.isSoftRightPressed()) {
                            this.player.screenId = this.player.prevScreen;
                            this.setupTouchAreas();
                        }
                        break;
                    // Screen 22: the left button calls requestState(3), the right one returns to
                    // the menu, and key 17 opens adUrl.
                    case 22:
                        if (this.player.isSoftLeftPressed()) {
                            this.requestState(3);
                        } else if (this.player.isSoftRightPressed()) {
                            this.player.screenId = 0;
                            if (this.musicOn) {
                                this.playMusic(0);
                            }
                            this.resetMenu();
                            this.setupTouchAreas();
                        } else if (this.player.isKeyCode17Pressed()) {
                            this.openUrl(this.adUrl);
                        }
                        break;
            }
            this.clearKeys();
            MouseInput.clearQueue();
            this.player.playCue(26);
        }
        else if (MouseInput.getCurrentButton() == 3) {
            this.onTouchScreen = true;
            MainScreen.keyState = -1;
            MainScreen.pressedKey = -1;
            this.player.playCue(455);
        }
        else if (MouseInput.getCurrentButton() == 2) {
            this.onTouchScreen = false;
            if (this.player.screenId == 17) {
                if (this.player.messageTimer == -1) {
                    this.handleKeyboardTouch();
                }
            }
            else {
                final byte screenId = this.player.screenId;
            }
        }
        // After animation 190 has run 450, play moves to screen 13. The animation there follows
        // musicOn and vibrationOn: 15 is both, 17 is music only, 16 is vibration only, and 18 is
        // neither.
        if (this.timerArmed && this.getSpriteAdvance(190) >= 450) {
            if (this.musicOn && this.vibrationOn) {
                this.setSprite(211, 6144, 15);
            }
            else if (this.musicOn && !this.vibrationOn) {
                this.setSprite(211, 6144, 17);
            }
            else if (!this.musicOn && this.vibrationOn) {
                this.setSprite(211, 6144, 16);
            }
            else if (!this.musicOn && !this.vibrationOn) {
                this.setSprite(211, 6144, 18);
            }
            this.resetMenu();
            this.player.screenId = 13;
            if (this.musicOn) {
                this.playMusic(0);
            }
            this.timerArmed = false;
            this.setupTouchAreas();
            // Runs after screenId is 13, so a sponsor page returns to the pause screen.
            this.showSponsorScreen();
        }
        // The menu follows the tutorial prompt once the chosen answer's animation has run its
        // length.
        if (this.player.screenId == 18) {
            if ((!this.musicOn && this.getSpriteAdvance(208) >= 800) || (this.musicOn && this.getSpriteAdvance(207) >= 900)) {
                this.player.helpSprites = null;
                this.player.screenId = 0;
                if (this.musicOn) {
                    this.playMusic(0);
                }
                this.loadMenuSprites();
                this.resetMenu();
                this.setupTouchAreas();
            }
        }
        else if (this.player.screenId == 5) {
            if ((this.gameMode == 1 && this.getSpriteAdvance(221) >= 300) || (this.gameMode == 2 && this.getSpriteAdvance(222) >= 300) || (this.gameMode == 3 && this.getSpriteAdvance(4) >= 300)) {
                this.stopMusic();
                this.player.screenId = 1;
                this.randomIndex = this.randomRange(0, 5);
                // Endless mode never uses loading tip 1, and moves it to 2.
                if (this.gameMode == 3 && this.randomIndex == 1) {
                    this.randomIndex = 2;
                }
                this.player.buttonSprites = null;
                this.stopMusic();
            }
        }
        else if (this.player.screenId == 17) {
            this.advanceSprite(218, this.frameDelay);
            this.advanceSprite(224, this.frameDelay);
            // Submit: an empty trimmed name sets messageTimer 35 instead of sending.
            if (this.getSpriteAdvance(218) >= 200) {
                this.setSprite(218, 21504, 1);
                this.setSprite(224, 21504, 1);
                MainScreen.playerName = MainScreen.playerName.trim();
                if (MainScreen.playerName.length() <= 0) {
                    this.player.messageTimer = 35;
                }
                else {
                    this.player.pendingName = MainScreen.playerName;
                    // submitScore only starts the request. The status tested next is whatever
                    // onData last stored.
                    this.submitScore(this.player.pendingName, this.score);
                    if (this.status >= 0) {
                        this.submitting = true;
                        this.player.recordHighScore();
                        this.playMusic(5);
                        this.player.listActive = 2;
                        this.player.screenId = 10;
                        this.player.cursorX = 120;
                        this.score = 0;
                        this.player.scrollOffset = 0;
                        MainScreen.playerName = "";
                        this.player.highlight = 0;
                        this.player.cursorX = 120;
                        this.player.cursorFrame = 0;
                        this.player.cursorPhase = 0;
                    }
                    else {
                        // On failure the screen stays on name entry with the error state cleared,
                        // so the player can retry.
                        this.timerArmed = false;
                        this.player.screenId = 17;
                        this.player.errorTimer = -1;
                        this.player.connectionError = false;
                    }
                }
                this.setupTouchAreas();
            }
            else if (this.getSpriteAdvance(224) >= 200) {
                this.resetMenu();
                this.player.screenId = 0;
                this.releaseGameResources();
                if (this.musicOn) {
                    this.playMusic(0);
                }
                this.loadMenuSprites();
                this.resetMenu();
                this.setupTouchAreas();
            }
        }
        // Platform sway on the standing platform. A jump lowers it 15 px at bounceStep 0 and
        // raises it back at 2. A landing lowers it 4 px at fallStep 2 and raises it at 4.
        // updatePlayer counts the steps, so the net change is 0.
        if (this.player.screenId == 2) {
            if (this.eventType == 2) {
                if (this.bounceStep == 0) {
                    this.levelObjects[this.currentIndex][2] += 15;
                }
                if (this.bounceStep == 2) {
                    this.levelObjects[this.currentIndex][2] -= 15;
                }
            }
            else if (this.eventType == 1) {
                if (this.fallStep == 2) {
                    this.levelObjects[this.currentIndex][2] += 4;
                }
                if (this.fallStep == 4) {
                    this.levelObjects[this.currentIndex][2] -= 4;
                }
            }
        }
    }

    /**
     * Returns name entry to its first state: both button animations idle, no name, no pending key,
     * cursor at x 80, no message.
     */
    public void resetNameEntry() {
        this.setSprite(218, 21504, 1);
        this.setSprite(224, 21504, 1);
        this.player.pendingKey = -1;
        this.player.pendingName = "";
        this.player.cursorTimer = 0;
        this.player.cursorFrame = 0;
        this.player.cursorPhase = 0;
        this.player.highlight = 0;
        this.player.lastInput = 0;
        MainScreen.playerName = "";
        this.player.cursorX = 80;
        this.player.messageTimer = -1;
        this.player.idleTimer = 0;
    }

    /**
     * Gives back one life up to 12. It refills the cell under the cursor, then steps the cursor
     * back. Example: after five losses the cursor is at (0,1). addLife refills (0,1) and moves to
     * (3,0), and the next loss steps forward to (0,1) again.
     */
    public void addLife() {
        if (this.player.lives < 12) {
            this.player.lives++;
            // A cursor left at x -1 from an earlier refill moves to the end of the row above
            // before the cell is written.
            if (this.cellX < 0) {
                this.cellX = 3;
                this.cellY--;
            }
            if (this.cellY <= 0) {
                this.cellY = 0;
                if (this.cellX <= 0) {
                    this.cellX = 0;
                }
            }
            // The cell is written before the cursor moves back, so the cursor keeps pointing at
            // the last emptied cell.
            this.player.gridCells[this.cellX][this.cellY] = 1;
            this.cellX--;
            if (this.cellX < 0) {
                this.cellY--;
                this.cellX = 3;
            }
        }
    }

    /**
     * Fills all 12 cells and parks the cursor at (-1,-1), so the first loss empties cell (0,0).
     */
    public void resetLives() {
        this.cellX = -1;
        this.cellY = -1;
        this.lastCellX = -1;
        this.lastCellY = -1;
        this.player.lives = 12;
        for (int i = 0; i <= 3; ++i) {
            for (int j = 0; j <= 2; ++j) {
                this.player.gridCells[i][j] = 1;
            }
        }
    }

    /**
     * Prepares the current stage: clears the endless gauge, places HUD and intro pieces, resets
     * the camera, sky and stage counters, loads the three tables for the mode and stage, and puts
     * the player at its start with full lives.
     */
    public void resetLevel() {
        // Endless mode clears its gauge and landing counters on each reset.
        if (this.gameMode == 3) {
            this.player.bonusScore = 0;
            this.player.gaugeTicks = 0;
            this.player.paused = 0;
            this.player.gaugeLevel = 0;
            this.player.bonusCount = 0;
            this.player.factor = -1;
            this.paintOffset = 0;
        }
        this.player.hudX = 230;
        this.player.hudY = 447;
        this.player.introX = 160;
        this.player.introY = 480;
        this.player.cloudX = 0;
        this.player.cloudY = 480;
        this.player.barX = -96;
        this.player.barY = 405;
        this.player.coinX = 108;
        this.player.coinY = 403;
        this.player.introBannerX = 54;
        this.player.introBannerY = 480;
        this.player.subtitleX = 0;
        this.player.subtitleY = 480;
        // timerArmed is cleared so a fire press from the last run cannot open the pause screen.
        this.timerArmed = false;
        this.spareA = 0;
        this.spareB = 0;
        this.spareC = 0;
        this.skyTopY = -480;
        this.skyPos = 0;
        this.skyBottomY = this.skyTopY - 480;
        this.stageBonus = 0;
        this.extraBonus = 0;
        this.landed = false;
        this.currentIndex = 0;
        this.lastObject = 0;
        this.levelCounter = 0;
        this.cameraY = 0;
        this.levelObjects = null;
        this.levelEnemies = null;
        // The loaders below read cameraY, so it must already be 0 here.
        if (this.gameMode == 3) {
            this.loadEndlessObjects();
            this.loadEndlessEnemies();
            this.loadEndlessCoins();
        }
        else {
            this.loadLevelObjects();
            this.loadLevelEnemies();
            this.loadLevelCoins();
        }
        // Start position in state 5. updatePlayer moves the player onto platform 0 when that
        // state's animation has run 2350.
        this.playerX = 228;
        this.playerY = 385;
        this.eventType = 5;
        this.jumpType = 0;
        this.jumpArmed = false;
        this.player.hours = 0;
        this.player.minutes = 0;
        this.player.seconds = 0;
        this.player.subSecond = 0;
        this.moveState = 1;
        this.resetLives();
    }

    /**
     * Reads the stage's enemy table. A byte gives the count, then eight shorts per enemy. Example:
     * stage 5 reads entry 4102.
     */
    public void loadLevelEnemies() {
        GameCanvas.dataBuffer = ResourceLoader.getBytes(this.stage + 4097);
        GameCanvas.dataPos = 0;
        final int readByte = GameCanvas.readByte();
        this.levelEnemies = new int[readByte][];
        for (int i = 0; i < readByte; ++i) {
            this.levelEnemies[i] = new int[8];
            for (int j = 0; j < 8; ++j) {
                this.levelEnemies[i][j] = GameCanvas.readShort();
            }
            // Every enemy except type 6 keeps its start x as its left turn bound.
            if (this.levelEnemies[i][0] != 6) {
                this.levelEnemies[i][5] = this.levelEnemies[i][1];
            }
            if (this.levelEnemies[i][0] == 7) {
                this.spriteOffset = 140;
                this.levelEnemies[i][4] = this.levelEnemies[i][2] - this.cameraY;
            }
            // cameraY is 0 at load time, so column 4 starts equal to y. Example: a goal at
            // (100,500) puts the marker at (195,410).
            if (this.levelEnemies[i][0] == 3) {
                this.levelEnemies[i][4] = this.levelEnemies[i][2] - this.cameraY;
                this.targetX = this.levelEnemies[i][1] + 35 + 60 - 0;
                this.targetY = this.levelEnemies[i][2] - 90 - this.cameraY;
            }
        }
    }

    /**
     * Pickup table for the stage: a byte count, then four shorts per pickup. Positions are set
     * again from their platforms at loading step 35.
     */
    public void loadLevelCoins() {
        GameCanvas.dataBuffer = ResourceLoader.getBytes(this.stage + 12288);
        GameCanvas.dataPos = 0;
        final int readByte = GameCanvas.readByte();
        this.levelCoins = new int[readByte][];
        for (int i = 0; i < readByte; ++i) {
            this.levelCoins[i] = new int[4];
            for (int j = 0; j < 4; ++j) {
                this.levelCoins[i][j] = GameCanvas.readShort();
            }
        }
    }

    /**
     * Platform table for the stage: a byte count, then nine shorts each.
     */
    public void loadLevelObjects() {
        GameCanvas.dataBuffer = ResourceLoader.getBytes(this.stage + 7168);
        GameCanvas.dataPos = 0;
        final int readByte = GameCanvas.readByte();
        this.levelObjects = new int[readByte][];
        for (int i = 0; i < readByte; ++i) {
            this.levelObjects[i] = new int[9];
            for (int j = 0; j < 9; ++j) {
                this.levelObjects[i][j] = GameCanvas.readShort();
            }
            // A platform moving right keeps its start x as the left bound, and one moving left
            // keeps it as the right bound. The other bound comes from the data.
            if (this.levelObjects[i][3] == 0) {
                this.levelObjects[i][7] = this.levelObjects[i][1];
            }
            else {
                this.levelObjects[i][6] = this.levelObjects[i][1];
            }
        }
    }

    /**
     * Endless platform table: a short count and nine ints each.
     */
    public void loadEndlessObjects() {
        GameCanvas.dataBuffer = ResourceLoader.getBytes(this.stage + 4096);
        GameCanvas.dataPos = 0;
        final int readShort = GameCanvas.readShort();
        this.levelObjects = new int[readShort][];
        for (int i = 0; i < readShort; ++i) {
            this.levelObjects[i] = new int[9];
            for (int j = 0; j < 9; ++j) {
                this.levelObjects[i][j] = GameCanvas.readInt();
            }
            if (this.levelObjects[i][3] == 0) {
                this.levelObjects[i][7] = this.levelObjects[i][1];
            }
            else {
                this.levelObjects[i][6] = this.levelObjects[i][1];
            }
            // The climb amount is saved in column 5, because the camera climb uses up column 4 and
            // row recycling restores it from here.
            this.levelObjects[i][5] = this.levelObjects[i][4];
            // From the third row on, type 0 platforms get a random x of 30 to 200 in steps of 10.
            if (this.levelObjects[i][0] == 0 && i > 1) {
                this.levelObjects[i][1] = this.randomRange(3, 20) * 10;
            }
        }
    }

    /**
     * Endless enemy table: a short count and eight ints each, with the same bound and marker setup
     * as loadLevelEnemies.
     */
    public void loadEndlessEnemies() {
        GameCanvas.dataBuffer = ResourceLoader.getBytes(this.stage + 4107);
        GameCanvas.dataPos = 0;
        final int readShort = GameCanvas.readShort();
        this.levelEnemies = new int[readShort][];
        for (int i = 0; i < readShort; ++i) {
            this.levelEnemies[i] = new int[8];
            for (int j = 0; j < 8; ++j) {
                this.levelEnemies[i][j] = GameCanvas.readInt();
            }
            if (this.levelEnemies[i][0] != 6) {
                this.levelEnemies[i][5] = this.levelEnemies[i][1];
            }
            if (this.levelEnemies[i][0] == 7) {
                this.spriteOffset = 140;
                this.levelEnemies[i][4] = this.levelEnemies[i][2] - this.cameraY;
            }
            if (this.levelEnemies[i][0] == 3) {
                this.levelEnemies[i][4] = this.levelEnemies[i][2] - this.cameraY;
                this.targetX = this.levelEnemies[i][1] + 35 + 60 - 0;
                this.targetY = this.levelEnemies[i][2] - 90 - this.cameraY;
            }
            switch (this.levelEnemies[i][0]) {
                case 0: {
                    switch (this.levelEnemies[i][6]) {
                        case 0: {}
                        case 1: {}
                    }
                    break;
                }
                case 1: {
                    switch (this.levelEnemies[i][6]) {
                        case 0: {}
                        case 1: {}
                    }
                    break;
                }
                case 2: {
                    switch (this.levelEnemies[i][6]) {
                        case 0: {}
                        case 1: {}
                        case 2: {}
                        case 3: {}
                    }
                    break;
                }
                case 3: {
                    switch (this.levelEnemies[i][6]) {
                        case 0: {}
                        case 1: {}
                    }
                    break;
                }
                case 4: {
                    switch (this.levelEnemies[i][6]) {
                        case 0: {}
                        case 1: {}
                    }
                    break;
                }
                case 5: {
                    switch (this.levelEnemies[i][6]) {
                        case 0: {}
                        case 1: {}
                    }
                    break;
                }
                case 6: {
                    switch (this.levelEnemies[i][6]) {
                        case 0: {}
                        case 1: {}
                        case 2: {}
                    }
                    break;
                }
                case 7: {
                    switch (this.levelEnemies[i][6]) {
                        case 0: {}
                        case 1: {}
                        case 2: {}
                    }
                    break;
                }
            }
        }
    }

    /**
     * Endless pickup table: a short count and four ints each.
     */
    public void loadEndlessCoins() {
        GameCanvas.dataBuffer = ResourceLoader.getBytes(this.stage + 4108);
        GameCanvas.dataPos = 0;
        final int readShort = GameCanvas.readShort();
        this.levelCoins = new int[readShort][];
        for (int i = 0; i < readShort; ++i) {
            this.levelCoins[i] = new int[4];
            for (int j = 0; j < 4; ++j) {
                this.levelCoins[i][j] = GameCanvas.readInt();
            }
        }
    }

    public boolean isOutOfLives() {
        return this.player.lives <= 0;
    }

    /**
     * Stands the player 11 px right of the platform's x and 5 px above its y.
     */
    public void snapPlayerToPlatform() {
        this.playerX = this.levelObjects[this.currentIndex][1] + 11;
        this.playerY = this.levelObjects[this.currentIndex][2] - 5;
    }

    /**
     * Places the player back on the current platform in respawn state 7. updatePlayer moves it to
     * state 6 after 875.
     */
    public void respawnPlayer() {
        this.snapPlayerToPlatform();
        this.landed = true;
        this.setPlayerAction((byte)7, 1);
        this.moveState = 1;
    }

    public void clearTouchAreas() {
        EventDispatcher.reset((byte)0);
    }

    // Called before MainScreen lays out a text; there is nothing to prepare.
    public void beginText() {
    }

    /**
     * Starts the player on animation 3 and gives each platform its three animations. Types 2 and 3
     * use 8, 11 and 14, type 7 uses 9, 12 and 15, and every other type uses 7, 10 and 13, for
     * body, highlight and front.
     */
    public void initPlatformAnimations() {
        // Sets eventType to 0 before play begins.
        this.setPlayerAction((byte)0, 3);
        for (int i = 0; i < this.levelObjects.length; ++i) {
            int highlightAnim;
            int platformAnim;
            int frontAnim;
            if (this.levelObjects[i][0] != 3 && this.levelObjects[i][0] != 2) {
                if (this.levelObjects[i][0] == 7) {
                    highlightAnim = 12;
                    platformAnim = 9;
                    frontAnim = 15;
                }
                else {
                    platformAnim = 7;
                    frontAnim = 13;
                    highlightAnim = 10;
                }
            }
            else {
                highlightAnim = 11;
                platformAnim = 8;
                frontAnim = 14;
            }
            this.setSprite(i + 230, 17408, platformAnim);
            this.setSprite(i + 631, 17408, highlightAnim);
            this.setSprite(i + 1100, 17408, frontAnim);
        }
    }

    /**
     * Starts each enemy's sprite on its type's first animation: 0 for types 0, 6 and 7, 12 for 1,
     * 5 for 2, 2 for 3, 3 for 4 and 14 for 5. The goal marker 185 starts on 2.
     */
    public void initEnemyAnimations() {
        this.setSprite(185, 17408, 2);
        for (int i = 0; i < this.levelEnemies.length; ++i) {
            // Endless mode picks a random set per enemy and stores it in column 7, so
            // getEnemyDelay, getEndlessSheetIndex and setEnemyState all use that same set
            // afterwards.
            if (this.gameMode == 3) {
                int sequence = this.randomRange(1, 2);
                // Types 1 to 6 get 9216 or 15360. Type 7 keeps the raw 1 or 2 and gets 10240 or
                // 14336. Type 0 always gets 16384.
                if (this.levelEnemies[i][0] < 7 && this.levelEnemies[i][0] != 0) {
                    if (sequence == 1) {
                        sequence = 9216;
                    }
                    if (sequence == 2) {
                        sequence = 15360;
                    }
                    this.levelEnemies[i][7] = sequence;
                }
                if (this.levelEnemies[i][0] == 7) {
                    if (sequence == 1) {
                        sequence = 10240;
                    }
                    if (sequence == 2) {
                        sequence = 14336;
                    }
                    this.levelEnemies[i][7] = sequence;
                }
                if (this.levelEnemies[i][0] == 0) {
                    this.levelEnemies[i][7] = 16384;
                }
                if (this.levelEnemies[i][0] == 0) {
                    this.setSprite(i + 1500, this.levelEnemies[i][7], 0);
                }
                if (this.levelEnemies[i][0] == 1) {
                    this.setSprite(i + 1500, this.levelEnemies[i][7], 12);
                }
                if (this.levelEnemies[i][0] == 2) {
                    this.setSprite(i + 1500, this.levelEnemies[i][7], 5);
                }
                if (this.levelEnemies[i][0] == 3) {
                    this.setSprite(i + 1500, this.levelEnemies[i][7], 2);
                }
                if (this.levelEnemies[i][0] == 4) {
                    this.setSprite(i + 1500, this.levelEnemies[i][7], 3);
                }
                if (this.levelEnemies[i][0] == 5) {
                    this.setSprite(i + 1500, this.levelEnemies[i][7], 14);
                }
                if (this.levelEnemies[i][0] == 6) {
                    this.setSprite(i + 1500, this.levelEnemies[i][7], 0);
                }
                if (this.levelEnemies[i][0] == 7) {
                    this.setSprite(i + 1500, this.levelEnemies[i][7], 0);
                }
            }
            else {
                // Stage modes take the resource from the mode through getEnemyResource.
                if (this.levelEnemies[i][0] == 0) {
                    this.setSprite(i + 1500, this.getEnemyResource(i), 0);
                }
                if (this.levelEnemies[i][0] == 1) {
                    this.setSprite(i + 1500, this.getEnemyResource(i), 12);
                }
                if (this.levelEnemies[i][0] == 2) {
                    this.setSprite(i + 1500, this.getEnemyResource(i), 5);
                }
                if (this.levelEnemies[i][0] == 3) {
                    this.setSprite(i + 1500, this.getEnemyResource(i), 2);
                }
                if (this.levelEnemies[i][0] == 4) {
                    this.setSprite(i + 1500, this.getEnemyResource(i), 3);
                }
                if (this.levelEnemies[i][0] == 5) {
                    this.setSprite(i + 1500, this.getEnemyResource(i), 14);
                }
                if (this.levelEnemies[i][0] == 6) {
                    this.setSprite(i + 1500, this.getEnemyResource(i), 0);
                }
                if (this.levelEnemies[i][0] == 7) {
                    this.setSprite(i + 1500, this.getEnemyResource(i), 0);
                }
            }
        }
        for (int i = 0; i < this.levelEnemies.length; ++i) {}
    }

    /**
     * Track numbers used by callers: 0 menus, 1 a jump, 2 stage clear, 3 game over, 4 the final
     * scene, 5 after a submitted score.
     */
    public void playMusic(final int n) {
        // Any running track stops first so two tracks never overlap. A new one starts only while
        // musicOn is set.
        this.stopMusic();
        if (this.musicOn) {
            this.playerManager.play(0, n);
        }
    }

    @Override
    public void onUpdate() {
        // The frame delay is read before handleInput, so this frame's sprite steps use it.
        this.frameDelay = this.getFrameDelay();
        this.swapKeyState();
        // While the camera climbs on screen 2, input is skipped completely.
        if ((this.player.screenId == 2 && this.scrolling == 0) || this.player.screenId != 2) {
            this.handleInput();
        }
    }

    @Override
    public void setState(final int n) {
        // n 0 runs the one-time setup. n 1 and 4 stop music, with 4 restarting it when shown on a
        // menu screen, and move an active game or sponsor screen to pause screen 13. n 2 rebuilds
        // touch areas. n 5 restarts menu music. Every value is then passed to super.setState.
        if (n == 0) {
            this.tickStart = 0L;
            this.scheduleAdRefresh();
            this.optionStartX = 107;
            this.optionStartY = 236;
            this.altStartX = 99;
            this.altStartY = 238;
            this.setOrientationAndWait(1);
            // MainScreen must exist before resetLives, the sprite setup and the touch areas below,
            // because they all write into it.
            this.player = new MainScreen(this);
            this.player.overlayImage = ResourceLoader.getImage(2060);
            this.setVibrationEnabled(true);
            // The slot pool and the sheet array must exist before any game frame draws.
            this.initSlots();
            this.spriteSheets = new Sprite[12][];
            this.loadStrings(3080);
            this.supportsRotation(true);
            MouseInput.setEnabled(true);
            this.random = new Random();
            // Loads the saved progress, which sets player.hasSave for the menu.
            this.player.transferProgress((byte)0, 8);
            this.player.introSprites = ResourceLoader.getEntries(25601);
            this.loadSprite(25600);
            this.setSprite(200, 25600, 0);
            this.player.arrowSprites = ResourceLoader.getEntries(26625);
            this.loadSprite(26624);
            this.setSpriteFlag(26624, true);
            this.player.helpSprites = ResourceLoader.getEntries(1026);
            this.loadSprite(1024);
            this.setSprite(207, 1024, 1);
            this.setSprite(208, 1024, 0);
            this.player.uiSprites = ResourceLoader.getEntries(21505);
            this.loadSprite(21504);
            this.setSpriteFlag(21504, true);
            this.setSprite(218, 21504, 1);
            this.setSprite(219, 21504, 1);
            this.setSprite(220, 21504, 0);
            // Fills the 12-cell life grid in the new MainScreen.
            this.resetLives();
            this.initPlayerManager();
            this.playerManager.setEnabled(true);
            this.logoImage = this.getImage(3073);
            this.updateImage = this.getImage(3078);
            this.buttonImage = this.getImage(3074);
            this.buttonImageAlt = this.getImage(3072);
            this.backgroundImage = this.getImage(3075);
            this.backButtonImage = this.getImage(3076);
            this.nextButtonImage = this.getImage(3077);
            // The ad request is opened only when MainScreen starts on the ad screen. The stored id
            // is loaded first so the query carries it.
            if (this.player.screenId == 23) {
                try {
                    this.syncLastAdId(0);
                    this.connection = new HttpUrlConnection(this.midlet.getAppProperty("GAME-NAME")+"&appversion="+this.midlet.getAppProperty("MIDlet-Version")+"&lastad="+this.lastAdId);
                }
                catch (Exception ex) {}
            }
        }
        else if (n == 1 || n == 4) {
            // For n 4, music resumes only while the canvas is shown. Otherwise it stops.
            if (n == 4) {
                if (this.isShown()) {
                    // Music restarts only on screens 0, 9 and 13, only with musicOn set, and only
                    // if flag 0 of the player manager is clear.
                    if ((this.player.screenId == 0 || this.player.screenId == 9 || this.player.screenId == 13) && this.musicOn && !this.playerManager.isActive(0)) {
                        this.playMusic(0);
                    }
                }
                else {
                    this.stopMusic();
                }
            }
            else {
                this.stopMusic();
            }
            // Leaving screen 2 or 21 always lands on screen 13. The animation there is chosen from
            // musicOn and vibrationOn, as in the timer path of handleInput.
            if (this.player.screenId == 2 || this.player.screenId == 21) {
                if (this.musicOn && this.vibrationOn) {
                    this.setSprite(211, 6144, 15);
                }
                else if (this.musicOn && !this.vibrationOn) {
                    this.setSprite(211, 6144, 17);
                }
                else if (!this.musicOn && this.vibrationOn) {
                    this.setSprite(211, 6144, 16);
                }
                else if (!this.musicOn && !this.vibrationOn) {
                    this.setSprite(211, 6144, 18);
                }
                this.resetMenu();
                this.player.screenId = 13;
                if (this.musicOn) {
                    this.playMusic(0);
                }
                this.timerArmed = false;
            }
            // Both paths end with fresh touch areas for the current screen.
            this.setupTouchAreas();
        }
        else if (n == 2) {
            this.setupTouchAreas();
        }
        else if (n == 5 && (this.player.screenId == 13 || this.player.screenId == 0 || this.player.screenId == 9) && this.musicOn) {
            this.playMusic(0);
        }
        super.setState(n);
    }

    /*
     * Reads the "~"-separated score list: total count, then name and score pairs.
     */
    public void parseScores() {
        // Example: "12~ann~500~bob~400~" gives scoreTotal 12. The pairs after the first '~' fill
        // the rows, each field ending at the next '~'.
        final String scoreData = this.scoreData;
        final String substring = scoreData.substring(0, scoreData.indexOf("~"));
        // A '-' in the count field skips parsing, so the rows keep the blanks set by
        // requestScores.
        if (substring.indexOf("-") == -1) {
            this.scoreTotal = parseInt(substring, 0);
            String ss = scoreData.substring(scoreData.indexOf("~") + 1, scoreData.length());
            for (int i = 0; i < 5; ++i) {
                final int n = this.scoreTotal % 5;
                final int n2 = this.scoreTotal / 5;
                // With 12 entries, page 2 is the last and holds 12 % 5 = 2 rows, so only rows 0
                // and 1 are read there. Every other page reads all five.
                if (this.player.spare != n2 || i <= n - 1) {
                    this.playerNames[i] = ss.substring(0, ss.indexOf("~"));
                    ss = ss.substring(ss.indexOf("~") + 1, ss.length());
                    this.playerScores[i] = ss.substring(0, ss.indexOf("~"));
                    ss = ss.substring(ss.indexOf("~") + 1, ss.length());
                }
            }
        }
    }

    /*
     * Mode 0 loads the last shown ad id, mode 1 stores it.
     */
    void syncLastAdId(int n) {
        // Record 1 of the store holds the id as one UTF string. Any error is ignored and keeps the
        // current lastAdId.
        try {
            RecordStore open = RecordStore.open("0a1mafia", true);
            if (n == 0) {
                // Mode 0 reads the id only when a record exists, so a new store leaves "0".
                if (open.getNumRecords() > 0) {
                    final byte[] record = open.getRecord(1);
                    if (record != null) {
                        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
                        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                        this.lastAdId = dataInputStream.readUTF();
                        dataInputStream.close();
                        byteArrayInputStream.close();
                    }
                }
            }
            else if (n == 1) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeUTF(this.lastAdId);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                dataOutputStream.close();
                byteArrayOutputStream.close();
                // Mode 1 adds the first record, or overwrites record 1 when one exists.
                if (open.getNumRecords() == 0) {
                    open.addRecord(byteArray, 0, byteArray.length);
                }
                else {
                    open.setRecord(1, byteArray, 0, byteArray.length);
                }
            }
            open.closeRecordStore();
        }
        catch (Exception ex) {}
    }

    /**
     * Returns how far the enemy's sprite must advance in its current state before the state
     * changes. It depends on type, state and mode, and in endless mode on the stored set. Unlisted
     * cases return 0. Example: type 6 in state 2 waits 1450 in mode 1 and 1025 in mode 2.
     */
    public int getEnemyDelay(int n) {
        int delay = 0;
        switch (this.levelEnemies[n][0]) {
            case 0: {
                switch (this.levelEnemies[n][6]) {
                    case 1: {
                        if (this.gameMode == 1) {
                            delay = 1075;
                            break;
                        } else if (this.gameMode == 2) {
                            delay = 1000;
                            break;
                        } break;
                    }
                } break;
            }
            case 1: {
                switch (this.levelEnemies[n][6]) {
                    case 1: {
                        // In endless mode, set 9216 takes the mode 1 timing and 15360 the mode 2
                        // timing.
                        if (this.gameMode == 1 || (this.gameMode == 3 && this.levelEnemies[n][7] == 9216)) {
                            delay = 1300;
                            break;
                        } else if (this.gameMode == 2 || (this.gameMode == 3 && this.levelEnemies[n][7] == 15360)) {
                            delay = 1200;
                            break;
                        } break;
                    }
                } break;
            }
            case 2: {
                switch (this.levelEnemies[n][6]) {
                    case 3: {
                        if (this.gameMode == 1 || (this.gameMode == 3 && this.levelEnemies[n][7] == 9216)) {
                            delay = (this.levelEnemies[n][3] == 1) ? 200 : 200;
                            break;
                        } else if (this.gameMode == 2 || (this.gameMode == 3 && this.levelEnemies[n][7] == 15360)) {
                            delay = (this.levelEnemies[n][3] == 1) ? 50 : 50;
                        }
                        break;
                    }
                } break;
            }
            case 3: {
                switch (this.levelEnemies[n][6]) {
                    case 1: {
                        if (this.gameMode == 1) {
                            delay = 1075;
                            break;
                        } else if (this.gameMode == 2) {
                            delay = 1000;
                            break;
                        } break;
                    }
                } break;
            }
            case 4: {
                switch (this.levelEnemies[n][6]) {
                    case 1: {
                        if (this.gameMode == 1 || (this.gameMode == 3 && this.levelEnemies[n][7] == 9216)) {
                            delay = 2100;
                            break;
                        } else if (this.gameMode == 2 || (this.gameMode == 3 && this.levelEnemies[n][7] == 15360)) {
                            delay = 2100;
                            break;
                        } break;
                    }
                } break;
            }
            case 5: {
                switch (this.levelEnemies[n][6]) {
                    case 1: {
                        if (this.gameMode == 1 || (this.gameMode == 3 && this.levelEnemies[n][7] == 9216)) {
                            delay = 2400;
                            break;
                        } else if (this.gameMode == 2 || (this.gameMode == 3 && this.levelEnemies[n][7] == 15360)) {
                            delay = 2400;
                            break;
                        } break;
                    }
                } break;
            }
            case 6: {
                switch (this.levelEnemies[n][6]) {
                    case 2: {
                        if (this.gameMode == 1 || (this.gameMode == 3 && this.levelEnemies[n][7] == 9216)) {
                            delay = 1450;
                            break;
                        } else if (this.gameMode == 2 || (this.gameMode == 3 && this.levelEnemies[n][7] == 15360)) {
                            delay = 1025;
                            break;
                        } break;
                    }
                } break;
            }
            case 7: {
                switch (this.levelEnemies[n][6]) {
                }
                break;
            }
        }
        return delay;
    }

    /**
     * slotIndex starts as 0 to 511 in order, so the first allocations take rows 0, 1, 2 and so on.
     */
    void initSlots() {
        this.slotTable = new int[512][7];
        this.slotIndex = new int[512];
        this.allocCount = 0;
        this.freeCount = 0;
        for (int i = 0; i < 512; ++i) {
            this.slotIndex[i] = i;
        }
    }

    /**
     * Changes the player state and restarts sprite 0 on the given animation. Every state change
     * goes through here.
     */
    public void setPlayerAction(final byte eventType, final int animation) {
        this.eventType = eventType;
        this.setSprite(0, 17408, animation);
    }

    public void addTouchArea(final byte b, final int n, final int n2, final int n3, final int n4) {
        EventDispatcher.add(Button.create(b, n, n2, n3, n4));
    }

    /**
     * Takes the free row at slotIndex[allocCount % 512] and fills all seven columns. Nothing is
     * taken once 512 rows are in use. Example: after 3 allocations and 1 release, two rows are in
     * use and the next row is slotIndex[3].
     */
    void allocSlot(final int type, final int sprite, final int x, final int y, final int value4, final int value5, final int value6) {
        if (this.allocCount < this.freeCount + 512) {
            final int n = this.slotIndex[this.allocCount++ % 512];
            final int[] array = this.slotTable[n];
            array[0] = type;
            array[1] = sprite;
            array[2] = x;
            array[3] = y;
            array[4] = value4;
            array[5] = value5;
            array[6] = value6;
        }
    }

    @Override
    public void onData(final int status, final byte[] content) {
        // Stores the reply and flags it before any parsing, so responseReady and content are set
        // even when the branches below skip it.
        this.status = status;
        this.content = content;
        this.responseReady = true;
        this.declaredLength = this.getLoadProgress();
        this.scoreBytes = content;
        if (content != null) {
            // Bytes are decoded with the platform's default charset, capped at the declared
            // length.
            this.scoreData = new String(content, 0, Math.min(this.declaredLength, content.length));
        }
        // A positive status goes either to the score table as the submit reply, or to the next
        // step of the ad exchange chosen by responseStage.
        if (status > 0) {
            // After a successful submit, the reply to that request is the player's rank, read
            // later by the score table.
            if (this.submitting && this.player.screenId == 10 && this.player.listActive == 2) {
                this.scoreText = this.scoreData;
            }
            else if (this.responseStage == 0) {
                // Stage 0 reads the links and schedules a new fetch, whose reply is taken as the
                // banner image in stage 1.
                this.responseStage = 1;
                this.scheduleAdRefresh();
                this.rawResponse = this.scoreData;
                // the ad response holds three quoted values; "&amp;" is unescaped in the first two
                final int n = this.rawResponse.indexOf('\"') + 1;
                final int index = this.rawResponse.indexOf('\"', n);
                if (n == -1 || index == -1) {
                    this.firstUrl = null;
                    this.nextPageUrl = null;
                }
                else {
                    this.firstUrl = this.rawResponse.substring(n, index);
                    while (true) {
                        final int index2 = this.firstUrl.indexOf("&amp;");
                        if (index2 < 0) {
                            break;
                        }
                        // This keeps the '&' and drops the following "amp;", so "a&amp;b" becomes
                        // "a&b". The loop repeats until none is left.
                        this.firstUrl = new StringBuilder(String.valueOf(this.firstUrl.substring(0, index2 + 1))).append(this.firstUrl.substring(index2 + 5, this.firstUrl.length())).toString();
                    }
                    // Example: for a body x"A"y"B"z"C" the links are A, B and C.
                    this.adLink = this.firstUrl;
                    this.adUrl = this.firstUrl;
                    // n2 is 0 when no further quote exists, which leaves the second and third
                    // links null.
                    final int n2 = this.rawResponse.indexOf('\"', index + 1) + 1;
                    final int index3 = this.rawResponse.indexOf('\"', n2);
                    if (n2 == 0 || index3 == -1) {
                        this.secondUrl = null;
                        this.nextPageUrl = null;
                    }
                    else {
                        this.secondUrl = this.rawResponse.substring(n2, index3);
                        while (true) {
                            final int index4 = this.secondUrl.indexOf("&amp;");
                            if (index4 < 0) {
                                break;
                            }
                            this.secondUrl = new StringBuilder(String.valueOf(this.secondUrl.substring(0, index4 + 1))).append(this.secondUrl.substring(index4 + 5, this.secondUrl.length())).toString();
                        }
                        final int n3 = this.rawResponse.indexOf('\"', index3 + 1) + 1;
                        final int index5 = this.rawResponse.indexOf('\"', n3);
                        if (n3 == 0 || index5 == -1) {
                            this.nextPageUrl = null;
                        }
                        else {
                            this.nextPageUrl = this.rawResponse.substring(n3, index5);
                        }
                    }
                }
            }
            else if (this.responseStage == 1) {
                // Stage 1 takes the reply as the banner image. A decode error is ignored and keeps
                // the old banner.
                this.responseStage = 0;
                try {
                    this.adBanner = (this.decodedImage = ResourceLoader.decodeImageBytes(content, 0, content.length));
                }
                catch (Exception ex) {}
            }
            // While the online list is active (listActive 1), the reply is also read as a score
            // page.
            if (status >= 0 && this.player.listActive == 1) {
                this.parseScores();
            }
        }
    }

    @Override
    public void onPointerDragged(final int x, final int y) {
        // Any drag marks dragging and clears the press flags before the per-screen handling.
        this.dragging = true;
        this.pressed = false;
        this.released = false;
        this.pointerX = x;
        this.pointerY = y;
        if (this.player.screenId == 8) {
            this.swipeY = y;
            this.swipeX = x;
            // On screen 8 only drags within 40 px of the swipe's start x count. Each 10 px
            // vertical step sets dragDir and moves the start. Example: start y 300, drag to 288,
            // so dragDir 0 and the start becomes 288.
            if (this.swipeX >= this.swipeStartX - 40 && this.swipeX <= this.swipeStartX + 40) {
                if (this.swipeY <= this.swipeStartY - 10) {
                    this.swipeStartY = this.swipeY;
                    this.dragDir = 0;
                }
                else if (this.swipeY >= this.swipeStartY + 10) {
                    this.swipeStartY = this.swipeY;
                    this.dragDir = 1;
                }
            }
        }
        // On screen 23, each 10 px up moves scrollOffset up one, and each 10 px down moves it down
        // to a floor of 0.
        if (this.player.screenId == 23) {
            this.scrollY = y;
            if (this.scrollY <= this.scrollStartY - 10) {
                ++this.player.scrollOffset;
                this.scrollStartY = this.scrollY;
                this.pointerUp = false;
            }
            else if (this.scrollY >= this.scrollStartY + 10) {
                --this.player.scrollOffset;
                if (this.player.scrollOffset < 0) {
                    this.player.scrollOffset = 0;
                }
                this.scrollStartY = this.scrollY;
                this.pointerUp = false;
            }
        }
        super.onPointerDragged(x, y);
    }

    @Override
    public void onPointerMoved(final int x, final int y) {
        // A plain move clears the swipe direction and all press flags.
        this.dragDir = -1;
        this.released = true;
        this.pointerUp = true;
        this.dragging = false;
        this.pressed = false;
        super.onPointerMoved(x, y);
    }

    @Override
    public void onPointerReleased(final int pointerX, final int pointerY) {
        // Records where the pointer went up. The base class handling runs last.
        this.pressed = true;
        this.released = false;
        this.pointerX = pointerX;
        this.pointerY = pointerY;
        // On screen 8 a release starts a new swipe from this point.
        if (this.player.screenId == 8) {
            this.swipeStartY = pointerY;
            this.swipeY = pointerY;
            this.swipeStartX = pointerX;
        }
        // Releases inside the box x 10 to 310, y 165 to 340, or anywhere on screen 23, restart the
        // scroll drag here.
        if ((pointerX > 10 && pointerX < 310 && pointerY > 165 && pointerY < 340) || this.player.screenId == 23) {
            this.scrollY = (this.scrollStartY = pointerY);
        }
        // Ad screen buttons work only once the ad page or its error page is shown.
        if (this.player.screenId == 23 && (this.imageReady || this.adReady)) {
            // Bottom-left (x under 100, y over 420) opens the link. Bottom-right (x over 210) goes
            // to screen 6, or calls requestState(3) when the update flag is set. The middle does
            // nothing.
            if (pointerX < 100 && pointerY > 420) {
                try {
                    this.openUrl(this.adLinkUrl);
                }
                catch (Exception ex) {}
            }
            else if (pointerX > 210 && pointerY > 420 && !this.showUpdate.equals("1")) {
                this.player.screenId = 6;
            }
            else if (pointerX > 210 && pointerY > 420 && this.showUpdate.equals("1")) {
                this.requestState(3);
            }
        }
        super.onPointerReleased(pointerX, pointerY);
    }

    public void submitScore(String name, final int points) {
        // scoreText is cleared first so the reply from onData replaces it.
        this.scoreText = "";
        this.player.connectionError = false;
        this.player.errorTimer = -1;
        // The name is percent-encoded, and the score is sent as a decimal integer.
        this.sendGetRequest("http://scores.example/highscores/updateScore.php?name=" + encodeQueryValue(name) + "&score=" + points);
    }

    /**
     * Keeps ASCII letters, digits and - _ . ~ as they are. Every other byte of the UTF-8 form
     * becomes %XX in uppercase hex. Example: "Jo Ö" becomes "Jo%20%C3%96".
     */
    private static String encodeQueryValue(final String value) {
        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
        }
        catch (java.io.UnsupportedEncodingException ex) {
            // If UTF-8 is unavailable, the platform's default encoding is used.
            bytes = value.getBytes();
        }
        final String hex = "0123456789ABCDEF";
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i) {
            final int c = bytes[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == '~') {
                sb.append((char)c);
            }
            else {
                // c runs from 0 to 255 after the mask, so c >> 4 and c & 0xF both index the 16 hex
                // digits.
                sb.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 0xF));
            }
        }
        return sb.toString();
    }

    public int getEndlessSheetIndex(final int n) {
        // Maps an endless enemy to the sheet loaded for its set: type 0 with 16384 to sheet 4,
        // types 1 to 6 to 7 (set 9216) or 9, and type 7 to 8 (set 10240) or 11. Anything else
        // gives -1.
        final int groundSheet = (this.levelEnemies[n][0] == 0 && this.levelEnemies[n][7] == 16384) ? 4 : -1;
        final int enemySheet = (this.levelEnemies[n][0] < 7 && this.levelEnemies[n][0] != 0) ? ((this.levelEnemies[n][7] == 9216) ? 7 : 9) : groundSheet;
        return (this.levelEnemies[n][0] == 7) ? ((this.levelEnemies[n][7] == 10240) ? 8 : 11) : enemySheet;
    }

    public void scheduleAdRefresh() {
        try {
            // This fires once after 500 ms on a new Timer thread, which the task then ends, and a
            // failure to schedule is ignored.
            final Timer timer = new Timer();
            timer.schedule(new AdRefreshTask(this, timer), 500L);
        }
        catch (Exception ex) {}
    }

    /**
     * Stage-mode resource for an enemy. Mode 1 uses 11264 for types 0 and 3, 9216 for 1, 2, 4, 5
     * and 6, and 10240 for 7. Mode 2 uses 16384, 15360 and 14336 in the same groups. Any other
     * mode gives -1.
     */
    public int getEnemyResource(final int n) {
        int resource = -1;
        if (this.gameMode == 1) {
            if (this.levelEnemies[n][0] == 0 || this.levelEnemies[n][0] == 3) {
                resource = 11264;
            }
            if (this.levelEnemies[n][0] == 1 || this.levelEnemies[n][0] == 2 || this.levelEnemies[n][0] == 4 || this.levelEnemies[n][0] == 6 || this.levelEnemies[n][0] == 5) {
                resource = 9216;
            }
            if (this.levelEnemies[n][0] == 7) {
                resource = 10240;
            }
        }
        else if (this.gameMode == 2) {
            if (this.levelEnemies[n][0] == 0 || this.levelEnemies[n][0] == 3) {
                resource = 16384;
            }
            if (this.levelEnemies[n][0] == 1 || this.levelEnemies[n][0] == 2 || this.levelEnemies[n][0] == 4 || this.levelEnemies[n][0] == 6 || this.levelEnemies[n][0] == 5) {
                resource = 15360;
            }
            if (this.levelEnemies[n][0] == 7) {
                resource = 14336;
            }
        }
        return resource;
    }

    public void requestScores(int page) {
        // Blanks the five rows first, so a short reply leaves empty rows, then asks for the page
        // starting at the given offset.
        this.player.errorTimer = 0;
        for (int i = 0; i <= 4; i++) {
            playerNames[i] = "";
            playerScores[i] = "";
        }
        sendGetRequest("http://scores.example/highscores/getScores.php?page=" + page);
    }

    /**
     * Marks the row free and returns it to the ring at position freeCount % 512, where allocSlot
     * will reach it again.
     */
    void freeSlot(final int n) {
        this.slotTable[n][0] = 0;
        this.slotIndex[this.freeCount++ % 512] = n;
    }

    /**
     * Sets the behaviour state in column 6 and restarts the enemy's sprite on the given animation.
     * Stage modes take the resource from getEnemyResource, and endless mode from column 7.
     */
    public void setEnemyState(final int n, final int n2, final int n3) {
        this.levelEnemies[n][6] = n3;
        if (this.gameMode == 1 || this.gameMode == 2) {
            int resource = -1;
            if (this.levelEnemies[n][0] == 0 || this.levelEnemies[n][0] == 3) {
                resource = this.getEnemyResource(n);
            }
            else if (this.levelEnemies[n][0] == 1 || this.levelEnemies[n][0] == 2 || this.levelEnemies[n][0] == 4 || this.levelEnemies[n][0] == 6 || this.levelEnemies[n][0] == 7 || this.levelEnemies[n][0] == 5) {
                resource = this.getEnemyResource(n);
            }
            this.setSprite(n + 1500, resource, n2);
        }
        else {
            this.setSprite(n + 1500, this.levelEnemies[n][7], n2);
        }
    }

    /**
     * Handles type 0 enemies only. Those inside the view, y between cameraY and cameraY + 490, run
     * their behaviour. Every type 0 enemy still advances, moves and draws.
     */
    public void drawGroundEnemies(final Graphics graphics) {
        for (int length = this.levelEnemies.length, i = 0; i < length; ++i) {
            if (this.levelEnemies[i][0] == 0) {
                if ((this.levelEnemies[i][0] != 6 && this.levelEnemies[i][2] > this.cameraY && this.levelEnemies[i][2] < this.cameraY + 480 + 10) || (this.levelEnemies[i][0] == 6 && this.levelEnemies[i][2] > this.cameraY - 100 && this.levelEnemies[i][2] < this.cameraY + 480 + 10)) {
                    switch (this.levelEnemies[i][0]) {
                        case 0: {
                            switch (this.levelEnemies[i][6]) {
                                case 0: {
                                    this.setEnemyState(i, 1, 1);
                                    break;
                                }
                                case 1: {
                                    // In state 1, frame 8 of the animation puts the player into
                                    // state 5 with animation 4, unless the player is already
                                    // there. updatePlayer then places it on platform 0.
                                    if (this.eventType != 5 && this.getSpriteFrame(i + 1500) == 8) {
                                        this.setPlayerAction((byte)5, 4);
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
                this.advanceSprite(i + 1500, this.frameDelay);
                this.levelEnemies[i][1] += this.getDeltaX(0);
                this.levelEnemies[i][2] += this.getDeltaY(0);
                // Endless enemies use the sheet of their own set, and stage modes sheet 4.
                final int sheet = this.gameMode == 3 ? this.getEndlessSheetIndex(i) : 4;
                this.drawSpriteAt(graphics, this.spriteSheets[sheet], i + 1500, this.levelEnemies[i][1] - 0, this.levelEnemies[i][2] - this.cameraY, 0);
            }
        }
    }

    public void sendGetRequest(String s) {
        this.startLoad(s, null);
    }

    /**
     * Runs behaviour, movement, collision and drawing for every visible enemy of types 1 to 7.
     * Types 6 and 7 count as visible from 100 px above the view, so they act before they scroll
     * in.
     */
    public void drawEnemies(final Graphics graphics) {
        final int length = this.levelEnemies.length;
        for (int i = 0; i < length; ++i) {
            if (this.levelEnemies[i][0] != 0 && ((this.levelEnemies[i][0] != 6 && this.levelEnemies[i][0] != 7 && this.levelEnemies[i][2] > this.cameraY && this.levelEnemies[i][2] < this.cameraY + 480 + 10) || ((this.levelEnemies[i][0] == 6 || this.levelEnemies[i][0] == 7) && this.levelEnemies[i][2] > this.cameraY - 100 && this.levelEnemies[i][2] < this.cameraY + 480 + 10))) {
                switch (this.levelEnemies[i][0]) {
                    // Type 1 restarts animation 13 each time it has run its delay, so it loops.
                    case 1: {
                        switch (this.levelEnemies[i][6]) {
                            case 0: {
                                this.setEnemyState(i, 13, 1);
                                break;
                            }
                            case 1: {
                                if (this.getSpriteAdvance(i + 1500) >= this.getEnemyDelay(i)) {
                                    this.setEnemyState(i, 13, 1);
                                }
                                break;
                            }
                        }
                        break;
                    }
                    // Type 2 walks between its bounds: state 1 alone, state 2 carrying the player,
                    // state 3 pausing at a turn. Walking right uses animation 6 and walking left
                    // 9.
                    case 2: {
                        switch (this.levelEnemies[i][6]) {
                            case 0: {
                                if (this.levelEnemies[i][3] == 1) {
                                    this.setEnemyState(i, 6, 1);
                                    break;
                                }
                                this.setEnemyState(i, 9, 1);
                                break;
                            }
                            case 1:
                            case 2: {
                                // While carrying, the turn comes 30 px earlier. Example: right
                                // bound 300 turns an empty walker at x 212 (212 + 88 = 300) and a
                                // carrier at x 182.
                                int reach;
                                if (this.levelEnemies[i][6] == 2) {
                                    reach = 30;
                                }
                                else {
                                    reach = 0;
                                }
                                if ((this.levelEnemies[i][1] + reach + 88 >= this.levelEnemies[i][4] && this.levelEnemies[i][3] == 1) || (this.levelEnemies[i][1] + 35 <= this.levelEnemies[i][5] + reach && this.levelEnemies[i][3] == -1)) {
                                    if (this.levelEnemies[i][1] + 88 + reach >= this.levelEnemies[i][4]) {
                                        // A carrier at its right end pauses on animation 7 and
                                        // releases the player at x + 108, 20 px above its y, in
                                        // state 9.
                                        if (this.levelEnemies[i][6] == 2) {
                                            this.setEnemyState(i, 7, 3);
                                            this.moveState = 1;
                                            this.playerX = this.levelEnemies[i][1] + 35 + 73;
                                            this.playerY = this.levelEnemies[i][2] - 30 - -10;
                                            this.setPlayerAction((byte)9, 6);
                                            break;
                                        }
                                        // An empty walker just reverses and restarts the walk
                                        // animation for its new facing.
                                        this.levelEnemies[i][3] *= -1;
                                        this.setEnemyState(i, 9, 1);
                                        break;
                                    }
                                    if (this.levelEnemies[i][1] <= reach + this.levelEnemies[i][5]) {
                                        if (this.levelEnemies[i][6] == 2) {
                                            this.setEnemyState(i, 11, 3);
                                            this.moveState = 1;
                                            this.playerX = this.levelEnemies[i][1] + 35 + 11;
                                            this.playerY = this.levelEnemies[i][2] - 30 - -10;
                                            this.setPlayerAction((byte)9, 6);
                                            break;
                                        }
                                        this.levelEnemies[i][3] *= -1;
                                        this.setEnemyState(i, 6, 1);
                                    }
                                }
                                break;
                            }
                            // After the pause delay (200 or 50), the walker reverses and resumes.
                            case 3: {
                                if (this.getSpriteAdvance(i + 1500) >= this.getEnemyDelay(i)) {
                                    this.levelEnemies[i][3] *= -1;
                                    if (this.levelEnemies[i][3] == -1) {
                                        this.setEnemyState(i, 9, 1);
                                        break;
                                    }
                                    this.setEnemyState(i, 6, 1);
                                }
                                break;
                            }
                        }
                        this.drawSpriteIndexed(graphics, this.spriteSheets[0], 17408, 45, 12, this.levelEnemies[i][2] - this.cameraY, 0);
                        break;
                    }
                    // Type 3 is the stage goal. The player touching it sets state 1 (see below),
                    // and after its delay the stage ends here.
                    case 3: {
                        switch (this.levelEnemies[i][6]) {
                            case 1: {
                                if (this.getSpriteAdvance(i + 1500) >= this.getEnemyDelay(i)) {
                                    // Time bonus: mode 1 sets 1000 under 3 minutes and 500 from 3
                                    // to 4. Mode 2 adds 1000 under 4 minutes and 500 from 4 to 5.
                                    // Any hour or slower time keeps what it had.
                                    if (this.gameMode == 1) {
                                        if (this.player.hours == 0) {
                                            if (this.player.minutes <= 2) {
                                                this.extraBonus = 1000;
                                            }
                                            else if (this.player.minutes > 2 && this.player.minutes <= 4) {
                                                this.extraBonus = 500;
                                            }
                                        }
                                    }
                                    else if (this.gameMode == 2 && this.player.hours == 0) {
                                        if (this.player.minutes <= 3) {
                                            this.extraBonus += 1000;
                                        }
                                        else if (this.player.minutes > 3 && this.player.minutes <= 5) {
                                            this.extraBonus += 500;
                                        }
                                    }
                                    // Example: mode 1, 1 minute 40 seconds, 1500 landing points,
                                    // one game over: 1500 + 1000 - 100 - 100 = 2300 added. A
                                    // negative result clamps to 0.
                                    this.score += this.stageBonus + this.extraBonus - this.levelsDone * 100 - (this.player.hours * 3600 + this.player.minutes * 60 + this.player.seconds);
                                    if (this.score <= 0) {
                                        this.score = 0;
                                    }
                                    // The last stage of each mode (4 for mode 1, 9 for mode 2)
                                    // goes to final scene 16. Every other stage goes to
                                    // stage-clear screen 3.
                                    if ((this.gameMode == 1 && this.stage == 4) || (this.gameMode == 2 && this.stage == 9)) {
                                        this.player.mapSprites = ResourceLoader.getEntries(19457);
                                        this.loadSprite(19456);
                                        int endingAnim = -1;
                                        if (this.gameMode == 1) {
                                            endingAnim = 0;
                                        }
                                        else if (this.gameMode == 2) {
                                            endingAnim = 1;
                                        }
                                        this.setSprite(201, 19456, endingAnim);
                                        this.setSprite(216, 19456, 3);
                                        // The final scene's animation 217 shows variant 6 when the
                                        // score earns a table slot, and variant 2 otherwise.
                                        if (this.player.findHighScoreSlot() != 0) {
                                            this.setSprite(217, 19456, 6);
                                        }
                                        else {
                                            this.setSprite(217, 19456, 2);
                                        }
                                        this.player.screenId = 16;
                                        this.playMusic(4);
                                    }
                                    else {
                                        this.player.screenId = 3;
                                        this.playMusic(2);
                                    }
                                    this.setupTouchAreas();
                                    // Clearing scrolling lets input work on the next screen.
                                    this.scrolling = 0;
                                }
                                break;
                            }
                        }
                        // The flag frame is 4 in mode 2 and 5 otherwise, drawn 30 px above the
                        // goal's base y.
                        final int flagFrame = this.gameMode == 2 ? 4 : 5;
                        this.drawSpriteIndexed(graphics, this.spriteSheets[0], 17408, 45, 12, this.levelEnemies[i][4] - this.cameraY, 0);
                        this.drawSpriteIndexed(graphics, this.spriteSheets[0], 17408, flagFrame, 202, this.levelEnemies[i][4] - 30 - this.cameraY, 0);
                        break;
                    }
                    // Type 4 loops animation 4 and zeroes column 4 at each restart.
                    case 4: {
                        switch (this.levelEnemies[i][6]) {
                            case 0: {
                                this.setEnemyState(i, 4, 1);
                                this.levelEnemies[i][4] = 0;
                                break;
                            }
                            case 1: {
                                if (this.getSpriteAdvance(i + 1500) >= this.getEnemyDelay(i)) {
                                    this.levelEnemies[i][4] = 0;
                                    this.setEnemyState(i, 4, 1);
                                }
                                break;
                            }
                        }
                        break;
                    }
                    // Type 5 loops animation 15.
                    case 5: {
                        switch (this.levelEnemies[i][6]) {
                            case 0: {
                                this.setEnemyState(i, 15, 1);
                                break;
                            }
                            case 1: {
                                if (this.getSpriteAdvance(i + 1500) >= this.getEnemyDelay(i)) {
                                    this.setEnemyState(i, 15, 1);
                                }
                                break;
                            }
                        }
                        break;
                    }
                    // Type 6 idles on animation 2. State 2, set when it catches the player, costs
                    // a life once its delay has run.
                    case 6: {
                        switch (this.levelEnemies[i][6]) {
                            case 0: {
                                this.setEnemyState(i, 2, 1);
                                break;
                            }
                            case 2: {
                                if (this.getSpriteAdvance(i + 1500) >= this.getEnemyDelay(i)) {
                                    this.player.lives--;
                                    if (this.gameMode == 3) {
                                        this.player.paused = 0;
                                        this.player.gaugeLevel = 0;
                                        this.player.bonusCount = 0;
                                        this.player.factor = -1;
                                        this.setSprite(10, 18432, 8);
                                    }
                                    // The cursor moves one cell right, or to the start of the next
                                    // row after column 3. (-1,-1) becomes (0,0).
                                    if (this.cellX == 3) {
                                        this.cellX = 0;
                                        ++this.cellY;
                                    }
                                    else {
                                        if (this.cellY == -1) {
                                            this.cellY = 0;
                                        }
                                        ++this.cellX;
                                    }
                                    this.lastCellX = this.cellX;
                                    this.lastCellY = this.cellY;
                                    // Example: cell (1,0) starts the marker at gridX + 41 and
                                    // gridY.
                                    this.riseX = this.player.gridX + this.cellX * this.cellWidth + this.cellX * 19;
                                    this.riseY = this.player.gridY + this.cellY * this.cellHeight + this.cellY * 19;
                                    // State 4 lets the marker fall, clears the cell, then
                                    // respawns the player or ends the game, as after a fall.
                                    this.setPlayerAction((byte)4, 5);
                                    this.setEnemyState(i, 2, 1);
                                }
                                break;
                            }
                        }
                        break;
                    }
                    // Type 7 idles on animation 1. State 2, set when it catches the player, throws
                    // the player at frame 5.
                    case 7: {
                        switch (this.levelEnemies[i][6]) {
                            case 0: {
                                this.setEnemyState(i, 1, 1);
                                break;
                            }
                            case 2: {
                                // The animation is switched back to 1 but keeps its current frame,
                                // so the sprite does not jump.
                                if (this.getSpriteFrame(i + 1500) == 5) {
                                    final int frame = this.getSpriteFrame(i + 1500);
                                    this.setEnemyState(i, 1, 1);
                                    this.setSpriteFrame(i + 1500, frame);
                                    this.moveState = 1;
                                    int offsetX;
                                    int offsetY;
                                    // The release point depends on the enemy's art. Example: mode
                                    // 1, facing right, x 100, y 400 gives playerX 63 + 100 + 140 =
                                    // 303 and playerY 89 + 374 = 463.
                                    if (this.gameMode == 1) {
                                        offsetX = 63;
                                        offsetY = 89;
                                    }
                                    else if (this.gameMode == 2) {
                                        offsetX = 97;
                                        offsetY = 69;
                                    }
                                    else if (this.gameMode == 3) {
                                        if (this.levelEnemies[i][7] == 10240) {
                                            offsetX = 63;
                                            offsetY = 89;
                                        }
                                        else {
                                            offsetX = 97;
                                            offsetY = 69;
                                        }
                                    }
                                    else {
                                        offsetX = 0;
                                        offsetY = 0;
                                    }
                                    // Facing left mirrors the horizontal offset to the other side.
                                    if (this.levelEnemies[i][3] == 1) {
                                        this.playerX = offsetX + (this.levelEnemies[i][1] + this.spriteOffset);
                                    }
                                    else {
                                        this.playerX = this.levelEnemies[i][1] + this.spriteOffset - offsetX;
                                    }
                                    this.playerY = offsetY + (this.levelEnemies[i][2] - 26);
                                    if (this.levelEnemies[i][3] == 1) {
                                        this.setPlayerAction((byte)9, 20);
                                        break;
                                    }
                                    this.setPlayerAction((byte)9, 21);
                                }
                                break;
                            }
                        }
                        this.drawSpriteIndexed(graphics, this.spriteSheets[0], 17408, 45, 12, this.levelEnemies[i][4] - this.cameraY, 0);
                        break;
                    }
                }
                // Movement is applied after the behaviour step, so a state change this frame
                // already uses the new animation's motion.
                this.advanceSprite(i + 1500, this.frameDelay);
                this.levelEnemies[i][1] += this.getDeltaX(0);
                this.levelEnemies[i][2] += this.getDeltaY(0);
                int flip;
                // Types 1, 4, 5 and 7 are drawn with flag 2 while facing left. All others are
                // drawn with 0.
                if (this.levelEnemies[i][0] == 1 || this.levelEnemies[i][0] == 4 || this.levelEnemies[i][0] == 5 || this.levelEnemies[i][0] == 7) {
                    if (this.levelEnemies[i][3] == 1) {
                        flip = 0;
                    }
                    else if (this.levelEnemies[i][3] == -1) {
                        flip = 2;
                    }
                    else {
                        flip = 0;
                    }
                }
                else {
                    flip = 0;
                }
                // The goal also moves and draws its marker 185.
                if (this.levelEnemies[i][0] == 3) {
                    this.drawTarget(graphics);
                }
                // Drawing offsets match those used by collidesWithPlayer: type 2 draws 35 px right
                // and 30 px up, type 3 draws 5 px right and 28 px up.
                int drawOffsetX;
                int drawOffsetY;
                if (this.levelEnemies[i][0] == 2) {
                    drawOffsetX = 35;
                    drawOffsetY = 30;
                }
                else if (this.levelEnemies[i][0] == 3) {
                    drawOffsetX = 5;
                    drawOffsetY = 28;
                }
                else {
                    drawOffsetX = 0;
                    drawOffsetY = 0;
                }
                // Type 7 shifts right by spriteOffset and up by 26 or 31, depending on the art
                // set.
                if (this.levelEnemies[i][0] == 7) {
                    if (this.gameMode == 1) {
                        drawOffsetX = this.spriteOffset;
                        drawOffsetY = 26;
                    }
                    else if (this.gameMode == 2) {
                        drawOffsetX = this.spriteOffset;
                        drawOffsetY = 31;
                    }
                    else if (this.gameMode == 3) {
                        if (this.levelEnemies[i][7] == 10240) {
                            drawOffsetX = this.spriteOffset;
                            drawOffsetY = 26;
                        }
                        else {
                            drawOffsetX = this.spriteOffset;
                            drawOffsetY = 31;
                        }
                    }
                }
                // Stage-mode sheets: 4 for types 0 and 3, 8 for type 7, 7 for the rest. Endless
                // mode replaces this below.
                int sheet = 6;
                if (this.levelEnemies[i][0] == 0 || this.levelEnemies[i][0] == 3) {
                    sheet = 4;
                }
                if (this.levelEnemies[i][0] == 7) {
                    sheet = 8;
                }
                else if (this.levelEnemies[i][0] == 1 || this.levelEnemies[i][0] == 4 || this.levelEnemies[i][0] == 5 || this.levelEnemies[i][0] == 6 || this.levelEnemies[i][0] == 2) {
                    sheet = 7;
                }
                // Collisions are tested only while the player moves freely and is not settling,
                // ready, respawning or carried.
                if (this.eventType != 1 && this.eventType != 6 && this.eventType != 7 && this.eventType != 9 && this.moveState == 1 && this.collidesWithPlayer(i, flip)) {
                    // Every hit vibrates except reaching the goal.
                    if (this.levelEnemies[i][0] != 3) {
                        this.player.vibrate();
                    }
                    // Types 6, 3, 2 and 7 take hold of the player (moveState 2) and switch state.
                    // Types 1, 4 and 5 knock the player into hit state 8.
                    if (this.levelEnemies[i][0] != 4 && this.levelEnemies[i][0] != 5 && this.levelEnemies[i][0] != 1) {
                        if (this.levelEnemies[i][0] == 6) {
                            this.moveState = 2;
                            this.setEnemyState(i, 1, 2);
                        }
                        else if (this.levelEnemies[i][0] == 3) {
                            this.moveState = 2;
                            this.setEnemyState(i, 3, 1);
                        }
                        else if (this.levelEnemies[i][0] == 2) {
                            this.moveState = 2;
                            // The walker's frame is kept across the switch to its carrying
                            // animation, 8 facing right or 10 facing left.
                            final int frame = this.getSpriteFrame(i + 1500);
                            if (this.levelEnemies[i][3] == 1) {
                                this.setEnemyState(i, 8, 2);
                            }
                            else {
                                this.setEnemyState(i, 10, 2);
                            }
                            this.setSpriteFrame(i + 1500, frame);
                        }
                        else if (this.levelEnemies[i][0] == 7) {
                            this.moveState = 2;
                            final int frame = this.getSpriteFrame(i + 1500);
                            this.setEnemyState(i, 2, 2);
                            this.setSpriteFrame(i + 1500, frame);
                        }
                    }
                    else {
                        // Hit state 8 costs a life once its animation has run 1150.
                        this.setPlayerAction((byte)8, 19);
                    }
                }
                // Endless mode draws each enemy from the sheet of its own set.
                if (this.gameMode == 3) {
                    sheet = this.getEndlessSheetIndex(i);
                }
                this.drawSpriteAt(graphics, this.spriteSheets[sheet], i + 1500, drawOffsetX + this.levelEnemies[i][1] - 0, this.levelEnemies[i][2] - drawOffsetY - this.cameraY, flip);
            }
        }
    }

    /**
     * Advances marker 185 and moves targetX and targetY by the marker's own motion, so the marker
     * drifts independently of the goal.
     */
    public void drawTarget(final Graphics graphics) {
        this.advanceSprite(185, this.frameDelay);
        final int deltaX = this.getDeltaX(0);
        final int deltaY = this.getDeltaY(0);
        this.targetX = deltaX + this.targetX;
        this.targetY += deltaY;
        this.drawSpriteAt(graphics, this.spriteSheets[0], 185, this.targetX, this.targetY - this.cameraY, 0);
    }

    @Override
    public void paint(final Graphics graphics) {
        // The graphics object is kept for code that draws outside paint.
        this.graphics = graphics;
        this.paused = false;
        if (this.isShown()) {
            // On a menu screen with music on but silent, this frame only restarts the track and
            // draws nothing.
            if ((this.player.screenId == 0 || this.player.screenId == 9 || this.player.screenId == 13) && this.musicOn && !this.playerManager.isActive(0)) {
                this.playMusic(0);
            }
            else {
                switch (this.player.screenId) {
                    case 0 :
                        this.player.drawBackgroundWithOverlay(graphics);
                        break;
                    case 1 :
                        this.drawLoading(graphics);
                        break;
                    case 2 :
                        this.drawGame(graphics);
                        break;
                    case 3 :
                        this.player.drawStatsScreen(graphics);
                        break;
                    case 4 :
                        this.player.drawOverlay(graphics);
                        break;
                    case 5 :
                        this.player.drawSettingsScreen(graphics);
                        break;
                    case 6 :
                        this.player.drawIntroFade(graphics);
                        break;
                    case 7 :
                        this.player.drawChoices(graphics);
                        break;
                    case 8 :
                        this.player.drawTitleScreen(graphics);
                        break;
                    case 9 :
                        this.player.drawPromptOne(graphics);
                        break;
                    case 10 :
                        this.player.drawScoreTable(graphics);
                        break;
                    case 11 :
                        this.player.drawEmptyScreen(graphics);
                        break;
                    case 13 :
                        this.player.drawPromptTwo(graphics);
                        break;
                    case 14 :
                        this.player.drawPauseScreen(graphics);
                        break;
                    case 15 :
                        this.player.drawExitScreen(graphics);
                        break;
                    case 16 :
                        this.player.drawCityScene(graphics);
                        break;
                    case 17 :
                        this.player.drawNameEntry(graphics);
                        break;
                    case 18 :
                        this.player.drawTutorial(graphics);
                        break;
                    case 19 :
                        this.player.drawSelectionMenu(graphics);
                        break;
                    case 20 :
                        this.player.drawHelpScreen(graphics);
                        break;
                    case 21 :
                        this.player.drawSponsors(graphics);
                        break;
                    case 22 :
                        this.player.drawGameOver(graphics);
                        break;
                    case 23 :
                        this.drawAdScreen(graphics);
                        break;
                }
                // The ad banner is drawn top-centred at (160,440) on every screen except the ad
                // screen, over the touch strip with id 10.
                if (this.adBanner != null && this.player.screenId != 23) {
                    graphics.drawImage(this.adBanner, 160, 440, 17);
                }
            }
        }
        else {
            // A hidden canvas gets no drawing and stops the music.
            this.stopMusic();
        }
    }

    /**
     * Draws the sky and the two cloud layers at their world positions, and runs the camera climb
     * after a landing. In endless mode it also recycles rows and wraps coordinates.
     */
    public void drawBackground(Graphics g) {
        g.drawImage(skyImage, 0, 0 - cameraY, 20);
        g.drawImage(cloudImage, 0, skyTopY - cameraY, 20);
        g.drawImage(cloudImage, 0, skyBottomY - cameraY, 20);
        // Frame 10 of sheet 1 goes on both cloud layers, and frame 9 at world y 0.
        drawSpriteIndexed(g, spriteSheets[1], 18432, 10, 0, skyTopY - cameraY,
                0);
        drawSpriteIndexed(g, spriteSheets[1], 18432, 10, 0, skyBottomY
                - cameraY, 0);
        drawSpriteIndexed(g, spriteSheets[1], 18432, 9, 0, 0 - cameraY, 0);

        // In state 6 the climb takes 15 px per frame from the platform's column 4 and moves the
        // camera the same amount. Example: 135 px takes 9 frames.
        if (gameMode == 3) {
            if (eventType == 6) {

                // The camera climbs 15 px per frame while the platform's field 4 is positive.
                // Scrolling blocks input in onUpdate and stops platform movement until the amount is
                // used up.
                if (levelObjects[currentIndex][4] > 0) {
                    scrolling = 1;
                    levelObjects[currentIndex][4] -= 15;
                    cameraY -= 15;
                    // These are exact tests, so cameraY must stay a multiple of 15. Starting at 0,
                    // after 64 steps cameraY is -960, the top layer is 480 below the view and
                    // jumps to -1440.
                    if (skyTopY - cameraY == 480) {
                        skyTopY = cameraY - 480;
                    }
                    if (skyBottomY - cameraY == 480) {
                        skyBottomY = skyTopY - 480;
                    }
                } else {
                    levelObjects[currentIndex][4] = 0;
                    scrolling = 0;
                }

            }

            // Moves two rows at a time to 135 px above the current topmost row, restores their
            // climb from column 5, and gives type 0 rows a new random x.
            if (resetPlayerPosition == 1) {
                resetPlayerPosition = 2;

                if (gameMode == 3) {
                    // recycle the next rows above the topmost one
                    for (int row = nextRow; row <= nextRow + 1; row++) {
                        // The -405 used by the wrap is 27 steps of 15, which keeps the exact sky
                        // tests reachable.
                        levelObjects[row][2] = levelObjects[rowIndex][2] - 135;
                        levelObjects[row][4] = levelObjects[row][5];

                        if (levelObjects[row][0] == 0) {
                            levelObjects[row][1] = randomRange(3, 20) * 10;
                        }

                        rowIndex = row;
                        // At row 398 the level wraps to row 1. Every platform and the player move by
                        // -(cameraY + 405) while cameraY becomes -405, so screen positions stay the
                        // same and the coordinates stay small.
                        if (rowIndex == maxRowIndex - 1) {
                            rowIndex = 1;
                            levelObjects[rowIndex][2] = levelObjects[maxRowIndex - 1][2] - 135;

                            nextRow = 1;

                            for (int i = 0; i < levelObjects.length; i++) {
                                levelObjects[i][2] -= (cameraY + 405);
                            }
                            skyTopY = -480;
                            skyBottomY = skyTopY - 480;
                            playerY -= (cameraY + 405);
                            cameraY = -405;
                        }
                    }

                    // The next request continues from the row above the last one moved.
                    if (rowIndex != 0) {
                        nextRow = rowIndex + 1;
                    }
                    return;
                }
            }
        }
        else if (eventType == 6) {

            // Same climb as in endless mode, without row recycling.
            if (levelObjects[currentIndex][4] > 0) {
                scrolling = 1;
                levelObjects[currentIndex][4] -= 15;
                cameraY -= 15;
                if (skyTopY - cameraY == 480) {
                    skyTopY = cameraY - 480;
                }
                if (skyBottomY - cameraY == 480) {
                    skyBottomY = skyTopY - 480;
                }
            } else {
                levelObjects[currentIndex][4] = 0;
                scrolling = 0;
            }

        }
    }

    /**
     * Runs one step of the player state machine, then advances, moves, measures and draws the
     * player. updatePlatforms and updatePickups use the bounds measured here on later frames.
     */
    public void updatePlayer(final Graphics graphics) {
        switch (this.eventType) {
            // Settling after a landing keeps the player on the moving platform, and becomes ready
            // state 6 after 850.
            case 1: {
                ++this.fallStep;
                this.playerX = this.levelObjects[this.currentIndex][1] + 11;
                if (this.getSpriteAdvance(0) >= 850) {
                    this.setPlayerAction((byte)6, 5);
                }
                break;
            }
            // Once 25 px above the platform the player no longer counts as standing. At the turn
            // frame the jump continues as fall state 3 on animation 16, frame 14.
            case 2: {
                ++this.bounceStep;
                if (this.playerY < this.levelObjects[this.currentIndex][2] - 25) {
                    this.landed = false;
                }
                if ((this.jumpType == 0 && this.getSpriteFrame(0) == 13) || (this.jumpType == 1 && this.getSpriteFrame(0) == 15)) {
                    this.setPlayerAction((byte)3, 16);
                    this.setSpriteFrame(0, 14);
                }
                break;
            }
            // A fall below the view, or a carry or throw that has run 1300, costs a life and
            // starts the falling marker.
            case 3:
            case 9:
            case 10: {
                // In endless mode a lost life also empties the gauge and shows animation 8 of
                // sprite 10.
                if ((this.eventType == 3 && this.playerY > this.cameraY + 480) || (this.eventType == 9 && this.getSpriteAdvance(0) >= 1300) || (this.eventType == 9 && this.getSpriteAdvance(0) >= 1300)) {
                    this.setPlayerAction((byte)4, 5);
                    this.player.lives--;
                    if (this.gameMode == 3) {
                        this.player.paused = 0;
                        this.player.gaugeLevel = 0;
                        this.player.bonusCount = 0;
                        this.player.factor = -1;
                        this.setSprite(10, 18432, 8);
                    }
                    if (this.cellX == 3) {
                        this.cellX = 0;
                        ++this.cellY;
                    }
                    else {
                        if (this.cellY == -1) {
                            this.cellY = 0;
                        }
                        ++this.cellX;
                    }
                    this.lastCellX = this.cellX;
                    this.lastCellY = this.cellY;
                    this.riseX = this.player.gridX + this.cellX * this.cellWidth + this.cellX * 19;
                    this.riseY = this.player.gridY + this.cellY * this.cellHeight + this.cellY * 19;
                }
                break;
            }
            // drawLifeLost drops the life marker and then respawns the player or ends the game.
            case 4: {
                this.drawLifeLost(graphics);
                break;
            }
            // The entry animation ends after 2350 on platform 0. fillFlag asks for the first hint.
            case 5: {
                if (this.getSpriteAdvance(0) >= 2350) {
                    this.landed = true;
                    this.currentIndex = 0;
                    this.setPlayerAction((byte)6, 5);
                    this.snapPlayerToPlatform();
                    this.player.fillFlag = true;
                }
                break;
            }
            // Ready state pins the player to the platform. Hints are checked only when the camera
            // has stopped and the animation has run 100.
            case 6: {
                this.playerX = this.levelObjects[this.currentIndex][1] + 11;
                this.playerY = this.levelObjects[this.currentIndex][2] - 5;
                // Each hint shows once, tracked in hintsShown. Showing one opens screen 19 with
                // that layout and stops the music.
                if (this.scrolling == 0 && this.getSpriteAdvance(0) >= 100) {
                    // tutorial hints, each shown once
                    if (this.player.fillFlag) {
                        this.player.fillFlag = false;
                        if (this.player.hintsShown[0] == 0) {
                            this.player.layoutMode = 0;
                            this.player.hintsShown[0] = 1;
                            this.player.screenId = 19;
                            this.stopMusic();
                            this.setSprite(223, 24576, 0);
                        }
                        break;
                    }
                    // Hint 1 is for a type 2 or 3 platform and takes priority. Hint 2 is for a
                    // type 7 platform. Hint 3 is for the platform just before the one holding the
                    // first pickup.
                    if ((this.levelObjects[this.currentIndex][0] != 2 && this.levelObjects[this.currentIndex][0] != 3) || this.player.hintsShown[1] != 0) {
                        if (this.levelObjects[this.currentIndex][0] == 7 && this.player.hintsShown[2] == 0) {
                            this.player.layoutMode = 2;
                            this.player.hintsShown[2] = 1;
                            this.player.screenId = 19;
                            this.stopMusic();
                            this.setSprite(223, 24576, 0);
                            break;
                        }
                        if (this.currentIndex == this.levelCoins[0][0] - 1 && this.player.hintsShown[3] == 0) {
                            this.player.layoutMode = 3;
                            this.player.hintsShown[3] = 1;
                            this.player.screenId = 19;
                            this.stopMusic();
                            this.setSprite(223, 24576, 0);
                            break;
                        }
                        // Hint 4 is at a fixed platform: index 8 of mode 1 stage 1, index 4 of
                        // mode 2 stage 5, or index 20 in endless mode.
                        if (this.player.hintsShown[4] == 0 && ((this.gameMode == 1 && this.stage == 1 && this.currentIndex == 8) || (this.gameMode == 2 && this.stage == 5 && this.currentIndex == 4) || (this.gameMode == 3 && this.currentIndex == 20))) {
                            this.player.layoutMode = 4;
                            this.player.hintsShown[4] = 1;
                            this.player.screenId = 19;
                            this.stopMusic();
                            this.setSprite(223, 24576, 0);
                        }
                        break;
                    }
                    this.player.layoutMode = 1;
                    this.player.hintsShown[1] = 1;
                    this.player.screenId = 19;
                    this.stopMusic();
                    this.setSprite(223, 24576, 0);
                }
                break;
            }
            // Respawning follows the platform's x each time the frame changes, then becomes ready
            // state 6 after 875.
            case 7: {
                final int spriteFrame = this.getSpriteFrame(0);
                if (spriteFrame != this.lastFrame) {
                    this.playerX = this.levelObjects[this.currentIndex][1] + 11;
                    this.lastFrame = spriteFrame;
                }
                if (this.getSpriteAdvance(0) >= 875) {
                    this.setPlayerAction((byte)6, 5);
                    this.snapPlayerToPlatform();
                }
                break;
            }
            // Hit state: after 1150 the life is lost as in the fall case.
            case 8: {
                if (this.getSpriteAdvance(0) >= 1150) {
                    this.setPlayerAction((byte)4, 5);
                    this.player.lives--;
                    if (this.gameMode == 3) {
                        this.player.paused = 0;
                        this.player.gaugeLevel = 0;
                        this.player.bonusCount = 0;
                        this.player.factor = -1;
                        this.setSprite(10, 18432, 8);
                    }
                    if (this.cellX == 3) {
                        this.cellX = 0;
                        ++this.cellY;
                    }
                    else {
                        if (this.cellY == -1) {
                            this.cellY = 0;
                        }
                        ++this.cellX;
                    }
                    this.lastCellX = this.cellX;
                    this.lastCellY = this.cellY;
                    this.riseX = this.player.gridX + this.cellX * this.cellWidth + this.cellX * 19;
                    this.riseY = this.player.gridY + this.cellY * this.cellHeight + this.cellY * 19;
                }
                break;
            }
        }
        // While an enemy holds the player, sprite 0 neither advances nor draws.
        if (this.moveState == 1) {
            this.advanceSprite(0, this.frameDelay);
        }
        // In ready and respawn states the position is pinned to the platform, so the animation's
        // motion is not applied.
        if (this.eventType != 6 && this.eventType != 7 && this.moveState == 1) {
            this.playerX += this.getDeltaX(0);
            this.playerY += this.getDeltaY(0);
        }
        // Bounds are measured every frame, even while the player is held.
        this.computeSpriteBounds(this.spriteSheets[0], 0, this.playerX, this.playerY, 0, this.playerBounds);
        if (this.moveState == 1) {
            this.drawSpriteAt(graphics, this.spriteSheets[0], 0, this.playerX, this.playerY - this.cameraY, 0);
        }
    }

    /**
     * Tests the enemy's current frame box, placed by its x, y, facing and per-type offset, against
     * playerBounds. A zero-size box never collides, and type 0 always returns false.
     */
    public boolean collidesWithPlayer(final int n, final int flip) {
        boolean collides;
        switch (this.levelEnemies[n][0]) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7: {
                int offsetY;
                int offsetX;
                if (this.levelEnemies[n][0] == 2) {
                    offsetX = 35;
                    offsetY = 30;
                }
                else if (this.levelEnemies[n][0] == 3) {
                    offsetX = 5;
                    offsetY = 28;
                }
                else {
                    offsetX = 0;
                    offsetY = 0;
                }
                if (this.levelEnemies[n][0] == 7) {
                    offsetX = this.spriteOffset;
                    offsetY = 26;
                }
                // collectPieceCount fills x, y, width and height of the sprite's current frame.
                final short[] rect = new short[5];
                this.collectPieceCount(rect, n + 1500, 0);
                // Facing left mirrors the box: its left edge becomes x - rect[0] - rect[2].
                // Example: x 100, rect x 10, width 30 gives a box from 60 to 90. Type 2 uses the
                // right-facing box in both directions.
                if (rect[2] > 0 && rect[3] > 0 && this.playerBounds[2] > 0 && this.playerBounds[3] > 0 && ((this.levelEnemies[n][0] != 2 && this.levelEnemies[n][0] != 7
                        && ((this.levelEnemies[n][3] == 1 && this.rectsOverlap(this.levelEnemies[n][1] + rect[0] + offsetX, this.levelEnemies[n][2] + rect[1] - offsetY, rect[2], rect[3], this.playerBounds[0], this.playerBounds[1], this.playerBounds[2], this.playerBounds[3]))
                        || (this.levelEnemies[n][3] == -1 && this.rectsOverlap(this.levelEnemies[n][1] - rect[0] - rect[2], this.levelEnemies[n][2] + rect[1], rect[2], rect[3], this.playerBounds[0], this.playerBounds[1], this.playerBounds[2], this.playerBounds[3]))))
                        || (this.levelEnemies[n][0] == 7 && ((this.levelEnemies[n][3] == 1 && this.rectsOverlap(this.levelEnemies[n][1] + rect[0] + offsetX, this.levelEnemies[n][2] + rect[1] - offsetY, rect[2], rect[3], this.playerBounds[0], this.playerBounds[1], this.playerBounds[2], this.playerBounds[3]))
                        || (this.levelEnemies[n][3] == -1 && this.rectsOverlap(this.levelEnemies[n][1] - rect[0] - rect[2] + offsetX, this.levelEnemies[n][2] + rect[1] - offsetY, rect[2], rect[3], this.playerBounds[0], this.playerBounds[1], this.playerBounds[2], this.playerBounds[3]))))
                        || (this.levelEnemies[n][0] == 2 && this.rectsOverlap(this.levelEnemies[n][1] + rect[0] + offsetX, this.levelEnemies[n][2] + rect[1] - offsetY, rect[2], rect[3], this.playerBounds[0], this.playerBounds[1], this.playerBounds[2], this.playerBounds[3])))) {
                    collides = true;
                    break;
                }
            }
            // A test that finds no overlap falls through to here and returns false.
            default:
                collides = false;
                break;
        }
        return collides;
    }

    /**
     * Uniform enough for small ranges, inclusive of both ends. Example: (3,20) gives a remainder 0
     * to 17 plus 3, so 3 to 20.
     */
    public int randomRange(final int n, final int n2) {
        return Math.abs(this.random.nextInt() % (n2 + 1 - n)) + n;
    }

    /**
     * Advances the highlight sprite of each platform strictly inside the 480 px view, and draws it
     * when advanceSprite returns false.
     */
    public void drawPlatformHighlights(final Graphics graphics) {
        for (int length = this.levelObjects.length, i = 0; i < length; ++i) {
            if (this.levelObjects[i][2] > this.cameraY && this.levelObjects[i][2] < this.cameraY + 480 && !this.advanceSprite(i + 631, this.frameDelay)) {
                this.drawSpriteAt(graphics, this.spriteSheets[0], i + 631, this.levelObjects[i][1], this.levelObjects[i][2] - this.cameraY, 0);
            }
        }
    }

    /**
     * Same as the highlights for the front layer, drawn 17 px higher and over a view band 10 px
     * deeper.
     */
    public void drawPlatformFronts(final Graphics graphics) {
        for (int length = this.levelObjects.length, i = 0; i < length; ++i) {
            if (this.levelObjects[i][2] > this.cameraY && this.levelObjects[i][2] < this.cameraY + 480 + 10 && !this.advanceSprite(i + 1100, this.frameDelay)) {
                this.drawSpriteAt(graphics, this.spriteSheets[0], i + 1100, this.levelObjects[i][1], this.levelObjects[i][2] - this.cameraY - 17, 0);
            }
        }
    }

    /**
     * Moves the visible platforms, tests a falling player for a landing on each, scores the
     * landing, and draws the platform bodies.
     */
    public void updatePlatforms(final Graphics graphics) {
        final int length = this.levelObjects.length;
        for (int i = 0; i < length; ++i) {
            if (this.levelObjects[i][2] > this.cameraY && this.levelObjects[i][2] < this.cameraY + 480 + 10) {
                switch (this.levelObjects[i][0]) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7: {
                        // A platform reverses by toggling column 3 between 0 and 4, and does not
                        // move on the turning frame. Example: x 150, right bound 160, speed 10
                        // gives 160, then the turn, then 150.
                        if (this.scrolling == 0) {
                            // moving platforms turn around at their bounds
                            if ((this.levelObjects[i][1] >= this.levelObjects[i][6] && this.levelObjects[i][3] == 0) || (this.levelObjects[i][1] <= this.levelObjects[i][7] && this.levelObjects[i][3] == 4)) {
                                this.levelObjects[i][3] ^= 4;
                                break;
                            }
                            if (this.levelObjects[i][3] == 4) {
                                this.levelObjects[i][1] -= this.levelObjects[i][8];
                                break;
                            }
                            if (this.levelObjects[i][3] == 0) {
                                this.levelObjects[i][1] += this.levelObjects[i][8];
                            }
                        }
                        break;
                    }
                }
                // The platform's frame box is moved to world position.
                final short[] rect = new short[5];
                this.collectPieceCount(rect, i + 230, 0);
                rect[0] += this.levelObjects[i][1];
                rect[1] += this.levelObjects[i][2];
                // A landing needs falling state 3, a player box shrunk by 3 px overlapping the
                // platform, a higher index than lastObject, and the player inside the view.
                if (this.moveState == 1 && this.eventType == 3 && this.playerBounds[2] > 0 && this.playerBounds[3] > 0
                        && this.rectsOverlap(rect[0], rect[1], rect[2], rect[3], this.playerBounds[0] + 3, this.playerBounds[1] + 3, this.playerBounds[2] - 3, this.playerBounds[3] - 3) && i > this.lastObject
                        && this.playerY - this.cameraY >= 0 && this.playerY - this.cameraY <= 480) {
                    // Endless mode counts landings in paused, up to 100, while no gauge bonus is
                    // active. At 10, 20, 50 and 100 the gauge rises and its button appears.
                    if (this.gameMode == 3) {
                        if (this.player.factor <= 0 && this.player.paused < 100) {
                            this.player.paused++;
                        }
                        if (this.player.paused == 10 || this.player.paused == 20 || this.player.paused == 50 || this.player.paused == 100) {
                            this.player.raiseGauge();
                            this.addTouchArea((byte)17, 221, -2, 110, 44);
                        }
                    }
                    // Points depend on the platform jumped from, since lastObject still names it
                    // here. From an ordinary platform: 100, 150 or 50 by mode. From types 2 or 3:
                    // 250, 300 or 100.
                    if (this.levelObjects[this.lastObject][0] != 2 && this.levelObjects[this.lastObject][0] != 3) {
                        if (this.gameMode == 1) {
                            this.stageBonus += 100;
                        }
                        else if (this.gameMode == 2) {
                            this.stageBonus += 150;
                        }
                        else if (this.gameMode == 3) {
                            if (this.player.factor < 0) {
                                this.stageBonus += 50;
                            }
                            else {
                                this.stageBonus += 50;
                                this.player.bonusCount++;
                            }
                        }
                    }
                    else if (this.gameMode == 1) {
                        this.stageBonus += 250;
                    }
                    else if (this.gameMode == 2) {
                        this.stageBonus += 300;
                    }
                    else if (this.gameMode == 3) {
                        if (this.player.factor < 0) {
                            this.stageBonus += 100;
                        }
                        else {
                            this.player.bonusCount++;
                        }
                    }
                    // The landing takes effect: new current platform, snapped position, settling
                    // state on animation 17, and fallStep at 0 for the landing dip.
                    this.landed = true;
                    this.currentIndex = i;
                    this.lastObject = this.currentIndex;
                    this.snapPlayerToPlatform();
                    // Every tenth platform may show the sponsor screen.
                    if (this.currentIndex % 10 == 0 && this.currentIndex != 0) {
                        this.showSponsorScreen();
                    }
                    this.setPlayerAction((byte)1, 17);
                    this.fallStep = 0;
                    if (this.levelObjects[this.currentIndex][0] != 2 && this.levelObjects[this.currentIndex][0] != 3) {
                        this.jumpType = 0;
                    }
                    else {
                        this.jumpType = 1;
                    }
                    // In stage modes, landing on a type 7 platform saves progress.
                    if (this.levelObjects[this.currentIndex][0] == 7 && this.gameMode != 3) {
                        this.player.hasSave = true;
                        this.player.transferProgress((byte)1, 8);
                    }
                }
                // Bodies are drawn only when advanceSprite returns false for them.
                if (!this.advanceSprite(i + 230, this.frameDelay)) {
                    this.drawSpriteAt(graphics, this.spriteSheets[0], i + 230, this.levelObjects[i][1], this.levelObjects[i][2] - this.cameraY, 0);
                }
            }
        }
    }

    /**
     * Pickups inside the band from 100 px above the view to its bottom edge ride their platforms,
     * can be collected, play their collect animation, and are hidden once it ends.
     */
    public void updatePickups(final Graphics graphics) {
        for (int i = 0; i < this.levelCoins.length; ++i) {
            if (this.levelCoins[i][2] > this.cameraY - 100 && this.levelCoins[i][2] <= this.cameraY + 480) {
                // A pickup is collected only while a life is missing, and gives one back through
                // addLife.
                if (this.levelCoins[i][3] == 0 && this.player.lives < 12) {
                    final short[] rect = new short[5];
                    this.collectPieceCount(rect, i + 1900, 0);
                    if (rect[2] > 0 && rect[3] > 0 && this.playerBounds[2] > 0 && this.playerBounds[3] > 0
                            && this.rectsOverlap(this.levelCoins[i][1] + rect[0], this.levelCoins[i][2] + rect[1], rect[2], rect[3], this.playerBounds[0], this.playerBounds[1], this.playerBounds[2], this.playerBounds[3])) {
                        this.levelCoins[i][3] = 1;
                        this.addLife();
                        this.setSprite(i + 1900, 13312, 1);
                    }
                }
                final boolean running = this.advanceSprite(i + 1900, this.frameDelay);
                if (this.levelCoins[i][3] == 0) {
                    // A waiting pickup sits 29 px left of its platform and 3 px below its y.
                    this.levelCoins[i][1] = this.levelObjects[this.levelCoins[i][0]][1] - 29;
                    this.levelCoins[i][2] = this.levelObjects[this.levelCoins[i][0]][2] + 3;
                }
                else if (this.levelCoins[i][3] == 1) {
                    this.levelCoins[i][1] += this.getDeltaX(0);
                    this.levelCoins[i][2] += this.getDeltaY(0);
                }
                // When the collect animation has finished, state 2 hides the pickup for good.
                if (this.levelCoins[i][3] == 1 && !running) {
                    this.levelCoins[i][3] = 2;
                }
                if (this.levelCoins[i][3] != 2) {
                    this.drawSpriteAt(graphics, this.spriteSheets[10], i + 1900, this.levelCoins[i][1], this.levelCoins[i][2] - this.cameraY, 0);
                }
            }
        }
    }

    /**
     * The marker falls 10 px per frame until it passes 20 px below the view. Then the emptied cell
     * is cleared, and the player respawns or the game ends.
     */
    public void drawLifeLost(final Graphics graphics) {
        if (this.riseY >= this.cameraY + 480 + 20) {
            // With no lives left, the run's landing points go to score, the game-over count rises,
            // and continue screen 4 opens.
            if (this.isOutOfLives()) {
                if (this.player.gridCells[this.cellX][this.cellY] == 1) {
                    this.player.gridCells[this.cellX][this.cellY] = 0;
                }
                this.score += this.stageBonus;
                ++this.levelsDone;
                this.player.screenId = 4;
                this.setupTouchAreas();
                this.showContinueScreen();
            }
            else {
                // Otherwise the player returns to the current platform.
                this.respawnPlayer();
                if (this.player.gridCells[this.cellX][this.cellY] == 1) {
                    this.player.gridCells[this.cellX][this.cellY] = 0;
                }
                this.riseX += this.getDeltaX(0);
                this.riseY += this.getDeltaY(0);
            }
        }
        else {
            this.riseY += 10;
            this.drawSpriteIndexed(graphics, this.spriteSheets[0], 17408, 25, this.riseX, this.riseY, 0);
        }
    }

    /**
     * Draws one play frame. The order matters: platforms test landings against last frame's player
     * bounds, and enemies test collisions against this frame's.
     */
    public void drawGame(final Graphics graphics) {
        // The world is drawn 80 px down, so world y equals screen y minus 80 plus cameraY.
        graphics.translate(0, 80);
        this.drawBackground(graphics);
        this.updatePlatforms(graphics);
        this.drawGroundEnemies(graphics);
        this.drawPlatformFronts(graphics);
        this.updatePlayer(graphics);
        this.updatePickups(graphics);
        if (this.landed || this.eventType == 1 || this.eventType == 5) {
            this.drawPlatformHighlights(graphics);
        }
        this.drawEnemies(graphics);
        graphics.translate(0, -80);
        // The HUD is drawn with the origin moved 400 px up, then restored.
        graphics.translate(0, -400);
        this.player.drawGameHud(graphics);
        graphics.translate(0, 400);
        // The endless gauge is drawn at the untranslated origin.
        if (this.gameMode == 3) {
            this.player.drawGauge(graphics);
        }
        // Effect slots are drawn in world translation, like the level.
        graphics.translate(0, 80);
        if (this.gameMode == 3) {
            this.drawSlots(graphics);
        }
        graphics.translate(0, -80);
    }

    /*
     * Loading screen; resources are loaded step by step over several frames.
     */
    public void drawLoading(final Graphics graphics) {
        this.player.drawFrame(graphics);
        this.drawSpriteIndexed(graphics, this.player.uiSprites, 21504, 5, 160, 3, 0);
        // Tip text randomIndex + 43 is shown, followed by the loading string 26.
        this.player.drawLocalizedText(graphics, this.randomIndex + 43, 320, 5, 150, -1, 2);
        this.updateSprites(this.player.fontSprites);
        this.drawString(graphics, this.getString(26), 160, 320, 17);
        // After 81 frames play starts on screen 2 with its touch areas. The counter returns to 0,
        // where no step runs.
        if (this.player.loadCounter > 80) {
            ResourceLoader.checkStream(null);
            this.player.screenId = 2;
            this.player.loadCounter = 0;
            this.setupTouchAreas();
        }
        else {
            this.player.loadCounter++;
        }
        // One step per chosen frame. Step 2 loads the tables, and the steps at 25, 35 and 65 read
        // them, so the order must stay.
        switch (this.player.loadCounter) {
            case 2: {
                this.resetLevel();
                break;
            }
            // Background art, each part loaded only if missing.
            case 5: {
                if (this.cloudImage == null) {
                    this.cloudImage = ResourceLoader.getImage(1027);
                }
                if (this.skyImage == null) {
                    this.skyImage = ResourceLoader.getImage(1028);
                }
                if (this.spriteSheets[1] == null) {
                    this.spriteSheets[1] = ResourceLoader.getEntries(18433);
                    this.loadSprite(18432);
                    this.setSpriteFlag(18432, true);
                    break;
                }
                break;
            }
            // Starts the fire-held timer 190 and two more screen animations.
            case 15: {
                this.setSprite(190, 18432, 0);
                this.setSprite(191, 18432, 7);
                this.setSprite(192, 18432, 2);
                break;
            }
            // Player and platform sheet, then the platform animations for the new table.
            case 25: {
                if (this.spriteSheets[0] == null) {
                    this.spriteSheets[0] = ResourceLoader.getEntries(17409);
                    this.loadSprite(17408);
                }
                this.initPlatformAnimations();
                break;
            }
            // Pickup sheet. Every pickup starts on animation 0 at its platform's position.
            case 35: {
                if (this.spriteSheets[10] == null) {
                    this.spriteSheets[10] = ResourceLoader.getEntries(13313);
                    this.loadSprite(13312);
                }
                for (int i = 0; i < this.levelCoins.length; ++i) {
                    this.setSprite(i + 1900, 13312, 0);
                    this.levelCoins[i][1] = this.levelObjects[this.levelCoins[i][0]][1] - 29;
                    this.levelCoins[i][2] = this.levelObjects[this.levelCoins[i][0]][2] + 3;
                }
                break;
            }
            // Enemy sheet 4 for the mode's type 0 and 3 enemies.
            case 45: {
                if (this.gameMode == 2 && this.spriteSheets[4] == null) {
                    this.spriteSheets[4] = ResourceLoader.getEntries(16385);
                    this.loadSprite(16384);
                    this.setSpriteFlag(16384, true);
                }
                if (this.gameMode == 1 && this.spriteSheets[4] == null) {
                    this.spriteSheets[4] = ResourceLoader.getEntries(11265);
                    this.loadSprite(11264);
                    this.setSpriteFlag(11264, true);
                }
                if (this.gameMode == 3 && this.spriteSheets[4] == null) {
                    this.spriteSheets[4] = ResourceLoader.getEntries(16385);
                    this.loadSprite(16384);
                    break;
                }
                break;
            }
            // Continue screen art and hint art.
            case 50: {
                if (this.spriteSheets[5] == null) {
                    this.spriteSheets[5] = ResourceLoader.getEntries(5121);
                    this.loadSprite(5120);
                }
                if (this.effectImages == null) {
                    this.effectImages = ResourceLoader.getEntries(24577);
                    this.loadSprite(24576);
                    this.setSprite(223, 24576, 0);
                    break;
                }
                break;
            }
            // Enemy sets for types 1 to 6. Endless mode loads both sets, into sheets 7 and 9.
            case 55: {
                if (this.gameMode == 1 && this.spriteSheets[7] == null) {
                    this.spriteSheets[7] = ResourceLoader.getEntries(9217);
                    this.loadSprite(9216);
                }
                if (this.gameMode == 2 && this.spriteSheets[7] == null) {
                    this.spriteSheets[7] = ResourceLoader.getEntries(15361);
                    this.loadSprite(15360);
                }
                else if (this.gameMode == 3) {
                    if (this.spriteSheets[7] == null) {
                        this.spriteSheets[7] = ResourceLoader.getEntries(9217);
                        this.loadSprite(9216);
                    }
                    if (this.spriteSheets[9] == null) {
                        this.spriteSheets[9] = ResourceLoader.getEntries(15361);
                        this.loadSprite(15360);
                        break;
                    }
                    break;
                }
                break;
            }
            // Type 7 sets. Endless mode loads both and the gauge art. Sprite 10 then starts on
            // animation 8 in every mode.
            case 60: {
                if (this.gameMode == 1) {
                    if (this.spriteSheets[8] == null) {
                        this.spriteSheets[8] = ResourceLoader.getEntries(10241);
                        this.loadSprite(10240);
                    }
                }
                else if (this.gameMode == 2 && this.spriteSheets[8] == null) {
                    this.spriteSheets[8] = ResourceLoader.getEntries(14337);
                    this.loadSprite(14336);
                }
                if (this.gameMode == 3) {
                    if (this.spriteSheets[8] == null) {
                        this.spriteSheets[8] = ResourceLoader.getEntries(10241);
                        this.loadSprite(10240);
                    }
                    if (this.spriteSheets[11] == null) {
                        this.spriteSheets[11] = ResourceLoader.getEntries(14337);
                        this.loadSprite(14336);
                    }
                    this.player.gaugeSprites = ResourceLoader.getEntries(1025);
                }
                this.setSprite(10, 18432, 8);
                break;
            }
            // Stage modes reload saved progress here, then the enemy animations start.
            case 65: {
                if (this.gameMode != 3) {
                    this.player.transferProgress((byte)0, 8);
                }
                this.initEnemyAnimations();
                // The score restarts only at a mode's first stage or in endless mode, so later
                // stages keep the running total.
                if ((this.stage == 0 && this.gameMode == 1) || (this.stage == 5 && this.gameMode == 2) || this.gameMode == 3) {
                    this.score = 0;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Walks all 512 slot rows. Types 1 to 4 draw while sprite 15 runs and free their row when it
     * ends. Type 5 also moves with sprite 16 before it is freed.
     */
    public void drawSlots(final Graphics graphics) {
        for (int i = 0; i < 512; ++i) {
            final int[] array = this.slotTable[i];
            final int n = array[0];
            switch (n) {
                case 1:
                case 2:
                case 3:
                case 4: {
                    if (this.advanceSprite(15, this.frameDelay)) {
                        this.drawSpriteAt(graphics, this.spriteSheets[10], array[1], array[2], array[3], 0);
                        break;
                    }
                    // The first finished effect in endless mode shows hint 5.
                    this.freeSlot(i);
                    if (this.player.hintsShown[5] == 0 && this.gameMode == 3) {
                        this.player.layoutMode = 5;
                        this.player.hintsShown[5] = 1;
                        this.player.screenId = 19;
                        this.stopMusic();
                        this.setSprite(223, 24576, 0);
                    }
                    break;
                }
                case 5: {
                    if (this.advanceSprite(16, this.frameDelay)) {
                        array[2] += this.getDeltaX(0);
                        array[3] += this.getDeltaY(0);
                        this.drawSpriteAt(graphics, this.spriteSheets[10], array[1], array[2], array[3], 0);
                        break;
                    }
                    this.freeSlot(i);
                    break;
                }
            }
        }
    }

    /**
     * Stops whatever is playing at index 0. playMusic calls this before every start.
     */
    public void stopMusic() {
        this.playerManager.stop(0);
    }

    public void initPlayerManager() {
        (this.playerManager = new PlayerManager(this, 6)).load(0, 28672, -1, 0);
        // Slots 1 to 4 are loaded with 1 in the third argument, while slots 0 and 5 use -1.
        this.playerManager.load(1, 23555, 1, 0);
        this.playerManager.load(2, 23553, 1, 0);
        this.playerManager.load(3, 23554, 1, 0);
        this.playerManager.load(4, 23552, 1, 0);
        this.playerManager.load(5, 27648, -1, 0);
    }

    /**
     * Loads the menu sheet only when it is missing. Menu and option animations come from resource
     * 6144.
     */
    public void loadMenuSprites() {
        if (this.player.backSprites == null) {
            this.player.backSprites = ResourceLoader.getEntries(6145);
            this.loadSprite(6144);
            this.setSpriteFlag(6144, true);
        }
    }

    /**
     * Puts the menu banners back at their start and restarts the menu animations. 209 uses variant
     * 2 with a save and 1 without, matching the 2710 and 2280 thresholds in handleInput.
     */
    public void resetMenu() {
        MainScreen.bannerX = 36;
        MainScreen.bannerY = 95;
        MainScreen.popupX = 105;
        MainScreen.popupY = 445;
        this.setSprite(202, 6144, 0);
        this.setSprite(203, 6144, 4);
        this.setSprite(204, 6144, 3);
        if (this.player.hasSave) {
            this.setSprite(209, 6144, 2);
        }
        else {
            this.setSprite(209, 6144, 1);
        }
        this.setSprite(205, 6144, 5);
        this.setSprite(206, 6144, 6);
    }

}
