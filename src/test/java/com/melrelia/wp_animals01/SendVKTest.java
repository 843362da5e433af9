/*
 * Tests SendVK_main against the SiteServer: sign-in through the redirect, a wall post, messages to
 * checked friends only, and a refused stored token. Each send's parameters are read back from
 * site.sent(). The list size is taken before a post, so only that post's requests are examined.
 */
package com.melrelia.wp_animals01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SendVKTest extends AppTest {

	/** Opens VK from the first dog's picture. */
	private static SendVK_main openVK() {
		ViewImg view = ImageTest.open(1, 0);
		view.findViewById(R.id.ButSendVK).performClick();
		// The tap only records the started intent, and SendVK_main is then built from it.
		return Robolectric.buildActivity(SendVK_main.class, shadowOf(view).getNextStartedActivity()).setup().get();
	}

	/** Opens VK and lets its login page follow VK's answer to the redirect address. */
	private static SendVK_main signIn() throws Exception {
		SendVK_main vk = openVK();
		WebView web = (WebView) vk.findViewById(R.id.vkontakteview);
		// Robolectric's WebView loads nothing, so the test requests the sign-in address itself
		// without following redirects. It then hands the Location header to onPageStarted, as a
		// real WebView would on VK's redirect.
		HttpURLConnection login = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		login.setInstanceFollowRedirects(false);
		shadowOf(web).getWebViewClient().onPageStarted(web, login.getHeaderField("Location"), null);
		return vk;
	}

	private static String postToast(SendVK_main vk) {
		vk.findViewById(R.id.post).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void signsInAndPostsThePictureToTheWall() throws Exception {
		SendVK_main vk = signIn();
		assertNotNull(prefs().getString("vk_token", null));
		assertEquals(vk.getString(R.string.frm_vk_shb_title), ((EditText) vk.findViewById(R.id.title)).getText().toString());
		assertEquals(3, ((ListView) vk.findViewById(R.id.friends_list)).getCount());

		int stats = site.statCount("vk");
		int sent = site.sent().size();
		assertEquals(vk.getString(R.string.mess_send_ok), postToast(vk));
		// The first request after the recorded size is the wall post itself.
		Map<String, String> post = site.sent().get(sent);
		assertEquals("wall.post", post.get("method"));
		assertEquals("7001", post.get("owner_id"));
		assertEquals("http://localhost:8765/files/dogs/dog1.png", post.get("attachments"));
		assertTrue(post.get("message").endsWith(vk.getString(R.string.frm_vk_shb_reclama)));
		assertEquals(stats + 1, site.statCount("vk"));
	}

	@Test
	public void sendsAMessageToEachCheckedFriendAndNoneWithoutOne() throws Exception {
		SendVK_main vk = signIn();
		((RadioButton) vk.findViewById(R.id.toMess)).setChecked(true);
		int sent = site.sent().size();
		// With messages chosen and no friend checked, nothing is sent and the failure message
		// shows.
		assertEquals(vk.getString(R.string.mess_send_no), postToast(vk));
		assertEquals(sent, site.sent().size());

		ListView friends = (ListView) vk.findViewById(R.id.friends_list);
		// Positions 0 and 2 map through friendIds to the first and third friends, in list order.
		friends.setItemChecked(0, true);
		friends.setItemChecked(2, true);
		assertEquals(vk.getString(R.string.mess_send_ok), postToast(vk));
		List<String> to = new ArrayList<>();
		for (Map<String, String> message : site.sent().subList(sent, site.sent().size())) {
			assertEquals("messages.send", message.get("method"));
			to.add(message.get("user_id"));
		}
		assertEquals(List.of("7002", "7004"), to);
	}

	@Test
	public void aRefusedTokenSendsNothing() {
		// A stored token skips the sign-in page; the site refuses this one, so the post fails and
		// site.sent() gains nothing.
		prefs().edit().putString("vk_token", "refused").putString("vk_user_id", "7001").commit();
		SendVK_main vk = openVK();
		int sent = site.sent().size();
		assertEquals(vk.getString(R.string.mess_send_no), postToast(vk));
		assertEquals(sent, site.sent().size());
	}
}
