/*
 * Tests ViewImg and TempFile. The pager opens on the tapped picture, and a tap on the picture
 * toggles the button bar, which is vertical in landscape. Sharing shows distinct messages without
 * mounted storage and without a receiving app, and otherwise sends a JPEG. Setting the wallpaper
 * goes through a confirmation dialog. TempFile is tested directly for saving and encoding a
 * drawable, and for saving nothing when decoding runs out of memory. SiteServer statistics counts
 * check that each action reports itself.
 */
package com.melrelia.wp_animals01;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrelia.wp_animals01.utils.TempFile;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ImageTest extends AppTest {

	static ViewImg open(int row, int picture) {
		return Robolectric.buildActivity(ViewImg.class, GridTest.tapPicture(row, picture)).setup().get();
	}

	/**
	 * toasts is the number already shown, so waiting for one more catches the toast this click
	 * causes, even one posted from a background task.
	 */
	private static String toastAfter(View button, int toasts) throws InterruptedException {
		button.performClick();
		until(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	private static byte[] head(File file) throws Exception {
		// Two bytes are enough to recognise a JPEG, which always starts with FF D8.
		return Arrays.copyOf(Files.readAllBytes(file.toPath()), 2);
	}

	@Test
	public void opensAtTheTappedPictureAndTogglesTheButtonsOnATap() throws Exception {
		ViewImg view = open(0, 2);
		ViewPager pager = (ViewPager) view.findViewById(R.id.ImagePager);
		assertEquals(2, pager.getCurrentItem());
		View page = pager.getChildAt(pager.getChildCount() - 1);
		ImageView image = (ImageView) page.findViewById(R.id.imageLoaded);
		// Waits until the load has ended before reading the decoded bitmap's size.
		until(() -> page.findViewById(R.id.progress).getVisibility() == View.GONE);
		assertEquals(90, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());

		View buttons = view.findViewById(R.id.llbuttons);
		assertEquals(View.GONE, buttons.getVisibility());
		image.performClick();
		assertEquals(View.VISIBLE, buttons.getVisibility());
		image.performClick();
		assertEquals(View.GONE, buttons.getVisibility());
	}

	@Test
	public void showsTheButtonsAtTheSideInLandscape() {
		// The qualifier must be set before the activity is built for the landscape layout to
		// apply.
		RuntimeEnvironment.setQualifiers("land");
		ViewImg view = open(0, 0);
		LinearLayout buttons = (LinearLayout) view.findViewById(R.id.llbuttons);
		view.onClick(view.findViewById(R.id.imageLoaded));
		assertEquals(View.VISIBLE, buttons.getVisibility());
		assertEquals(LinearLayout.VERTICAL, buttons.getOrientation());
	}

	@Test
	public void sharesThePictureAsAJpegFileWhenStorageAndAnAppAreThere() throws Exception {
		ViewImg view = open(1, 0);
		View send = view.findViewById(R.id.ButSend);
		int stats = site.statCount("sm");
		// External storage is not mounted by default, so the first tap only warns.
		assertEquals(view.getString(R.string.mess_send_nosd), toastAfter(send, 0));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With storage mounted but no app for image/jpeg, the second warning follows.
		assertEquals(view.getString(R.string.mess_send_no_application), toastAfter(send, 1));

		// A made-up mail activity that accepts ACTION_SEND of image/jpeg in the default category
		// lets the share intent resolve.
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/jpeg");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(view.getPackageManager()).addActivityIfNotPresent(mail);
		shadowOf(view.getPackageManager()).addIntentFilterForActivity(mail, filter);
		send.performClick();
		until(() -> shadowOf(view).peekNextStartedActivity() != null);
		Intent shared = shadowOf(view).getNextStartedActivity();
		assertEquals("image/jpeg", shared.getType());
		Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
		assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, head(new File(stream.getPath())));
		// Three taps give three counts, so the two failed tries are reported as well.
		assertEquals(stats + 3, site.statCount("sm"));
	}

	@Test
	public void setsTheWallpaperTwiceTheScreenWideAfterTheDialog() throws Exception {
		ViewImg view = open(0, 0);
		int stats = site.statCount("wp");
		view.findViewById(R.id.ButSetWP).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The wallpaper is set only after the positive button, and the toast marks the end of that
		// work.
		assertEquals(view.getString(R.string.mess_wallpap), toastAfter(dialog.getButton(DialogInterface.BUTTON_POSITIVE), 0));

		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(view)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		// The stored wallpaper is twice the display width.
		assertEquals(2 * view.getResources().getDisplayMetrics().widthPixels, wallpaper.getWidth());
		assertEquals(stats + 1, site.statCount("wp"));
	}

	@Test
	public void savesAndEncodesADrawableAsJpeg() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TempFile temp = new TempFile(RuntimeEnvironment.getApplication().getResources());
		File saved = new File(temp.SaveFileJpg(R.drawable.ic_error_cards));
		// TempFile names the file after the resource id and records its Uri in tf_uri.
		assertEquals(R.drawable.ic_error_cards + ".jpg", saved.getName());
		assertEquals(Uri.fromFile(saved), temp.tf_uri);
		assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, head(saved));
		// Saving and encoding to a stream produce the same bytes.
		assertArrayEquals(Files.readAllBytes(saved.toPath()), temp.getJpgResToStream(R.drawable.ic_error_cards).toByteArray());
	}

	/** A device with no memory left for decoding a picture. */
	@Implements(BitmapFactory.class)
	public static class NoMemoryToDecode {
		@Implementation
		protected static Bitmap decodeResource(Resources res, int id) {
			// Every decodeResource call fails this way, so no attempt at decoding can succeed.
			throw new OutOfMemoryError();
		}
	}

	@Test
	@Config(shadows = NoMemoryToDecode.class)
	public void savesNothingWhenNoDecodeFitsInMemory() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TempFile temp = new TempFile(RuntimeEnvironment.getApplication().getResources());
		// On failure nothing is returned, tf_uri stays null and no file is left in dir_temp.
		assertNull(temp.SaveFileJpg(R.drawable.ic_error_cards));
		assertNull(temp.tf_uri);
		assertFalse(new File(temp.dir_temp, R.drawable.ic_error_cards + ".jpg").exists());
	}
}
