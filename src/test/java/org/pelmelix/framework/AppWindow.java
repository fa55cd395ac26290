package org.pelmelix.framework;

import static org.junit.Assert.fail;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.pelmelix.fentavik.App;

/**
 * Runs an App in a real LWJGL3 window (under Xvfb here). Each frame advances its screen by a tenth of a
 * second, then runs the current step; a step that returns true hands on to the next one. Links that
 * the app opens are recorded, not opened. Preferences live in a folder of their own, with the start
 * count set before the app counts this start.
 */
public class AppWindow extends ApplicationAdapter {
	public final App app;
	public final List<String> openedUris = new ArrayList<String>();
	private final List<Predicate<AppWindow>> _steps = new ArrayList<Predicate<AppWindow>>();
	private final int _startCount;
	private int _frames = 0;
	private String _failure;

	@SafeVarargs
	public static AppWindow run(App app, int startCount, Predicate<AppWindow>... steps) {
		AppWindow window = new AppWindow(app, startCount, steps);
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setWindowedMode(1280, 720);
		config.setPreferencesConfig(System.getProperty("java.io.tmpdir") + "/fentavik-test-prefs", Files.FileType.Absolute);
		new Lwjgl3Application(window, config);
		if (window._failure != null) {
			fail(window._failure);
		}
		return window;
	}

	private AppWindow(App app, int startCount, Predicate<AppWindow>[] steps) {
		this.app = app;
		_startCount = startCount;
		for (Predicate<AppWindow> step : steps) {
			_steps.add(step);
		}
	}

	@Override
	public void create() {
		Gdx.app.getPreferences(App.preferencesString).putInteger("count", _startCount).flush();
		app.create();
		Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] { Net.class }, (proxy, method, args) -> {
			if (method.getName().equals("openURI")) {
				openedUris.add((String) args[0]);
				return true;
			}
			return null;
		});
	}

	@Override
	public void resize(int width, int height) {
		app.resize(width, height);
	}

	@Override
	public void render() {
		app.getScreen().render(0.1f);
		try {
			if (_steps.get(0).test(this)) {
				_steps.remove(0);
			}
		} catch (Throwable t) {
			_failure = t.toString();
			t.printStackTrace();
			_steps.clear();
		}
		if (++_frames > 3000) {
			_failure = "timed out with " + _steps.size() + " steps left";
			_steps.clear();
		}
		if (_steps.isEmpty()) {
			Gdx.app.exit();
		}
	}

	@Override
	public void dispose() {
		app.dispose();
	}

	/** The stage of the current screen. */
	public Group root() {
		return ((AppScreen) app.getScreen())._stageRef.getRoot();
	}

	/** The image that shows the atlas region of that name on the current screen, or null. */
	public Image image(String regionName) {
		for (Actor actor : all(root())) {
			if (actor instanceof Image && ((Image) actor).getDrawable() instanceof TextureRegionDrawable
					&& ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion() instanceof AtlasRegion
					&& ((AtlasRegion) ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion()).name.equals(regionName)) {
				return (Image) actor;
			}
		}
		return null;
	}

	/** The first actor of the type on the current screen that passes the test, or null. */
	public <T> T find(Class<T> type, Predicate<T> test) {
		for (Actor actor : all(root())) {
			if (type.isInstance(actor) && test.test(type.cast(actor))) {
				return type.cast(actor);
			}
		}
		return null;
	}

	public static List<Actor> all(Group group) {
		List<Actor> actors = new ArrayList<Actor>();
		for (Actor actor : group.getChildren()) {
			actors.add(actor);
			if (actor instanceof Group) {
				actors.addAll(all((Group) actor));
			}
		}
		return actors;
	}

	/** Clicks the middle of the actor through the app's input, as the mouse would. */
	public void click(Actor actor) {
		Vector2 point = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
		App.inputMultiplexer.touchDown((int) point.x, (int) point.y, 0, 0);
		App.inputMultiplexer.touchUp((int) point.x, (int) point.y, 0, 0);
	}
}
