/*
 * Signals a data failure as an AppException, with or without a message.
 */
package unnamed;

public class DataException extends AppException
{
	public DataException()
	{
		super();
	}

	public DataException(final String message)
	{
		super(message);
	}
}
