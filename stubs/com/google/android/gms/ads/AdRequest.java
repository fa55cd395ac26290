/*
 * Stand-in for the legacy AdMob AdRequest, which no package registry serves in this form. A request
 * carries nothing: the InterstitialAd stand-in never loads an ad.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
