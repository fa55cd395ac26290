package org.pelmelix.framework;

/**
 * Desktop implementation of IPlatform. Each method only prints its own name, so sharing, analytics
 * and ads do nothing when the app runs on desktop.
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
	 	The desktop version only logs the call. */
	@Override
	public void displayInterstitialAd() {
		System.out.println("DesktopPlatform: displayInterstitialAd()");
	}
}
