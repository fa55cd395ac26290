/*
 * Starts the app in a desktop window with a platform that records analytics events, unlock clicks
 * and interstitial requests, then drives the free splash screen step by step before checking the
 * records after the window closes. A start count of 4 is stored first, so the app counts this
 * start as the fifth and the footer must say "5th".
 */
package org.pelmelix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.SplashScreenFree;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;

/** One window a test class: GLFW starts once in a JVM. */
public class DesktopStartTest {
	/**
	 * Each override keeps the desktop behaviour by calling super and only adds counting, so the
	 * test watches real calls without changing them.
	 */
	static class RecordingPlatform extends DesktopPlatform {
		final List<String> events = new ArrayList<String>();
		int unlockClicks = 0;
		int ads = 0;

		@Override
		public void analyticsSendSingle(String event) {
			super.analyticsSendSingle(event);
			events.add(event);
		}

		@Override
		public void onUnlockClick() {
			super.onUnlockClick();
			unlockClicks++;
		}

		@Override
		public void displayInterstitialAd(IAdListener listener) {
			ads++;
			super.displayInterstitialAd(listener);
		}
	}

	/**
	 * The pro group is taken as the first touchable HorizontalGroup in depth-first order; if none
	 * exists the steps dereference null and AppWindow records that throw as the failure.
	 */
	private static HorizontalGroup proGroup(AppWindow window) {
		for (Actor actor : AppWindow.all(window.root())) {
			if (actor instanceof HorizontalGroup && actor.getTouchable() == Touchable.enabled) {
				return (HorizontalGroup) actor;
			}
		}
		return null;
	}

	private static String footer(AppWindow window) {
		for (Actor actor : AppWindow.all(window.root())) {
			if (actor instanceof Label && ((Label) actor).getText().toString().contains("FentaVik")) {
				return ((Label) actor).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void freeSplashSendsClicksAndOpensAnimationScreen() {
		RecordingPlatform platform = new RecordingPlatform();
		AppWindow window = AppWindow.run(new App(platform), 4,
				w -> w.app.getScreen() instanceof SplashScreenFree && w.image("logo_fentavik") != null,
				w -> {
					assertEquals(w.image("sunbeams").getParent(), w.image("logo_fentavik").getParent());
					// The footer text is the assert message, so a failure shows what it read.
					assertTrue(footer(w), footer(w).contains("FREE") && footer(w).contains("5th"));
					// Returning false repeats this step each frame until the group's x scale reads
					// exactly 1.0f.
					return proGroup(w).getScaleX() == 1.0f;
				},
				w -> {
					w.click(w.image("facebook"));
					// Clicked after the Facebook image, which fixes the order of the two events
					// asserted below.
					w.click(proGroup(w));
					return true;
				},
				w -> w.app.getScreen() instanceof AnimationScreen);
		assertEquals(List.of("click_fb_icon_splash", "click_pro_splash"), platform.events);
		assertEquals(List.of("http://facebook.com/exampleapp"), window.openedUris);
		assertEquals(1, platform.unlockClicks);
		// Clicking unlock does not turn the platform pro.
		assertFalse(platform.isPro());
		assertEquals(1, platform.ads);
	}
}
