/* Stand-in for the ad network SDK, which no registry serves: only the members that MoneyMake calls. */
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.smaato.soma.exception.OnReceiveAdFailedException;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner placed in the given layout. No ad network is reachable here, so every load answers the
 * listeners, on the main thread, with no ad.
 */
public class ToasterBanner extends BaseView {
	private final AdSettings adSettings = new AdSettings();
	private final List<AdListenerInterface> adListeners = new ArrayList<AdListenerInterface>();

	public ToasterBanner(Context context, RelativeLayout parent) {
		super(context);
		parent.addView(this);
	}

	public void addAdListener(AdListenerInterface listener) {
		adListeners.add(listener);
	}

	public void setBannerStateListener(BannerStateListener listener) {
	}

	public AdSettings getAdSettings() {
		return adSettings;
	}

	public void asyncLoadNewBanner() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (AdListenerInterface listener : adListeners) {
					try {
						listener.onReceiveAd(ToasterBanner.this, new ReceivedBannerInterface() {
							@Override
							public ErrorCode getErrorCode() {
								return ErrorCode.NO_AD_AVAILABLE;
							}
						});
					} catch (OnReceiveAdFailedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
