/*
 * Holds a per-instance lock and a volatile notified flag. signal sets the flag and wakes every
 * thread waiting on that lock, and log discards its messages.
 */
package unnamed;

abstract class StateNotifier {

	final AndroidMediaBackend	owner;
	private final String	label;
	private final Object       lock;
	private volatile boolean   notified;

	protected StateNotifier(final AndroidMediaBackend owner, final String label) {
		this.owner = owner;
		this.lock = new Object();

		this.label = label;
	}

	private void log(final String msg) {
	}

	public void signal() {
		log("notifier is acquiring lock");
		try {
			synchronized (lock) {
				notified = true;
				lock.notifyAll();
			}
		} finally {
			log("notifier released lock");
		}
	}
}
