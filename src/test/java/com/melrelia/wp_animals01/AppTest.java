/*
 * Base class for the Robolectric tests. Before each test it starts a SiteServer for the app to
 * talk to. After each test it destroys the ImageLoader singleton, so the next test's activities
 * set it up afresh. The helpers read the app's shared preferences, take the network away, and pump
 * the main looper while background loads finish.
 */
package com.melrelia.wp_animals01;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SiteServer;

/** Runs each test with the site and VK stand-in up and a fresh image loader. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected SiteServer site;

	@Before
	public void startSite() throws Exception {
		site = SiteServer.start();
	}

	@After
	public void resetLoader() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/** The app's settings, where MenuMain keeps the menu and SendVK_main the VK token. */
	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MenuMain.APP_PREFERENCES, Context.MODE_PRIVATE);
	}

	/** Takes the device's network away. */
	protected static void goOffline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/** Runs the main looper until done holds, for ten seconds at most. */
	protected static void until(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of idling the looper and sleeping 50 ms each, which gives the ten
		// seconds. On timeout it returns quietly and leaves the caller's assertion to fail.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
