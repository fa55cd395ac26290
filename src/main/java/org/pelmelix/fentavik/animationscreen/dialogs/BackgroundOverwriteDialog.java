/*
 * Yes/no confirmation dialog whose yes answer asks the animate tools module to clear the
 * background, passing true. A no answer does nothing. initialize builds the title, the wrapped
 * centered message and both buttons. dispose drops the module reference before the base cleanup.
 */
package org.pelmelix.fentavik.animationscreen.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.modules.AnimateToolsModule;
import org.pelmelix.fentavik.animationscreen.modules.Module;

public class BackgroundOverwriteDialog extends DialogWrapper {
	
	private AnimateToolsModule _animateToolsModuleRef;
	
	public BackgroundOverwriteDialog(AnimationScreen animationScreenRef, AnimateToolsModule animateToolsModuleRef) {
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
		// The object is the Boolean given to addButton in initialize: true for the yes button and
		// false for the no button.
		boolean doOverwrite = (Boolean)object;
		if (doOverwrite) {
			//overwrite background
			_animateToolsModuleRef.userRequestsBackgroundClear(true);
		}
	}
	
	public void initialize() {
		super.initialize(App.bundle.format("backgroundOverwriteTitle"));
		
		Label infoLabel = new Label(App.bundle.format("backgroundOverwriteInfo"), Module.getWindowLabelStyle());
		infoLabel.setWrap(true);
		infoLabel.setAlignment(Align.center);
		addContent(infoLabel).width(getMaxDialogWidth());
		
		TextButton button = createTextButton(App.bundle.format("yesClear"));
		addButton(button, true);
		
		button = createTextButton(App.bundle.format("noCancel"));
		addButton(button, false);
	}

}
