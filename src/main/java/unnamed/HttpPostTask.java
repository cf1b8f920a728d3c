/*
 * Sends one HTTP POST on a worker thread that starts as soon as the task is constructed, so
 * creating the object is enough to launch the request. A non-empty argument string is sent as a
 * form-encoded body. The reply is read only when it announces its length in Content-Length. On
 * success the bytes are stored in the public response field and the caller's handleResponse
 * receives this task with status 1; any failure gives status 2. The caller can then read response
 * and code back from the task.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpPostTask implements Runnable {

	public byte[] response;
	public int code;
	
	public HttpPostTask(ServerClient caller, String url, int taskCode, String argsStr) {
		listener = caller;
		this.url = url;
		code = taskCode;
		args = argsStr;
		
		System.out.println("Making a call to: " + url);
		System.out.println("Arguments string: " + args);
		// The thread starts inside the constructor, so every field run needs must already be
		// assigned above this line.
		new Thread(this).start();		
	}
	
	public synchronized void run() {
		HttpConnection c = null;
		
		try {
			c = (HttpConnection)Connector.open(url, Connector.READ_WRITE, true);
			c.setRequestMethod(HttpConnection.POST);
			
			// With a null or empty argument string no body is written and no Content-Length or
			// Content-Type header is set.
			if (args != null && args.length() != 0) {
				byte [] b = args.getBytes();
				c.setRequestProperty("Content-Length",Integer.toString(b.length));
				c.setRequestProperty("Content-Type", " application/x-www-form-urlencoded");            
				OutputStream ostream = c.openOutputStream();
				try {
					ostream.write(b);
				} finally {
					try {
						ostream.close();
					} catch (IOException iex) {
						System.err.println(iex.toString());
					}
				}
			}
			
			// Any status other than 200 becomes an IOException, so it reaches the catch below and
			// the listener gets status 2 with response left unset.
			int rc = c.getResponseCode();
			if (rc != HttpConnection.HTTP_OK) 
				throw new IOException("HTTP Response Code: " + rc);
			
			response = readResponse(c);			
			// The listener is called on this worker thread. If it throws, the catch below runs as
			// well and the listener is then also told 2.
			listener.handleResponse(this, 1);	// data ready
		} catch (Exception ex) {
			ex.printStackTrace();
			listener.handleResponse(this, 2);	// request failed
		} finally {
			try {
				if (c != null)
					c.close();
			} catch (IOException iex) {
				System.err.println(iex.toString());
			}
		}
	}

	/**
	 * Returns exactly Content-Length bytes. A length of 0 returns an empty array without reading
	 * the stream.
	 */
	private static byte[] readResponse(HttpConnection c) throws IOException {
		long length = c.getLength();
		
		if (length == -1)
			throw new IOException("CONTENT-LENGTH parameter is missed!");
		
		if (length < 0 || length > Integer.MAX_VALUE)
			throw new IOException("Invalid CONTENT-LENGTH: " + length);
		
		int len = (int)length;
		
		// Read until the announced length is received; an early end of the stream is an error.
		int read = 0;
		byte[] chunk = new byte[4096];
		// The starting capacity is capped at the chunk size: a length of 100 starts at 100 bytes,
		// a length of 10000 starts at 4096 and grows.
		ByteArrayOutputStream raw = new ByteArrayOutputStream(Math.min(len, chunk.length));
		InputStream is = c.openInputStream();
		
		try {
			while (read < len)
			{
				// Each read asks only for what is still missing, so the stream is never read past
				// len: for len 5000, the first read asks for up to 4096 bytes and the next for up
				// to 904.
				int bytes = is.read(chunk, 0, Math.min(chunk.length, len - read));
				if (bytes == -1)
					throw new IOException("Response ended before CONTENT-LENGTH was reached");
				raw.write(chunk, 0, bytes);
				read += bytes;
			}
		} finally {
			try {
				is.close();
			} catch (IOException iex) {
				System.err.println(iex.toString());
			}
		}
		
		return raw.toByteArray();
	}
	
	private final ServerClient listener;
	private final String url, args;
}
