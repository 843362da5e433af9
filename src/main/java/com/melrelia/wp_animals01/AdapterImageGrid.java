/*
 * Feeds a grid view with one cell per picture, reusing recycled cells and building each picture's
 * address from the gallery base, the picture's folder and its file name. The lists given to the
 * constructor are read at the same position, so they must stay in step, and the cell count comes
 * from mImg alone. The static display helper starts the load through the shared ImageLoader and
 * hides the cell's progress view when the load succeeds or fails. AdapterPageview uses the same
 * helper for its full-screen pages.
 */
package com.melrelia.wp_animals01;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

/**
 * One grid cell per picture of a category: the picture at dbase + folder + "/" + file, with a
 * progress indicator while it loads.
 */
public class AdapterImageGrid extends BaseAdapter {

	private ImageLoader imageLoader;
	private String url_gall;
	/**
	 * Its size is the cell count, and its values are what getItem returns.
	 */
	private List<Integer> mImg;
	private List<String> iImg, fImg;
	private LayoutInflater inflater;

	public AdapterImageGrid(Context context, ImageLoader imageLoader, String url_gall, List<Integer> mImg,
			List<String> iImg, List<String> fImg, List<Float> zImg) {
		this.imageLoader = imageLoader;
		this.url_gall = url_gall;
		this.mImg = mImg;
		this.iImg = iImg;
		this.fImg = fImg;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mImg.size();
	}

	@Override
	public Object getItem(int position) {
		return mImg.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell still holds its previous picture until the new load replaces it; display
		// shows the progress view again in the meantime.
		View cell = convertView;
		if (cell == null) {
			cell = inflater.inflate(R.layout.adp_grid_image, parent, false);
		}
		// Folder dogs and file dog2.png give url_gall + "dogs/dog2.png"; no separator is added
		// before the folder, so url_gall must end with its own.
		display(imageLoader, url_gall + fImg.get(position) + "/" + iImg.get(position),
				(ImageView) cell.findViewById(R.id.image), cell.findViewById(R.id.progress));
		return cell;
	}

	/** Loads url into image, showing progress until the load ends either way. */
	static void display(ImageLoader imageLoader, String url, ImageView image, final View progress) {
		// Shown before the load starts, so that the listener's GONE is the last change, whichever
		// way the load ends.
		progress.setVisibility(View.VISIBLE);
		imageLoader.displayImage(url, image, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progress.setVisibility(View.GONE);
			}
		});
	}
}
