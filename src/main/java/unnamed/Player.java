/*
 * Declares the playback operations an implementation provides, from preparing and seeking through
 * starting, stopping, querying state and closing.
 */
package unnamed;

public abstract interface Player {
	public abstract long setMediaTime(long time);
	public abstract void prefetch();
	public abstract void realize();
	public abstract void setLoopCount(int count);
	public abstract void close();
	public abstract int getState();
	public abstract void start();
	public abstract void stop();
}
