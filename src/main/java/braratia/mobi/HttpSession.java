/*
 * Downloads a URL over HTTP GET with 5-second connect and read timeouts, either reading the whole
 * body into a byte array or only checking for a 200 status. Both methods set up the connection the
 * same way and report every failure as null or false instead of throwing, so callers must check
 * the result.
 */
package braratia.mobi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpSession {

	/**
	 * Returns the full body, or null for a malformed URL, any status other than 200, or an I/O or
	 * runtime error while reading; past opening, each path calls disconnect.
	 */
	public static byte[] getByteArray(String url) {
		HttpURLConnection httpConn = null;
		try {
			URL uri = new URL(url);
			httpConn = (HttpURLConnection) uri.openConnection();
			httpConn.setReadTimeout(5000);// milliseconds
			httpConn.setConnectTimeout(5000);// milliseconds

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return null;
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		if (httpConn == null) {
			return null;
		}
		try {
			httpConn.setRequestMethod("GET");
			httpConn.setDoInput(true);
			httpConn.connect();
			// Only exactly 200 counts as success, so a 204 or any other status also gives null.
			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				httpConn.disconnect();
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			httpConn.disconnect();
			return null;
		}

		InputStream input = null;
		ByteArrayOutputStream output = null;
		int count = -1;
		byte[] bytearray = null;
		try {
			input = httpConn.getInputStream();
			byte[] buffer = new byte[512];
			output = new ByteArrayOutputStream();
			// read() may return fewer than 512 bytes, so only the first count bytes of each chunk
			// are written.
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
			bytearray = output.toByteArray();
			output.close();
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (RuntimeException e) {
			return null;
		} finally {
			// Covers the exception paths, where the streams were not closed inside the try block;
			// disconnect runs here on success too.
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
				httpConn.disconnect();
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bytearray;
	}

	/**
	 * Sends the same GET but looks only at the status code, without reading the body.
	 */
	public static boolean isRequestOk(String url) {
		HttpURLConnection httpConn = null;
		try {
			URL uri = new URL(url);
			httpConn = (HttpURLConnection) uri.openConnection();
			httpConn.setReadTimeout(5000);// milliseconds
			httpConn.setConnectTimeout(5000);// milliseconds

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return false;
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		if (httpConn == null) {
			return false;
		}
		try {
			httpConn.setRequestMethod("GET");
			httpConn.setDoInput(true);
			httpConn.connect();
			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			} else {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

}
