/*
 * Stand-in for the legacy AdMob InterstitialAd, which no package registry serves in this form. It
 * never loads an ad, so isLoaded() stays false and show() is never reached by its callers.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private String _adUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		_adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		Log.i("InterstitialAd", "no ad is loaded for " + _adUnitId);
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
