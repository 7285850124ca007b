/*
 * Holds Players for numbered sound entries and plays them on channels, where each channel keeps a
 * current and a pending entry index and -1 means none. load or playNamed records an entry's
 * timestamp and builds a realized, prefetched Player from a named resource or from bytes. play
 * only queues an index on a channel, and run() later stops each channel's current entry and starts
 * the queued one from time 0. The constructor's size sets both the entry count and the channel
 * count. Every type check returns true, so entries are always handled as stream Players.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class PlayerManager implements SoundPlayer, Runnable
{

	/**
	 * Set once by shutdown and never cleared; volatile because isEnabled and isActive read it
	 * without the lock.
	 */
	private volatile boolean disposed;
	private int size;
	/**
	 * Per channel, the entry index last started by run(), or -1.
	 */
	private int[] current;
	/**
	 * Per channel, the entry index queued by play and started on the next run(), or -1.
	 */
	private int[] pending;
	private int[] volumes;
	/**
	 * Per entry, the timestamp from register, which play uses to rank requests.
	 */
	private int[] timestamps;
	private int[] priorities;
	/**
	 * Per entry, the Player, or null before loading and after closePlayer.
	 */
	private Object[] players;
	private int limit = 1024 + 1;
	private GameCanvas owner;

	public PlayerManager(GameCanvas owner, int size)
	{
		this.owner = owner;
		this.size = size;
		players = new Object[this.size];
		priorities = new int[this.size];
		timestamps = new int[this.size];
		int len = this.size;
		pending = new int[len];
		current = new int[len];
		volumes = new int[len];
		for (int i = 0; i < len; i++)
		{
			pending[i] = -1;
			current[i] = -1;
			current[i] = -1;
			volumes[i] = 100;
		}
		
		owner.soundPlayer = this;
	}

	/**
	 * Clamps a channel into 0..length-1, so out-of-range channels land on an edge one: with 4
	 * channels, 9 becomes 3 and -2 becomes 0.
	 */
	private int clampIndex(int idx) {
		int len = current.length;
		return Math.max(0, Math.min(idx, len - 1));
	}

	private int currentAt(int idx) {
		idx = clampIndex(idx);
		return current[idx];
	}

	private void loadNamed(int bid, int type, byte fid, String sid, int loopCount) {
		String uriPrefix = uriPrefix(type);
		String path;
		if (sid != null && sid.length() > 0) {
			path = uriPrefix + sid;
		} else {
			path = uriPrefix;
		}
		loadFromResource(bid, path, loopCount);
	}

	private void startPlayer(int bid, Player player, int loopCount) {
		// The player is realized and then prefetched by onPlayerReady, so it stays loaded but idle
		// until run() starts it.
		prepare(player);
		player.realize();
		player.setLoopCount(loopCount);
		this.onPlayerReady(bid, player, loopCount);
	}

	/**
	 * Creates a player for the given uri and stores it at the given index.
	 * @param bid
	 * @param uri
	 * @param loopCount
	 */
	private void loadFromResource(int bid, String uri, int loopCount) {
		// players[bid] is set before startPlayer, so a failure while realizing or prefetching
		// still leaves the entry stored and hasPlayer true; errors are dropped silently.
		try {
			Player player = MediaManager.createPlayer(uri);
			players[bid] = player;
			startPlayer(bid, player, loopCount);
		} catch(Throwable t) {
		}
	}

	private void loadBytes(int bid, byte[] sid, byte fid, int loopCount) {
	}

	private void prepare(Player player) {
	}

	private void onPlayerReady(int bid, Player player, int loopCount) {
		player.prefetch();
	}

	private void onBytesLoaded(int bid, byte[] data, byte encoding, int loopCount) {

	}

	private void release(Player player) {
	}

	private void loadStream(int bid, byte[] data, byte fid, int loopCount) {
		this.loadFromStream(bid, data, fid, loopCount);
	}
	
	private void loadFromStream(int bid, byte[] data, byte fid, int loopCount) {
		try {
			InputStream stream = new ByteArrayInputStream(data);
			Player player = MediaManager.createFromStream(stream, mimeTypeOf(fid));
			players[bid] = player;
			startPlayer(bid, player, loopCount);
		} catch(Throwable t) {}
	}

	private void pauseEntry(int bid) {
	}

	private void stopOther(int bid) {
	}

	private void onDisposed() {
	}

	private void resumeOther(int bid) {
	}

	private boolean isTypeReady(int bid) {
		return false;
	}

	private void playType(int bid) {
	}

	private boolean canPlay() {
		return isEnabled();
	}
	private void resumeType(int bid) {
	}

	private void pauseType(int bid) {
	}

	private boolean isOtherPlaying(int bid) {
		return false;
	}

	/**
	 * Rewinding first makes an entry restarted by run() play from the beginning; failures,
	 * including an empty slot, are ignored.
	 */
	private void startPlayback(int bid) {
		Player player = (Player) players[bid];
		try
		{
			player.setMediaTime(0L);
			player.start();
		}
		catch (Throwable t)
		{
		}
	}

	private void stopPlayback(int bid) {
		Player player = (Player) players[bid];
		if (player != null)
		{	
			try
			{
				player.stop();
			}
			catch (Throwable t)
			{	
			}
		}
	}

	private void detachPlayer(int bid) {
	}

	private void destroy(int bid) {
		detachPlayer(bid);
		closePlayer(bid);
	}

	/**
	 * The caller must make sure a Player is stored, as a null slot fails at close; nulling the
	 * slot makes hasPlayer false.
	 */
	private void closePlayer(int bid) {
		Player player = (Player) players[bid];
		release(player);
		player.close();
		players[bid] = null;
	}

	private boolean isPlaying(int bid) {
		Player player = (Player) players[bid];
		// 400: started state
		return player != null && player.getState() == 400;
	}
	
	private boolean isStreamType(int bid) {
		return true;
	}

	private boolean isMidiType(int bid) {
		return true;
	}

	private boolean isBinaryType(int bid) {
		return true;
	}

	public boolean hasPlayer(int bid) {
		return players[bid] != null;
	}

	void stopIndex(int idx) {
		stopEntry(idx);
	}

	void destroyIndex(int idx) {
		destroyEntry(idx);
	}

	/**
	 * Maps an encoding code to the MIME type given to createFromStream; any code not listed falls
	 * back to audio/midi.
	 */
	String mimeTypeOf(byte kind) {
		return kind == 14 ? "video/3gp" : kind == 16 ? "video/h263-2000" : kind == 17 ? "video/h264" : kind == 19 ? "video/mpeg4" : kind == 1 ? "audio/x-wav" : kind == 2 ? "audio/mpeg" : kind == 3 ? "audio/amr" : kind == 4 ? "audio/aac" : kind == 7 ? "application/vnd.nokia.ringing-tone" : kind == 9 ? "audio/imelody" : kind == 26 ? "audio/ogg" : kind == 27 ? "audio/x-ms-wma" : "audio/midi";
	}
	
	@Override
	public void stop(int channel)
	{

		// Any negative channel stops every channel in turn.
		if (channel < 0) {
			for (int i = 0, count = getCount(); i < count; i++) {
				stop(i);
			}
			return;
		}

		channel = clampIndex(channel);
		// Clearing pending drops a queued request so run() won't start it; the current entry is
		// then stopped through stopEntry.
		pending[channel] = -1;
		int index = currentAt(channel);
		if (index >= 0) {
			stopIndex(index);
		}
	}

	void setKind(int bid, byte type)
	{
	}

	void register(int bid, byte type, int loopCount, int timestamp) {
		setKind2(bid, type);
		priorities[bid] = loopCount;
		timestamps[bid] = timestamp;		
	}

	@Override
	public synchronized void play(int channel, int index)
	{
		// index must lie in 0..size-1, since hasPlayer indexes players without a bounds check.
		if (!isEnabled()
				|| !hasPlayer(index))
			return;

		channel = clampIndex(channel);
		int targetIndex = pending[channel];
		// Queued only if at least as new as the queued entry and any active current one, so ties
		// go to the later call. Example: entry 2 is playing with timestamp 5 and nothing is
		// queued; play of entry 3 with timestamp 4 is ignored, with timestamp 5 it is queued.
		if (targetIndex < 0 || timestamps[targetIndex] <= timestamps[index]) {
			int currentIndex = currentAt(channel);
			if (currentIndex < 0 || !isActive(currentIndex) || timestamps[currentIndex] <= timestamps[index]) {
				pending[channel] = index;
			}
		}
	
	}

	public void registerNamed(int bid, int type, byte fid, String sid,
			int loopCount, int timestamp)
	{
		register(bid, fid, loopCount, timestamp);
		loadNamed(bid, type, fid, sid, loopCount);
	}

	@Override
	public synchronized void load(int entry, int resId, int loopCount,
			int timestamp) {

		if (disposed) return;

		// If we have a string sequence on hand
		String value;
		// A string value for resource resId plays by name with type 1. Otherwise the raw bytes are
		// loaded. In both cases the first argument becomes the entry index.
		if ((value = ResourceLoader.getStringValue(resId)) != null) {
			playNamed(entry, 1, ResourceLoader.getByteValue(resId), value, loopCount, timestamp);
		} else { // Nothing works, play the sequence from byte array
			loadAndRegister(entry, ResourceLoader.getBytes(resId), ResourceLoader.getByteValue(resId), loopCount, timestamp);
		}		
	}

	/**
	 * isStreamType returns true, so every byte load goes through loadStream and createFromStream.
	 */
	void loadData(int bid, byte[] data, byte fid, int loopCount, int timestamp) {		
		if (isStreamType(bid)) {
			loadStream(bid, data, fid, loopCount);
		} else if (isMidiType(bid)) {
			loadBytes(bid, data, fid, loopCount);
		} else if (isBinaryType(bid)) {
			onBytesLoaded(bid, data, fid, loopCount);
		}
	}
	
	void setKind2(int bid, byte type) {
		setKind(bid, type);
	}
	
	public synchronized void playNamed(int bid, int type, byte encoding, String key, int loopCount, int timestamp) {
		if (disposed) return;
		registerNamed(bid, type, encoding, key, loopCount, timestamp);
	}
	
	void loadAndRegister(int bid, byte[] data, byte fid, int loopCount, int timestamp) {
		register(bid, fid, loopCount, timestamp);
		loadData(bid, data, fid, loopCount, timestamp);
	}
	
	@Override
	public boolean isActive(int id)
	{
		if (disposed) return false;
		boolean result = false;

		// Search all entries
		if (id == -1) {
			// Only -1 triggers the scan over all entries.
			for (int i = 0; i < size; i++) {
				if (isActive(i)) {
					result = true;
					break;
				}
			}
		}

		// Check the given index
		if (!result && id != -1) {
			// isLoaded reduces to isPlaying, so an entry counts as active only while its Player is
			// started.
			result = hasPlayer(id) ? isLoaded(id) : false;
		}
		return result;
	
	}

	/**
	 * type is not read; the stream branch always applies, so activating means startPlayback.
	 */
	void startByType(int idx, int type) {
		if (isStreamType(idx)) {
			startPlayback(idx);
		} else if (isMidiType(idx)) {
			pauseEntry(idx);
		} else if (isBinaryType(idx)) {
			playType(idx);
		}
	}
	
	String uriPrefix(int type) {
		return type != 1 ? "" : "apk://";
	}
	
	void activate(int bid, int type) {
		startByType(bid, type);
	}

	public int getCount() {
		return current.length;
	}
	
	public boolean isEnabled() {
		// The owner's flags are refreshed before soundEnabled is read.
		owner.initFlags(false);
		return !disposed && owner.soundEnabled;
	}

	@Override
	public synchronized void run()
	{
		if (!canPlay()) return;
	
		int count = getCount();
		for (int i = 0; i < count; i++)
		{
			// The index is read before stop clears pending, so each request starts once. The
			// old entry is stopped before the new one starts.
			int index = pending[i];
			if (index >= 0)
			{
				stop(i);
				activate(index, i);
				// Recording the started entry lets the next stop or queued request on this channel
				// stop it first.
				current[i] = index;
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Returns early when nothing changes; otherwise every channel is stopped and its queue
		// cleared before the owner's flag changes.
		if (isEnabled() == enabled) return;
		stop(-1);
		owner.soundEnabled = enabled;
		owner.initFlags(true);
	}

	public synchronized void shutdown() {
		if (!disposed) {
			// disposed is set before remove(-1), so the sweep calls onDisposed, and later loads,
			// plays and isActive calls return early.
			disposed = true;
			remove(-1);
		}
	}

	public void onEntryRemoved(int type) {
	}
	
	public boolean isLoaded(int type) {
		return isStreamType(type) 
		? isPlaying(type)
		: isMidiType(type) 
		? isTypeReady(type) 
		: isBinaryType(type) ? isOtherPlaying(type) : false;
	}

	void stopEntry(int bid) {
		// Always the stream branch: Player.stop keeps the entry loaded for a later restart.
		if (isStreamType(bid)) {
			stopPlayback(bid);
		} else if (isMidiType(bid)) {
			stopOther(bid);
		} else if (isBinaryType(bid)) {
			resumeType(bid);
		}		
	}
	
	void destroyEntry(int bid) {
		// Always the stream branch: destroy closes the Player and empties its slot.
		if (isStreamType(bid)) {
			destroy(bid);
		} else if (isMidiType(bid)) {
			resumeOther(bid);
		} else if (isBinaryType(bid)) {
			pauseType(bid);
		}
	}
	
	public void remove(int bid)
	{
		if (bid == -1) {
			if (disposed) {
				onDisposed();
			}
			for (int i = 0; i < size; i++) {
				remove(i);
			}			
			return;
		}
		if (hasPlayer(bid)) {
			// Clears every channel queue still pointing at this entry, so run() cannot start it
			// after its Player is closed.
			for (int i = 0; i < pending.length; i++) {
				if (pending[i] == bid) {
					pending[i] = -1;
				}
			}
			destroyIndex(bid);			
			onEntryRemoved(bid);
		}
	
	}

}
