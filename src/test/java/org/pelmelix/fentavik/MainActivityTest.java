/*
 * Robolectric tests of MainActivity as the app's platform. Creating it starts App with the
 * activity itself as App.platform. Sharing a GIF opens a chooser that wraps a send intent carrying
 * the file. Asking for an interstitial ad ends with the listener told the ad closed.
 */
package org.pelmelix.fentavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void createdActivityStartsAppWithItselfAsPlatform() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().get();
		assertSame(activity, App.platform);
		assertTrue(activity.getApplicationListener() instanceof App);
	}

	@Test
	public void shareGifSendsChooserWithTheFileAsStream() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		activity.shareGif("/sdcard/exports/walk.gif");
		Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The stream extra must be a file URI built from the same path that was passed in.
		assertEquals(Uri.fromFile(new File("/sdcard/exports/walk.gif")), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void interstitialAdEndsInOnAdClosed() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		final boolean[] closed = { false };
		activity.displayInterstitialAd(() -> closed[0] = true);
		// Idling the main looper runs what was posted to it, so a listener call made later on the
		// main thread is counted before the assertion.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(closed[0]);
	}
}
