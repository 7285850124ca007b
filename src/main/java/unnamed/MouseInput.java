package unnamed;

/**
 * Queues pointer events in a ring buffer and hands them out one at a time
 * through {@link #pollEvent()}.
 * <p>
 * Event types: 1 = press, 2 = move while pressed, 3 = release.
 */
public final class MouseInput {

	/**
	 * Number of input points (finger, pen) that are tracked.
	 */
	private static final int MAX_TOUCH_POINTS = 1;

	/**
	 * Highest index into the per input point state arrays.
	 */
	private static final int STATE_BIT_OFFSET = MAX_TOUCH_POINTS - 1;

	/**
	 * Amount of events the queue can hold.
	 */
	private static final int MAX_QUEUE_EVENTS = 20;

	/**
	 * The queued events - set to null if disabled.
	 */
	private static InputEvent[] events;

	/**
	 * Number of events queued up in order to poll them.
	 */
	private static int queuedCount;

	/**
	 * The index of the oldest event in the queue.
	 */
	private static int readIndex;

	/**
	 * The index of the latest event in the queue.
	 */
	private static int writeIndex;

	/**
	 * Last known X axis value.
	 */
	private static int lastX[];

	/**
	 * Last known Y axis value.
	 */
	private static int lastY[];

	/**
	 * Set that input point is pressed.
	 */
	private static boolean pressedFlags[];

	private static boolean dragFlags[];

	/**
	 * Whether pointer input is being received and queued. Disabled by
	 * default.
	 */
	private static boolean enabled;

	/**
	 * Event type of the most recently polled event.
	 */
	private static byte currentButton;

	/**
	 * Current polled event X value.
	 */
	private static int currentX;

	/**
	 * Current polled event Y value.
	 */
	private static int currentY;

	/**
	 * Time of the most recently polled event.
	 */
	private static long currentTime;

	/**
	 * Input point of the most recently polled event.
	 */
	private static byte currentSource;

	/**
	 * Time from received event in ms
	 */
	private static long lastTime[];

	/**
	 * A flag for suspending polling.
	 */
	private static boolean suspended;

	/**
	 * Whether to ignore all pointer inputs.
	 */
	private static boolean ignoreInput;

	/**
	 * Time at class initialisation; queued event times are stored relative
	 * to it.
	 */
	private static final long startTime = System.currentTimeMillis();

	/**
	 * The requested size keeps the caller's value, including -1, so resetRegion can recompute a
	 * screen-sized region.
	 */
	private static int requestedWidth;
	private static int requestedHeight;
	private static int regionX;
	private static int regionY;
	private static int regionWidth;
	private static int regionHeight;
	/**
	 * Subtracted from raw coordinates before the region test. resetRegion sets it from the canvas
	 * padding.
	 */
	private static int offsetX;
	private static int offsetY;

	/**
	 * Lock guarding the event queue.
	 */
	private static final Object queueLock = new Object();

	/**
	 * Lock used for writing and reading region data
	 */
	private static final Object regionLock = new Object();

	private MouseInput() {
	}

