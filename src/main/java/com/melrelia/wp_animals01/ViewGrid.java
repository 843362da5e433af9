/*
 * Shows one category of images as a thumbnail grid and opens the tapped one in ViewImg. onCreate
 * reads the category key and title from the launching Intent, sets up the shared ImageLoader for
 * small thumbnails, and then calls loadImages. loadImages checks that the site can be reached,
 * fetches a JSON list, and fills four parallel lists that share one index. It binds those lists to
 * the grid adapter and, on a tap, copies them into arrays for ViewImg. The refresh action in the
 * action bar runs loadImages again, which rebuilds the lists from empty.
 */
package com.melrelia.wp_animals01;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.melrelia.wp_animals01.utils.NetUtils;
import com.melrelia.wp_animals01.utils.SendRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class ViewGrid extends Activity {
	
	/**
	 * Category key from the Intent. It fills the placeholder in the url_imgs pattern, so each grid
	 * lists only one category.
	 */
	private int curmKey=0;
	private String curTitle;
	private String url_gall;
	private String url_base;
	private String url_test;
	private String url_imgs;
	private GridView viewGrid;
	private Context mContext;
	private ImageLoader imageLoader;
	private Resources mResources;
	private NetUtils netTest;
	private Intent curIntent,nxtIntent;
	
	/**
	 * Parallel lists: the entries at index i in mImg, iImg, fImg and zImg all describe the same
	 * image, and a grid position is that index.
	 */
	List<Integer> mImg=new ArrayList<Integer>();
	List<String> iImg=new ArrayList<String>();
	List<String> fImg=new ArrayList<String>();
	List<Float> zImg=new ArrayList<Float>();	
			
	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext=this;
		mResources=getResources();

		setContentView(R.layout.act_imggrid);
		
		url_base=mResources.getString(R.string.url_base);
		url_test=mResources.getString(R.string.url_test);
		url_imgs=mResources.getString(R.string.url_imgs);
		
		viewGrid=(GridView)findViewById(R.id.gridview);
		netTest=new NetUtils(mContext);
		
		// заполнение данными
		
		curIntent=getIntent();
		// Falls back to key 0 when the caller did not supply "mKey".
		curmKey=curIntent.getIntExtra("mKey",0);
		// The action bar title reads as the app name, a colon, and the category title passed in by
		// the caller.
		curTitle=mResources.getString(R.string.app_name)+": "+curIntent.getStringExtra("Title") ;
		// Built once and reused for every tap. Each tap overwrites its extras before starting
		// ViewImg.
		nxtIntent= new Intent(this, ViewImg.class);

		ActionBar actBar=getActionBar(); // actionBar

		actBar.setTitle(curTitle);
		
	    File cacheDir = StorageUtils.getCacheDirectory(mContext);
	    // Thumbnail setup: images are kept at 160x160 at most in memory and as JPEG quality 75 on
	    // disk. It uses a 2 MB frequency-limited memory cache, an unlimited disk cache, and five
	    // loader threads below normal priority.
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
			.memoryCacheExtraOptions(160, 160)
			.discCacheExtraOptions(160, 160, Bitmap.CompressFormat.JPEG, 75, null)
			.threadPoolSize(5)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 2 Mb
			.discCache(new UnlimitedDiscCache(cacheDir))
			.imageDownloader(new BaseImageDownloader(mContext, 5*1000, 30*1000)) // connectTimeout (5 s), readTimeout (30 s)
			.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
			.build();
          
	    imageLoader=ImageLoader.getInstance();
	    // The loader is a process-wide singleton. ViewImg also calls init on this same instance
	    // with its own settings.
	    ImageLoader.getInstance().init(config);
	    
	    loadImages();
	    MakeMoney();
	
	}

	/**
	 * Clearing all four lists first keeps a refresh from appending a second copy of every entry.
	 */
	public void loadImages(){
		mImg.clear();
		iImg.clear();
		fImg.clear();
		zImg.clear();
			    
		boolean isConn=netTest.isSiteConnect(url_base+url_test);
        // The grid or the no-connection panel is shown before the request. A later failure can
        // still switch back to the panel.
        setVisibility(isConn);

		if (isConn) {
			AdapterImageGrid adapter;
			// Fills curmKey into the url_imgs format pattern and puts the base URL in front of it.
			SendRequest qImages=new SendRequest(url_base+String.format(url_imgs,curmKey));
			JSONObject jImages=null;
			try {
				// Either exception is only logged, which leaves jImages null.
				jImages=qImages.getResult();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A list that did not come shows the no-connection panel, as offline.
			if (jImages==null) {
				setVisibility(false);
				return;
			}
   		    
			try {
				// "dbase" is the URL prefix for full images. ViewImg later builds each image URL
				// as dbase + fimg entry + "/" + iimg entry, so "G", "F" and "I" give "GF/I".
				url_gall=jImages.getString("dbase");
				JSONArray jmImg=jImages.getJSONArray("mimg");
				JSONArray jiImg=jImages.getJSONArray("iimg");
				JSONArray jfImg=jImages.getJSONArray("fimg");
				JSONArray jzImg=jImages.getJSONArray("zimg");

				if (jmImg!=null) { 
				   // The length of "mimg" controls the loop. The other three arrays are read at
				   // the same index i.
				   for (int i=0;i<jmImg.length();i++){
					   mImg.add(jmImg.getInt(i));
					   iImg.add(jiImg.getString(i));
					   fImg.add(jfImg.getString(i));
					   zImg.add((float)jzImg.getDouble(i));
				   }
				 }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The adapter gets the same list objects, so adapter position i matches list index i.
			adapter=new AdapterImageGrid(mContext,imageLoader,url_gall,mImg,iImg,fImg,zImg);
			viewGrid.setAdapter(adapter);
			viewGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		         @Override
		         public void onItemClick(AdapterView<?> parent, View itemClicked, int position,
		               long id) {
						// The lists are copied into primitive and String arrays because Intent
						// extras take int[], String[] and float[] directly.
						int[] pmImg=new int[mImg.size()];
						String[] piImg=new String[mImg.size()];
						String[] pfImg=new String[mImg.size()];
						float[] pzImg=new float[mImg.size()]; 
					   
						for (int i=0;i<mImg.size();i++) {
							pmImg[i]=mImg.get(i);
							piImg[i]=iImg.get(i);
							pfImg[i]=fImg.get(i);
							pzImg[i]=zImg.get(i);
						}
						
					   nxtIntent.putExtra("dbase",url_gall);
					   nxtIntent.putExtra("mImg",pmImg);
				       nxtIntent.putExtra("iImg",piImg);
					   nxtIntent.putExtra("fImg",pfImg);
					   nxtIntent.putExtra("zImg",pzImg);
					   // The position of the tapped cell. ViewImg uses it to open its pager on the
					   // same image.
					   nxtIntent.putExtra("cPos",position);
					   
					   startActivity(nxtIntent);
		         }
		     });
			
		}
	}
	
	/**
	 * The two panels are kept mutually exclusive: the grid container is shown when the site can be
	 * reached, and the no-connection panel is shown otherwise.
	 */
	public void setVisibility(boolean isConn) {
       if (isConn) {
    	   LinearLayout listView=(LinearLayout) findViewById(R.id.linearLayoutMenu);
    	   listView.setVisibility(View.VISIBLE);
    	   LinearLayout noConnection=(LinearLayout) findViewById(R.id.noConnection);
    	   noConnection.setVisibility(View.GONE);
            } else {
    	   LinearLayout listView=(LinearLayout) findViewById(R.id.linearLayoutMenu);
    	   listView.setVisibility(View.GONE);
    	   LinearLayout noConnection=(LinearLayout) findViewById(R.id.noConnection);
    	   noConnection.setVisibility(View.VISIBLE);
            } 

	}
	
    /**
     * Runs the same full reload as the refresh action.
     */
    public void onClickUpdate() {
    	loadImages();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.main, menu);
	    return true;
  	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	   // Only actbar_update does any work. The method returns true for every item, including ones
	   // it ignores.
	   switch (item.getItemId()) {
	   case R.id.actbar_update:
		   loadImages();
           break;
	   }  	
	   return true;
	}
 
	/**
	 * Creates a MoneyMake with this activity and calls its BannerView. This happens once, after
	 * the first load.
	 */
	void MakeMoney() {
		MoneyMake mm = new MoneyMake(mContext,this);
		mm.BannerView();
	} 
	
}
