/*
 * Fetches one URL with a blocking GET on whichever thread calls run, reads the whole body into
 * memory as UTF-8 text and passes it to the optional listener. Any exception along the way leaves
 * the body null.
 */
package com.misatra.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An HTTP GET of one URL, run on the thread that runs it. The listener, when there is one, gets
 * the response body, or null when the request failed.
 */
public class HttpGetTask implements Runnable {
	public interface Listener {
		void onResponse(String body);
	}

	private final String url;
	private final Listener listener;

	public HttpGetTask(String url, Listener listener) {
		this.url = url;
		this.listener = listener;
	}

	@Override
	public void run() {
		String body = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Copies in 4096-byte chunks until read reports the end of the stream.
				for (int len; (len = in.read(buffer)) > 0; )
					out.write(buffer, 0, len);
				body = out.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (Exception ex) {
		}
		// The listener runs on the same thread as run, after the connection is closed, whether or
		// not the request succeeded.
		if (listener != null)
			listener.onResponse(body);
	}
}
