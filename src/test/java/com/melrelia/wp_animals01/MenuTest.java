/*
 * Tests the main menu. Rows are built from the site's menu with their icons and an ad banner. The
 * device language chooses the menu text, with English for a language the site lacks. A menu stored
 * in the preferences is shown until the refresh action replaces it. Offline, the no-connection
 * panel is shown. Rows are compared as title|subtitle|count strings built by calling the adapter's
 * getView directly.
 */
package com.melrelia.wp_animals01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smaato.soma.ToasterBanner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MenuTest extends AppTest {

	/**
	 * setup runs the activity through create, start and resume, so the fragment has shown its menu
	 * by the time this returns.
	 */
	static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static List<String> rows(MainActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.menu_list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing null builds a fresh row each time, so the text read is exactly what getView
			// binds for that position.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.list_title) + "|" + text(row, R.id.list_album) + "|" + text(row, R.id.list_count));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String storedMenu() {
		return prefs().getString(MenuMain.APP_PREFERENCES_MAINMENU, null);
	}

	@Test
	public void showsTheSiteMenuWithIconsAndABanner() throws Exception {
		MainActivity activity = launch();
		assertEquals(List.of("Cats|Kittens and grown cats|3", "Dogs|Puppies and grown dogs|2"), rows(activity));

		ListView list = (ListView) activity.findViewById(R.id.menu_list);
		ImageView icon = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.list_image);
		// Waits until the row's icon has become the 32-pixel picture served for it.
		until(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 32);
		assertEquals(32, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

		// The fragment's root, MainLayout, takes the fragment's id once it is in the activity.
		RelativeLayout main = (RelativeLayout) activity.findViewById(R.id.fragment01);
		ToasterBanner banner = (ToasterBanner) main.getChildAt(main.getChildCount() - 1);
		// Both ids are checked against the app's integer resources rather than against fixed
		// numbers.
		assertEquals(activity.getResources().getInteger(R.integer.smaato_pbid), banner.getAdSettings().getPublisherId());
		assertEquals(activity.getResources().getInteger(R.integer.smaato_adid), banner.getAdSettings().getAdspaceId());
	}

	@Test
	public void loadsAndStoresTheMenuInTheDeviceLanguageOrEnglish() {
		RuntimeEnvironment.setQualifiers("de");
		assertEquals("Cats|Kittens and grown cats|3", rows(launch()).get(0));
		// German falls back to English, and the stored menu records the language it was fetched
		// in.
		assertTrue(storedMenu().contains("\"lang\":\"en\""));

		RuntimeEnvironment.setQualifiers("ru");
		assertEquals("Кошки|Котята и взрослые кошки|3", rows(launch()).get(0));
		assertTrue(storedMenu().contains("\"lang\":\"ru\""));
	}

	@Test
	public void showsTheStoredMenuUntilRefreshed() {
		RuntimeEnvironment.setQualifiers("ru");
		// A stored menu in the device language is used as it stands. Its JSON holds the icon base
		// dmenu and parallel arrays of icon files, keys, titles, subtitles and counts.
		prefs().edit().putString(MenuMain.APP_PREFERENCES_MAINMENU, "{\"lang\":\"ru\",\"dmenu\":\"http://localhost:8765/\","
				+ "\"ikey\":[\"a.png\"],\"mkey\":[9],\"nkey\":[\"Stored\"],\"rkey\":[\"From prefs\"],\"ckey\":[\"1\"]}")
				.commit();
		MainActivity activity = launch();
		assertEquals(List.of("Stored|From prefs|1"), rows(activity));

		shadowOf(activity).clickMenuItem(R.id.actbar_update);
		// The refresh drops the single stored row, fetches the site's two Russian rows and stores
		// them in its place.
		assertEquals(2, rows(activity).size());
		assertEquals("Кошки|Котята и взрослые кошки|3", rows(activity).get(0));
		assertTrue(storedMenu().contains("Собаки"));
	}

	@Test
	public void showsTheNoConnectionPanelOffline() {
		goOffline();
		MainActivity activity = launch();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noConnection).getVisibility());
		// Offline, the menu area here is INVISIBLE, whereas ViewGrid hides its own with GONE.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.linearLayoutMenu).getVisibility());
		assertEquals(0, rows(activity).size());
	}
}
