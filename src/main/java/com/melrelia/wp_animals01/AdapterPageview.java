/*
 * Builds the full-screen picture pages of a ViewPager and loads each picture through
 * AdapterImageGrid.display into the page's own image and progress views. Once setStartItem has
 * been called, pages made for other positions only record their address in waiting. The page for
 * the start position clears startItem, loads itself, and then loads every waiting page in the
 * order it was made. Pages made after that load at once. destroyItem drops a page from waiting, so
 * a page removed before that point is never loaded.
 */
package com.melrelia.wp_animals01;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One full-screen page per picture. Pages made before the start page wait with their loads until
 * the start page's picture has been asked for.
 */
public class AdapterPageview extends PagerAdapter {

	private Activity activity;
	private ImageLoader imageLoader;
	private String url_gall;
	private String[] iImg, fImg;
	/**
	 * -1 means no start page is pending, so every page loads as soon as it is made.
	 */
	private int startItem = -1;
	private Map<View, String> waiting = new LinkedHashMap<View, String>();

	public AdapterPageview(Context context, Activity activity, ImageLoader imageLoader, String url_gall,
			int[] mImg, String[] iImg, String[] fImg, float[] zImg) {
		this.activity = activity;
		this.imageLoader = imageLoader;
		this.url_gall = url_gall;
		this.iImg = iImg;
		this.fImg = fImg;
	}

	public void setStartItem(int position) {
		startItem = position;
	}

	@Override
	public int getCount() {
		return iImg.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated with the activity, so that the picture's android:onClick reaches ViewImg.onClick.
		View page = activity.getLayoutInflater().inflate(R.layout.adp_pager_image, container, false);
		container.addView(page);
		String url = url_gall + fImg[position] + "/" + iImg[position];
		// With startItem 2, if pages 1 and 3 are made first they are held; page 2 then loads,
		// followed by 1 and 3.
		if (startItem >= 0 && startItem != position) {
			waiting.put(page, url);
		} else {
			startItem = -1;
			show(page, url);
			for (Map.Entry<View, String> w : waiting.entrySet()) {
				show(w.getKey(), w.getValue());
			}
			waiting.clear();
		}
		return page;
	}

	private void show(View page, String url) {
		AdapterImageGrid.display(imageLoader, url, (ImageView) page.findViewById(R.id.imageLoaded),
				page.findViewById(R.id.progress));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		waiting.remove(object);
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
