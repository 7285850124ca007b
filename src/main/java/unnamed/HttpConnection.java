package unnamed;

import java.io.IOException;

/**
 * An HTTP connection: request method and headers in, response code and headers out.
 */
public interface HttpConnection extends StreamConnection
{
	void setRequestMethod(String method);

	void setRequestProperty(String key, String value);

	int getResponseCode() throws IOException;

	String getEncoding();

	long getLength();

	String getHeaderField(int index) throws IOException;

	String getHeaderField(String key) throws IOException;

	String getHeaderFieldKey(int index) throws IOException;

	int getHeaderFieldInt(String key, int defaultValue) throws IOException;
}
