/* Stand-in for the ad network SDK, which no registry serves: only the members that MoneyMake calls. */
package com.smaato.soma;

import android.content.Context;
import android.widget.RelativeLayout;

/** A banner's view. */
public class BaseView extends RelativeLayout implements AdDownloaderInterface {
	public BaseView(Context context) {
		super(context);
	}
}
