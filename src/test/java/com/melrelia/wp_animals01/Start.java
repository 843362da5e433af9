package com.melrelia.wp_animals01;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SiteServer;

/**
 * The start (mvn -q test -Dtest=Start): starts the site and VK stand-in, launches MainActivity
 * under Robolectric, the app's host here, and prints the category rows that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		SiteServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(activity.getTitle());
		if (activity.findViewById(R.id.noConnection).getVisibility() == View.VISIBLE) {
			System.out.println(((TextView) activity.findViewById(R.id.textNoConnection)).getText());
		}
		ListView list = (ListView) activity.findViewById(R.id.menu_list);
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			System.out.println("  " + text(row, R.id.list_title) + " (" + text(row, R.id.list_count) + "): "
					+ text(row, R.id.list_album));
		}
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
