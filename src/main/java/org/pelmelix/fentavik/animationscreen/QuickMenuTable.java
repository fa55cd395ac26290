package org.pelmelix.fentavik.animationscreen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Disposable;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.modules.CanvasModule;
import org.pelmelix.fentavik.animationscreen.modules.Module;
import org.pelmelix.fentavik.data.SessionData;

/**
 * A small menu in a corner of the canvas: undo and redo, stepping the selection to the previous or
 * next figure of the frame, and deleting the selected stickfigure or sprite. It shows the buttons
 * that fit the session's mode, screen and selection; the canvas draws it into its buffer.
 */
public class QuickMenuTable extends Table implements Disposable {
	private AnimationScreen _animationScreenRef;
	private CanvasModule _canvasModuleRef;

	private TextButton _undoButton, _redoButton, _previousButton, _nextButton, _deleteButton;
	private float _left, _top;

	public QuickMenuTable(AnimationScreen animationScreenRef, CanvasModule canvasModuleRef) {
		_animationScreenRef = animationScreenRef;
		_canvasModuleRef = canvasModuleRef;
	}

	@Override
	public void dispose() {
		clear();
		_animationScreenRef = null;
		_canvasModuleRef = null;
	}

	/** Makes the buttons; the menu's top left corner is at (left, top) on the canvas. */
	public void initialize(int left, float top) {
		_left = left;
		_top = top;
		setBackground(Module.getContextMenuBackgroundDrawable());
		defaults().pad(6f * App.assetScaling);
		_undoButton = addMenuButton("quickMenuUndo");
		_redoButton = addMenuButton("quickMenuRedo");
		_previousButton = addMenuButton("quickMenuPrevious");
		_nextButton = addMenuButton("quickMenuNext");
		_deleteButton = addMenuButton("quickMenuDelete");
		update();
	}

	private TextButton addMenuButton(String key) {
		TextButton button = new TextButton(App.localize(key), Module.getQuickMenuTextButtonStyle());
		button.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				onButtonClick((TextButton) actor);
			}
		});
		return button;
	}

	private void onButtonClick(TextButton button) {
		SessionData session = _animationScreenRef.getSessionData();
		IDrawableFigure selected = selectedFigure(session);
		if (button == _undoButton) {
			session.undo(true);
		} else if (button == _redoButton) {
			session.redo();
		} else if (button == _previousButton || button == _nextButton) {
			_canvasModuleRef.selectFigure(button == _nextButton ? 1 : -1, selected);
		} else if (session.getCurrentlySelectedStickfigure() != null) {
			_animationScreenRef.deleteStickfigure(session.getCurrentlySelectedStickfigure(), false);
		} else if (session.getCurrentlySelectedSprite() != null) {
			_animationScreenRef.deleteSpriteRef(session.getCurrentlySelectedSprite());
		}
		_canvasModuleRef.setNeedsToBeDrawn();
	}

	private static IDrawableFigure selectedFigure(SessionData session) {
		if (session.getCurrentlySelectedStickfigure() != null) {
			return session.getCurrentlySelectedStickfigure();
		} else if (session.getCurrentlySelectedSprite() != null) {
			return session.getCurrentlySelectedSprite();
		}
		return session.getCurrentlySelectedMC();
	}

	/**
	 * Shows the buttons for the session as it is now: undo and redo but while playing, the
	 * selection buttons while editing figures, delete while a stickfigure or sprite of a frame is
	 * selected.
	 */
	public void update() {
		SessionData session = _animationScreenRef.getSessionData();
		int mode = session.getMode();
		clearChildren();
		if (mode != 3) {
			add(_undoButton);
			add(_redoButton);
		}
		if (mode == 0) {
			add(_previousButton);
			add(_nextButton);
			if (session.getScreen() != 1 && (session.getCurrentlySelectedStickfigure() != null || session.getCurrentlySelectedSprite() != null)) {
				add(_deleteButton);
			}
		}
		pack();
		setPosition(_left, _top - getHeight());
		_canvasModuleRef.setNeedsToBeDrawn();
	}
}
