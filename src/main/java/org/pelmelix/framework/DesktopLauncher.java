/*
 * Starts the app on the desktop in a 1280 by 720 window titled FentaVik, with a DesktopPlatform
 * answering the app's platform requests.
 */
package org.pelmelix.framework;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import org.pelmelix.fentavik.App;

public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("FentaVik");
		config.setWindowedMode(1280, 720);
		new Lwjgl3Application(new App(new DesktopPlatform()), config);
	}
}
