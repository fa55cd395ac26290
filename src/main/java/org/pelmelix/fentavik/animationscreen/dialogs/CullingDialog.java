/*
 * Dialog that explains stick node culling and offers a checkbox for it. The checkbox starts from
 * the session data's setting, and each qualifying touch-up on it passes its checked state to the
 * animate tools module. The module reference arrives with initialize, together with the checkbox
 * that uses it. dispose clears both references.
 */
package org.pelmelix.fentavik.animationscreen.dialogs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.modules.AnimateToolsModule;
import org.pelmelix.fentavik.animationscreen.modules.Module;
import org.pelmelix.fentavik.data.SessionData;

public class CullingDialog extends DialogWrapper {
	
	private AnimateToolsModule _animateToolsModuleRef;
	
	private CheckBox _cullingCheckbox;
	
	public CullingDialog(AnimationScreen animationScreenRef) {
		super(animationScreenRef);
		
	}
	
	@Override
	public void dispose() {
		_animateToolsModuleRef = null;
		_cullingCheckbox = null;
		super.dispose();
	}
	
	/**
	 * sessionDataRef is only read here, to set the checkbox's starting state; this dialog never
	 * writes to it.
	 */
	public void initialize(AnimateToolsModule animateToolsModuleRef, SessionData sessionDataRef) {
		super.initialize(App.bundle.format("lagTitle"));
		
		_animateToolsModuleRef = animateToolsModuleRef;
		
		Label infoLabel = new Label(App.bundle.format("cullingInfo"), new Label.LabelStyle(Module.getToolsLabelStyle()));
		infoLabel.setWrap(true);
		infoLabel.setAlignment(Align.center);
		// colspan(2) lets the message span both columns of the label-and-checkbox row below it.
		addContent(infoLabel).width(getMaxDialogWidth()).colspan(2);
		
		addContentRow();
		
		Label cullingLabel = new Label(App.bundle.format("enableCulling"), Module.getToolsLabelStyle());
		addContent(cullingLabel).align(Align.right);
		
		_cullingCheckbox = new CheckBox("", Module.getCheckBoxStyle());
		_cullingCheckbox.setChecked(sessionDataRef.getStickNodeCullingEnabled());
		_cullingCheckbox.addListener(new ClickListener() {
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				// Reacts only to pointer 0, and not to the touch-up that a cancelled touch focus
				// sends at Integer.MIN_VALUE. Other touches change nothing in the module.
				if (!(x <= Integer.MIN_VALUE / 2) && (pointer == 0)) {
					onCullingClick();
				}
			}
		});
		addContent(_cullingCheckbox).align(Align.left);
		
		TextButton button = createTextButton(App.bundle.format("okay"));
		// The OK button carries true as its result. This class does not override dialogResult, so
		// the checkbox touch-up is the only place here where the culling setting changes.
		addButton(button, true);
	}
	
	private void onCullingClick() {
		// Sends whatever checked state the checkbox has at the moment of the touch-up.
		_animateToolsModuleRef.enableCulling(_cullingCheckbox.isChecked());
	}

}
