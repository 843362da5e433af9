/*
 * Shows the images handed over by ViewGrid in a swipeable pager, starting at the tapped position.
 * The Intent carries a URL prefix and four parallel arrays indexed by pager position. Tapping the
 * image toggles an animated button bar. Its buttons share the current image by email, set it as
 * wallpaper after a confirmation dialog, or hand its URL to SendVK_main. Both the email and the
 * wallpaper paths first request a stats URL tagged with the app version code, the image id and an
 * action code. They then re-initialise the shared ImageLoader and load the image at 800x800 before
 * acting on the bitmap in a callback.
 */
package com.melrelia.wp_animals01;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.melrelia.wp_animals01.utils.NetUtils;
import com.melrelia.wp_animals01.utils.TempFile;

import java.io.File;
import java.io.IOException;

@SuppressLint("ShowToast")
public class ViewImg extends Activity {
	private AdapterPageview adapter;
	private ViewPager iPager; 

	private Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private ImageLoaderConfiguration configMain;	
	private Resources mResources;
	private Intent curIntent,nxtIntent;
	private View viewHierarchy;
	private Bitmap bmMain;
	private NetUtils netTest,sendStat;
	private LinearLayout LLbuttons;
	
	private String url_base; //базовая часть всех запросов
	private String url_gall;
	private String url_stat;
	private String url_test;
	private String url_imgs;
	
	/**
	 * Parallel arrays from ViewGrid. Index i in all four describes the image at pager position i,
	 * so the arrays must have equal length.
	 */
	int[] mImg;
	String[] iImg;
	String[] fImg;
	float[] zImg;
	int cPos;
	
	private int curMimg;
	/**
	 * Replaced in onCreate by the installed versionCode, or by 0 if the package lookup fails. It
	 * fills the first placeholder of the stats URL.
	 */
	private int curKver=13;
	
	/**
	 * Tracks whether the button bar is shown. It starts false, so the first toggle shows the bar.
	 */
	private boolean buttView=false;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private final int IDD_WALLPAPER=0;

	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext=this;
		mResources=getResources();
		
		//определим ориентацию устройства, для выбора соответствующего layout
		if (mResources.getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
			// The orientation is read only here, at creation, so each rotation that recreates the
			// activity picks the matching layout again.
			setContentView(R.layout.act_viewimg_h);
		} else setContentView(R.layout.act_viewimg);
		
		curIntent=getIntent();
		url_gall=curIntent.getStringExtra("dbase");
		mImg=curIntent.getIntArrayExtra("mImg");
		iImg=curIntent.getStringArrayExtra("iImg");
		fImg=curIntent.getStringArrayExtra("fImg");
		zImg=curIntent.getFloatArrayExtra("zImg");
		
		// Defaults to the first image when no position is passed.
		cPos=curIntent.getIntExtra("cPos",0);
		
		//начальные установки ----------
		url_base=mResources.getString(R.string.url_base);
		// A format pattern. The send and wallpaper paths fill it with the version code, the
		// current image id, and "sm" or "wp".
		url_stat=mResources.getString(R.string.url_base)+mResources.getString(R.string.url_stat);
		sendStat=new NetUtils(mContext);
		
