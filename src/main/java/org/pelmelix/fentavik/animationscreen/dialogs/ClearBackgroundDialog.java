/*
 * Yes/no confirmation dialog laid out like the overwrite dialog. Its yes answer asks the animate
 * tools module to clear the background, passing false, and its no answer does nothing. dispose
 * drops the module reference before the base cleanup.
 */
package org.pelmelix.fentavik.animationscreen.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.modules.AnimateToolsModule;
import org.pelmelix.fentavik.animationscreen.modules.Module;

public class ClearBackgroundDialog extends DialogWrapper {
	
	private AnimateToolsModule _animateToolsModuleRef;
	
	public ClearBackgroundDialog(AnimationScreen animationScreenRef, AnimateToolsModule animateToolsModuleRef) {
		super(animationScreenRef);
		_animateToolsModuleRef = animateToolsModuleRef;
		
	}
	
	@Override
	public void dispose() {
		_animateToolsModuleRef = null;
		super.dispose();
	}
	
	@Override
	protected void dialogResult(Object object) {
		// The object is the Boolean given to addButton in initialize, so only the yes button leads
		// to the clear request.
		boolean doClear = (Boolean)object;
		if (doClear) {
			//clear background
			_animateToolsModuleRef.userRequestsBackgroundClear(false);
		}
	}
	
	public void initialize() {
		super.initialize(App.bundle.format("clearBackgroundTitle"));
		
		Label infoLabel = new Label(App.bundle.format("clearBackgroundInfo"), Module.getWindowLabelStyle());
		infoLabel.setWrap(true);
		infoLabel.setAlignment(Align.center);
		addContent(infoLabel).width(getMaxDialogWidth());
		
		TextButton button = createTextButton(App.bundle.format("yesClear"));
		addButton(button, true);
		
		button = createTextButton(App.bundle.format("noCancel"));
		addButton(button, false);
	}

}
