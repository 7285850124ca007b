package unnamed;

/**
 * Represents a listener for events dispatched by a player.
 */
public interface MessageListener {

	/**
	 * Notifies the listener of an event by way of invoking the
	 * MessageListener's callback.
	 * 
	 * @param source
	 *            the player dispatching the event
	 * @param name
	 *            event type
	 * @param arg
	 *            argument associated with the event
	 */
	void onEvent(Player source, String name, Object arg);
}
