package unnamed;

/**
 * Base of the players, with J2ME player semantics over the states getState reports (0 closed, 200
 * realized, 300 prefetched, 400 started): realize, prefetch, setLoopCount, setMediaTime
 * (microseconds), start, stop and close. They drive the hooks the subclass overrides; starting,
 * stopping and seeking go to the backend, which attaches itself as engine when it is made.
 */
public abstract class PlayerBase implements Player
{
	// -1 loops for ever; J2ME's default is one play.
	protected int loopCount = 1;

	AndroidMediaBackend engine;

	/**
	 * The media type and player id are not read here.
	 */
	protected PlayerBase(String type, int id)
	{
	}

	protected abstract void onOpen();

	protected abstract void onPrepare();

	protected abstract void onStart();

	protected abstract void onClose();

	/**
	 * A loop count of 0 is invalid, as in J2ME.
	 */
	protected void checkLoopCount(int count)
	{
		if (count == 0)
			throw new IllegalArgumentException("loop count 0");
	}

	/**
	 * Moves playback to the given time in microseconds.
	 */
	protected void applyMediaTime(long time)
	{
		this.engine.seekTo((int) (time / 1000L));
	}

	public void realize()
	{
		// The backend opens its source when it is made, so realizing leaves only the hook.
		onOpen();
	}

	public void prefetch()
	{
		// Prefetches a realized player; a prefetched or started one is left as it is.
		if (getState() == 200)
			onPrepare();
	}

	public void start()
	{
		// A player that is only realized is prefetched first.
		prefetch();
		onStart();
		this.engine.start();
	}

	public void stop()
	{
		// A J2ME stop keeps the media time, so the backend pauses.
		if (getState() == 400)
			this.engine.pause();
	}

	public void close()
	{
		onClose();
	}
}
