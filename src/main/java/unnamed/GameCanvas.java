/*
 * Runs a game loop on its own thread, which the constructor starts and which waits until the
 * canvas is first shown. Each frame it applies pending resizes and pause or resume requests,
 * throttles timing, hands loader data to onData, calls the subclass's onUpdate and paints into a
 * letterboxed clip. Key events from the UI thread are recorded under bitLock in two byte arrays
 * that swapKeyState flips once per frame. loadSprite decodes animation banks into parallel arrays
 * indexed by bank position, and each animated sprite keeps an eight-short record in states.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The loop thread starts during construction but idles in run until onShow sets loopStarted, so
 * subclass constructors finish before onUpdate or paint can run.
 */
public abstract class GameCanvas extends BufferedCanvasView implements Runnable {
	private static Painter alphaPainter;
	public static GameCanvas instance;
	static Thread loopThread;
	/**
	 * Set to 0 at construction, 3 once run enters its main loop and 4 by shutdownLoop; reaching 4
	 * ends the loop.
	 */
	private static volatile byte loopState;
	private static volatile boolean loopStarted;
	/**
	 * dataBuffer and dataPos form a read cursor used by the static read methods; each read
	 * advances dataPos and nothing checks the bounds.
	 */
	public static byte[] dataBuffer;
	/**
	 * outBuffer and outPos form the matching write cursor; callers must size outBuffer for
	 * everything they write.
	 */
	public static byte[] outBuffer;
	public static int dataPos;
	public static int outPos;
	private static int canvasWidth;
	private static int canvasHeight;
	// Maps internal key slots to platform key codes
	private static final int[] keyCodeTable = new int[64];
	private static byte maxCount = 63;
	private static int initialFlag;
	public int offsetX;
	public int offsetY;
	private long lastFrameTime;
	/**
	 * Per bank, one char per piece holding height shifted left by 6 and a 6-bit kind in the low
	 * bits.
	 */
	private char[][] highs;
	/**
	 * Per bank, a table of frame durations indexed by the low 6 bits of a frame's flagStack byte.
	 */
	private char[][] frameDurations;
	private DataInputStream dataStream;
	/**
	 * Eight shorts per animated sprite: bank, animation, current frame, loops remaining, elapsed
	 * time in the frame, x, y and key frame.
	 */
	private short[] states;
	/**
	 * Set by getFirstPiece or drawSpriteIndexed and then read by drawSprite, collectPieces and
	 * computeBounds, so it must be set before those run.
	 */
	private int currentBank;
	/**
	 * Set when a key press is recorded; swapKeyState copies it into prevDirtyFlag and clears it.
	 */
	private boolean dirtyFlag;
	private boolean prevDirtyFlag;
	private boolean resetTimer;
	/**
	 * Running timing slack used by throttleFrame, clamped to the range -500 to 500.
	 */
	private int lagAccumulator;
	/**
	 * clipWidth and clipHeight are the logical drawing size; they equal the canvas size unless
	 * setSize asked for a fixed size.
	 */
	private int clipWidth;
	private int clipHeight;
	/**
	 * padX and padY give the offset of the clip area inside the canvas, about half of the leftover
	 * space on each axis.
	 */
	private int padX;
	PlayerManager soundPlayer;
	/**
	 * Written by setPendingData under getLock and consumed once by flushPending on the loop
	 * thread.
	 */
	private volatile boolean hasPendingData;
	private volatile int pendingCode;
	private volatile byte[] pendingBytes;
	private Object lock;
	private boolean initDone;
	boolean soundEnabled;
	private boolean vibrationEnabled;
	private boolean settingsApplied;
	private boolean needsRestore;
	private byte[] stringBytes;
	private char[] stringOffsets;
	private String[] strings;
	private TextRenderer textRenderer;
	/**
	 * Resource ids of loaded banks; bit 0x8000 is the keep flag set by setSpriteFlag, and a bank's
	 * index here indexes all per-bank arrays.
	 */
	private short[] ids;
	/**
	 * Per bank and animation: first frame index in the high 16 bits, a 6-bit loop count in bits 10
	 * to 15 and the frame count in the low 10 bits.
	 */
	private int[][] specs;
	/**
	 * Per frame: the low 6 bits select a duration in frameDurations, and bits 6 and 7 give the
	 * level that advanceSprite uses to choose key frames.
	 */
	private byte[][] flagStack;
	/**
	 * Per frame: group index in bits 22 to 31, signed x in bits 12 to 21, signed y in bits 2 to 11
	 * and an interpolation flag in the low 2 bits.
	 */
	private int[][] intervals;
	/**
	 * Per group, the index of its first piece in specData and highs.
	 */
	private char[][] pieceStarts;
	/**
	 * Per group: first placement index in the high 16 bits, piece count in bits 8 to 15 and
	 * placement count in the low 8 bits.
	 */
	private int[][] counts;
	/**
	 * Per placement: part index in bits 22 to 31, signed dx in bits 12 to 21, signed dy in bits 2
	 * to 11 and a flip state in the low 2 bits.
	 */
	private int[][] intervalStarts;
	/**
	 * Per piece: signed x in the top 11 bits, y in the next 11 and width in the low 10.
	 */
	private int[][] specData;
	private int padY;
	/**
	 * Copied from needsPaint at the start of each render, so the letterbox bars are redrawn only
	 * on frames that asked for a full repaint.
	 */
	private volatile boolean repaintNeeded;
	private volatile boolean needsPaint;
	private volatile long focusLostTime;
	private boolean pauseFlag;
	volatile HttpRequestThread loadThread;
	private Object bitLock = new Object();
	/**
	 * Per slot: the low 6 bits count presses up to 63, bit 64 means held and bit 128 means
	 * released.
	 */
	private byte[] frameKeys = new byte[128];
	private byte[] inputKeys = new byte[128];
	private int tickA = 1;
	private int tickB = 1;
	private int tickC = 1;
	private final Object loaderLock = new Object();
	/**
	 * Result of the last throttleFrame, between minDelay and maxDelay.
	 */
	private int frameDelay = 10;
	private int minDelay = 10;
	private int maxDelay = 100;
	private int initMinValue = minDelay;
	private int initMaxValue = maxDelay;
	private int sizeW = -1;
	private int sizeH = -1;
	/**
	 * -1 means no request, 1 asks to pause and 2 asks to resume; it is written under the
	 * loopThread monitor.
	 */
	private volatile int pendingState = -1;
	/**
	 * 1 while paused by pumpState and 2 while running.
	 */
	private int stateKind = 2;
	private long startMillis;
	protected MIDlet app;

	static {
		// Slot 0 stays 0, and keyIndex never returns it for a valid code. Some codes appear in
		// more than one slot, so one event can set several slots.
		keyCodeTable[1] = -1;
		keyCodeTable[2] = -3;
		keyCodeTable[3] = 35;
		keyCodeTable[4] = -8;
		keyCodeTable[5] = -4;
		keyCodeTable[6] = -2;
		keyCodeTable[7] = -8;
		keyCodeTable[8] = -5;
		keyCodeTable[9] = -10;
		keyCodeTable[10] = 42;
		keyCodeTable[11] = -16;
		keyCodeTable[12] = -17;
		keyCodeTable[13] = -13;
		keyCodeTable[14] = -14;
		keyCodeTable[15] = -9;
		// Slots 16 to 25 hold the codes 48 to 57 in order.
		for (int i = 0; i < 10; ++i) {
			keyCodeTable[i + 16] = i + 48;
		}
		keyCodeTable[27] = -6;
		keyCodeTable[29] = -7;
		keyCodeTable[30] = -1;
		keyCodeTable[31] = -2;
		keyCodeTable[32] = -3;
		keyCodeTable[33] = -4;
		keyCodeTable[34] = -5;
		keyCodeTable[35] = -23;
		keyCodeTable[36] = -20;
		keyCodeTable[37] = -21;
		keyCodeTable[39] = -22;
		keyCodeTable[40] = -15;
		initialFlag = 1;
	}

	/**
	 * Full screen is set before the size is read. The loop thread starts here but waits for
	 * onShow, and updateSize then takes the current width and height and applies the default clip
	 * size.
	 */
	public GameCanvas(MIDlet app) {
		super(false);
		setFullScreenMode(true);
		startMillis = System.currentTimeMillis();
		instance = this;
		this.app = app;
		loopState = 0;
		loopStarted = false;
		loopThread = new Thread(this);
		loopThread.start();
		clampDelays();
		initHooks();
		updateSize();
	}

