package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Performs HTTP connection work on a separate thread.
 */
class HttpRequestThread extends Thread {

	String url;
	GameCanvas manager;
	volatile OutputStream output;
	volatile InputStream input;
	String requestHeaders;
	volatile byte[] requestBody;

	volatile HttpConnection connection;
	/**
	 * A value of -1 means the response length is unknown.
	 */
	volatile int contentLength = -1;
	volatile int bytesRead;

	/**
	 * Determines the number of bytes to read.
	 * @return the number of bytes to request from the input stream
	 */
	private int availableBytes() {
		// The read size is what the stream reports as available, or 1024 when it reports nothing
		// or fails, capped at the bytes still expected. For example, available 0, contentLength
		// 3000 and bytesRead 2500 give 500.
		int read;
		try {
			read = input.available();
		} catch(Exception e) {
			read = 0;
		}
		if (read <= 0) {
			read = 1024;
		}
		return Math.min(read, contentLength - bytesRead);
	}
	
	/**
	 * Closes the connection.
	 */
	synchronized void close() {
		// Each resource is closed in its own try, so one failure does not leave the others open. A
		// field is nulled only after it closes.
		try { 
			if (output != null) {
				output.close(); 
				output = null;
			}
		} catch(Throwable ignored) {}
		
		try { 
			if (input != null) { 
				input.close(); 
				input = null;
			}
		} catch(Throwable ignored) {}
		
		try { 
			if (connection != null) {
				connection.close();
				connection = null;
			}
		} catch(Throwable ignored) {}
	}

	
	@Override
	public void run() {
		// httpStatus records the stage reached: -9 before connecting, -11 once the method is set,
		// -13 while sending the body, and -12 after a 200 code. A failure reports the last stage
		// reached.
		int responseCode = 200, httpStatus = -9;
		byte[] data = null;
		
		try {
			// The thread gives up as soon as the manager has started a different load thread. This
			// check is repeated before each costly step.
			if (manager.loadThread != this) throw new Exception();
			
			connection = new HttpUrlConnection(url);
			String method = (requestBody == null) ? "GET": "POST";
			connection.setRequestMethod(method);
			
			httpStatus = -11;
			
			if (requestBody != null) {
				connection.setRequestProperty("Content-Type", "application/octet-stream");
			}
			
			// set the request headers, given as "name: value" lines
			final String headers = requestHeaders;
			if (headers != null) {
				int pos = 0;
				// Each line is split at the first colon after pos, and the name and value are
				// trimmed. Parsing stops when no colon is left. For example, "A: 1\nB: 2" sets A
				// to 1 and B to 2.
				while (pos < headers.length()) {
					int sep = headers.indexOf(':', pos);
					if (sep < 0) {
						break;
					}					
					int en = headers.indexOf('\n', sep);
					if (en < 0) {
						en = headers.length();
					}					
					String name = headers.substring(pos, sep).trim();
					String value = headers.substring(sep + 1, en).trim();
					connection.setRequestProperty(name, value);
					pos = en + 1;
				}
			}

			// Send the request body, if any
			if (requestBody != null) {
				if (manager.loadThread != this) {
					throw new Exception();
				}
				httpStatus = -13;
				
				connection.setRequestProperty("Content-Length", Integer.toString(requestBody.length));
				output = connection.openOutputStream();
				output.write(requestBody);
				try {
					output.close();
				} catch (Throwable ignored) {}
				output = null;
				requestBody = null;				
			}

			// Read the response code
			try {
				// If reading the code fails, it is taken as 200 so the body is still read.
				responseCode = connection.getResponseCode();
			} catch(Exception e) {
				responseCode = 200;
			}

			// A code other than 200 is reported as it is, even if reading fails later. A 200 stays
			// -12 until the whole body has been read.
			httpStatus = (responseCode != 200) ? responseCode: -12;

			// Read the response data
			input = connection.openInputStream();
			contentLength = -1;
			boolean gzip = false;
			
			try
			{
				String encoding = connection.getEncoding();
				// Any encoding that is not blank counts as compressed. The length is then left
				// unknown, and the body is read in chunks.
				gzip = encoding != null && encoding.trim().length() != 0;
			}
			catch (Throwable t){}

			// get the response length, if possible
			if (!gzip) {
				try {
					contentLength = connection.getHeaderFieldInt("Content-Length", -1);
				} catch (Throwable ignored) {}
				
				if (contentLength < 0) {
					String value = connection.getHeaderField("Content-Length");
					// Fall back to a case-insensitive search of the header keys
					if (value == null) {
						String name = "Content-Length".toLowerCase();
						// At most 50 header keys are scanned. Setting i to 50 ends the loop at the
						// first match that has a value.
						for (int i = 0; i < 50; i++) {
							try {
								String key = connection.getHeaderFieldKey(i);
								if (key != null && name.equals(key.toLowerCase())) {
									value = connection.getHeaderField(i);
									if (value != null) {
										i = 50;
									}
								}
							} catch (Throwable ignored) {}
						}
					}
					
					if (value != null) {
						try {
							contentLength = Integer.parseInt(value.trim());
						} catch (Throwable ignored) {}
					}
					
					if (contentLength < 0) {
						try {
							contentLength = (int) connection.getLength();
						} catch (Throwable ignored) {}
					}
				}				
			}

			// check if the loading thread has been aborted
			if (manager.loadThread != this) {
				throw new Exception();
			}

			//****************************
			// read in the response data
			//****************************

			// if the content length is known, read the response into one block
			if (contentLength > 0) {
				GameCanvas.sleepFor(25);
				// The starting capacity is capped at 1024, so a large Content-Length does not
				// allocate it all up front.
				ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(contentLength, 1024));
				byte[] chunk = new byte[1024];
				
				// The loop stops early at end of stream or when the load is replaced. A short body
				// then gives fewer than contentLength bytes without any error.
				while (manager.loadThread == this && bytesRead < contentLength) { //loop to ensure all data is read
					// read the data without blocking indefinitely
					int read = input.read(chunk, 0, Math.min(chunk.length, availableBytes()));
					if (read == -1) {
						break;
					}					
					received.write(chunk, 0, read);
					bytesRead += read;
					GameCanvas.sleepFor(25);
				}				
				data = received.toByteArray();
			} else { // otherwise read the response as a stream of chunks
				bytesRead = 0;
				
				ChunkReader chunks = new ChunkReader(input);
				int chunkSize;
				ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
				
				while (manager.loadThread == this && (chunkSize = chunks.readChunk(buffer)) != -1) {
					bytesRead += chunkSize;
					GameCanvas.sleepFor(25);
				}					
				// The actual buffer size replaces the running total of chunk sizes.
				bytesRead = buffer.size();
				data = buffer.toByteArray();
			}

			// Only a body that has been read in full reports the real response code.
			httpStatus = responseCode;

		} catch(Throwable t) {
			// -1 marks failure, data stays null, and httpStatus keeps the stage reached.
			bytesRead = -1;
		}
		
		// if the request is still valid, update the manager connection status
		try
		{
		    // A thread that has been replaced never reports its result, but its streams are still
		    // closed below.
		    if (manager.loadThread == this) {
		    	manager.setPendingData(httpStatus, data);
		    }
		}
		catch (Throwable t)
		{
		}
		// free any streams that may remain open
		close();
	}

}
