package unnamed;

/**
 * Sound control contract: entries are loaded, then played on a channel. isActive tests one entry,
 * or any entry for -1.
 */
public interface SoundPlayer
{
	void stop(final int channel);

	void play(final int channel, final int entry);

	void load(final int entry, final int resId, final int loopCount, final int priority);

	boolean isActive(final int entry);

	void setEnabled(final boolean enable);
}
