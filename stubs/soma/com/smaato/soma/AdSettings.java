/* Stand-in for the ad network SDK, which no registry serves: only the members that MoneyMake calls. */
package com.smaato.soma;

/** The publisher and ad space that a banner asks the network for. */
public class AdSettings {
	private long publisherId;
	private long adspaceId;

	public void setPublisherId(long publisherId) {
		this.publisherId = publisherId;
	}

	public long getPublisherId() {
		return publisherId;
	}

	public void setAdspaceId(long adspaceId) {
		this.adspaceId = adspaceId;
	}

	public long getAdspaceId() {
		return adspaceId;
	}
}
