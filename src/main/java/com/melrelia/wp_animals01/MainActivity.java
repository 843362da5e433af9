/*
 * Starts the app on the menu fragment declared in its layout. It passes the fragment the device
 * language before asking it to show the menu, and offers a refresh action that clears the
 * fragment's menu and shows it again.
 */
package com.melrelia.wp_animals01;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The launcher: shows the category menu (MenuMain) in the device's interface language.
 */
public class MainActivity extends Activity {

	private MenuMain menuMain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);

		menuMain = (MenuMain) getFragmentManager().findFragmentById(R.id.fragment01);
		menuMain.setLang(getResources().getConfiguration().locale.getLanguage());
		menuMain.viewMenuMain();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.actbar_update:
			// Clearing first makes the following call fetch the menu again instead of showing the
			// stored one.
			menuMain.clearMenuMain();
			menuMain.viewMenuMain();
			break;
		}
		return true;
	}
}
