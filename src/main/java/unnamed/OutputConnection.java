package unnamed;

import java.io.OutputStream;

/**
 * A Connection that can also open an output stream for sending data.
 */
public interface OutputConnection extends Connection
{
	/**
	 * Open and return an output stream for current connection.
	 * 
	 * @return output stream for current connection
	 */
	OutputStream openOutputStream();

}
