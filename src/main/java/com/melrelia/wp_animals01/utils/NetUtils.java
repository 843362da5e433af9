/*
 * Reports whether the device has a usable network and, for a URL, whether that address answers
 * with a JSON object. Both checks read the active network through the stored Context, and the site
 * check adds a SendRequest fetch only after the network check passes.
 */
package com.melrelia.wp_animals01.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils {
	private Context mContext;

	public NetUtils(Context ctx) {
		mContext = ctx;
	}
	
	public boolean isNetConnect() {
		ConnectivityManager connMgr = (ConnectivityManager) 
			mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		boolean ret;
		// No active network gives null, which counts as offline; a network that is still
		// connecting counts as connected.
		if(networkInfo == null) {
			ret = false;
		} else if (networkInfo.isConnectedOrConnecting()) {
			ret = true;
		} else { 
			ret = false;
		}
		return ret;
	}
	
	public boolean isSiteConnect(String url) {
		Log.w("GE NetStat url:", url);
		ConnectivityManager connMgr = (ConnectivityManager) 
			mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		boolean ret;
		if(networkInfo == null) {
			ret = false;
		} else if (networkInfo.isConnectedOrConnecting()) {
			ret = true;
		} else { 
			ret = false;
		}
		if(ret) {
			JSONObject jReq = null;
			SendRequest qReq = new SendRequest(url);
			try {
				jReq = qReq.getResult();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Any IO or JSON failure leaves jReq null, so an unreachable site or a reply that is
			// not a JSON object reports false.
			if (jReq != null) 
				ret = true;
			else
				ret =false;
		}
		return ret;
	}

}
