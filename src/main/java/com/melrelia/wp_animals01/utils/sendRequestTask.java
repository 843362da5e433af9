/*
 * Performs one HTTP request on an AsyncTask worker thread and reads the whole response as UTF-8
 * text. The body is written only when the third parameter is exactly TRUE. A status other than
 * 200, or any I/O error, yields null. On success the text is also kept for getResponseString.
 */
package com.melrelia.wp_animals01.utils;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request in the background. Parameters: url, body, and "TRUE" to POST the body or
 * "FALSE" for a GET. The result is the response text, or null on any failure.
 */
public class sendRequestTask extends AsyncTask<String, Void, String> {

	private String responseString;

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			// Five seconds to connect and thirty to read; a timeout arrives as an IOException and
			// so yields null.
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(30 * 1000);
			if ("TRUE".equals(params[2])) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(params[1].getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads in 4096-byte chunks until read reports the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			responseString = bytes.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return responseString;
	}

	/** The response text received so far: null until the request has finished. */
	public String getResponseString() {
		return responseString;
	}
}
