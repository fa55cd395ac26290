/*
 * Runs the whole app in a window and drives four dialogs through the animation screen, one frame
 * per step. Each dialog is built, initialized and added by one step, and the next step clicks it
 * after it has been laid out. Each round ends with a step that waits until the screen has no
 * dialogs left. Clicks find buttons by their localized text, and the checks read the session, the
 * current frame or the project data that the buttons change.
 */
package org.pelmelix.fentavik.animationscreen.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.Test;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.modules.AnimateToolsModule;
import org.pelmelix.fentavik.animationscreen.modules.FramesModule;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.framework.AppWindow;
import org.pelmelix.framework.DesktopPlatform;

public class DialogsTest {
	private static AnimationScreen screen(AppWindow w) {
		return (AnimationScreen) w.app.getScreen();
	}

	private static AnimateToolsModule tools(AppWindow w) {
		return w.find(AnimateToolsModule.class, m -> true);
	}

	/**
	 * Finds the first TextButton whose text equals the localized string of the key, so each dialog
	 * must be shown alone.
	 */
	private static void click(AppWindow w, String buttonKey) {
		w.click(w.find(TextButton.class, b -> b.getText().toString().equals(App.localize(buttonKey))));
	}

	/** Shows the dialog; the next step, once it is laid out, clicks in it. */
	private static boolean show(AppWindow w, DialogWrapper dialog) {
		screen(w).addDialogToStage(dialog);
		return true;
	}

	@Test
	public void dialogsShowTheirTextsAndTheirButtonsDoTheirWork() {
		CullingDialog[] culling = new CullingDialog[1];
		// Returns false until the animation screen's tool module exists, which holds the run on
		// this step frame after frame.
		AppWindow.run(new App(new DesktopPlatform()), 0,
				w -> w.find(AnimateToolsModule.class, m -> true) != null,
				w -> {
					culling[0] = new CullingDialog(screen(w));
					culling[0].initialize(tools(w), screen(w).getSessionData());
					return show(w, culling[0]);
				},
				w -> {
					assertTrue(screen(w).hasDialogs());
					assertNotNull(w.find(Label.class, l -> l.getText().toString().equals(App.localize("lagTitle"))));
					assertNotNull(w.find(Label.class, l -> l.getText().toString().equals(App.localize("cullingInfo"))));
					// The checkbox is looked up inside the culling dialog, so other checkboxes on
					// the screen are not clicked.
					CheckBox checkbox = w.find(CheckBox.class, c -> c.isDescendantOf(culling[0]));
					w.click(checkbox);
					assertTrue(screen(w).getSessionData().getStickNodeCullingEnabled());
					w.click(checkbox);
					assertFalse(screen(w).getSessionData().getStickNodeCullingEnabled());
					// Okay closes the dialog; the next step waits until hasDialogs turns false
					// before the next dialog is shown.
					click(w, "okay");
					return true;
				},
				w -> !screen(w).hasDialogs(),
				w -> {
					ClearBackgroundDialog dialog = new ClearBackgroundDialog(screen(w), tools(w));
					dialog.initialize();
					return show(w, dialog);
				},
				w -> {
					click(w, "yesClear");
					// Yes on the clear dialog leaves the current frame without an image
					// background.
					assertFalse(((FrameData) w.find(FramesModule.class, m -> true).getCurrentFrame()).isUsingImageBackground());
					return true;
				},
				w -> !screen(w).hasDialogs(),
				w -> {
					// A 1x1 texture is set as the background, so there is something that cancel
					// must keep and yes must clear.
					screen(w).getProjectData().animationBackground = new Texture(1, 1, Pixmap.Format.RGBA8888);
					BackgroundOverwriteDialog dialog = new BackgroundOverwriteDialog(screen(w), tools(w));
					dialog.initialize();
					return show(w, dialog);
				},
				w -> {
					click(w, "noCancel");
					assertNotNull(screen(w).getProjectData().animationBackground);
					return true;
				},
				w -> !screen(w).hasDialogs(),
				w -> {
					BackgroundOverwriteDialog dialog = new BackgroundOverwriteDialog(screen(w), tools(w));
					dialog.initialize();
					return show(w, dialog);
				},
				w -> {
					// The same dialog, answered yes this time, drops the background to null.
					click(w, "yesClear");
					assertNull(screen(w).getProjectData().animationBackground);
					return true;
				},
				w -> !screen(w).hasDialogs(),
				w -> {
					// The error dialog's message is checked by its literal text, since it is not
					// localized.
					screen(w).showErrorDialog("Too many", "At most 400.");
					return true;
				},
				w -> {
					assertNotNull(w.find(Label.class, l -> l.getText().toString().equals("At most 400.")));
					click(w, "okay");
					return true;
				},
				w -> !screen(w).hasDialogs());
	}
}
