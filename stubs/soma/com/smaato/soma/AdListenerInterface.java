/* Stand-in for the ad network SDK, which no registry serves: only the members that MoneyMake calls. */
package com.smaato.soma;

import com.smaato.soma.exception.OnReceiveAdFailedException;

public interface AdListenerInterface {
	void onReceiveAd(AdDownloaderInterface adDownloader, ReceivedBannerInterface banner)
			throws OnReceiveAdFailedException;
}
