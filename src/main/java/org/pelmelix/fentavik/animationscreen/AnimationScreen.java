package org.pelmelix.fentavik.animationscreen;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.framework.AppScreen;

/**
 * The screen where a project is animated.
 */
public class AnimationScreen extends AppScreen {
	private ProjectData _projectDataRef;
	private boolean _isPro;

	public AnimationScreen(App appRef, ProjectData projectDataRef, boolean isPro) {
		super(appRef);
		_projectDataRef = projectDataRef;
		_isPro = isPro;
		App.platform.setCrashlyticsKeyString("current_screen", "animation_screen");
	}

	@Override
	public void draw() {
		if (_screenState == STATE_RUNNING) {
			_stageRef.draw();
		}
	}

	/** Called by undo and redo of an action that changed the frame, so the views show it again. */
	public void onUndoRedoFrameAction() {
	}

	// ---------------------------------------------------------------------------------------------
	// Stick node undo and redo (StickNodeFlipAction, the polyfill actions)

	/**
	 * The node's figure changed by undo or redo: the views show it again. With select, the node
	 * is to become the selection too, once the screen holds the session's selection.
	 */
	public void updateActor(StickNode node, boolean select) {
		onUndoRedoFrameAction();
	}

	/**
	 * Undo or redo flipped the node's branch along X (isFlipX) or Y. As the canvas does after a
	 * flip, the current frame's tweened copy is to be flipped the same way (IFrameData's
	 * onFigureFlippedX/Y for a main node, onStickNodeFlippedX/Y for a segment), once the screen
	 * holds the frames.
	 */
	public void notifyFlipped(StickNode node, boolean isFlipX) {
	}

	/**
	 * Undo or redo changed which polyfill is being edited: the anchor's, or none when null. The
	 * create tools are to begin or end their polyfill editing to match, once the screen holds them.
	 */
	public void onUndoRedoPolyfillEditing(StickNode anchor) {
		onUndoRedoFrameAction();
	}
}
