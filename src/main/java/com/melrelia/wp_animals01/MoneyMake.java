/*
 * Shows an ad banner inside the RelativeLayout with id MainLayout and listens to its events. A
 * constructor fixes where that layout is looked up, either in an Activity or in an inflated view.
 * BannerView then builds the banner, reads its publisher and adspace ids from integer resources,
 * registers this object for ad and banner-state callbacks, and starts loading. The landing-page
 * callbacks only write log lines.
 */
package com.melrelia.wp_animals01;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BaseView;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.ToasterBanner;
import com.smaato.soma.exception.OnReceiveAdFailedException;

public class MoneyMake implements AdListenerInterface, BannerStateListener {

	private Context mContext;				// Application Context
	private Activity cActivity = null;

	private int smaato_pbid;
	private int smaato_adid;
	private View viewHierarchy = null;
	

	public MoneyMake(Context ctx, Activity activity) {
		mContext = ctx;
		cActivity = activity;
	}

	public MoneyMake(Context ctx, View view) {
		mContext = ctx;
		viewHierarchy = view;
	}

	
	public void BannerView() {
		RelativeLayout rl;
		// Each constructor sets only one of cActivity and viewHierarchy, so this test picks the
		// source that was passed in; that source must not be null.
		if (cActivity != null) {
	        rl = ((RelativeLayout) cActivity.findViewById(R.id.MainLayout));
		} else {
	        rl = ((RelativeLayout) viewHierarchy.findViewById(R.id.MainLayout));
		}
    	smaato_pbid = mContext.getResources().getInteger(R.integer.smaato_pbid);
    	smaato_adid = mContext.getResources().getInteger(R.integer.smaato_adid);
        ToasterBanner toaster = new ToasterBanner(mContext, rl);
        toaster.addAdListener(this);
        toaster.setBannerStateListener(this);
        toaster.getAdSettings().setPublisherId(smaato_pbid);
        toaster.getAdSettings().setAdspaceId(smaato_adid);
        toaster.setBackgroundColor(Color.BLACK);
        // The banner loads in the background, and its result arrives later through onReceiveAd.
        toaster.asyncLoadNewBanner();
    } 

	
	// AdListenerInterface START
    @Override
    public void onReceiveAd(AdDownloaderInterface adDownloader, ReceivedBannerInterface succeededToRecieveNewAd)
    throws OnReceiveAdFailedException {
        ErrorCode errorCode = succeededToRecieveNewAd.getErrorCode();
        if (errorCode != ErrorCode.NO_ERROR) {
        }
    }

    @Override
    public void onWillOpenLandingPage(BaseView adView) {
        Log.i("BannerViewFragment", "willOpenLandingPage");
    }

    // BannerStateListener START
    @Override
    public void onWillCloseLandingPage(BaseView adView) {
        Log.i("BannerViewFragment", "willCloseLandingPage");
    }
	
}
