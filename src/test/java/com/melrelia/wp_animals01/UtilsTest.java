package com.melrelia.wp_animals01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;


import com.melrelia.wp_animals01.utils.NetUtils;
import com.melrelia.wp_animals01.utils.SendRequest;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UtilsTest extends AppTest {

	private static final String SITE = "http://localhost:8765/";

	@Test
	public void theSiteCountsAsConnectedOnlyWithANetworkAndAJsonAnswer() {
		NetUtils net = new NetUtils(RuntimeEnvironment.getApplication());
		assertTrue(net.isNetConnect());
		assertTrue(net.isSiteConnect(SITE + "test"));
		assertFalse(net.isSiteConnect(SITE + "vk/blank.html"));
		assertFalse(net.isSiteConnect(SITE + "missing"));

		goOffline();
		assertFalse(net.isNetConnect());
		assertFalse(net.isSiteConnect(SITE + "test"));
	}

	@Test
	public void aRequestGivesTheAnswerOrNullOnAFailure() throws Exception {
		assertEquals("{\"site\":\"ok\"}", new SendRequest(SITE + "test").getStringResult());
		assertEquals("ok", new SendRequest(SITE + "test").getResult().getString("site"));
		assertThrows(JSONException.class, () -> new SendRequest(SITE + "vk/blank.html").getResult());
		assertNull(new SendRequest(SITE + "missing").getResult());
		assertNull(new SendRequest("http://localhost:1/test").getStringResult());
	}
}
