package com.melrelia.wp_animals01;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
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

public class MenuMain extends Fragment {

	// App settings option keys.
	public static final String APP_PREFERENCES = "mysettings"; 
	public static final String APP_PREFERENCES_MAINMENU = "mainmenu"; 
	
    // Constant - Dialog Language ID.
    private final int IDD_LIST_LANG = 1;
	
	// Sets, paths to internet resources.
    private String url_base;
    private String url_test;
    private String url_menu;
    private String url_dmenu;

    // Language settings (name, code)
    private String[] mLangNames;
    private String[] mLangCodes;
    // Current Language Settings (code)
    public String curLangLoad = "ru";
    public String curLang = "ru";
    public String curLangName = "Russian";
	
	// Resources.
	private Resources mResources;

	// Imagine for download by URL.
	private ImageLoader imageLoader;
	
	// Set ListView.
	private ListView MenuList;
	
	// Class for check connection to site.
    private NetUtils netTest;
	    
	// Intent for change Activity & transmit parameters.
	private Intent nxtIntent;
	private Intent curIntent;
	
	// Variables for menu data.
	private List<Integer> mKey = new ArrayList<Integer>();
    private List<String> iFname = new ArrayList<String>();
    private List<String> tMain = new ArrayList<String>();	
    private List<String> tDop = new ArrayList<String>();	
    private List<String> tCount = new ArrayList<String>();	
	
    private View viewHierarchy;
    private Context mContext;
    
	
    public MenuMain() {}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Получаем контекст приложения
        mContext = getActivity().getApplicationContext();
        mResources = mContext.getResources();
    	viewHierarchy = inflater.inflate(R.layout.act_menumain, container, false);

    	url_base = mResources.getString(R.string.url_base);
    	url_menu = mResources.getString(R.string.url_menu);
        url_test = mResources.getString(R.string.url_test);

        mLangNames = mResources.getStringArray(R.array.LangNames);
        mLangCodes = mResources.getStringArray(R.array.LangCodes);

        MenuList = (ListView) viewHierarchy.findViewById(R.id.menu_list);

        // Class for check connection to site.
        netTest = new NetUtils(mContext);
        
        // Intent for change Activity & transmit parameters.
        nxtIntent = new Intent(getActivity(), ViewGrid.class);
        
		// Init ImageLoader configuration & start.
        File cacheDir = StorageUtils.getCacheDirectory(mContext);
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory for the
        // list icons.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
	        .showImageOnLoading(R.drawable.ic_stub_cards) // resource or drawable
	        .showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
	        .showImageOnFail(R.drawable.ic_error_cards) // resource or drawable
	        .cacheInMemory	(true)
	        .cacheOnDisc(true)
	        .considerExifParams(true)
	        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .build();
        // Memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes; images are kept at most
        // 160x160 and re-encoded as JPEG at quality 75 on disc.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
	        .memoryCacheExtraOptions(160, 160)
	        .discCacheExtraOptions(160, 160, Bitmap.CompressFormat.JPEG, 75, null)
	        .threadPoolSize(5)
	        .threadPriority(Thread.NORM_PRIORITY - 2)
	        .denyCacheImageMultipleSizesInMemory()
	        .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // You can pass your own memory cache implementation/you can use whichever memory cache you want
	        .discCache(new UnlimitedDiscCache(cacheDir)) // You can pass your own disc cache implementation	        
	        .imageDownloader(new BaseImageDownloader(mContext, 5 * 1000, 30 * 1000)) // connect timeout & read timeout (5 s & 30 s)
	        .defaultDisplayImageOptions(options) // display options for all images
	        .build();
        imageLoader=ImageLoader.getInstance();
        ImageLoader.getInstance().init(config);

        // A menu stored in preferences takes precedence, so the site is only asked when nothing
        // has been stored yet, and what it answers is stored.
        String menu = menuLoadPrefs();
		if (menu == null) {
	        menu = menuLoadSite();
	        menuSavePrefs(menu);
		}
		
        // The lists must be filled before viewMenuMain runs, because it compares curLangLoad (set
        // while parsing) with curLang and may reload the menu.
        menuToArrays(menu);
    	viewMenuMain();

    	
    	// Make money!
    	MakeMoney();
    	
    	
    	