		//получаем код текущей версии приложения
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
			curKver=pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			curKver=0;
			e.printStackTrace();
		}
		
        File cacheDir = StorageUtils.getCacheDirectory(mContext);
        //задаем параметры
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
		.memoryCacheExtraOptions(800, 800)
		.discCacheExtraOptions(800, 800, Bitmap.CompressFormat.JPEG, 75, null)
		.threadPoolSize(5)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 2 Mb
		.discCache(new UnlimitedDiscCache(cacheDir))
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.imageDownloader(new BaseImageDownloader(mContext, 5*1000, 30*1000)) // connectTimeout (5 s), readTimeout (30 s)
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.build();
        
        //создаем imageLoader и инициализируем его
        imageLoader=ImageLoader.getInstance();
        ImageLoader.getInstance().init(config);
        
		iPager=(ViewPager)findViewById(R.id.ImagePager);
		// A tap on the pager toggles the button bar, just as a tap on the imageLoaded view does in
		// onClick.
		iPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewMenu();
			}
		});
		
		// заполнение данными
		adapter = new AdapterPageview(mContext, this, imageLoader, url_gall, mImg, iImg, fImg, zImg);
		// The adapter is told the start item before it is attached, and the pager is then moved to
		// that item, so the tapped image shows first.
		adapter.setStartItem(cPos);
		iPager.setAdapter(adapter);
		iPager.setCurrentItem(cPos);
		
		LLbuttons=(LinearLayout)findViewById(R.id.llbuttons);
		MakeMoney();
	}

    /**
     * Dispatches on the id of the clicked view. Ids that are not listed do nothing.
     */
    public void onClick(View v){
    	switch(v.getId()) {
    	case R.id.ButSend: //отправить почтой
    		SendMail();
    		break;
    	case R.id.ButSetWP:
    		// showDialog builds the dialog through onCreateDialog the first time. After that the
    		// Activity reuses the same dialog.
    		showDialog(IDD_WALLPAPER);
    		break;
    	case R.id.ButSendVK:
    		SendVK();
    	    break;
    	case R.id.imageLoaded: //показать или скрыть кнопки
    		viewMenu();
    		break;
    	}
    }
    
    /**
     * Picks the show or hide animation for the current orientation, based on the state before the
     * toggle, and then flips buttView.
     */
    private void viewMenu() {
	   	Animation anim;
	   	
		if (buttView) {
			if (mResources.getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
				anim=AnimationUtils.loadAnimation(this,R.anim.smenu_h_gone);
			} else anim=AnimationUtils.loadAnimation(this,R.anim.smenu_v_gone);
			buttView=false;
		} else {
			if (mResources.getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
				anim=AnimationUtils.loadAnimation(this,R.anim.smenu_h_view);
			} else anim=AnimationUtils.loadAnimation(this,R.anim.smenu_v_view);
			buttView=true;
		}
		
        // When showing, the bar is made visible before the animation starts so the animation can
        // be seen. When hiding, the animation starts first and the bar is then set to GONE.
        if (buttView) {
        	LLbuttons.setVisibility(View.VISIBLE);
        	LLbuttons.startAnimation(anim);
        }
        else {
        	LLbuttons.startAnimation(anim);
        	LLbuttons.setVisibility(View.GONE);
        }
    }
    
    private void SendMail() {
        File cacheDir = StorageUtils.getCacheDirectory(mContext);
        
        // Options for this one load: disc caching is off, the image is scaled exactly to the
        // target size, pixels are RGB_565, and loading waits 1 s.
        displayOptions=new DisplayImageOptions.Builder()
        .resetViewBeforeLoading(false)
        .delayBeforeLoading(1000)
        .cacheOnDisc(false)
        .considerExifParams(false)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .handler(new Handler())
        .build();
        
        //создаем параметры конфигурации
        configMain= new ImageLoaderConfiguration.Builder(mContext)
        .memoryCacheExtraOptions(800, 800)
    	.discCacheExtraOptions(800, 800, Bitmap.CompressFormat.JPEG, 75, null)
    	.threadPoolSize(5)
    	.threadPriority(Thread.NORM_PRIORITY - 2)
    	.denyCacheImageMultipleSizesInMemory()
    	.memoryCache(new WeakMemoryCache()) //освобождение памяти, когда логический объект удаляется
    	.discCache(new UnlimitedDiscCache(cacheDir))
    	.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
    	.imageDownloader(new BaseImageDownloader(mContext, 5*1000, 30*1000)) // connectTimeout (5 s), readTimeout (30 s)
    	.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
    	.build();
        
    	// The current pager item chooses the folder and file name. For example, prefix "G", folder
    	// "F" and file "I" give "GF/I".
    	String uImg=url_gall+fImg[iPager.getCurrentItem()]+"/"+iImg[iPager.getCurrentItem()];
    	curMimg=mImg[iPager.getCurrentItem()];
    	
    	// Sends the stats request with action tag "sm". Its result is not used, and the load
    	// continues either way.
    	sendStat.isSiteConnect(String.format(url_stat,curKver,curMimg,"sm"));
    	
    	imageLoader=ImageLoader.getInstance();
    	ImageLoader.getInstance().init(configMain);
    	ImageSize targetSize = new ImageSize(800,800);
    	    	
    	// The load runs asynchronously, and the listener acts only when loading completes.
    	imageLoader.loadImage(uImg,targetSize,displayOptions,new SimpleImageLoadingListener() {
    		@Override
    		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    			
                PackageManager pm=mContext.getPackageManager();
                bmMain=loadedImage;
                
                String email_subj=mResources.getString(R.string.frm_mail_shb_title);
    			String email_text=mResources.getString(R.string.frm_mail_shb_text);
    			String mess_noap=mResources.getString(R.string.mess_send_no_application);
    			String mess_nosd=mResources.getString(R.string.mess_send_nosd);
    			
    			// TempFile saves the bitmap and exposes its Uri as tf_uri. A null Uri leads to the
    			// no-SD-card message.
    			TempFile tf=new TempFile(mResources);
    			tf.saveBitmap(mContext, bmMain);
    			Uri uri=tf.tf_uri;
    			if (uri!=null) {
    				Intent sendimg=new Intent(Intent.ACTION_SEND);
    				sendimg.setType("image/jpeg");
    				sendimg.putExtra(Intent.EXTRA_SUBJECT, email_subj);
    				sendimg.putExtra(Intent.EXTRA_TEXT, email_text );
    				sendimg.putExtra(Intent.EXTRA_STREAM, uri);
    				
    				// Checks whether any app can handle the send. If none can, a toast is shown
    				// instead of the activity being started.
    				ComponentName cn=sendimg.resolveActivity(pm);
    				if (cn==null) {
    					Toast.makeText(mContext, mess_noap,Toast.LENGTH_LONG).show();
    				} else {
    					startActivity(sendimg);
    				}

    			} else {
    				Toast.makeText(mContext, mess_nosd, Toast.LENGTH_LONG).show();
    			}
    		}
    	});
    	
    }
    
    /**
     * Passes the current image's URL and id to SendVK_main. It sends no stats request and
     * downloads nothing itself.
     */
    private void SendVK() {
    	String uImg=url_gall+fImg[iPager.getCurrentItem()]+"/"+iImg[iPager.getCurrentItem()];
    	curMimg=mImg[iPager.getCurrentItem()];
    	
    	Intent intnt=new Intent(this, SendVK_main.class);
    	
    	intnt.putExtra("URL", uImg);
    	intnt.putExtra("mimg", curMimg);
    	startActivity(intnt);
    }
    
    /**
     * Runs only from the positive button of the wallpaper dialog. It uses the same loader setup as
     * SendMail, with stats tag "wp".
     */
    private void SetWP() {
       File cacheDir = StorageUtils.getCacheDirectory(mContext);
        
        displayOptions=new DisplayImageOptions.Builder()
        .resetViewBeforeLoading(false)
        .delayBeforeLoading(1000)
        .cacheOnDisc(false)
        .considerExifParams(false)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .handler(new Handler())
        .build();
        
        //создаем параметры конфигурации
        configMain= new ImageLoaderConfiguration.Builder(mContext)
        .memoryCacheExtraOptions(800, 800)
    	.discCacheExtraOptions(800, 800, Bitmap.CompressFormat.JPEG, 75, null)
    	.threadPoolSize(5)
    	.threadPriority(Thread.NORM_PRIORITY - 2)
    	.denyCacheImageMultipleSizesInMemory()
    	.memoryCache(new WeakMemoryCache()) //освобождение памяти, когда логический объект удаляется
    	.discCache(new UnlimitedDiscCache(cacheDir))
    	.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
    	.imageDownloader(new BaseImageDownloader(mContext, 5*1000, 30*1000)) // connectTimeout (5 s), readTimeout (30 s)
    	.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
    	.build();
        
    	String uImg=url_gall+fImg[iPager.getCurrentItem()]+"/"+iImg[iPager.getCurrentItem()];
    	curMimg=mImg[iPager.getCurrentItem()];
    	
    	sendStat.isSiteConnect(String.format(url_stat,curKver,curMimg,"wp"));
    	
    	imageLoader=ImageLoader.getInstance();
    	ImageLoader.getInstance().init(configMain);
    	ImageSize targetSize = new ImageSize(800,800);
    	    	
    	imageLoader.loadImage(uImg,targetSize,displayOptions,new SimpleImageLoadingListener() {
    		@Override
    		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                String mess_wallpap=mResources.getString(R.string.mess_wallpap);

                Bitmap bmap1, bmap2; //входящий и исходящий битмапы
                Rect d_rect; //рамка вставки
                int width,height,b_width,b_height,p_width,p_height; //ширина экрана, ширина входящего битмапа, ширина пропорционального битмапа
                float pw,ph,p; //отношения
                
                bmap1=loadedImage;
                
                //определим исходные размеры
                DisplayMetrics metrics=new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                height=metrics.heightPixels;
                width=metrics.widthPixels*2; //двойная ширина для заполнения по первому экрану
                
                b_height=bmap1.getHeight();
                b_width=bmap1.getWidth();
                
                // The smaller of the two ratios scales the image to fit inside the target without
                // cropping. For a 720x1280 screen, the target is 1440x1280. A 800x600 image gives
                // pw=1.8 and ph≈2.133, so p=1.8 and the scaled image is 1440x1080.
                pw=(float)width/b_width;
                ph=(float)height/b_height;
                if (pw<ph) p=pw; else p=ph;
                
                p_width=Math.round(b_width*p);
                p_height=Math.round(b_height*p);
                
                bmap2=null;
                try {
                	// If allocation fails with OutOfMemoryError, bmap2 stays null and the
                	// wallpaper is skipped. The loaded bitmap is still recycled.
                	bmap2=Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError e) {
                	
                }
                // Centres the scaled image. In the example above, the rectangle is left 0, top
                // 100, right 1440, bottom 1180.
                d_rect=new Rect((width-p_width)/2,(height-p_height)/2,(width-p_width)/2+p_width,(height-p_height)/2+p_height);
                if (bmap2 != null) {
                 	Canvas canvas=new Canvas(bmap2);
                	// A null source rectangle draws the whole loaded bitmap, scaled into d_rect.
                	canvas.drawBitmap(bmap1,null,d_rect,null);
                	//установим wallpaper       	
                	WallpaperManager myWallpaperManager=
                    WallpaperManager.getInstance(getApplicationContext());

                	try {
                		// The confirmation toast is shown only if setBitmap succeeds. An
                		// IOException is just logged.
                		myWallpaperManager.setBitmap(bmap2);
                		Toast toast=Toast.makeText(mContext,mess_wallpap, Toast.LENGTH_LONG);
                		toast.show();
                	} catch (IOException e) {
                	e.printStackTrace();
                	}
                	
                 }

                // Both bitmaps are released once the wallpaper step has finished or been skipped.
                bmap1.recycle();
                if (bmap2 != null) bmap2.recycle();
    		}
    	});
    	
    }

    //создание диалоговых окон
    @Override
    protected Dialog onCreateDialog(int id) {
      // Returns null for any id other than IDD_WALLPAPER.
      AlertDialog dialog = null;
      AlertDialog.Builder builder;
      
      switch(id) {
      case IDD_WALLPAPER: //всплывающее окно по wallpaper
    	 String dialog_wallpap_mess=getResources().getString(R.string.dialog_wallpap_mess);
    	 String dialog_wallpap_ok=getResources().getString(R.string.dialog_wallpap_ok);
    	 String dialog_wallpap_no=getResources().getString(R.string.dialog_wallpap_no);
    	 
		 builder =new AlertDialog.Builder(this);
		 // Not cancelable, so the Back key does not dismiss it. The positive button closes the
		 // dialog and then runs SetWP, and the negative button only closes it.
		 builder.setMessage(dialog_wallpap_mess)
		        .setCancelable(false)
		        .setPositiveButton(dialog_wallpap_ok, new DialogInterface.OnClickListener() {
		     	    public void onClick(DialogInterface dialog, int id) {
		     	    	dialog.cancel();
		    	    	ViewImg.this.SetWP(); 
		    	    }
    		  })
    	      .setNegativeButton(dialog_wallpap_no, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                   }
               });
		  dialog=builder.create();
		  break;
      }
      return dialog;
    }

    /**
     * Creates a MoneyMake with this activity and calls its BannerView, once, at the end of
     * onCreate.
     */
    void MakeMoney() {
    	MoneyMake mm = new MoneyMake(mContext,this);
    	mm.BannerView();
    } 
	
}
