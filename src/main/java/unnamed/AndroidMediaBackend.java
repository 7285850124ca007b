package unnamed;

import android.media.MediaPlayer;
import android.net.Uri;

import com.javaground.android.AndroidBridgeActivity;

import java.util.Vector;

/**
 * Plays one player's media on an android.media.MediaPlayer. state follows the MediaPlayer's state,
 * and each call is made only in the states PlayerAction lists for it. A backend in Error gets a new
 * MediaPlayer before its next call, and opens its source again before the next prepare. A raw
 * resource is opened as the Uri {@code android.resource://PACKAGE/ID}, other media by their path.
 */
class AndroidMediaBackend implements PlaybackEngine {

	private final MediaPlayerImpl player;
	private final int resId;
	private final String path;
	private final MediaPlayerListener listener;
	volatile MediaPlayer mediaPlayer;
	volatile PlayerState state;
	final Events events = new Events();
	final SeekHandler seekHandler = new SeekHandler(this);

	AndroidMediaBackend(MediaPlayerImpl player, String type, int rawResId) {
		this(player, rawResId, null);
	}

	AndroidMediaBackend(MediaPlayerImpl player, String type, String path) {
		this(player, 0, path);
	}

	private AndroidMediaBackend(MediaPlayerImpl player, int resId, String path) {
		this.player = player;
		this.resId = resId;
		this.path = path;
		this.listener = new MediaPlayerListener(this);
		player.engine = this;
		newPlayer();
		open();
	}

	private void newPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(listener);
		mediaPlayer.setOnErrorListener(listener);
		mediaPlayer.setOnSeekCompleteListener(listener);
		setState(PlayerAction.newInstance.target);
	}

	/**
	 * A source that cannot be opened leaves the backend in Error.
	 */
	private void open() {
		try {
			if (path != null) {
				mediaPlayer.setDataSource(path);
			} else {
				AndroidBridgeActivity activity = Platform.getActivity();
				mediaPlayer.setDataSource(activity,
						Uri.parse("android.resource://" + activity.getPackageName() + "/" + resId));
			}
			setState(PlayerAction.setDataSource.target);
		} catch (Exception e) {
			setState(PlayerState.Error);
		}
	}

	@Override
	public synchronized boolean prepare() {
		if (PlayerAction.setDataSource.isAllowed(this)) {
			open();
		}
		if (!PlayerAction.prepare.isAllowed(this)) {
			return false;
		}
		try {
			mediaPlayer.prepare();
		} catch (Exception e) {
			setState(PlayerState.Error);
			return false;
		}
		setState(PlayerAction.prepare.target);
		return true;
	}

	@Override
	public synchronized boolean setLooping(boolean looping) {
		if (!PlayerAction.setLooping.isAllowed(this)) {
			return false;
		}
		mediaPlayer.setLooping(looping);
		return true;
	}

	synchronized void start() {
		if (PlayerAction.start.isAllowed(this)) {
			mediaPlayer.start();
			setState(PlayerAction.start.target);
		}
	}

	synchronized void pause() {
		if (PlayerAction.pause.isAllowed(this)) {
			mediaPlayer.pause();
			setState(PlayerAction.pause.target);
		}
	}

	synchronized void seekTo(int msec) {
		if (PlayerAction.seekTo.isAllowed(this)) {
			mediaPlayer.seekTo(msec);
		}
	}

	/**
	 * release is valid in every state, so it is not checked: the check would first replace a
	 * MediaPlayer in Error only to release the new one.
	 */
	@Override
	public synchronized void close() {
		mediaPlayer.release();
		setState(PlayerAction.release.target);
	}

	@Override
	public int getBackendState() {
		return state.getMidpState();
	}

	/**
	 * A state reported by a callback is taken only from a state listed in its nextStates, so a
	 * completion that arrives after a pause or stop leaves the state alone.
	 */
	synchronized void notifyState(PlayerState reported) {
		if (reported.nextStates.contains(state)) {
			state = reported;
		}
	}

	synchronized void setState(PlayerState next) {
		state = next;
	}

	synchronized void reset() {
		if (PlayerAction.reset.isAllowed(this)) {
			mediaPlayer.reset();
			setState(PlayerAction.reset.target);
		}
	}

	String errorText(int what) {
		return what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? "media server died" : "media error " + what;
	}

	/**
	 * The failed MediaPlayer is released and replaced; from then on only the new one's callbacks
	 * count (MediaPlayerListener).
	 */
	synchronized void recoverFromError() {
		mediaPlayer.release();
		newPlayer();
	}

	/**
	 * Passes the player's events ("endOfMedia", "error") on to its MessageListeners.
	 */
	final class Events {
		private final Vector listeners = new Vector();

		void add(MessageListener l) {
			listeners.addElement(l);
		}

		void dispatch(String name, Object arg) {
			Object[] all = listeners.toArray();
			for (int i = 0; i < all.length; i++) {
				((MessageListener) all[i]).onEvent(player, name, arg);
			}
		}
	}

	/**
	 * Signalled when the MediaPlayer reports a finished seek.
	 */
	static final class SeekHandler extends ThreadNotifier {
		SeekHandler(AndroidMediaBackend owner) {
			super(owner, "seek");
		}

		void onSeekDone() {
			signal();
		}
	}
}
