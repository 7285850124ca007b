/*
 * Signals a game failure as an AppException, with or without a message.
 */
package unnamed;

public class GameException extends AppException
{
	public GameException()
	{
		super();
	}

	public GameException(final String s)
	{
		super(s);
	}
}