        return viewHierarchy;
    }
       
    
    // Seach code of interface language.
    public void setLang(String lang) {
    	// Linear search: if no code matches, the loop ends with i == mLangCodes.length. A null
    	// lang throws here.
    	int i;
    	
    	// Check if language supported by the application.
    	for (i = 0; i < mLangCodes.length; i++) {
        	if (lang.equals(mLangCodes[i])) {
        		break;
        	}
    	}
    	
    	// Set choosen language.
    	if (i < mLangCodes.length) {
			curLang = lang;
			curLangName = mLangNames[i];
    	} else {
    		// Set English language as a default language.
    		curLang = "en";
    		curLangName = "English";
        }
	}
    
    
    // get menu from string to arrays.
    private void menuToArrays(String menu) {
        // Clear menu arrays
        mKey.clear();
        iFname.clear();
		tMain.clear();
        tDop.clear();
        tCount.clear();
        
        // No menu loaded (e.g. no connection).
        if (menu == null) {
        	return;
        }
        
        // JSON parsing.
    	JSONObject jMenu = null;
    	// Unparsable text leaves the lists empty and keeps the previous url_dmenu and curLangLoad.
    	try {
    		jMenu = new JSONObject(menu);
    	} catch (JSONException e) {
    		e.printStackTrace();
    		return;
    	}
    	try {
    		url_dmenu = jMenu.getString("dmenu");
    		curLangLoad = jMenu.getString("lang");
    		JSONArray jiFname = jMenu.getJSONArray("ikey");
    		JSONArray jmKey = jMenu.getJSONArray("mkey");
    		JSONArray jtMain = jMenu.getJSONArray("nkey");
    		JSONArray jsMain = jMenu.getJSONArray("rkey");
    		JSONArray jcMain = jMenu.getJSONArray("ckey");
        	// All arrays are read by the index range of "ikey", so each must have at least that
        	// many items. Otherwise a JSONException stops the loop and items added before the
        	// failing index stay.
        	if (jiFname != null) { 
        		for (int i = 0; i < jiFname.length(); i++) {
        			iFname.add(jiFname.getString(i));
        			mKey.add(jmKey.getInt(i));
        			tMain.add(jtMain.getString(i));
        			tDop.add(jsMain.getString(i));
        			tCount.add(jcMain.getString(i));
        		} 
        	}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
    
    
    // Load menu from site.
    private String menuLoadSite() {
        // Check connection, and load menu from site.
        String url_all = url_base + url_test;
        boolean isConnect = netTest.isSiteConnect(url_all);
        setVisibility(isConnect);
        
        if (!isConnect) {
        	return null;
        }
        
        // url_menu is a format pattern whose only argument is curLang.
        SendRequest sr = new SendRequest(url_base + String.format(url_menu, curLang));
		String menu = null;
		try {
			menu = sr.getStringResult();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return menu;
	}
    
    
    // Load menu from prefs.
    private String menuLoadPrefs() {
    	// String, contains JSON of menu.
    	String menu = null;
    	
    	// Read menu from App prefs.
    	SharedPreferences mSettings = mContext.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // Without the key the result stays null, so the caller falls back to the site.
        if (mSettings.contains(APP_PREFERENCES_MAINMENU)) {
        	menu = mSettings.getString(APP_PREFERENCES_MAINMENU, null);
        }
		return menu;
	}

    
    // Save menu to prefs.
    private void menuSavePrefs(String menu) {
    	// Save menu to App prefs.
    	SharedPreferences mSettings = mContext.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        // A null menu removes the key, so the next start loads from the site again.
        editor.putString(APP_PREFERENCES_MAINMENU, menu);
        editor.apply();
	}

    
	// Clear menu settings.
	public void clearMenuMain() {
			// Clearing curLangLoad makes the next viewMenuMain reload unless the new menu sets
			// "lang".
			curLangLoad = null;
	        String menu = menuLoadSite();
	        menuSavePrefs(menu);
	        menuToArrays(menu);
	        System.gc();
	}
	    
	// View Main Menu.
	public void viewMenuMain() {

		// A menu in another language than curLang, or one that never loaded, is replaced by a
		// fresh load from the site.
		if (!curLang.equals(curLangLoad)) {
			clearMenuMain();
		}
		
		if (tMain != null) {
			// Adapter for TitleList.
	    	AdapterMenuMain adapter = new AdapterMenuMain(this.mContext, 
	    											 	R.layout.list_cat, 
	    											 	tMain, 
	    											 	tDop, 
	    											 	tCount, 
	    											 	iFname, 
	    											 	url_dmenu,
	    											 	imageLoader);
	    	
	    	// Add adapter to ListView menu.
	    	MenuList.setAdapter(adapter);
	    	
	    	// Listener on click of list elements for transmit parameters.
	        MenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        	@Override
	        	public void onItemClick(
	        			AdapterView<?> parent,
	        			View itemClicked,
	        			int position,
	        			long id) {
	        		// position indexes the parallel lists mKey and tMain. The same nxtIntent is
	        		// reused, so each click overwrites the previous extras.
	        		Log.w("GF", "Click: " + mKey.get(position) + "pos:" + position);
	        		nxtIntent.putExtra("mKey", mKey.get(position));
	        		nxtIntent.putExtra("Title", tMain.get(position));
	        		startActivity(nxtIntent);
	        	}
	        });
		}
		
	}
    
	
	public void setVisibility(boolean isConnect) {
		// View online dialog block and hide offline dialog block - if connection is establish.
		if (isConnect) {
			LinearLayout listView = (LinearLayout) viewHierarchy.findViewById(R.id.linearLayoutMenu);
			listView.setVisibility(View.VISIBLE);
			LinearLayout noConnection = (LinearLayout) viewHierarchy.findViewById(R.id.noConnection);
			noConnection.setVisibility(View.GONE);
		} else {
			LinearLayout listView = (LinearLayout) viewHierarchy.findViewById(R.id.linearLayoutMenu);
			// INVISIBLE keeps the list's space in the layout, unlike GONE used for the offline
			// block.
			listView.setVisibility(View.INVISIBLE);
			LinearLayout noConnection = (LinearLayout) viewHierarchy.findViewById(R.id.noConnection);
			noConnection.setVisibility(View.VISIBLE);
		}
	}

	
	// Make MONEY!
    void MakeMoney() {
        MoneyMake mm;
        // For Fragments
    	mm = new MoneyMake(mContext, viewHierarchy);
    	
    	mm.BannerView();
    } 
    

}
