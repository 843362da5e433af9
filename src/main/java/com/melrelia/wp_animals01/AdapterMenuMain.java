/*
 * Supplies the category menu list with one row per category, binding the texts from parallel
 * string lists and starting an icon load for each row. The ArrayAdapter base is given tMain, so
 * the row count follows the titles. The other lists must be at least as long and in the same
 * order. Rows are inflated from the layout id passed in and reused when the list recycles them.
 */
package com.melrelia.wp_animals01;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One row per menu category: icon (url_dmenu + icon file), title, subtitle and picture count.
 */
public class AdapterMenuMain extends ArrayAdapter<String> {

	private int resource;
	private List<String> tMain, tDop, tCount, iFname;
	private String url_dmenu;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;

	public AdapterMenuMain(Context context, int resource, List<String> tMain, List<String> tDop,
			List<String> tCount, List<String> iFname, String url_dmenu, ImageLoader imageLoader) {
		super(context, resource, tMain);
		this.resource = resource;
		this.tMain = tMain;
		this.tDop = tDop;
		this.tCount = tCount;
		this.iFname = iFname;
		this.url_dmenu = url_dmenu;
		this.imageLoader = imageLoader;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = inflater.inflate(resource, parent, false);
		}
		((TextView) row.findViewById(R.id.list_title)).setText(tMain.get(position));
		((TextView) row.findViewById(R.id.list_album)).setText(tDop.get(position));
		((TextView) row.findViewById(R.id.list_count)).setText(tCount.get(position));
		// Each icon address is url_dmenu with the icon file name appended directly, with no
		// separator added.
		imageLoader.displayImage(url_dmenu + iFname.get(position), (ImageView) row.findViewById(R.id.list_image));
		return row;
	}
}
