package unnamed;

/**
 * Playback control contract. getState reports the current state as an int.
 */
public abstract interface Player {
	public abstract long seek(long time);
	public abstract void pause();
	public abstract void resume();
	public abstract void setStreamType(int streamType);
	public abstract void close();
	public abstract int getState();
	public abstract void start();
	public abstract void stop();
}
