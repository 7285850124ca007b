package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A Connection whose reply can be read as a stream.
 */
public interface Resource extends Connection
{
	InputStream getInputStream() throws IOException;

	DataInputStream getDataInputStream() throws IOException;
}
