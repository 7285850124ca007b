package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a body of unknown length block by block. The HTTP client has already removed any
 * chunked transfer framing, so the blocks are plain bytes.
 */
class ChunkReader
{
	private final InputStream input;
	private final byte[] block = new byte[1024];

	ChunkReader(final InputStream input)
	{
		this.input = input;
	}

	/**
	 * Appends the next block to out and returns its size, or -1 at the end of the stream.
	 */
	int readChunk(final ByteArrayOutputStream out) throws IOException
	{
		final int read = input.read(block, 0, block.length);
		if (read > 0)
		{
			out.write(block, 0, read);
		}
		return read;
	}
}
