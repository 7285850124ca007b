/*
 * A StateNotifier that also keeps its own reference to the owning backend.
 */
package unnamed;

class ThreadNotifier extends StateNotifier
{
	final AndroidMediaBackend owner;
	ThreadNotifier(final AndroidMediaBackend owner, final String label)
	{
		super(owner, label);
		this.owner = owner;
	}
}
