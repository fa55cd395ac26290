package org.pelmelix.framework;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Disposable;

/**
 * The app's asset manager. Scaled assets (atlases, fonts, textures drawn at App.assetScaling) live in
 * their own folder; the others, such as shaders, by their plain name.
 */
public class Assets implements Disposable {
	private static final String SCALED_FOLDER = "hd/";

	private AssetManager _manager = new AssetManager();

	private String path(String name, boolean scaled) {
		return scaled ? SCALED_FOLDER + name : name;
	}

	public <T> void load(String name, Class<T> type, boolean scaled) {
		_manager.load(path(name, scaled), type);
	}

	public <T> void load(String name, Class<T> type, AssetLoaderParameters<T> parameters, boolean scaled) {
		_manager.load(path(name, scaled), type, parameters);
	}

	public <T> T get(String name, Class<T> type, boolean scaled) {
		return _manager.get(path(name, scaled), type);
	}

	public <T> boolean isLoaded(String name, Class<T> type, boolean scaled) {
		return _manager.isLoaded(path(name, scaled), type);
	}

	public void unload(String name, boolean scaled) {
		_manager.unload(path(name, scaled));
	}

	/** Loads a little of what is queued; true once all of it is loaded. */
	public boolean update() {
		return _manager.update();
	}

	@Override
	public void dispose() {
		_manager.dispose();
	}
}
