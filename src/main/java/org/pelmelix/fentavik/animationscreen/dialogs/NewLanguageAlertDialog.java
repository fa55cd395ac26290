/*
 * Dialog that shows a new-language image, when its texture is loaded, above a single OK button. It
 * unloads that texture once the dialog is answered.
 */
package org.pelmelix.fentavik.animationscreen.dialogs;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

import org.pelmelix.framework.Assets;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;

public class NewLanguageAlertDialog extends DialogWrapper {
	
	private Assets _assetsRef;
	
	public NewLanguageAlertDialog(AnimationScreen animationScreenRef, Assets assetsRef) {
		super(animationScreenRef);
		_assetsRef = assetsRef;
	}
	
	@Override
	public void dispose() {
		_assetsRef = null;
		super.dispose();
	}
	
	@Override
	protected void dialogResult(Object resultObj) {
		// Any result, including the null that the OK button carries, hides the dialog at once and
		// then unloads the texture if it is still loaded.
		super.dialogResult(resultObj);
		hideImmediately();
		if (_assetsRef.isLoaded(App.newLanguageFilipinoTexture, Texture.class, true)) {
			_assetsRef.unload(App.newLanguageFilipinoTexture, true);
		}
	}
	
	public void initialize() {
		super.initialize(":)");
		
		// Without the loaded texture, the dialog shows only the title and the button.
		if (_assetsRef.isLoaded(App.newLanguageFilipinoTexture, Texture.class, true)) {
			Image image = new Image(_assetsRef.get(App.newLanguageFilipinoTexture, Texture.class, true));
			addContent(image).expandX().align(Align.center);
		}
		
		TextButton button = createTextButton(App.bundle.format("okay"));
		addButton(button, null);
	}

}
