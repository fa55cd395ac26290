package org.pelmelix.framework;

/**
 * What the app asks of the platform it runs on: sharing, analytics, ads, the pro unlock and crash
 * reports.
 */
public interface IPlatform {
	public void shareGif(String filename);

	public void analyticsSend(String category, String action, String label, Long value);

	public void analyticsSendSingle(String event);

	/** Shows an interstitial ad if one is ready; the listener is always told when it is over. */
	public void displayInterstitialAd(IAdListener listener);

	public boolean isPro();

	public void onUnlockClick();

	public void setCrashlyticsKeyString(String key, String value);

	public void logNonFatalException(Exception exception);
}
