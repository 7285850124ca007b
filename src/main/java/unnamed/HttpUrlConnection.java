/*
 * Implements HttpConnection on Apache HttpClient. Method and headers are collected first. The
 * first call to openOutputStream or to any response getter builds the request object and copies
 * the headers into it. The first response getter then sends the request. A POST body is written to
 * a byte buffer when a Content-Length was given, or through a pipe otherwise, and is attached as
 * the entity just before sending. Anything that changes the request must therefore happen before
 * those calls.
 */
package unnamed;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpRequest;

/**
 * Adapts the HttpConnection calls onto Apache HttpClient. The request is sent once, on the first
 * call that needs the response, and later calls reuse that response.
 */
public class HttpUrlConnection implements HttpConnection
{
	private URL url;
	/**
	 * Parsed once in the constructor; the request and the target host are both built from it.
	 */
	private URI uri;
	private String method = "GET";
	/**
	 * Alternating entries: each even index holds a lowercased key and the next odd index holds its
	 * trimmed value, with no key stored twice.
	 */
	private Vector headerPairs = new Vector();
	private StringBuffer headerBuffer = new StringBuffer(100);
	/**
	 * Set only through a Content-Length property; a negative value makes a POST body go through
	 * the pipe instead of the buffer.
	 */
	private int contentLength = -1;
	private HttpRequest request;
	private HttpResponse response;
	private OutputStream requestBody;
	private PipedInputStream pipeIn;
	private InputStream responseStream;
	private boolean executed;
	/**
	 * Filled on the first indexed header lookup and then kept, so both indexed getters see the
	 * same order.
	 */
	private Header allHeaders[];

	public HttpUrlConnection(final String s) throws MalformedURLException
	{
		super();
		url = new URL(s);

		try
		{
			uri = url.toURI();
		}
		catch (final URISyntaxException ignore)
		{
			throw new MalformedURLException(ignore.toString());
		}
	}

	private void closeRequestBody()
	{
		if (requestBody != null)
		{
			try
			{
				requestBody.close();
			}
			catch (final Throwable ignore)
			{
			}

			requestBody = null;
		}
	}

	/**
	 * Builds the request only once, so headers set after this point stay in headerPairs and never
	 * reach the request.
	 */
	private void ensureRequest()
	{
		if (request == null)
		{
			// GET and POST are mapped to their request objects; any other method (HEAD) is sent
			// without a body.
			if (method.equalsIgnoreCase("GET"))
			{
				request = new HttpGet(uri);
			}
			else
			{
				if (method.equalsIgnoreCase("POST"))
				{
					request = new HttpPost(uri);

					// a known length is buffered, otherwise the body is streamed through a pipe
					if (contentLength >= 0)
					{
						// The length only sets the buffer's starting capacity; the buffer still
						// grows if more bytes are written.
						requestBody = new ByteArrayOutputStream(contentLength);
					}
					else
					{
						requestBody = new PipedOutputStream();

						try
						{
							pipeIn = new PipedInputStream((PipedOutputStream) requestBody);
						}
						catch (final IOException e)
						{
							e.printStackTrace();
							pipeIn = null;
						}
					}
				}
				else
				{
					request = new BasicHttpRequest(method.toUpperCase(), uri.toString());
				}
			}

			applyHeaders();
		}
	}

	private void execute2() throws IOException
	{
		if (!executed)
		{
			// Set before any work is done, so if the send throws, later calls do not try again.
			executed = true;
			ensureRequest();

			if (method.equalsIgnoreCase("POST"))
			{
				HttpEntity entity;

				if (pipeIn != null)
				{
					entity = (BasicHttpEntity) new BasicHttpEntity();
					((BasicHttpEntity) entity).setContent(pipeIn);
				}
				else
				{
					// The buffer is read here, so every body byte must be written before the first
					// response call; with Content-Length 42, the entity holds whatever was written
					// by then.
					entity = new ByteArrayEntity(((ByteArrayOutputStream) requestBody).toByteArray());
				}

				((HttpEntityEnclosingRequest) request).setEntity((HttpEntity) entity);
			}

			// A URL without an explicit port gives -1, which HttpHost takes to mean the scheme's
			// default port.
			final HttpHost target = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
			final HttpClient client = new DefaultHttpClient();
			response = client.execute(target, request);
			// A reply without a body (HEAD, 204) reads as an empty stream.
			final HttpEntity body = response.getEntity();
			responseStream = body != null ? body.getContent() : new ByteArrayInputStream(new byte[0]);
		}
	}