	/**
	 * Filters an incoming pointer event against the interaction region and
	 * queues it.
	 */
	public static void dispatch(final byte pt, final int x, final int y,
	                     byte event, final long time) {
		if (ignoreInput) return;

		// Only input point 0 is handled, which matches MAX_TOUCH_POINTS of 1. Other points are
		// dropped.
		if (pt == 0) {
			boolean isEventValid = true;
			int localX = x - offsetX;
			int localY = y - offsetY;

			synchronized (regionLock) {
				// Half-open test. With region 0,0,100,50, the point (100,10) lies outside.
				isEventValid = localX >= regionX && localY >= regionY &&
						localX < regionX + regionWidth && localY < regionY + regionHeight;

				// drag away?
				if ((!isEventValid) && pressedFlags[pt]) {

					// push back the local coordinates onto the region!
					if (localX < regionX) {
						// Clamped to the border. With x range 0..99, a drag to x = 130 is released
						// at x = 99.
						localX = regionX;
					} else if (localX >= regionX + regionWidth) {
						localX = regionX + regionWidth - 1;
					}

					if (localY < regionY) {
						localY = regionY;
					} else if (localY >= regionY + regionHeight) {
						localY = regionY + regionHeight - 1;
					}

					isEventValid = true;
					// release at the border of the region
					event = 3;
				}
			}

			// An event outside the region with nothing pressed is dropped.
			if (isEventValid) {

				// a release without a preceding press is ignored
				if ((!pressedFlags[pt]) && event == 3) {
					return;
				}

				// auto-promoted move event to a click event
				if (!pressedFlags[pt] && event == 2) {
					event = 1;
				}

				// pressed again without a release: enqueue the missing release first
				if ((pressedFlags[pt]) && event == 1) {
					// enqueue the release event using the already known coordinates.
					enqueue(pt, lastX[pt], lastY[pt], (byte) 3, lastTime[pt]);
				}

				enqueue(pt, localX, localY, event, time);
			}
		}
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * Returns the number of events currently queued.
	 *
	 * @return the number of events currently queued.
	 */
	public static int getQueuedCount() {
		return queuedCount;
	}

	/**
	 * Polls an event from the queue.
	 *
	 * @return whether an event was taken from the queue.
	 */
	public static boolean pollEvent() {
		boolean isFinished;

		// check for events to work on
		if (queuedCount <= 0 || suspended) {
			isFinished = false;
		} else {
			synchronized (queueLock) {
				// events is null while disabled, so this check under the lock guards the array
				// access.
				if (enabled) {
					// read the oldest event in the queue
					final InputEvent e = events[readIndex];

					currentX = e.x;
					currentY = e.y;
					currentButton = e.type;
					// Stored times are int offsets from startTime. An int holds offsets up to
					// about 24.8 days.
					currentTime = e.time + startTime;
					currentSource = e.source;

					queuedCount -= 1;
					// With 20 slots, index 19 wraps to 0.
					readIndex = (readIndex + 1) % MAX_QUEUE_EVENTS;

					isFinished = true;
				} else {
					isFinished = false;
				}
			}
		}

		return isFinished;
	}

	/**
	 * Empties the event queue and resets the values of the current event.
	 */
	public static void clearQueue() {
		synchronized (queueLock) {
			queuedCount = 0;
			// Starts one slot before 0 because enqueue advances before writing, so the first event
			// lands where readIndex points.
			writeIndex = MAX_QUEUE_EVENTS - 1;
			readIndex = 0;

			currentX = 0;
			currentY = 0;
			currentButton = 0;
			currentTime = -1;
		}
	}

	/**
	 * Gets the X value in pixels from the most current polled input.
	 *
	 * @return the X value in pixels.
	 */
	public static int getCurrentX() {
		return currentX;
	}

	/**
	 * Enqueues new and valid event data in round-robin fashion at the
	 * write index.
	 */
	private static void enqueue(final byte pt, final int x, final int y,
	                            final byte event, final long time) {
		synchronized (queueLock) {
			if (enabled) {
				// Advancing may drop the oldest events when full, so queuedCount never exceeds 20.
				advanceQueue();
				queuedCount++;

				// update data at the new write position
				final InputEvent e = events[writeIndex];

				// Narrowed to short, so coordinates beyond ±32767 wrap.
				e.x = (short) x;
				e.y = (short) y;
				e.type = event;
				e.source = pt;
				e.time = (int) (time - startTime);
			}
		}
		// update states
		pressedFlags[pt] = event == 1 || event == 2;
		// Point state is updated even while disabled, so press/release pairing in dispatch stays
		// consistent.
		lastX[pt] = x;
		lastY[pt] = y;
		lastTime[pt] = time;
	}

	/**
	 * Sets the extent of the interaction region in pixels.
	 *
	 * @return Whether the new clipping rectangle was successfully set.
	 */
	public static boolean setRegion(final int regionX, final int regionY,
	                                final int regionWidth, final int regionHeight) {
		// Written under regionLock so dispatch never sees a half-updated rectangle.
		synchronized (regionLock) {
			requestedWidth = regionWidth;
			requestedHeight = regionHeight;

			MouseInput.regionX = regionX;
			MouseInput.regionY = regionY;
			// a negative width or height uses the clip size of the screen
			// ---------------------------------------------------------------------------------
			MouseInput.regionWidth = (regionWidth < 0 ? GameCanvas.instance
					.getClipWidth() : regionWidth);
			MouseInput.regionHeight = (regionHeight < 0 ? GameCanvas.instance
					.getClipHeight() : regionHeight);
		}

		return true;
	}

	/**
	 * Gets the Y value in pixels from the most current polled input.
	 *
	 * @return the Y value in pixels.
	 */
	public static int getCurrentY() {
		return currentY;
	}

	/**
	 * Gets the event type of the most current polled input.
	 *
	 * @return the event type if any, zero otherwise
	 */
	public static byte getCurrentButton() {
		return currentButton;
	}

	/**
	 * Enqueues a release event for every input point that is pressed.
	 */
	public static void refresh() {
		final long eventTime = System.currentTimeMillis();

		// synthetically release all currently pressed input points
		for (int pt = 0; pt < pressedFlags.length; pt++) {
			// The release uses the last known position with the current time.
			if (pressedFlags[pt]) {
				enqueue((byte) pt, lastX[pt], lastY[pt], (byte) 3, eventTime);
			}
		}
	}

	/**
	 * Sets the origin used to calculate event coordinates in pixels.
	 *
	 * @param padX horizontal (X) rendering padding in pixels.
	 * @param padY vertical (Y) rendering padding in pixels.
	 */
	public static void setOrigin(final int padX, final int padY) {
		offsetX = padX;
		offsetY = padY;
	}

	/**
	 * Enables or disables queueing of pointer events.
	 *
	 * @param visible whether the interface should be enabled.
	 * @return always {@code true}.
	 */
	public static boolean setEnabled(final boolean visible) {
		synchronized (queueLock) {
			if (enabled != visible) {
				// Every enable allocates fresh event objects. clearQueue re-enters queueLock,
				// which Java monitors allow.
				enabled = visible;

				if (visible) {
					// enable and set up interface resources
					events = new InputEvent[MAX_QUEUE_EVENTS];

					for (int i = events.length - 1; i >= 0; --i) {
						events[i] = new InputEvent();
					}

					clearQueue();
				} else {
					// pollEvent and enqueue check enabled under the lock before touching the
					// array.
					events = null;
					queuedCount = 0;
				}
			}
		}

		return true;
	}

	public static boolean invert(final boolean b) {
		return !b;
	}

	/**
	 * Initializes the region and the input point state with default values.
	 */
	public static void init() {
		// clip with size of visible window
		requestedWidth = -1;
		requestedHeight = -1;
		// Must run before dispatch or refresh, because the per-point arrays are null until then.
		// GameCanvas.instance must exist.
		regionWidth = GameCanvas.instance.getClipWidth();
		regionHeight = GameCanvas.instance.getClipHeight();

		// initialize pointer state
		timestamps = new long[STATE_BIT_OFFSET + 1];
		lastX = new int[STATE_BIT_OFFSET + 1];
		lastY = new int[STATE_BIT_OFFSET + 1];
		lastTime = new long[STATE_BIT_OFFSET + 1];
		dragFlags = new boolean[STATE_BIT_OFFSET + 1];
		pressedFlags = new boolean[STATE_BIT_OFFSET + 1];
		// A loop that ended mid-frame skipped its shutdown block, and on Android the process, and
		// with it this state, outlives the Activity.
		suspended = false;
		ignoreInput = false;
		clearQueue();
	}

	/**
	 * Suspends or resumes polling of queued events.
	 */
	public static void setSuspended(final boolean suspendInput) {
		suspended = suspendInput;
	}

	/**
	 * Sets whether incoming pointer events are ignored.
	 */
	public static void setIgnoreInput(final boolean ignore) {
		ignoreInput = ignore;
	}

	/**
	 * Recomputes a region size that follows the screen and updates the
	 * origin.
	 */
	public static void resetRegion() {
		// Only a size given as negative follows the screen. A fixed size is left alone.
		if (requestedWidth < 0 || requestedHeight < 0) {
			setRegion(regionX, regionY, requestedWidth, requestedHeight);
		}

		setOrigin(GameCanvas.instance.getPadX(), GameCanvas.instance
				.getPadY());
	}

	private static long[] timestamps;

	private static void swapEvents(final int posOne, final int posTwo) {
		final InputEvent tmp = events[posOne];
		events[posOne] = events[posTwo];
		events[posTwo] = tmp;
	}

	private static void advanceQueue() {
		// Runs under queueLock, called only from enqueue.
		writeIndex = (writeIndex + 1) % MAX_QUEUE_EVENTS;

		// queue is overflowing - get rid of oldest events
		if (queuedCount > 0 && writeIndex == readIndex) {
			// Full queue: the write slot has reached the oldest event, which must go before it is
			// overwritten.
			int curPos = readIndex;
			byte curState = events[curPos].type;
			boolean skippedRelease;

			// an old release event is passed over and the next event is looked at
			if (curState == 3) {
				curPos++;
				curPos %= MAX_QUEUE_EVENTS;
				curState = events[curPos].type;
				skippedRelease = true;
			} else {
				skippedRelease = false;
			}

			int moveRange;

			// A press is kept so later moves still follow a press.
			if (curState == 1) {
				// next pos
				final int pos1 = (curPos + 1) % MAX_QUEUE_EVENTS;

				if (events[pos1].type == 3) {
					// press followed by its release: drop both
					moveRange = 2;
				} else {
					// keep the press and drop the event behind it
					swapEvents(curPos, pos1);
					moveRange = 1;
				}
			} else {
				moveRange = 1;
			}

			// A skipped release survives the drop. For example, release, press, move becomes
			// release, press, and the move is dropped.
			if (skippedRelease) {
				final int pos2 = moveRange == 2 ? (curPos + 1)
						% MAX_QUEUE_EVENTS : curPos;
				swapEvents(readIndex, pos2);
			}

			readIndex = (readIndex + moveRange) % MAX_QUEUE_EVENTS;
			queuedCount -= moveRange;
		}
	}
}
