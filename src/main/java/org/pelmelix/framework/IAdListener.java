package org.pelmelix.framework;

/**
 * Told when an interstitial ad has closed, or when none could be shown, so the caller can go on.
 */
public interface IAdListener {
	public void onAdClosed();
}
