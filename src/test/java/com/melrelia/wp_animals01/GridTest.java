/*
 * Tests the category grid. Tapping a menu row opens ViewGrid for that category, its cells load
 * their pictures, a refresh keeps the cells, and tapping a cell opens ViewImg with the category's
 * picture arrays and the tapped position. A second test covers the no-connection panel, both when
 * the picture list cannot be fetched and when the device is offline. The helpers tapRow and
 * tapPicture chain the real activities through their started intents, and ImageTest and SendVKTest
 * reuse them.
 */
package com.melrelia.wp_animals01;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class GridTest extends AppTest {

	/** Taps the menu row and returns what it starts. */
	static Intent tapRow(int row) {
		MainActivity menu = MenuTest.launch();
		((ListView) menu.findViewById(R.id.menu_list)).performItemClick(null, row, row);
		// Robolectric only records the started intent and does not run it, so callers build the
		// next activity from it.
		return shadowOf(menu).getNextStartedActivity();
	}

	/** Opens the category of the menu row and taps the picture; returns what the tap starts. */
	static Intent tapPicture(int row, int picture) {
		ViewGrid grid = Robolectric.buildActivity(ViewGrid.class, tapRow(row)).setup().get();
		((GridView) grid.findViewById(R.id.gridview)).performItemClick(null, picture, picture);
		return shadowOf(grid).getNextStartedActivity();
	}

	@Test
	public void showsTheTappedCategoryAndOpensATappedPicture() throws Exception {
		Intent open = tapRow(1);
		assertEquals(ViewGrid.class.getName(), open.getComponent().getClassName());
		// Row 1 is the second category; its key 2 comes from the menu's data, not from the
		// position.
		assertEquals(2, open.getIntExtra("mKey", 0));
		ViewGrid grid = Robolectric.buildActivity(ViewGrid.class, open).setup().get();
		assertEquals("Animal Wallpapers: Dogs", grid.getActionBar().getTitle());

		GridView cells = (GridView) grid.findViewById(R.id.gridview);
		assertEquals(2, cells.getAdapter().getCount());
		View cell = cells.getAdapter().getView(1, null, cells);
		// Pictures load off the main thread, so the looper is pumped until the progress view is
		// hidden.
		until(() -> cell.findViewById(R.id.progress).getVisibility() == View.GONE);
		ImageView image = (ImageView) cell.findViewById(R.id.image);
		assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		shadowOf(grid).clickMenuItem(R.id.actbar_update);
		assertEquals(2, cells.getAdapter().getCount());

		cells.performItemClick(null, 1, 1);
		Intent picture = shadowOf(grid).getNextStartedActivity();
		assertEquals(ViewImg.class.getName(), picture.getComponent().getClassName());
		assertEquals("http://localhost:8765/files/", picture.getStringExtra("dbase"));
		assertArrayEquals(new int[] {201, 202}, picture.getIntArrayExtra("mImg"));
		assertArrayEquals(new String[] {"dog1.png", "dog2.png"}, picture.getStringArrayExtra("iImg"));
		assertArrayEquals(new String[] {"dogs", "dogs"}, picture.getStringArrayExtra("fImg"));
		assertArrayEquals(new float[] {1f, 1f}, picture.getFloatArrayExtra("zImg"), 0f);
		// cPos carries the tapped cell's position, so ViewImg opens on that picture.
		assertEquals(1, picture.getIntExtra("cPos", 0));
	}

	@Test
	public void showsTheNoConnectionPanelWhenTheListFailsOrOffline() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ViewGrid.class).putExtra("mKey", 1);
		ViewGrid failed = Robolectric.buildActivity(ViewGrid.class, open).setup().get();
		// Pointing the list address at a missing path makes the refresh fail while the network is
		// still up.
		ReflectionHelpers.setField(failed, "url_imgs", "missing?key=%d");
		shadowOf(failed).clickMenuItem(R.id.actbar_update);
		assertEquals(View.VISIBLE, failed.findViewById(R.id.noConnection).getVisibility());

		goOffline();
		ViewGrid grid = Robolectric.buildActivity(ViewGrid.class, open).setup().get();
		assertEquals(View.VISIBLE, grid.findViewById(R.id.noConnection).getVisibility());
		assertEquals(View.GONE, grid.findViewById(R.id.linearLayoutMenu).getVisibility());
		// Offline, no adapter is ever set on the grid.
		assertNull(((GridView) grid.findViewById(R.id.gridview)).getAdapter());
	}
}
