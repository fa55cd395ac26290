package org.pelmelix.fentavik.animationscreen;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.data.ProjectData;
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
}
