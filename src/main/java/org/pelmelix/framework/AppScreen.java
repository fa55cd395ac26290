package org.pelmelix.framework;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import org.pelmelix.fentavik.App;

/**
 * A screen with its own stage. On show it queues its assets with loadAssets(); once they are loaded
 * it calls loadingComplete() and runs (STATE_RUNNING), calling update() and draw() each frame. On
 * hide it unloads its assets and disposes itself.
 */
public abstract class AppScreen implements Screen {
	protected static final int STATE_RUNNING = 0;
	protected static final int STATE_LOADING = 1;
	protected static final int STATE_HIDDEN = 2;

	protected App _appRef;
	protected Assets _assetsRef;
	protected Stage _stageRef;
	protected int _screenState = STATE_LOADING;

	public AppScreen(App appRef) {
		_appRef = appRef;
		_assetsRef = appRef.getAssets();
		_stageRef = new Stage(new ScreenViewport());
	}

	protected void loadAssets() {
	}

	protected void loadingComplete() {
	}

	protected void unloadAssets() {
	}

	public void update(float deltaTime) {
		if (_screenState == STATE_LOADING && _assetsRef.update()) {
			_screenState = STATE_RUNNING;
			loadingComplete();
		}
	}

	public void draw() {
	}

	@Override
	public void show() {
		App.inputMultiplexer.addProcessor(_stageRef);
		_screenState = STATE_LOADING;
		loadAssets();
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		update(delta);
		draw();
	}

	@Override
	public void resize(int width, int height) {
		_stageRef.getViewport().update(width, height, true);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void hide() {
		_screenState = STATE_HIDDEN;
		unloadAssets();
		dispose();
	}

	@Override
	public void dispose() {
		if (_stageRef != null) {
			App.inputMultiplexer.removeProcessor(_stageRef);
			_stageRef.dispose();
			_stageRef = null;
		}
	}
}