	/**
	 * A null Graphics only marks the frame for repainting. Otherwise, when the clip is smaller
	 * than the canvas, the origin is moved to the padding offset before paint runs.
	 */
	private void renderFrame(Graphics g) {
		if (g == null) {
			this.needsPaint = true;
		} else {
			int width = this.getCanvasWidth();
			int height = this.getCanvasHeight();
			if (width != this.clipWidth || height != this.clipHeight) {
				if (this.repaintNeeded) {
					// Black out the letterbox bars around the clip area
					int barHeight = height - this.clipHeight + 1 >>> 1;
					g.setColor(-16777216);
					if (barHeight > 0) {
						if (this.padY > 0) {
							g.fillRect(0, 0, width, this.padY);
						}
						g.fillRect(0, height - barHeight, width, barHeight);
					}
					int barWidth = width - this.clipWidth + 1 >>> 1;
					if (barWidth > 0) {
						if (this.padX > 0) {
							g.fillRect(0, this.padY, this.padX, this.clipHeight);
						}
						g.fillRect(width - barWidth, this.padY, barWidth, this.clipHeight);
					}
				}
				// Translating before clipTo lets paint draw in clip coordinates starting at 0,0.
				g.translate(this.padX, this.padY);
			}
			this.clipTo(g);
			this.paint(g);
		}
	}

	/**
	 * Writes five shorts per matching piece of the group (x, y, width, height, kind) into out and
	 * returns how many were written; uses the bank in currentBank.
	 */
	private int collectPieces(short[] out, int group, int flipState, boolean filter, int filterKind) {
		char start = this.pieceStarts[this.currentBank][group];
		int end = (this.counts[this.currentBank][group] >> 8 & 0xFF) + start;
		int found = 0;
		int index = start;
		int pos = 0;
		// Stops when five more shorts would not fit: with out.length 10, pieces are written at
		// positions 0 and 5, and a third at 10 fails the test 14 < 10.
		while (index < end && pos + 4 < out.length) {
			// Packed piece: x in the top 11 bits, y in the next 10, width in the low 10
			int packed = this.specData[this.currentBank][index];
			int x = packed >> 21;
			int y = packed << 11 >> 21;
			int width = packed & 0x3FF;
			char[] attrs = this.highs[this.currentBank];
			int next = index + 1;
			char attr = attrs[index];
			int height = attr >> 6;
			int kind = attr & 0x3F;
			// Skipped pieces use no output space and are not counted.
			if (filter && kind != filterKind) {
				index = next;
				continue;
			}
			found++;
			// Mirroring keeps the box's extent: x 3 with width 5 covers 3 to 8 and becomes -8,
			// which covers -8 to -3.
			if ((flipState & 2) != 0) {
				x = -(x + width);
			}
			if ((flipState & 1) != 0) {
				y = -(y + height);
			}
			out[pos++] = (short) x;
			out[pos++] = (short) y;
			out[pos++] = (short) width;
			out[pos++] = (short) height;
			out[pos++] = (short) kind;
			index = next;
		}
		return found;
	}

	public static Image createRgbImage(int[] rgb, int width, int height, boolean processAlpha) {
		ResourceLoader.touch();
		Image image = Image.createRGBImage(rgb, width, height, processAlpha);
		ResourceLoader.touch();
		return image;
	}

	public static void appendInt(StringBuffer sb, int value) {
		appendIntWidth(sb, value, 0);
	}

	public static void appendPadded(StringBuffer sb, int val, int minDigits, int index) {
		if (val < 0) {
			sb.insert(index, '-');
			val = -val;
			++index;
		}
		if (val < 65536) {
			// q = val / 10 without division
			do {
				int q = (val * 52429) >>> 19;
				// Subtracting q*10 leaves the last digit, which is inserted at the same index each
				// time, so earlier digits land in front: 1234 inserts 4, then 3, 2 and 1.
				sb.insert(index, (char) ('0' + (val - (q * 10))));
				--minDigits;
				val = q;
			} while (val != 0);
			// Pads with leading zeros after the digits are in place, so 7 with minDigits 3 gives
			// 007.
			while (minDigits > 0) {
				--minDigits;
				sb.insert(index, '0');
			}
		} else {
			// Values of 65536 or more skip padding and use the StringBuffer's own formatting.
			sb.insert(index, val);
		}
	}

	public static void setLoopThread(Thread thread) {
		loopThread = thread;
	}

	/**
	 * Big-endian, high byte first, matching readShort.
	 */
	public static void writeShort(short value) {
		outBuffer[outPos] = (byte) (value >> 8);
		++outPos;
		outBuffer[outPos] = (byte) value;
		++outPos;
	}

	/**
	 * Uses the same placement encoding as drawSprite but only measures; the group's placements
	 * come from counts and intervalStarts of currentBank.
	 */
	private void computeBounds(Sprite[] arr, int idx, int flipState, int[] bounds) {
		int entryVal = counts[currentBank][idx];
		int index = entryVal >>> 16;
		int[] placements = intervalStarts[currentBank];
		int end = (entryVal & 0xFF) + index;
		int top = Integer.MAX_VALUE;
		int bottom = Integer.MIN_VALUE;
		int right = Integer.MIN_VALUE;
		int left = Integer.MAX_VALUE;
		while (index < end) {
			int packed = placements[index++];
			// Each placement's own flip is XORed with the caller's, so flipping a flipped part
			// cancels it.
			int effFlip = (packed & 3) ^ flipState;
			// The part's base offset is added to the placement's signed dx and dy before any
			// mirroring.
			Sprite item = arr[packed >>> 22];
			int finalX = item.xOffset + ((packed << 10) >> 22);
			int finalY = ((packed << 20) >> 22) + item.yOffset;
			if ((effFlip & 2) != 0) {
				finalX = -(finalX + item.frameWidth);
			}
			if ((effFlip & 1) != 0) {
				finalY = -(finalY + item.frameHeight);
			}
			left = Math.min(left, finalX);
			top = Math.min(top, finalY);
			right = Math.max(right, item.frameWidth + finalX);
			bottom = Math.max(bottom, finalY + item.frameHeight);
		}
		// bounds receives the left edge, top edge, width and height of all placed parts after
		// flipping.
		bounds[0] = left;
		bounds[1] = top;
		bounds[2] = right - left;
		bounds[3] = bottom - top;
	}

	/**
	 * These three helpers copy row references, so old and new tables share the same rows; map
	 * gives the old index for each new row.
	 */
	private void remapByteRows(byte[][] src, char[] map, byte[][] dst) {
		for (int i = 0; i < map.length; ++i) {
			dst[i] = src[map[i]];
		}
	}

	private void remapCharRows(char[][] src, char[] map, char[][] dst) {
		for (int i = 0; i < map.length; ++i) {
			dst[i] = src[map[i]];
		}
	}

	private void remapIntRows(int[][] src, char[] map, int[][] dst) {
		for (int i = 0; i < map.length; ++i) {
			dst[i] = src[map[i]];
		}
	}

	private boolean testFlag(byte code, byte mask) {
		return (this.keyBit(code) & mask) != 0;
	}

