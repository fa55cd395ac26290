/*
 * Runs the app with a platform that reports pro, waits for the pro splash, then the animation
 * screen, and checks no interstitial was asked for.
 */
package org.pelmelix.framework;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.SplashScreenPro;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;

public class ProStartTest {
	@Test
	public void paidUserGetsProSplashWithoutAd() {
		// The anonymous subclass changes only isPro, so ads are still counted.
		DesktopStartTest.RecordingPlatform platform = new DesktopStartTest.RecordingPlatform() {
			@Override
			public boolean isPro() {
				return true;
			}
		};
		AppWindow.run(new App(platform), 4,
				w -> w.app.getScreen() instanceof SplashScreenPro && w.image("pro") != null,
				w -> w.app.getScreen() instanceof AnimationScreen);
		assertEquals(0, platform.ads);
	}
}
