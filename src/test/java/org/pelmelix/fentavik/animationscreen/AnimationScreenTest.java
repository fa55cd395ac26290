/*
 * Runs the whole app in a window and, once the frames module exists, checks the animation screen.
 * It checks which tool modules show at the start and that the tools are drawn right of the canvas.
 * Copying and pasting a figure must add a selected copy under the ID read before the copy, and
 * deleting that copy must clear the selection. Opening a movieclip must swap in its frames and
 * tools. A custom skin's broken or invalid colours file must leave the default colours.
 */
package org.pelmelix.fentavik.animationscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.ScreenUtils;

import org.junit.Test;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.modules.AnimateToolsModule;
import org.pelmelix.fentavik.animationscreen.modules.CreateToolsModule;
import org.pelmelix.fentavik.animationscreen.modules.FramesModule;
import org.pelmelix.fentavik.animationscreen.modules.Module;
import org.pelmelix.fentavik.animationscreen.modules.MovieclipToolsModule;
import org.pelmelix.fentavik.animationscreen.modules.tooltables.BackgroundColorTable;
import org.pelmelix.fentavik.data.IFrameData;
import org.pelmelix.fentavik.movieclip.MCMovieclipSource;
import org.pelmelix.fentavik.stickfigure.Stickfigure;
import org.pelmelix.framework.AppWindow;
import org.pelmelix.framework.DesktopPlatform;

public class AnimationScreenTest {
	@Test
	public void showsItsModulesAfterTheSplashAndCopiesPastesAndDeletesFigures() {
		AppWindow.run(new App(new DesktopPlatform()), 0,
				w -> w.find(FramesModule.class, m -> true) != null,
				w -> {
					assertTrue(w.find(FramesModule.class, m -> true).isVisible() && w.find(AnimateToolsModule.class, m -> true).isVisible());
					assertFalse(w.find(CreateToolsModule.class, m -> true).isVisible() || w.find(MovieclipToolsModule.class, m -> true).isVisible());
					// The tools, drawn into the screen's frame buffer, show right of the canvas.
					Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(1100, 300, 1, 1);
					// The pixel is RGBA8888, so shifting it right by 24 leaves its red byte.
					int red = pixmap.getPixel(0, 0) >>> 24;
					pixmap.dispose();
					assertTrue("light gray, not the black of the empty canvas area", red > 0x80);

					AnimationScreen screen = (AnimationScreen) w.app.getScreen();
					FramesModule frames = w.find(FramesModule.class, m -> true);
					IFrameData frame = frames.getCurrentFrame();
					Stickfigure figure = new Stickfigure(frames.getFramesContainer().getUID());
					frame.addFigure(figure, figure.getID(), frames.getFramesContainer());
					// The copy's ID is read before copying so that the pasted figure can be
					// checked against it.
					int copyID = frames.getFramesContainer().getUID();
					screen.copyStickfigure(figure, false, frame, copyID);
					screen.pasteStickfigure();
					Stickfigure pasted = screen.getSessionData().getCurrentlySelectedStickfigure();
					assertEquals(2, frame.getDrawableFigures().size());
					assertNotSame(figure, pasted);
					assertEquals(copyID, pasted.getID());
					// The label is matched by its localized text for the key selected1 with the
					// ID, so the check holds whatever the locale.
					assertNotNull(w.find(Label.class, l -> l.getText().toString().equals(App.localize("selected1", copyID))));

					screen.deleteStickfigure(pasted, false);
					assertEquals(1, frame.getDrawableFigures().size());
					assertNull(screen.getSessionData().getCurrentlySelectedStickfigure());

					MCMovieclipSource movieclip = new MCMovieclipSource();
					screen.setToMovieclipScreen(movieclip, 0, true);
					// The frames module now works on the movieclip itself as its frames container.
					assertSame(movieclip, frames.getFramesContainer());
					assertTrue(w.find(MovieclipToolsModule.class, m -> true).isVisible());
					assertFalse(w.find(AnimateToolsModule.class, m -> true).isVisible());

					// A custom skin's colours file that can't be read, or gives no colour, leaves the defaults.
					App.isUsingCustomSkin = true;
					// The skin flag is set both in the app and in its preferences, and the skin
					// path points under local storage, so createStyles reads that folder's
					// textColors.txt.
					App.skinPath = Gdx.files.getLocalStoragePath() + "target/test-skin/";
					Gdx.app.getPreferences(App.preferencesString).putInteger("customSkinSetting", 3);
					FileHandle colors = Gdx.files.absolute(App.skinPath + "textColors.txt");
					// First comes a truncated file that cannot be parsed, then a well-formed one
					// whose values are not colours; createStyles must get through both.
					colors.writeString("{textRed: ", false);
					Module.createStyles(w.app.getAssets());
					colors.writeString("{toolsBGHighlightColor: abc, defaultStageBG: zzzzzz}", false);
					Module.createStyles(w.app.getAssets());
					// The table colour stays null and the stage background stays white, so neither
					// entry was taken.
					assertNull(BackgroundColorTable.tableColor);
					assertEquals(Color.WHITE, Module.getDefaultStageBGColor());
					return true;
				});
	}
}