	/**
	 * Uses strict comparisons, so rectangles that only share an edge do not overlap: 0,0,10,10 and
	 * 10,0,10,10 give false.
	 */
	public static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
		return ax < bx + bw && bx < ax + aw && ay < by + bh && by < ay + ah;
	}

	/**
	 * Never shrinks; existing values are copied and new entries start at zero. A null array is
	 * treated as empty.
	 */
	private short[] growShorts(short[] arr, int minLen) {
		if (arr == null) {
			arr = new short[0];
		}
		if (minLen > arr.length) {
			short[] newArr = new short[minLen];
			System.arraycopy(arr, 0, newArr, 0, arr.length);
			arr = newArr;
		}
		return arr;
	}

	/**
	 * Allocates a new array on every call, so each append costs a copy of the whole array.
	 */
	private short[] appendShort(short[] arr, short value) {
		if (arr == null) {
			arr = new short[0];
		}
		short[] newArr = new short[arr.length + 1];
		System.arraycopy(arr, 0, newArr, 0, arr.length);
		newArr[arr.length] = value;
		return newArr;
	}

	/**
	 * Appends one newly allocated row of the given size, leaving existing rows shared with the old
	 * outer array.
	 */
	private byte[][] appendByteRow(byte[][] arr, int size) {
		if (arr == null) {
			arr = new byte[0][];
		}
		byte[][] newArr = new byte[arr.length + 1][];
		System.arraycopy(arr, 0, newArr, 0, arr.length);
		newArr[arr.length] = new byte[size];
		return newArr;
	}

	private char[][] appendCharRow(char[][] arr, int size) {
		if (arr == null) {
			arr = new char[0][];
		}
		char[][] newArr = new char[arr.length + 1][];
		System.arraycopy(arr, 0, newArr, 0, arr.length);
		newArr[arr.length] = new char[size];
		return newArr;
	}

	private int[][] appendIntRow(int[][] arr, int size) {
		if (arr == null) {
			arr = new int[0][];
		}
		int[][] newArr = new int[arr.length + 1][];
		System.arraycopy(arr, 0, newArr, 0, arr.length);
		newArr[arr.length] = new int[size];
		return newArr;
	}

	/**
	 * Delays of 50 ms or more yield first. An interrupt is swallowed, so the sleep can end early.
	 */
	public static void sleepFor(int millis) {
		if (millis > 0) {
			if (millis >= 50) {
				Thread.yield();
			}

			try {
				Thread.sleep(millis);
			} catch (InterruptedException ex) {
				;
			}

		}
	}

	/**
	 * Big-endian, matching readInt.
	 */
	public static void writeInt(int i) {
		outBuffer[outPos] = (byte) (i >> 24);
		++outPos;
		outBuffer[outPos] = (byte) (i >> 16);
		++outPos;
		outBuffer[outPos] = (byte) (i >> 8);
		++outPos;
		outBuffer[outPos] = (byte) i;
		++outPos;
	}

	/**
	 * Modes 0, 1 and 2 are passed on as platform orientation requests; any other mode is refused
	 * and returns false. readOrientation maps the values back.
	 */
	private boolean setOrientation(int mode) {
		boolean applied;
		switch (mode) {
			case 0:
				Platform.getActivity().setRequestedOrientation(-1);
				applied = true;
				break;
			case 1:
				Platform.getActivity().setRequestedOrientation(1);
				applied = true;
				break;
			case 2:
				Platform.getActivity().setRequestedOrientation(0);
				applied = true;
				break;
			default:
				applied = false;
				break;
		}
		return applied;
	}

	/**
	 * Compares without the keep flag and returns -1 when the id is not loaded.
	 */
	private int indexOfSprite(int id) {
		int index = -1;

		for (int i = 0; i < this.ids.length; ++i) {
			if (id == (this.ids[i] & 32767)) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Sets currentBank as a side effect and returns the group index stored in the top 10 bits of
	 * the sprite's key frame.
	 */
	private int getFirstPiece(int id) {
		int base = id * 8;
		this.currentBank = this.states[base + 0];
		short animation = this.states[base + 1];
		int first = this.specs[this.currentBank][animation] >>> 16;
		int frame = this.states[base + 7] + first;
		return this.intervals[this.currentBank][frame] >>> 22;
	}

	/**
	 * Positive codes below 64 map to themselves and negative codes from -1 to -64 map to 63 -
	 * code, for example -1 to 64 and -64 to 127. Zero and anything outside the range give -1.
	 */
	private int keyIndex(int code) {
		return code != 0 && code < keyCodeTable.length && code >= -keyCodeTable.length ? (code < 0 ? keyCodeTable.length - 1 - code : code) : -1;
	}

	private int mapKeyCode(int code) {
		return code;
	}

	private void onKeyDownHook(int code) {
	}

	/**
	 * Each entry becomes the running total in its high 16 bits ORed with its length: lengths 3 and
	 * 2 give 3 and (3 << 16) | 2, and the method returns 5.
	 */
	private int readRunLengths(int[] out) throws IOException {
		int total = 0;

		for (int i = 0; i < out.length; ++i) {
			int length = this.readVarInt();
			out[i] = total << 16 | length;
			total += length;
		}

		return total;
	}

	/**
	 * Called from the UI thread. Every slot whose table code matches is updated. A press is
	 * ignored for slots already held, so auto-repeat does not raise the press count.
	 */
	private void setKeyState(int code, boolean pressed) {
		if (code != 0) {
			synchronized (this.bitLock) {
				if (pressed) {
					this.dirtyFlag = true;
				}

				for (int i = 1; i < 64; ++i) {
					if (keyCodeTable[i] == code && (!pressed || (this.inputKeys[i] & 64) == 0)) {
						this.setKeyFlag(i, pressed);
					}
				}
			}
		}
	}

	/**
	 * Draws each placement of the group at x, y, combining the placement's flip with the caller's.
	 */
	private void drawSprite(Graphics g, Sprite[] parts, int group, int x, int y, int flipState) {
		int entry = this.counts[this.currentBank][group];
		int index = entry >>> 16;
		int[] placements = this.intervalStarts[this.currentBank];
		int end = (entry & 0xFF) + index;
		for (; index < end; index++) {
			int packed = placements[index];
			int dx = packed << 10 >> 22;
			int dy = packed << 20 >> 22;
			Sprite part = parts[packed >>> 22];
			// Parts are shared Sprite objects, so the offset is added only for this draw and then
			// removed; skipping the undo would shift the part on every later draw.
			part.xOffset += dx;
			part.yOffset += dy;
			part.draw(g, x, y, packed & 3 ^ flipState);
			part.xOffset -= dx;
			part.yOffset -= dy;
		}
	}

	/**
	 * Appends at the end of the buffer by inserting at the current length.
	 */
	public static void appendIntWidth(StringBuffer sb, int value, int minDigits) {
		appendPadded(sb, value, minDigits, sb.length());
	}

	private Object getLock() {
		if (this.lock == null) {
			this.lock = new Object();
		}

		return this.lock;
	}

	/**
	 * Drops any data the loader has posted but the loop has not yet delivered.
	 */
	private void clearPendingData() {
		synchronized (this.getLock()) {
			this.hasPendingData = false;
			this.pendingBytes = null;
		}
	}

	public static boolean readBool() {
		return readByte() != 0;
	}

	/**
	 * These readers move dataPos forward; reading past the end of dataBuffer throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static byte readByte() {
		return dataBuffer[dataPos++];
	}

	public static short readShort() {
		return (short) (dataBuffer[dataPos++] << 8 | dataBuffer[dataPos++] & 255);
	}

	public static char readChar() {
		return (char) readShort();
	}

	/**
	 * The first byte keeps its sign and the rest are masked to 0 to 255, giving a big-endian int.
	 */
	public static int readInt() {
		int value = dataBuffer[dataPos++];
		value = value << 8 | dataBuffer[dataPos++] & 255;
		value = value << 8 | dataBuffer[dataPos++] & 255;
		value = value << 8 | dataBuffer[dataPos++] & 255;
		return value;
	}

	public static long readLong() {
		long value = readInt();
		// The mask stops the low half's sign from filling the high 32 bits.
		value = value << 32 | readInt() & 4294967295L;
		return value;
	}

	/**
	 * The length prefix counts bytes, one per char, so only chars 0 to 255 round-trip through
	 * writeString.
	 */
	public static String readString() {
		char length = readChar();
		char[] chars = new char[length];

		for (int i = 0; i < length; ++i) {
			chars[i] = (char) (dataBuffer[dataPos + i] & 255);
		}

		dataPos += length;
		return new String(chars);
	}

	private int readOrientation() {
		int mode;
		switch (Platform.getActivity().getRequestedOrientation()) {
			case 0:
				mode = 2;
				break;
			case 1:
				mode = 1;
				break;
			default:
				mode = 0;
				break;
		}
		return mode;
	}

	/**
	 * When the locked branch runs, the orientation is requested and polled every 20 ms for up to
	 * 250 ms. Once it is reported, the rest of that time waits for needsRestore, which
	 * onSizeChanged sets.
	 */
	private void applyOrientation() {
		int portrait;
		int locked;

		if ("PORTRAIT".equalsIgnoreCase("NONE")) {
			portrait = 1;
			locked = 1;
		} else if ("LANDSCAPE".equalsIgnoreCase("NONE")) {
			portrait = 0;
			locked = 1;
		} else {
			portrait = 0;
			locked = 0;
		}

		if (locked != 0) {
			int mode;
			if (portrait != 0) {
				mode = 1;
			} else {
				mode = 2;
			}
			this.setOrientation(mode);

			long deadline = System.currentTimeMillis() + 250L;

			do {
				if (System.currentTimeMillis() >= deadline) {
					return;
				}

				sleepFor(20);
			} while (this.getOrientation() != mode);

			if (mode != 0) {
				while (System.currentTimeMillis() < deadline && !this.needsRestore) {
					sleepFor(20);
				}
			}
		}
	}

	private void onResumeHook() {
	}

	/**
	 * Decodes every string once and frees the raw bytes and offsets, after which getString reads
	 * from the array.
	 */
	private void buildStrings() {
		this.strings = null;
		if (this.stringBytes != null) {
			String[] built = new String[this.stringOffsets.length - 1];

			for (int i = 0; i < built.length; ++i) {
				built[i] = this.getString(i);
			}

			this.strings = built;
			this.stringBytes = null;
			this.stringOffsets = null;
		}
	}

	// One byte, or 255 followed by a char
	private int readVarInt() throws IOException {
		int value = this.dataStream.read();
		if (value == 255) {
			value = this.dataStream.readChar();
		}

		return value;
	}

	// One signed byte, or -128 followed by a short
	private int readVarShort() throws IOException {
		int value = this.dataStream.readByte();
		if (value == -128) {
			value = this.dataStream.readShort();
		}

		return value;
	}

	private void resetKeys() {
	}

	private void resetSound() {
	}

	private void resetCache() {
	}

	/**
	 * Created on first use and shared by all callers through drawShared.
	 */
	public static Painter getAlphaPainter() {
		if (alphaPainter == null) {
			alphaPainter = new LogHolder();
		}

		return alphaPainter;
	}

	/**
	 * Bit 4 swaps axes, taking the other coordinate and negating it when bit 1 is set; otherwise
	 * bit 2 mirrors x. With offset 3,5 and c, d zero, mode 2 gives -3 and mode 5 gives -5.
	 */
	private int mirrorX(int a, int b, int c, int d, int mode) {
		if ((mode & 4) != 0) {
			if ((mode & 1) == 0) {
				a = b;
			} else {
				a = -(b + d);
			}
		} else if ((mode & 2) != 0) {
			a = -(a + c);
		}

		return a;
	}

	/**
	 * Any parse failure, including a null text, returns fallback unchanged.
	 */
	public static int parseIntOr(String text, int fallback, int radix) {
		try {
			fallback = Integer.parseInt(text, radix);
		} catch (Exception ex) {
			;
		}

		return fallback;
	}

	/**
	 * A press saturates the count at 63 and sets held. A release of a held slot keeps the count,
	 * clears held and sets the release bit; a release of a slot that is not held does nothing.
	 */
	private void setKeyFlag(int slot, boolean pressed) {
		synchronized (this.bitLock) {
			byte count = (byte) (this.inputKeys[slot] & 63);
			if (pressed) {
				if (count < 63) {
					++count;
				}

				this.inputKeys[slot] = (byte) (count | 64);
				this.dirtyFlag = true;
			} else if ((this.inputKeys[slot] & 64) != 0) {
				this.inputKeys[slot] = (byte) (count | 128);
			}
		}
	}

	/**
	 * Adds three sections to values already there: an unsigned value into bits 22 and up, then two
	 * signed 10-bit values into bits 12 to 21 and 2 to 11, so -1 fills its whole field. The low 2
	 * bits are kept.
	 */
	private void readFlags(int[] out) throws IOException {
		int length = out.length;

		for (int i = 0; i < length; ++i) {
			out[i] |= this.readVarInt() << 22;
		}

		for (int i = 0; i < length; ++i) {
			out[i] |= (this.readVarShort() << 22) >>> 10;
		}

		for (int i = 0; i < length; ++i) {
			out[i] |= (this.readVarShort() << 22) >>> 20;
		}
	}

	private final void beginFrame() {
	}

	private final void endFrame() {
	}

	public static Thread getLoopThread() {
		return loopThread;
	}

	/**
	 * Runs once before the main loop. If a pause or resume was requested during startup, it polls
	 * every 100 ms until a resume request appears, which it consumes, or until the loop is
	 * stopped.
	 */
	private void waitForLoop() {
		if (this.pendingState != -1) {
			while (loopState != 4) {
				synchronized (loopThread) {
					if (this.pendingState == 2) {
						this.pendingState = -1;
						return;
					}
				}

				sleepFor(100);
			}
		}
	}

	private void stopHook() {
	}

	private void releaseCaches() {
		EventDispatcher.init();
		MouseInput.init();
	}

	private void restoreCaches() {
		EventDispatcher.reset();
		MouseInput.resetRegion();
	}

	private void onStateReset() {
	}

	/**
	 * Makes minDelay at most maxDelay, minDelay at least 0 and maxDelay at least 1; initial values
	 * 120 and 30 give 30 and 120.
	 */
	private void clampDelays() {
		this.minDelay = Math.min(this.initMinValue, this.initMaxValue);
		this.minDelay = Math.max(this.minDelay, 0);
		this.maxDelay = Math.max(this.initMinValue, this.initMaxValue);
		this.maxDelay = Math.max(this.maxDelay, 1);
	}

	private long now() {
		return System.currentTimeMillis();
	}

	// Keeps the frame rate steady by sleeping off accumulated slack
	private void throttleFrame() {
		// A reset, set by setState for states 0, 1 and 2, skips timing for one frame so time spent
		// outside the loop is not counted as lag.
		long time = this.now();
		if (this.resetTimer) {
			this.resetTimer = false;
			this.frameDelay = this.minDelay;
			this.lagAccumulator = 0;
		} else {
			int elapsed = (int) (time - this.lastFrameTime);
			int delay;
			if (elapsed < this.minDelay) {
				delay = this.minDelay;
			} else {
				delay = elapsed;
			}
			if (elapsed < 0) {
				elapsed = 0;
			}

			// A frame shorter than minDelay adds its shortfall to the accumulator, limited to 250
			// per frame.
			int diff = delay - elapsed;
			if (diff > 250) {
				diff = 250;
			} else if (diff < -250) {
				diff = -250;
			}

			this.lagAccumulator += diff;
			if (this.lagAccumulator > 500) {
				this.lagAccumulator = 500;
			} else if (this.lagAccumulator < -500) {
				this.lagAccumulator = -500;
			}

			// Once the slack passes 40, this frame's elapsed time is added, an eighth of the total
			// is slept, and the time since the last frame is subtracted. For example, 42 plus 4
			// gives 46, a 5 ms sleep follows, and about 9 ms is then removed.
			if (this.lagAccumulator > 40) {
				this.lagAccumulator -= -elapsed;
				sleepFor(this.lagAccumulator / 8);
				time = this.now();
				this.lagAccumulator += -Math.max((int) (time - this.lastFrameTime), 0);
			}

			if (delay > this.maxDelay) {
				this.frameDelay = this.maxDelay;
			} else {
				this.frameDelay = delay;
			}
		}

		this.lastFrameTime = time;
	}

	private final void preUpdate() {
	}

	private void initHooks() {
	}

	private void updateHook() {
	}

	private void loadHook() {
	}

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Runs at the start of each frame on the loop thread, so a size change from the UI thread is
	 * applied between frames.
	 */
	private void restoreIfNeeded() {
		if (this.needsRestore) {
			if (this.updateSize()) {
				this.setState(4);
			}

			this.needsRestore = false;
			this.onResumeHook();
		}
	}

	/**
	 * Stores the current view size in the static fields and reapplies the last requested clip
	 * size. It always returns true.
	 */
	private boolean updateSize() {
		int width = this.getWidth();
		int height = this.getHeight();
		canvasWidth = width;
		canvasHeight = height;

		this.setSize(this.sizeW, this.sizeH);

		return true;
	}

	/**
	 * Setting state 4 ends the loop in run, which then runs its shutdown block.
	 */
	private void shutdownLoop() {
		loopState = 4;
		ResourceLoader.release();
		if (this.soundPlayer != null) {
			this.soundPlayer.shutdown();
		}
	}

	/**
	 * Handles pause and resume requests on the loop thread. The first pass pauses input and sets
	 * pauseFlag, so one more frame is updated and painted; a resume first waits until the canvas
	 * is shown.
	 */
	private void pumpState() {
		while (this.pendingState != -1) {
			if (stateKind != 1) {
				MouseInput.setIgnoreInput(true);
				MouseInput.refresh();
				MouseInput.setSuspended(false);
				setState(1);
				stateKind = 1;
				pauseFlag = true;
			}

			Thread thread = loopThread;
			if (thread == null) {
				break;
			}

			synchronized (thread) {
				if (this.pendingState == 1) {
					this.pendingState = -1;
				}
			}

			// The loop thread blocks here while a resume is pending and the canvas is hidden.
			while (this.pendingState == 2 && !isShown()) {
				sleepFor(50);
			}

			while (this.pendingState == 2 && isShown()) {
				// Wait until the canvas has been shown for a while before resuming
				if ((int) (System.currentTimeMillis() - this.focusLostTime) < 750) {
					sleepFor(250);
					continue;
				}

				// Checks again under the monitor, because requestState may have replaced the
				// request during the wait.
				synchronized (thread) {
					if (this.pendingState != 2) {
						continue;
					}

					this.pendingState = -1;
				}
				setState(2);
				MouseInput.setSuspended(false);
				MouseInput.setIgnoreInput(false);
				stateKind = 2;
				this.setState(5);
			}
		}
	}

	/**
	 * Mirror of mirrorX for y: bit 4 takes x, negated when bit 2 is set; otherwise bit 1 mirrors
	 * y. With offset 3,5, mode 4 gives 3 and mode 1 gives -5.
	 */
	private int mirrorY(int a, int b, int c, int d, int mode) {
		if ((mode & 4) != 0) {
			if ((mode & 2) == 0) {
				b = a;
			} else {
				b = -(a + c);
			}
		} else if ((mode & 1) != 0) {
			b = -(b + d);
		}

		return b;
	}

	public static void writeChar(char c) {
		writeShort((short) c);
	}

	public static void writeByte(byte b) {
		outBuffer[outPos] = b;
		++outPos;
	}

	/**
	 * Called by the loader thread; a later call replaces data that has not yet been delivered. An
	 * empty array is stored as null.
	 */
	final void setPendingData(int code, byte[] bytes) {
		synchronized (this.getLock()) {
			this.hasPendingData = true;
			this.pendingCode = code;
			if (bytes != null && bytes.length == 0) {
				bytes = null;
			}
			this.pendingBytes = bytes;
		}
	}

	/**
	 * Reads the frame buffer, not the input buffer, so results only change after swapKeyState.
	 * Invalid codes read as 0.
	 */
	private byte keyBit(byte code) {
		int slot = this.keyIndex(code);
		return slot >= 0 ? this.frameKeys[slot] : 0;
	}

	public static void writeBool(boolean b) {
		writeByte((byte) (b ? 1 : 0));
	}

	/**
	 * Writes a char length and then only the low byte of each char.
	 */
	public static void writeString(String str) {
		int length = str.length();
		writeChar((char) length);
		for (int j = 0; j < length; ++j) {
			outBuffer[outPos] = (byte) str.charAt(j);
			++outPos;
		}
	}

	public static int parseInt(String text, int fallback) {
		return parseIntOr(text, fallback, 10);
	}

	public void clipTo(Graphics g) {
		g.setClip(0, 0, this.clipWidth, this.clipHeight);
	}

	public abstract void onUpdate();

	/**
	 * State 3 shuts down and exits unless the loop is already stopped. States 0, 1 and 2 force a
	 * repaint, reset frame timing and clear all keys.
	 */
	public void setState(int state) {
		if (state == 3) {
			if (loopState == 4) {
				return;
			}

			this.shutdownLoop();
			this.app.exitMidlet();
		}

		if (state == 0 || state == 1 || state == 2) {
			this.needsPaint = true;
			this.resetTimer = true;
			this.clearKeys();
			this.onStateReset();
		}
	}

	/**
	 * Checks the animation's frame count, then collects pieces of the group named by the key
	 * frame.
	 */
	public int collectPieceCount(short[] arr, int idx, int flipState) {
		return this.getSpritePieceCount(idx) > 0 ? this.collectPieces(arr, this.getFirstPiece(idx), flipState, false, 0) : 0;
	}

	/**
	 * Pointer presses go to EventDispatcher and, when enabled, to MouseInput with action 1; drag
	 * uses 2 and release uses 3.
	 */
	final void notifyKeyDown(int x, int y, int unused, long time) {
		EventDispatcher.dispatchPointer(0, x, y, true, true, null);
		if (MouseInput.isEnabled()) {
			MouseInput.dispatch((byte) 0, x, y, (byte) 1, time);
		}
	}

	/**
	 * The id must be loaded; otherwise the search runs past the end of ids and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setSpriteFlag(int id, boolean flag) {
		int i;
		for (i = 0; id != (this.ids[i] & 32767); ++i) {
			;
		}

		if (flag) {
			this.ids[i] |= 0x8000;
		} else {
			this.ids[i] &= 32767;
		}
	}

	public void onData(int code, byte[] bytes) {
	}

	/**
	 * Draws the group of the sprite's key frame; getFirstPiece sets the bank that drawSprite
	 * reads.
	 */
	public void drawSpriteAt(Graphics g, Sprite[] parts, int id, int x, int y, int flipState) {
		if (this.getSpritePieceCount(id) != 0) {
			this.drawSprite(g, parts, this.getFirstPiece(id), x, y, flipState);
		}
	}

	/**
	 * A missing id leaves currentBank at -1.
	 */
	public void drawSpriteIndexed(Graphics g, Sprite[] parts, int resId, int group, int x, int y, int flipState) {
		this.currentBank = this.indexOfSprite(resId);
		this.drawSprite(g, parts, group, x, y, flipState);
	}

	/**
	 * Synchronized with stopLoader and getLoadProgress. The old reference and its undelivered data
	 * are dropped first, and the new thread is fully configured before start.
	 */
	public synchronized void startLoader(String url, String headers, byte[] body) {
		stopLoader();
		this.loadThread = new HttpRequestThread();
		this.loadThread.manager = this;
		this.loadThread.url = url;
		this.loadThread.requestHeaders = headers;
		this.loadThread.requestBody = body;
		this.loadThread.start();
	}

	/**
	 * Bounds are computed around the origin with flips applied and then moved by originX and
	 * originY. bounds is untouched when the animation has no frames.
	 */
	public void computeSpriteBounds(Sprite[] arr, int idx, int originX, int originY, int flipState, int[] bounds) {
		if (this.getSpritePieceCount(idx) > 0) {
			this.computeBounds(arr, this.getFirstPiece(idx), flipState, bounds);
			bounds[0] += originX;
			bounds[1] += originY;
		}
	}

	public boolean deleteStoredData(int key) {
		return this.storeData(key, null);
	}

	/**
	 * Reads the file byte by byte into memory. It returns null if the file cannot be opened or a
	 * read fails.
	 */
	public byte[] readStoredData(int key) {
		String fileName = "JgDataPersistence" + key;
		byte[] data;

		try {
			BufferedInputStream buffInputStream = new BufferedInputStream(Platform.getActivity().openFileInput(fileName));
			int available = buffInputStream.available();
			ByteArrayOutputStream baos = new ByteArrayOutputStream(available <= 0 ? 1024 : available);
			data = null;

			try {
				while (true) {
					int b = buffInputStream.read();
					if (b == -1) {
						break;
					}
					baos.write(b);
				}

				data = baos.toByteArray();
			} catch (IOException ex) {
				;
			}

			buffInputStream.close();
			baos.close();
		} catch (IOException ex) {
			data = null;
		}

		return data;
	}

	/**
	 * Does nothing when vibration is off, and any error from the platform is ignored.
	 */
	public final void vibrate(int duration) {
		if (this.isVibrationEnabled()) {
			try {
				DisplayManager.getInstance(this.app).vibrate(duration);
			} catch (Throwable ex) {
				;
			}
		}
	}

	public boolean setOrientationAndWait(int mode) {
		boolean applied = this.setOrientation(mode);
		sleepFor(20);
		return applied;
	}

	public final Image getImage(int id) {
		return ResourceLoader.getImage(id);
	}

	/**
	 * The byte range of entry i runs from offsets i to i + 1. A decode failure returns null.
	 */
	public final String getString(int index) {
		String text;
		if (this.strings != null) {
			text = this.strings[index];
		} else {
			char start = this.stringOffsets[index];
			int length = this.stringOffsets[index + 1] - start;
			if (this.stringOffsets[0] != 0) {
				length -= 2;
			}

			try {
				text = new String(this.stringBytes, start, length, "UTF-8");
			} catch (Exception ex) {
				text = null;
			}
		}

		return text;
	}

	/**
	 * Format: a short count, then for each entry a short length and that many bytes. Offsets are
	 * built as the running total, and on success the strings are decoded at once by buildStrings.
	 */
	public final void loadStrings(int resId) {
		this.strings = null;
		this.stringBytes = null;
		this.stringOffsets = null;
		ResourceLoader.touch();
		if (resId != -1) {
			try {
				DataInputStream stream = ResourceLoader.openStream(resId);
				this.stringOffsets = new char[stream.readShort() + 1];
				// The header uses 2 * (count + 1) bytes, one count short and one length short per
				// entry, so the rest of the resource is text: count 3 with 8 header bytes.
				this.stringBytes = new byte[ResourceLoader.getSize(resId) - (this.stringOffsets.length << 1)];
				char offset = 0;

				int i;
				for (i = 0; i < this.stringOffsets.length - 1; ++i) {
					this.stringOffsets[i] = offset;
					short length = stream.readShort();
					if (length > 0) {
						stream.readFully(this.stringBytes, offset, length);
					}

					offset = (char) (offset + length);
				}

				this.stringOffsets[i] = offset;
			} catch (Exception ex) {
				;
			}

			this.buildStrings();
		}
	}

	/**
	 * Returns at once if the id is loaded, ignoring the keep flag. Otherwise it appends one row to
	 * every per-bank array in file order; an exception stops reading, and rows appended so far
	 * stay.
	 */
	public void loadSprite(int resId) {
		if (this.ids != null) {
			for (int i = 0; i < this.ids.length; ++i) {
				if (resId == (this.ids[i] & 32767)) {
					return;
				}
			}
		}

		this.ids = this.appendShort(this.ids, (short) resId);
		int bank = this.ids.length - 1;

		try {
			this.dataStream = ResourceLoader.openStream(resId);
			this.dataStream.read();
			int value = this.dataStream.readChar();
			this.specs = this.appendIntRow(this.specs, value);
			// Frame counts are read as run lengths, so specs gets each animation's first frame and
			// count, and the total sizes the frame tables.
			int pieceCount = this.readRunLengths(this.specs[bank]);

			for (int i = 0; i < value; ++i) {
				// Adds each animation's 6-bit loop count in bits 10 to 15.
				this.specs[bank][i] |= (this.readVarShort() & 63) << 10;
			}

			this.flagStack = this.appendByteRow(this.flagStack, pieceCount);
			this.intervals = this.appendIntRow(this.intervals, pieceCount);
			for (int i = 0; i < pieceCount; ++i) {
				value = this.readVarInt();
				this.flagStack[bank][i] = (byte) value;
				// The low byte of each value goes to flagStack and the rest starts the frame's
				// packed entry.
				this.intervals[bank][i] = value >> 8;
			}

			this.readFlags(this.intervals[bank]);
			char groupCount = this.dataStream.readChar();
			this.pieceStarts = this.appendCharRow(this.pieceStarts, groupCount);
			this.counts = this.appendIntRow(this.counts, groupCount);
			// Placement counts per group fill the low 16 bits of counts with start and count.
			int placementCount = this.readRunLengths(this.counts[bank]);
			this.intervalStarts = this.appendIntRow(this.intervalStarts, placementCount);

			// Two-bit flip states, four per byte
			int bitsLeft = 0;
			for (int i = 0; i < placementCount; ++i) {
				if (bitsLeft == 0) {
					value = this.readVarInt();
					bitsLeft = 8;
				}

				bitsLeft -= 2;
				this.intervalStarts[bank][i] = (value >> bitsLeft) & 3;
			}

			this.readFlags(this.intervalStarts[bank]);
			int total = 0;

			for (int i = 0; i < groupCount; ++i) {
				int length = this.readVarInt();
				// Per-group piece counts go into bits 8 to 15, next to the placement data, and
				// pieceStarts gets the running piece offset.
				this.counts[bank][i] |= length << 8;
				this.pieceStarts[bank][i] = (char) total;
				total += length;
			}

			this.specData = this.appendIntRow(this.specData, total);
			this.highs = this.appendCharRow(this.highs, total);

			int[] pieceData = this.specData[bank];
			char[] pieceAttrs = this.highs[bank];

			for (int i = 0; i < total; ++i) {
				// Piece x, y and width are read as three separate passes over all pieces and
				// packed into one int each.
				pieceData[i] = this.readVarShort() << 21;
			}

			for (int i = 0; i < total; ++i) {
				pieceData[i] |= (this.readVarShort() << 21) >>> 11;
			}

			for (int i = 0; i < total; ++i) {
				pieceData[i] |= this.readVarInt();
			}

			for (int i = 0; i < total; ++i) {
				pieceAttrs[i] = (char) (this.readVarInt() << 6);
			}

			for (int i = 0; i < total; ++i) {
				pieceAttrs[i] |= (char) this.readVarInt();
			}

			char durationCount = this.dataStream.readChar();
			this.frameDurations = this.appendCharRow(this.frameDurations, durationCount);

			for (int i = 0; i < durationCount; ++i) {
				this.frameDurations[bank][i] = (char) this.readVarInt();
			}
		} catch (Exception ex) {
			;
		}

		this.dataStream = null;
	}

	public int getSpriteFrame(int id) {
		return this.states[id * 8 + 2];
	}

	/**
	 * Adds the durations of all frames before the current one to the time spent in the current
	 * frame, giving time since the start of the loop.
	 */
	public int getSpriteAdvance(int id) {
		int base = id * 8;
		int advance = this.states[base + 4];
		if (this.getSpritePieceCount(id) > 0) {
			short bank = this.states[base + 0];
			int first = this.specs[bank][this.states[base + 1]] >>> 16;
			int frame = this.states[base + 2];
			while (--frame >= 0) {
				advance += this.frameDurations[bank][this.flagStack[bank][first + frame] & 63];
			}
			return advance;
		}

		return advance;
	}

	/**
	 * Returns the frame count of the sprite's animation.
	 */
	public int getSpritePieceCount(int id) {
		int base = id * 8;
		short bank = this.states[base + 0];
		short animation = this.states[base + 1];
		return this.specs[bank][animation] & 1023;
	}

	/**
	 * These return the last movement set by advanceSprite or setSpriteFrame, transformed by
	 * mirrorX or mirrorY.
	 */
	public int getDeltaX(int mode) {
		return this.mirrorX(this.offsetX, this.offsetY, 0, 0, mode);
	}

	public int getDeltaY(int mode) {
		return this.mirrorY(this.offsetX, this.offsetY, 0, 0, mode);
	}

	/**
	 * Exit runs at once, and other states other than pause and resume go straight to setState.
	 * Pause and resume stop sound if the loop is running, are posted to the loop thread under its
	 * monitor and stamp focusLostTime, which pumpState uses to delay a resume by 750 ms.
	 */
	public void requestState(int state) {
		if (loopState != 4) {
			if (state == 3) {
				this.setState(state);
			} else if (state != 1 && state != 2) {
				this.setState(state);
			} else {
				if (loopState == 3) {
					if (state == 1) {
						if (this.soundPlayer != null) {
							this.soundPlayer.stop(-1);
						}

						MouseInput.setSuspended(true);
					} else if (this.soundPlayer != null) {
						this.soundPlayer.stop(-1);
					}
				}

				if (loopThread == null) {
					this.pendingState = state;
					this.focusLostTime = System.currentTimeMillis();
				} else {
					synchronized (loopThread) {
						this.pendingState = state;
						this.focusLostTime = System.currentTimeMillis();
					}
				}
			}
		}
	}

	@Override
	protected void onKeyPressed(int code) {
		code = this.mapKeyCode(code);
		this.setKeyState(code, true);
		this.onKeyDownHook(code);
		super.onKeyPressed(code);
	}

	@Override
	protected void onKeyReleased(int code) {
		code = this.mapKeyCode(code);
		this.setKeyState(code, false);
		super.onKeyReleased(code);
	}

	@Override
	public final void onHide() {
		requestState(1);
	}

	/**
	 * Setting loopStarted after the request lets the first show release run from its startup wait.
	 */
	@Override
	public final void onShow() {
		requestState(2);
		loopStarted = true;
	}

	final void notifyKeyUp(int x, int y, int unused, long time) {
		EventDispatcher.dispatchPointer(0, x, y, false, true, null);
		if (MouseInput.isEnabled()) {
			MouseInput.dispatch((byte) 0, x, y, (byte) 3, time);
		}
	}

	public void drawString(Graphics g, String text, int x, int y, int anchor) {
		this.getTextRenderer().drawString(g, text, x, y, anchor);
	}

	public void drawStringBuffer(Graphics g, StringBuffer text, int x, int y, int anchor) {
		this.getTextRenderer().drawString(g, text, x, y, anchor);
	}

	public void writeStream(OutputStream os) {
	}

	public void updateSprites(Sprite[] arr) {
		this.getTextRenderer().updateSprites(arr);
	}

	/**
	 * Tests the flag without the lock first and again under it, so onData runs once on the loop
	 * thread for each posted item.
	 */
	void flushPending() {
		if (this.hasPendingData) {
			synchronized (this.getLock()) {
				if (this.hasPendingData) {
					this.hasPendingData = false;
					this.onData(this.pendingCode, this.pendingBytes);
					this.pendingBytes = null;
				}
			}
		}
	}

	public final boolean isVibrationEnabled() {
		initFlags(false);
		return this.vibrationEnabled;
	}

	public int getOrientation() {
		return readOrientation();
	}

	public TextRenderer getTextRenderer() {
		if (this.textRenderer == null) {
			this.textRenderer = new TextRenderer();
		}

		return this.textRenderer;
	}

	public int getTextHeight() {
		return this.getTextRenderer().getHeight();
	}

	// Keeps only the sprite banks whose ids carry the 0x8000 flag
	public void compactSprites() {
		int index = 0;
		int kept;
		if (this.ids != null) {
			kept = 0;

			for (int i = 0; i < this.ids.length; ++i) {
				// The keep flag 0x8000 is the sign bit of a short, so flagged ids are negative.
				if (this.ids[i] < 0) {
					++kept;
				}
			}
		} else {
			kept = 0;
		}

		if (kept > 0) {
			// map records each kept bank's old index so every per-bank table is rebuilt in the
			// same order as ids.
			char[] map = new char[kept];
			short[] oldIds = this.ids;
			this.ids = new short[kept];

			for (int i = 0; i < oldIds.length; ++i) {
				if (oldIds[i] < 0) {
					map[index] = (char) i;
					this.ids[index] = oldIds[i];
					++index;
				}
			}

			int[][] oldSpecs = this.specs;
			this.specs = new int[kept][];
			this.remapIntRows(oldSpecs, map, this.specs);
			byte[][] oldFlags = this.flagStack;
			this.flagStack = new byte[kept][];
			this.remapByteRows(oldFlags, map, this.flagStack);
			int[][] oldIntervals = this.intervals;
			this.intervals = new int[kept][];
			this.remapIntRows(oldIntervals, map, this.intervals);
			char[][] oldStarts = this.pieceStarts;
			this.pieceStarts = new char[kept][];
			this.remapCharRows(oldStarts, map, this.pieceStarts);
			int[][] oldCounts = this.counts;
			this.counts = new int[kept][];
			this.remapIntRows(oldCounts, map, this.counts);
			int[][] oldIntervalStarts = this.intervalStarts;
			this.intervalStarts = new int[kept][];
			this.remapIntRows(oldIntervalStarts, map, this.intervalStarts);
			int[][] oldSpecData = this.specData;
			this.specData = new int[kept][];
			this.remapIntRows(oldSpecData, map, this.specData);
			char[][] oldHighs = this.highs;
			this.highs = new char[kept][];
			this.remapCharRows(oldHighs, map, this.highs);
			char[][] oldDurations = this.frameDurations;
			this.frameDurations = new char[kept][];
			this.remapCharRows(oldDurations, map, this.frameDurations);
			return;
		}

		// With no flagged banks, all banks and all sprite records are dropped.
		this.ids = null;
		this.specs = null;
		this.flagStack = null;
		this.intervals = null;
		this.pieceStarts = null;
		this.counts = null;
		this.intervalStarts = null;
		this.specData = null;
		this.highs = null;
		this.frameDurations = null;
		this.states = null;
	}

	/**
	 * inputKeys collects input while frameKeys is the frame being read. After the swap the new write
	 * buffer keeps only the held bits. Any key pressed during the frame reads as held, even if it
	 * was released in the same frame.
	 */
	public void swapKeyState() {
		synchronized (this.bitLock) {
			this.resetKeys();
			byte[] previous = this.frameKeys;
			this.frameKeys = this.inputKeys;
			this.inputKeys = previous;

			for (int i = 0; i < 128; ++i) {
				this.inputKeys[i] = (byte) (this.frameKeys[i] & 64);
				if ((this.frameKeys[i] & 63) != 0) {
					this.frameKeys[i] |= 64;
				}
			}

			this.prevDirtyFlag = this.dirtyFlag;
			this.dirtyFlag = false;
			this.tickA = 1;
			this.tickB = 1;
			this.tickC = 1;
			this.resetCache();
			this.resetSound();
		}

		EventDispatcher.swapFrame();
	}

	/**
	 * Keys held in the frame being read become release-only in the input buffer, so the next frame
	 * sees them released. Slot 0 is skipped.
	 */
	public void clearKeys() {
		synchronized (this.bitLock) {
			for (int i = 1; i < 128; ++i) {
				if ((this.frameKeys[i] & 64) != 0) {
					this.inputKeys[i] = -128;
				} else {
					this.inputKeys[i] = 0;
				}

				this.frameKeys[i] = 0;
			}

			this.dirtyFlag = false;
			this.prevDirtyFlag = false;
			this.tickA = 1;
			this.tickB = 1;
			this.tickC = 1;
		}

		EventDispatcher.clear();
	}

	public final MIDlet getApp() {
		return this.app;
	}

	final void notifyKeyRepeat(int x, int y, int unused, long time) {
		EventDispatcher.dispatchPointer(0, x, y, true, false, null);
		if (MouseInput.isEnabled()) {
			MouseInput.dispatch((byte) 0, x, y, (byte) 2, time);
		}
	}

	public void drawShared(Graphics g, int x, int y, int width, int height, int mode) {
		getAlphaPainter().paint(g, x, y, width, height, mode);
	}

	public void readStream(InputStream is) {
	}

	public synchronized int getLoadProgress() {
		return this.loadThread == null ? 0 : this.loadThread.bytesRead;
	}

	public synchronized void stopLoader() {
		this.clearPendingData();
		this.loadThread = null;
	}

	public void onPauseHook() {
	}

	public void onHideHook() {
	}

	public byte getDefaultCode() {
		return 0;
	}

	public int getFrameDelay() {
		return frameDelay;
	}

	public int getCanvasWidth() {
		return canvasWidth;
	}

	public int getCanvasHeight() {
		return canvasHeight;
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipHeight() {
		return clipHeight;
	}

	public int getPadX() {
		return padX;
	}

	public int getPadY() {
		return padY;
	}

	public void requestPaint() {
		this.needsPaint = true;
	}

	public int measureText(String text, int offset, int length) {
		return this.getTextRenderer().measureText(text, offset, length);
	}

	public void startLoad(String url, String headers) {
		this.startLoader(url, headers, null);
	}

	public int charWidth(char c) {
		return this.getTextRenderer().charWidth(c);
	}

	/**
	 * The id must be loaded. The record grows if needed, starts at frame 0 with no elapsed time,
	 * and takes its loop count from bits 10 to 15, sign-extended, so 63 becomes -1.
	 */
	public void setSprite(int spriteIdx, int id, int animation) {
		int bank;
		for (bank = 0; id != (this.ids[bank] & 32767); ++bank) {
			;
		}

		int base = spriteIdx * 8;
		this.states = this.growShorts(this.states, base + 8);
		this.states[base + 0] = (short) bank;
		this.states[base + 1] = (short) animation;
		this.states[base + 2] = 0;
		this.states[base + 3] = (short) (this.specs[bank][animation] << 16 >> 26);
		this.states[base + 4] = 0;
		this.states[base + 5] = 0;
		this.states[base + 6] = 0;
		this.states[base + 7] = 0;
	}

	public abstract void paint(Graphics g);

	public boolean openUrl(String url) {
		return this.quit(url);
	}

	/**
	 * Only marks the change; the loop thread applies it through restoreIfNeeded at the start of
	 * the next frame.
	 */
	@Override
	protected void onSizeChanged(int width, int height) {
		this.requestPaint();
		this.needsRestore = true;
	}

	/**
	 * Also true for a key pressed and released within the last frame, because swapKeyState marks
	 * any counted slot as held.
	 */
	public boolean isKeyHeld(byte code) {
		return testFlag(code, (byte) 64);
	}

	/**
	 * A null data deletes the file and returns the platform's result. Otherwise the file is
	 * overwritten, and any write or close failure returns false.
	 */
	public boolean storeData(int key, byte[] data) {
		boolean store = true;

		String fileName = "JgDataPersistence" + key;

		if (data != null) {
			try {
				FileOutputStream fos = Platform.getActivity().openFileOutput(fileName, 0);

				try {
					fos.write(data);
				} catch (IOException ex) {
					store = false;
				}

				fos.close();
			} catch (IOException ex) {
				store = false;
			}
		} else {
			store = Platform.getActivity().deleteFile(fileName);
		}
		return store;
	}

	/**
	 * Lets code press a key without an input event, using the same counting as a real press.
	 */
	public void setKey(byte code) {
		int slot = this.keyIndex(code);
		if (slot > 0) {
			this.setKeyFlag(slot, true);
		}
	}

	public void clearKey(byte code) {
		int slot = this.keyIndex(code);
		if (slot > 0) {
			this.setKeyFlag(slot, false);
		}
	}

	@Override
	protected void onPointerPressed(int x, int y) {
		this.notifyKeyDown(x, y, 0, 0L);
		super.onPointerPressed(x, y);
	}

	@Override
	protected void onPointerDragged(int x, int y) {
		this.notifyKeyRepeat(x, y, 0, 0L);
		super.onPointerDragged(x, y);
	}

	/**
	 * Applies the defaults once. force does not change the result, and later calls keep values
	 * already set.
	 */
	synchronized void initFlags(boolean force) {
		if (!this.initDone) {
			this.initDone = true;
			this.soundEnabled = true;
			this.vibrationEnabled = true;
			this.settingsApplied = true;
		}
	}

	@Override
	protected void onPointerReleased(int x, int y) {
		this.notifyKeyUp(x, y, 0, 0L);
		super.onPointerReleased(x, y);
	}

	public final void setVibrationEnabled(boolean vibrationEnabled) {
		// isVibrationEnabled runs the one-time initialization first, so its defaults cannot overwrite the
		// value set here later.
		if (isVibrationEnabled() != vibrationEnabled) {
			this.vibrationEnabled = vibrationEnabled;
			initFlags(true);
		}
	}

	public boolean supportsRotation(boolean enabled) {
		return false;
	}

	public int measureString(String text) {
		return this.measureText(text, 0, text.length());
	}

	/**
	 * Jumps to a frame, resets elapsed time and makes it the key frame. offsetX and offsetY get
	 * the position change from the previous frame.
	 */
	public void setSpriteFrame(int id, int frame) {
		int base = id * 8;
		short bank = this.states[base + 0];
		int packed = this.intervals[bank][(this.specs[bank][this.states[base + 1]] >>> 16) + frame];
		int x = packed << 10 >> 22;
		int y = packed << 20 >> 22;
		this.states[base + 2] = (short) frame;
		this.states[base + 4] = 0;
		this.offsetX = x - this.states[base + 5];
		this.offsetY = y - this.states[base + 6];
		this.states[base + 5] = (short) x;
		this.states[base + 6] = (short) y;
		this.states[base + 7] = (short) frame;
	}

	/**
	 * Returns false only if the request throws; a successful request that asks the app to close
	 * also exits the loop.
	 */
	public boolean quit(String url) {
		boolean result = true;
		if (this.soundPlayer != null) {
			this.soundPlayer.stop(-1);
		}

		try {
			if (this.getApp().platformRequest(url)) {
				this.requestState(3);
			}
		} catch (Throwable ex) {
			result = false;
		}

		return result;
	}

	/**
	 * Adds time to the sprite's elapsed time, steps over frames whose durations are used up and
	 * updates position and key frame. It returns false once the loop count reaches zero; a count
	 * of 0 means the sprite is not animating.
	 */
	public boolean advanceSprite(int id, int time) {
		int base = id * 8;
		short loops = this.states[base + 3];
		if (loops != 0) {
			short bank = this.states[base + 0];
			int keyFrame = this.states[base + 2];
			int elapsed = (this.states[base + 4] & 0xFFFF) + time;
			int prevX = this.states[base + 5];
			short prevYValue = this.states[base + 6];
			int spec = this.specs[bank][this.states[base + 1]];
			int first = spec >>> 16;
			int frameCount = spec & 1023;
			// When the current frame is already the key frame, any frame can take over; otherwise
			// only frames at or above its level can.
			int priority = keyFrame == this.states[base + 7] ? 0 : this.flagStack[bank][first + keyFrame] >> 6 & 3;
			int prevY = prevYValue;
			int frame = keyFrame;
			int remaining = loops;
			char duration;
			while (true) {
				duration = this.frameDurations[bank][this.flagStack[bank][first + frame] & 63];
				if (elapsed < duration) {
					break;
				}

				elapsed -= duration;
				if (++frame == frameCount) {
					// A positive count finishing its last loop stops on the final frame with
					// elapsed equal to its duration. A negative count never reaches zero, so it
					// repeats forever.
					if (remaining > 0 && --remaining == 0) {
						elapsed = duration;
						frame--;
						break;
					}

					// Wrapping around: shift the reference by the last frame's offset
					int last = this.intervals[bank][frameCount - 1 + first];
					prevX -= last << 10 >> 22;
					prevY -= last << 20 >> 22;
					frame = 0;
				}

				// Frames below the current priority are passed without becoming the key frame. A
				// level 3 frame becomes the key frame and stops further steps in this call.
				int level = this.flagStack[bank][first + frame] >> 6 & 3;
				if (level < priority) {
					continue;
				}

				if (level == 3) {
					keyFrame = frame;
					break;
				}

				priority = level;
				keyFrame = frame;
			}

			int packed = this.intervals[bank][first + frame];
			int x = packed << 10 >> 22;
			int y = packed << 20 >> 22;
			// Interpolation applies when the frame's flag is set and the animation is not on its
			// final frame with one loop left.
			if ((packed & 3) > 0 && remaining != 0 && (frame + 1 != frameCount || remaining != 1)) {
				// Interpolate towards the next frame's position
				int baseX;
				int baseY;
				int next;
				if (frame + 1 == frameCount) {
					int wrap = this.intervals[bank][first + frame];
					baseX = wrap << 10 >> 22;
					baseY = wrap << 20 >> 22;
					next = 0;
				} else {
					next = frame + 1;
					baseX = 0;
					baseY = 0;
				}

				int target = this.intervals[bank][first + next];
				// Progress in 4096ths: x 0 moving to 8 with elapsed 5 of duration 10 gives ratio
				// 2048 and x 4.
				int ratio = (elapsed << 12) / duration;
				y = (((target << 20 >> 22) + baseY - y) * ratio >> 12) + y;
				x = (((target << 10 >> 22) + baseX - x) * ratio >> 12) + x;
			}

			// Movement since the last call, read by getDeltaX and getDeltaY.
			this.offsetX = x - prevX;
			this.offsetY = y - prevY;
			this.states[base + 2] = (short) frame;
			this.states[base + 3] = (short) remaining;
			this.states[base + 4] = (short) elapsed;
			this.states[base + 5] = (short) x;
			this.states[base + 6] = (short) y;
			this.states[base + 7] = (short) keyFrame;
			return remaining != 0;
		}

		this.offsetX = 0;
		this.offsetY = 0;
		return false;
	}

	@Override
	public final void run() {
		// Startup polls every 50 ms until onShow runs.
		while (!loopStarted) {
			sleepFor(50);
		}

		this.applyOrientation();
		this.releaseCaches();
		this.loadHook();
		this.stopHook();
		this.waitForLoop();
		this.needsRestore = false;
		this.updateSize();
		// State 3 marks the loop as running; setState(0) then clears keys and resets timing for
		// the first frame.
		loopState = 3;
		this.setState(0);
		System.gc();
		System.runFinalization();
		System.gc();
		System.runFinalization();

		while (loopState != 4) {
			this.restoreIfNeeded();
			this.pauseFlag = false;
			this.beginFrame();
			this.pumpState();
			// A frame is processed while the canvas is shown and not paused, and once more on the
			// frame where pumpState pauses.
			if (isShown() && stateKind != 1 || this.pauseFlag) {
				this.throttleFrame();
				this.endFrame();
				this.updateHook();
				this.flushPending();
				this.onUpdate();
				// Breaking here still runs the shutdown block that follows the loop.
				if (loopState == 4) {
					break;
				}

				if (this.soundPlayer != null && isShown() && stateKind != 1 && !this.pauseFlag) {
					this.preUpdate();
					this.soundPlayer.run();
				}

				if (loopState == 4) {
					break;
				}

				if (isShown() && stateKind != 1 || this.pauseFlag) {
					this.repaintNeeded = this.needsPaint;
					this.needsPaint = false;
					this.renderFrame(this.getCanvas());
					this.flush();
				}
			} else {
				// While hidden or paused the loop idles, and the timer reset keeps the gap from
				// counting as lag when frames resume.
				sleepFor(100);
				this.resetTimer = true;
			}

			Thread.yield();
		}

		if (loopState == 4) {
			EventDispatcher.stop((byte) 0);
			MouseInput.invert(false);
			MouseInput.setEnabled(false);
			MouseInput.clearQueue();
			MouseInput.setIgnoreInput(false);
			MouseInput.setSuspended(false);
			instance = null;
		}
	}

	/**
	 * A size of 0 or less means the full canvas on that axis. The request is stored so updateSize
	 * can apply it again after a resize.
	 */
	public void setSize(int w, int h) {
		this.needsPaint = true;
		this.sizeW = w;
		this.sizeH = h;
		int width = this.getCanvasWidth();
		int height = this.getCanvasHeight();
		if (w <= 0) {
			w = width;
		}

		if (h <= 0) {
			h = height;
		}

		this.clipWidth = w;
		this.clipHeight = h;
		this.padX = width - w;
		this.padY = height - h;
		// A negative difference is rounded toward zero by adding 1 before the shift: -3 becomes -1
		// instead of -2.
		if (this.padX < 0) {
			this.padX = this.padX + 1;
		}

		if (this.padY < 0) {
			this.padY = this.padY + 1;
		}

		this.padX >>= 1;
		this.padY >>= 1;
		this.restoreCaches();
	}
}
