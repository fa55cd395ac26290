package org.pelmelix.fentavik.animationscreen;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.modules.AnimateToolsModule;
import org.pelmelix.fentavik.animationscreen.modules.CanvasModule;
import org.pelmelix.fentavik.animationscreen.modules.Module;
import org.pelmelix.fentavik.animationscreen.modules.MovieclipToolsModule;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionData;

/**
 * A window over the stage with four arrow buttons that nudge, through the canvas' userArrowMove,
 * what the session's mode moves: the selected figure or text box, every figure of the frame while
 * panning, or the frame camera. A button held down keeps nudging. A label says what the arrows move.
 */
public class ArrowsWindow extends Window implements Disposable {
	/** How long a button is held before it repeats, and the time between repeats, in seconds. */
	private static final float REPEAT_DELAY = 0.4f, REPEAT_INTERVAL = 0.05f;

	private SessionData _sessionDataRef;
	private AnimationScreen _animationScreenRef;
	private CanvasModule _canvasModuleRef;
	private AnimateToolsModule _animateToolsModuleRef;
	private MovieclipToolsModule _movieclipToolsModuleRef;

	private Label _targetLabel;
	private ImageButton[] _arrowButtons;
	private ClickListener _heldListener;
	private float _heldX, _heldY;
	/** The time until the held button nudges again. */
	private float _heldSeconds;

	public ArrowsWindow(SessionData sessionDataRef, ProjectData projectDataRef, AnimationScreen animationScreenRef, CanvasModule canvasModuleRef,
			AnimateToolsModule animateToolsModuleRef, MovieclipToolsModule movieclipToolsModuleRef) {
		super(App.localize("arrows"), Module.getWindowStyle());
		_sessionDataRef = sessionDataRef;
		_animationScreenRef = animationScreenRef;
		_canvasModuleRef = canvasModuleRef;
		_animateToolsModuleRef = animateToolsModuleRef;
		_movieclipToolsModuleRef = movieclipToolsModuleRef;
	}

	@Override
	public void dispose() {
		clear();
		_sessionDataRef = null;
		_animationScreenRef = null;
		_canvasModuleRef = null;
		_animateToolsModuleRef = null;
		_movieclipToolsModuleRef = null;
		_heldListener = null;
	}

	/** Makes the arrows, in a cross, and the close button, with the icons of the atlas. */
	public void initialize(TextureAtlas atlas) {
		_arrowButtons = new ImageButton[] { arrowButton(atlas, "arrow-up", 0f, 1f), arrowButton(atlas, "arrow-left", -1f, 0f),
				arrowButton(atlas, "arrow-right", 1f, 0f), arrowButton(atlas, "arrow-down", 0f, -1f) };
		ImageButton closeButton = new ImageButton(new TextureRegionDrawable(atlas.findRegion("x")));
		closeButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				_canvasModuleRef.hideArrows();
			}
		});
		getTitleTable().add(closeButton).padLeft(8f * App.assetScaling);

		float size = 72f * App.assetScaling;
		defaults().size(size);
		add();
		add(_arrowButtons[0]);
		add().row();
		add(_arrowButtons[1]);
		add();
		add(_arrowButtons[2]).row();
		add();
		add(_arrowButtons[3]);
		add().row();
		_targetLabel = new Label("", Module.getWindowLabelStyle());
		_targetLabel.setAlignment(Align.center);
		add(_targetLabel).colspan(3).width(size * 3f).height(_targetLabel.getPrefHeight());
		pack();
	}

	private ImageButton arrowButton(TextureAtlas atlas, String region, final float x, final float y) {
		ImageButton button = new ImageButton(new TextureRegionDrawable(atlas.findRegion(region)));
		button.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float touchX, float touchY, int pointer, int buttonIndex) {
				if (!super.touchDown(event, touchX, touchY, pointer, buttonIndex)) {
					return false;
				}
				_heldListener = this;
				_heldX = x;
				_heldY = y;
				_heldSeconds = REPEAT_DELAY;
				move(x, y);
				return true;
			}
		});
		return button;
	}

	private void move(float x, float y) {
		if (_animationScreenRef.hasDialogs()) {
			return;
		}
		_canvasModuleRef.userArrowMove(x, y);
		if (_sessionDataRef.getScreen() == 0) {
			_animateToolsModuleRef.updateStickfigureTools();
		} else if (_sessionDataRef.getScreen() == 2) {
			_movieclipToolsModuleRef.updateStickfigureTools();
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (_heldListener != null) {
			if (!_heldListener.isPressed()) {
				_heldListener = null;
				return;
			}
			_heldSeconds -= delta;
			while (_heldSeconds <= 0f) {
				move(_heldX, _heldY);
				_heldSeconds += REPEAT_INTERVAL;
			}
		}
	}

	/** Says what the arrows move in the session's mode, and disables them when there is nothing. */
	public void update() {
		int mode = _sessionDataRef.getMode();
		String key;
		if (mode == 1) {
			key = "arrowsMoveAll";
		} else if (mode == 2) {
			key = "arrowsMoveCamera";
		} else if (mode == 0 && _sessionDataRef.getCurrentlySelected() != 0 && _sessionDataRef.getCurrentlySelected() != 3) {
			key = "arrowsMoveSelection";
		} else {
			key = "arrowsMoveNothing";
		}
		_targetLabel.setText(App.localize(key));
		boolean canMove = !key.equals("arrowsMoveNothing");
		for (int i = 0; i < _arrowButtons.length; i++) {
			_arrowButtons[i].setDisabled(!canMove);
			_arrowButtons[i].setTouchable(canMove ? Touchable.enabled : Touchable.disabled);
		}
	}

	/** A disabled window is greyed out and takes no touches. */
	public void setEnabled(boolean enabled) {
		setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
		getColor().a = enabled ? 1f : 0.5f;
	}
}