	private void applyHeaders()
	{
		final int length = headerPairs.size();

		for (int i = 0; i < length; i += 2)
		{
			final String key = (String) headerPairs.elementAt(i);
			final String value = (String) headerPairs.elementAt(i + 1);
			request.setHeader(key, value);
		}
	}

	@Override
	public DataInputStream openDataInputStream() throws IOException
	{
		return new DataInputStream(openInputStream());
	}

	@Override
	public InputStream openInputStream() throws IOException
	{
		execute2();
		return responseStream;
	}

	@Override
	public OutputStream openOutputStream()
	{
		ensureRequest();
		// Null unless the method is POST; repeated calls return the same stream.
		return requestBody;
	}

	@Override
	public void setRequestProperty(final String key, final String value)
	{
		// Example: (" Content-Length ", "42") becomes key content-length and value 42, which sets
		// contentLength instead of adding a header.
		final String keyInLowerCase = key.toLowerCase().trim();
		final String valueTrimmed = value.trim();

		if (!keyInLowerCase.equals("content-length"))
		{
			final int length = headerPairs.size();

			for (int i = 0; i < length; i += 2)
			{
				// A repeated key replaces the earlier value, so each header is sent once with the
				// last value given.
				if (TextUtils.equals((String) headerPairs.elementAt(i), keyInLowerCase))
				{
					headerPairs.setElementAt(valueTrimmed, i + 1);
					return;
				}
			}

			headerPairs.addElement(keyInLowerCase);
			headerPairs.addElement(valueTrimmed);
		}
		else
		{
			// A non-numeric value throws NumberFormatException to the caller.
			contentLength = Integer.parseInt(valueTrimmed);
		}
	}

	@Override
	public void setRequestMethod(final String method)
	{
		this.method = method;
	}

	/**
	 * Returns null when the header is missing or sending fails.
	 */
	@Override
	public String getEncoding()
	{
		String result = null;

		try
		{
			result = getHeaderField("content-encoding");
		}
		catch (final IOException ignore)
		{
		}

		return result;
	}

	@Override
	public long getLength()
	{
		long result = -1L;

		try
		{
			// A missing header makes parseLong(null) throw NumberFormatException, so the result
			// stays -1.
			result = Long.parseLong(getHeaderField("content-length"));
		}
		catch (final IOException ignore)
		{
		}
		catch (final NumberFormatException ignore)
		{
		}

		return result;
	}

	@Override
	public String getHeaderField(final int index) throws IOException
	{
		execute2();

		if (allHeaders == null)
		{
			allHeaders = response.getAllHeaders();
		}

		// An index past the end gives null; a negative index is not checked.
		return index < allHeaders.length ? allHeaders[index].getValue() : null;
	}

	@Override
	public String getHeaderField(final String key) throws IOException
	{
		execute2();
		// Example: the values "a" and "b" give "a,b"; no matching header gives null.
		final Header[] headers = response.getHeaders(key);

		if (headers != null)
		{
			final int max = headers.length;

			if (max > 0)
			{
				// multiple values of the same header are joined with commas
				headerBuffer.setLength(0);
				headerBuffer.append(headers[0].getValue());

				for (int i = 1; i < max; ++i)
				{
					headerBuffer.append(",");
					headerBuffer.append(headers[i].getValue());
				}

				return headerBuffer.toString();
			}
		}

		return null;
	}

	@Override
	public String getHeaderFieldKey(final int index) throws IOException
	{
		execute2();

		if (allHeaders == null)
		{
			allHeaders = response.getAllHeaders();
		}

		return index < allHeaders.length ? allHeaders[index].getName() : null;
	}

	@Override
	public int getHeaderFieldInt(final String key, int defaultValue) throws IOException
	{
		final String headerValue = getHeaderField(key);

		try
		{
			// Any failure, including a null header, keeps the default; for example "abc" returns
			// defaultValue.
			defaultValue = Integer.parseInt(headerValue);
		}
		catch (final Exception ignore)
		{
		}

		return defaultValue;
	}

	@Override
	public int getResponseCode() throws IOException
	{
		execute2();
		return response.getStatusLine().getStatusCode();
	}

	/**
	 * Errors while closing are ignored; executed stays true, so a later openInputStream returns
	 * null rather than sending again.
	 */
	@Override
	public void close()
	{
		closeRequestBody();

		if (responseStream != null)
		{
			try
			{
				responseStream.close();
			}
			catch (final Throwable ignore)
			{
			}

			responseStream = null;
		}
	}
}
