package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A Connection whose reply can be read as a stream.
 */
public interface InputConnection extends Connection
{
	InputStream openInputStream() throws IOException;

	DataInputStream openDataInputStream() throws IOException;
}
