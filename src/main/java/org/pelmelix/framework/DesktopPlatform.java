package org.pelmelix.framework;

/**
 * Desktop implementation of IPlatform. Each method only prints its own name, so sharing, analytics
 * and ads do nothing when the app runs on desktop; the ad listener is told at once that no ad showed.
 */
public class DesktopPlatform implements IPlatform {
	/*	Sharing an animated GIF is handled separately for each platform. 
	 *	The desktop version only logs the call. */
	@Override
	public void shareGif(String filename) {
		System.out.println("DesktopPlatform: shareGif()");
	}

	/*	Analytics are handled separately for each platform. 
		The desktop version only logs the call. */
	@Override
	public void analyticsSend(String category, String action, String label, Long value) {
		System.out.println("DesktopPlatform: analyticsSend()");
	}

	/*	Interstitial ads are handled separately for each platform. 
	 	The desktop version only logs the call and lets the listener go on. */
	@Override
	public void displayInterstitialAd(IAdListener listener) {
		System.out.println("DesktopPlatform: displayInterstitialAd()");
		listener.onAdClosed();
	}

	@Override
	public void analyticsSendSingle(String event) {
		System.out.println("DesktopPlatform: analyticsSendSingle(" + event + ")");
	}

	/*	There is no store on desktop: the app stays the free edition. */
	@Override
	public boolean isPro() {
		return false;
	}

	@Override
	public void onUnlockClick() {
		System.out.println("DesktopPlatform: onUnlockClick()");
	}

	/*	Crash report keys and non-fatal exceptions go to the console. */
	@Override
	public void setCrashlyticsKeyString(String key, String value) {
		System.out.println("DesktopPlatform: setCrashlyticsKeyString(" + key + ", " + value + ")");
	}

	@Override
	public void logNonFatalException(Exception exception) {
		System.out.println("DesktopPlatform: logNonFatalException(" + exception + ")");
	}
}
