/*
 * Signals a resource failure as an AppException, with or without a message.
 */
package unnamed;

public class ResourceException extends AppException
{
	public ResourceException()
	{
		super();
	}

	public ResourceException(final String message)
	{
		super(message);
	}
}
