package unnamed;

/**
 * An open network connection.
 */
public interface Connection
{
	void close();
}
