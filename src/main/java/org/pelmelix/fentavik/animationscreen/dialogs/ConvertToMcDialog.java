/*
 * Builds a dialog with a wrapped info text, a movieclip name field and two buttons. initialize
 * must run before the dialog is shown, because dialogResult reads the field and hands the clicked
 * button's Boolean and the text to onConfirm.
 */
package org.pelmelix.fentavik.animationscreen.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.modules.Module;

/**
 * Asks whether to turn the selected figure into a movieclip, and its name. The caller overrides
 * onConfirm to do the conversion.
 */
public class ConvertToMcDialog extends DialogWrapper {
	
	private TextField _nameTextField;
	
	public ConvertToMcDialog(AnimationScreen animationScreenRef) {
		super(animationScreenRef);
	}
	
	@Override
	public void dispose() {
		_nameTextField = null;
		super.dispose();
	}
	
	@Override
	protected void dialogResult(Object object) {
		// The text is passed on cancel too, so an override should check userConfirmed before using
		// it.
		onConfirm((Boolean)object, _nameTextField.getText());
	}
	
	/** Called with whether the user confirmed and the name typed. */
	protected void onConfirm(boolean userConfirmed, String movieclipNameToUse) {
	}
	
	public void initialize() {
		super.initialize(App.localize("convertToMcTitle"));
		
		Label infoLabel = new Label(App.localize("convertToMcInfo"), Module.getWindowLabelStyle());
		infoLabel.setWrap(true);
		infoLabel.setAlignment(Align.center);
		addContent(infoLabel).width(getMaxDialogWidth());
		addContentRow();
		
		// The field starts with the localized default name, so confirming without typing passes
		// that text; the filter decides which typed characters are kept.
		_nameTextField = new TextField(App.localize("movieclipName"), Module.getTextFieldStyle());
		_nameTextField.setTextFieldFilter(new Module.FileNameFilter());
		addContent(_nameTextField).width(getMaxDialogWidth());
		
		TextButton button = createTextButton(App.localize("yesConvert"));
		addButton(button, true);
		
		button = createTextButton(App.localize("noCancel"));
		addButton(button, false);
	}
}
