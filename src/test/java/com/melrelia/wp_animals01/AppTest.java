package com.melrelia.wp_animals01;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

	/** Runs the main looper until done holds, for ten seconds at most. */
	protected static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
