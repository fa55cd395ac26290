package org.pelmelix.fentavik.animationscreen.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.modules.Module;

/**
 * A modal dialog of the animation screen in the skin's window style: a title, content rows and a
 * row of buttons. A button's click hands the value it was added with to dialogResult, then the
 * dialog fades out. The screen shows it with addDialogToStage and disposes it once it is gone.
 */
public class DialogWrapper extends Dialog {
	
	protected AnimationScreen _animationScreenRef;
	
	public DialogWrapper(AnimationScreen animationScreenRef) {
		super("", Module.getWindowStyle());
		_animationScreenRef = animationScreenRef;
	}
	
	public void dispose() {
		_animationScreenRef = null;
		clear();
	}
	
	public void initialize(String title) {
		getTitleLabel().setText(title);
		getTitleLabel().setAlignment(Align.center);
		setModal(true);
		setMovable(false);
		float pad = 40 * App.assetScaling;
		pad(pad);
		padTop(pad + getTitleLabel().getPrefHeight() * 2);
		getContentTable().defaults().space(pad * 0.5f);
		getButtonTable().defaults().space(pad * 0.5f).padTop(pad * 0.5f);
	}
	
	@Override
	protected void result(Object object) {
		dialogResult(object);
	}
	
	/** Receives the value of the button clicked; the dialog hides after it. */
	protected void dialogResult(Object object) {
	}
	
	public Cell<Actor> addContent(Actor actor) {
		return getContentTable().add(actor);
	}
	
	public void addContentRow() {
		getContentTable().row();
	}
	
	/** The width of the widest content: half the screen's stage. */
	public float getMaxDialogWidth() {
		return _animationScreenRef.getStage().getWidth() * 0.5f;
	}
	
	public TextButton createTextButton(String text) {
		return new TextButton(text, Module.getNormalButtonStyle());
	}
	
	public void addButton(TextButton button, Object result) {
		button(button, result);
	}
	
	/** Takes the dialog off the stage at once, with no fade. */
	public void hideImmediately() {
		hide(null);
	}
}
