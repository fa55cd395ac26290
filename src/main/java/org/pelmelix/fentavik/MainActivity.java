package org.pelmelix.fentavik;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

import org.pelmelix.framework.IAdListener;
import org.pelmelix.framework.IPlatform;

public class MainActivity extends AndroidApplication implements IPlatform {
	private static final int SHOW_INTERSTITIAL_AD = 1;
	private static final String TAG = "FentaVik";

	private EasyTracker _tracker;
	private InterstitialAd _interstitialAd;

	/*	The interstitial ads run on the UI thread, so libGDX passes a message 
	 	to the activity to have the ad shown on its UI thread. */
	private Handler _interstitialAdHandler;
	
	/**
	 * The anonymous Handler holds a reference to this activity, and the lint warning about that is
	 * suppressed.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize the Google Analytics Easy Tracker with this activity.
		_tracker = EasyTracker.getInstance(this);
		
		// Init and load the interstitial ad with this activity.
		_interstitialAd = new InterstitialAd(this);
		// The tracker and the ad must be created before initialize(), because App receives this
		// activity as its IPlatform and may call these methods as soon as the game starts.
		_interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
		AdRequest adRequest = new AdRequest.Builder().build();
		_interstitialAd.loadAd(adRequest);
		
		// Handler that shows the interstitial ad when signalled from libGDX.
		_interstitialAdHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// If the ad has not finished loading, the message is dropped and no ad is shown.
				if (msg.what == SHOW_INTERSTITIAL_AD && _interstitialAd.isLoaded()) {
					_interstitialAd.show();
					// A shown ad is used up, so the next one is requested now.
					_interstitialAd.loadAd(new AdRequest.Builder().build());
				}
				// The listener goes on behind the ad, which covers the screen until it is closed.
				((IAdListener) msg.obj).onAdClosed();
			}
		};
		
		// Boilerplate code to run the libGDX game on Android.
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		// Sensors are turned off. Immersive mode hides the system bars, and the wake lock keeps
		// the screen on while the game runs.
		cfg.useAccelerometer = false;
		cfg.useCompass = false;
		cfg.useImmersiveMode = true;
		cfg.useWakelock = true;
		initialize(new App(this), cfg);
	}
	
	@Override
	public void shareGif(final String filename) {
		// Share the given file to other installed apps.
		Uri gifUri = Uri.fromFile(new File(filename));
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// The wildcard type lets the chooser offer any app that accepts images.
		shareIntent.setType("image/*");
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		shareIntent.putExtra(Intent.EXTRA_STREAM, gifUri);
		startActivity(Intent.createChooser(shareIntent, "Choose a sharing option"));
	}

	@Override
	public void analyticsSend(final String category, final String action, final String label, final Long value) {
		// Send data to the Google Analytics Easy Tracker.
		_tracker.send(MapBuilder.createEvent(category, action, label, value).build());
	}

	@Override
	public void displayInterstitialAd(IAdListener listener) {
		// Send the signal via the interstitial handler to display the interstitial ad.
		_interstitialAdHandler.sendMessage(_interstitialAdHandler.obtainMessage(SHOW_INTERSTITIAL_AD, listener));
	}

	@Override
	public void analyticsSendSingle(String event) {
		analyticsSend("ui_action", event, null, null);
	}

	// No purchase can be made here: the app stays the free edition.
	@Override
	public boolean isPro() {
		return false;
	}

	@Override
	public void onUnlockClick() {
		Log.i(TAG, "onUnlockClick(): no store is available");
	}

	// Crash report keys and non-fatal exceptions go to the Android log.
	@Override
	public void setCrashlyticsKeyString(String key, String value) {
		Log.i(TAG, key + " = " + value);
	}

	@Override
	public void logNonFatalException(Exception exception) {
		Log.w(TAG, exception);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Start tracking with the Easy Tracker.
		_tracker.activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		// Stop tracking with the Easy Tracker.
		_tracker.activityStop(this);
	}
}
