package unnamed;

/**
 * Base of the checked exceptions the record store throws. Both constructors delegate.
 */
public class AppException extends Exception
{
	public AppException()
	{
		super();
	}

	public AppException(final String message)
	{
		super(message);
	}
}
