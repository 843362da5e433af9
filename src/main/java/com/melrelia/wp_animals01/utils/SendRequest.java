/*
 * Fetches a URL through a single sendRequestTask run and returns the reply either as text or
 * parsed into a JSONObject. Both public methods repeat the same steps: build the arguments url, an
 * empty body and the post flag "FALSE", execute the task once, then take its result from get(). An
 * instance holds only the URL, and each call creates a fresh task.
 */
package com.melrelia.wp_animals01.utils;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRequest {
	private String mUrl;
	private static final String TAG = "GuteElefant sendReqTask:";
	private static final int MAX_TRIES = 3;
	
	public SendRequest(String url) {
		mUrl = url;
		Log.w("SendReq", mUrl);
	}
	
	public JSONObject getResult() throws IOException, JSONException {
		boolean is_post = false;
		String url, body;
		url = mUrl;
		body = "";
		sendRequestTask sr = new sendRequestTask();
		String s_is_post = (is_post ? "TRUE" : "FALSE");

		String response = "";
		int tries = 1;

		Log.i(TAG, "url=" + url);
		if (body.length() != 0)
			Log.i(TAG, "body=" + body);
		// a task can only be executed once, so a single attempt is made
		if (tries <= MAX_TRIES)
		{
			if(tries != 1)
				Log.i(TAG, "try " + tries);
			// Arguments are passed in the order url, body, post flag; the body is always empty
			// here, so its log line above never fires.
			sr.execute(new String[] {url, body, s_is_post});
			response = sr.getResponseString();
			try {     
				// The value from get() overwrites the one read from getResponseString; if get() is
				// interrupted or fails, the earlier value is kept.
				response = sr.get();
			} catch(InterruptedException e) {
				e.printStackTrace();
			} catch(ExecutionException e) {
				e.printStackTrace();
			}
		}

		Log.i(TAG, "response=" + response);
		JSONObject jRoot;
		// A null reply yields null rather than an exception, while non-null text that is not a
		// JSON object makes the constructor throw JSONException to the caller.
		if(response == null) 
			jRoot = null;
		else jRoot = new JSONObject(response);
		return jRoot;
	}
	
	public String getStringResult() throws IOException {
		boolean is_post = false;
		String url, body;
		url = mUrl;
		body = "";
		sendRequestTask sr = new sendRequestTask();
		String s_is_post = (is_post ? "TRUE" : "FALSE");

		String response = "";
		int tries = 1;

		Log.i(TAG, "url=" + url);
		if (body.length() != 0)
			Log.i(TAG, "body=" + body);
		// a task can only be executed once, so a single attempt is made
		if (tries <= MAX_TRIES)
		{
			if(tries != 1)
				Log.i(TAG, "try " + tries);
			sr.execute(new String[] {url, body, s_is_post});
			response = sr.getResponseString();
			try {     
				response = sr.get();
			} catch(InterruptedException e) {
				e.printStackTrace();
			} catch(ExecutionException e) {
				e.printStackTrace();
			}
		}

		Log.i(TAG, "response=" + response);
		// Unlike getResult, the text is returned unparsed and may be null.
		return response;

	}

 
}
