/*
 * Backend that a media player drives: prepare, looping, close and state query.
 */
package unnamed;

public interface PlaybackEngine
{
	public abstract boolean prepare();

	public abstract boolean setLooping(boolean looping);

	public abstract void close();

	public abstract int getBackendState();
}
