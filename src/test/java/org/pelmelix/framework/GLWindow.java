package org.pelmelix.framework;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Runs test code once in the GL context of a real LWJGL3 window (under Xvfb here), then closes
 * the window and passes on what the code threw. One window a test class: GLFW starts once in a JVM.
 */
public class GLWindow {
	public static void run(Runnable body) {
		Throwable[] failure = new Throwable[1];
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setWindowedMode(320, 240);
		new Lwjgl3Application(new ApplicationAdapter() {
			@Override
			public void create() {
				try {
					body.run();
				} catch (Throwable t) {
					failure[0] = t;
				}
				Gdx.app.exit();
			}
		}, config);
		if (failure[0] instanceof Error) {
			throw (Error) failure[0];
		} else if (failure[0] != null) {
			throw new RuntimeException(failure[0]);
		}
	}
}
