/*
 * Shares a picture through VK's API in one of two ways, chosen by a radio button: a post on the
 * signed-in user's own wall, or a message to each checked friend. onCreate reads the picture
 * address and key from the intent. It then shows VK's sign-in page in a WebView, or goes straight
 * to the form when a token is stored in the app's preferences. The form loads the friend list with
 * the same vk helper used for sending. After a send that VK accepts, the app reports the share to
 * its statistics address.
 */
package com.melrelia.wp_animals01;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melrelia.wp_animals01.utils.NetUtils;
import com.melrelia.wp_animals01.utils.SendRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a picture (extras "URL" and "mimg") to VK: signs in on VK's page when no token is stored,
 * then posts the picture's address to the user's wall or sends it to the checked friends.
 */
public class SendVK_main extends Activity {

	/**
	 * Kept in MenuMain's preferences file, which outlives the activity, so later opens skip the
	 * sign-in page.
	 */
	private static final String PREF_TOKEN = "vk_token";
	private static final String PREF_USER = "vk_user_id";

	private SharedPreferences mSettings;
	private String url, url_api, token, userId;
	private int mimg;
	/**
	 * Kept in the same order as the names given to the list adapter, so list position i is friend
	 * friendIds.get(i).
	 */
	private List<String> friendIds = new ArrayList<String>();
	private ListView friends;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra("URL");
		mimg = getIntent().getIntExtra("mimg", 0);
		url_api = getString(R.string.url_vk_api);
		mSettings = getSharedPreferences(MenuMain.APP_PREFERENCES, Context.MODE_PRIVATE);
		token = mSettings.getString(PREF_TOKEN, null);
		userId = mSettings.getString(PREF_USER, null);
		if (token == null) {
			login();
		} else {
			showForm();
		}
	}

	// VK's sign-in page ends by opening the redirect address with the token after "#".
	private void login() {
		setContentView(R.layout.sendvk_login);
		final String redirect = getString(R.string.url_vk_redirect);
		WebView web = (WebView) findViewById(R.id.vkontakteview);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String address, Bitmap favicon) {
				if (address.startsWith(redirect)) {
					// Turning the fragment into a query lets getQueryParameter read it:
					// redirect#access_token=T&user_id=U becomes redirect?access_token=T&user_id=U.
					Uri answer = Uri.parse(address.replace('#', '?'));
					token = answer.getQueryParameter("access_token");
					userId = answer.getQueryParameter("user_id");
					// Without a token, as after a refused sign-in, nothing is stored and the page
					// stays as it is.
					if (token != null) {
						mSettings.edit().putString(PREF_TOKEN, token).putString(PREF_USER, userId).apply();
						showForm();
					}
				}
			}
		});
		web.loadUrl(String.format(getString(R.string.url_vk_auth), redirect));
	}

	private void showForm() {
		setContentView(R.layout.sendvk_main);
		ImageLoader.getInstance().displayImage(url, (ImageView) findViewById(R.id.postcard));
		((EditText) findViewById(R.id.title)).setText(R.string.frm_vk_shb_title);
		((EditText) findViewById(R.id.message)).setText(R.string.frm_vk_shb_text);

		List<String> names = new ArrayList<String>();
		friendIds.clear();
		// No answer, or an answer without a response object, gives an empty friend list.
		JSONObject answer = vk("friends.get?fields=first_name,last_name");
		JSONObject response = answer == null ? null : answer.optJSONObject("response");
		JSONArray items = response == null ? new JSONArray() : response.optJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject friend = items.optJSONObject(i);
			friendIds.add(friend.optString("id"));
			names.add(friend.optString("first_name") + " " + friend.optString("last_name"));
		}
		friends = (ListView) findViewById(R.id.friends_list);
		friends.setAdapter(new ArrayAdapter<String>(this, R.layout.sendvk_list_mchoice, names));

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.post).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				post();
			}
		});
	}

	private void post() {
		// The title, the message and the fixed closing text are joined with newlines and encoded
		// as one query value.
		String message = "message=" + Uri.encode(((EditText) findViewById(R.id.title)).getText() + "\n"
				+ ((EditText) findViewById(R.id.message)).getText() + "\n" + getString(R.string.frm_vk_shb_reclama));
		boolean ok = false;
		if (((RadioButton) findViewById(R.id.toWall)).isChecked()) {
			ok = accepted(vk("wall.post?owner_id=" + userId + "&" + message + "&attachments=" + Uri.encode(url)));
		} else {
			// No friend checked leaves ok false.
			SparseBooleanArray checked = friends.getCheckedItemPositions();
			for (int i = 0; i < friendIds.size(); i++) {
				// One send per checked friend; the first refused send stops the loop, so ok
				// reports the last call made and no later friend gets a message.
				if (checked.get(i)) {
					ok = accepted(vk("messages.send?user_id=" + friendIds.get(i) + "&" + message + "&attachment="
							+ Uri.encode(url)));
					if (!ok) {
						break;
					}
				}
			}
		}
		if (ok) {
			// A failed lookup of the app's version code leaves it at 0 in the statistics address.
			int version = 0;
			try {
				version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// The statistics address is formatted with the version code, the picture key and the
			// channel name vk.
			new NetUtils(this).isSiteConnect(
					String.format(getString(R.string.url_base) + getString(R.string.url_stat), version, mimg, "vk"));
		}
		Toast.makeText(this, ok ? R.string.mess_send_ok : R.string.mess_send_no, Toast.LENGTH_LONG).show();
	}

	// Calls a VK method with the stored token; null when the call or its answer failed.
	private JSONObject vk(String call) {
		try {
			// The token and version are appended after the caller's own parameters, so every call
			// string must already contain a '?'.
			return new SendRequest(url_api + call + "&access_token=" + token + "&v=5.131").getResult();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static boolean accepted(JSONObject answer) {
		// VK answers a successful call with a response member; an answer without one counts as
		// refused.
		return answer != null && answer.has("response");
	}
}
