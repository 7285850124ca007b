package unnamed;

/**
 * Thrown when a record store is opened without create and does not exist.
 */
public class RecordStoreNotFoundException extends AppException
{
	public RecordStoreNotFoundException(final String message)
	{
		super(message);
	}
}
