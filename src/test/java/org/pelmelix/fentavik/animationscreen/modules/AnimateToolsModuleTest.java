/*
 * Opens the app in a window, waits for the animation tools module, and switches it into the mode
 * where the user picks a figure and back again. While picking, a prompt table with the given
 * message takes the place of the tools, whose zoom label is then gone. Turning the mode off brings
 * the zoom label back at 100.
 */
package org.pelmelix.fentavik.animationscreen.modules;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.modules.tooltables.UserChooseStickfigureToolTable;
import org.pelmelix.framework.AppWindow;
import org.pelmelix.framework.DesktopPlatform;

public class AnimateToolsModuleTest {
	@Test
	public void choosingAFigureShowsThePromptWithItsMessageInPlaceOfTheToolsUntilChosen() {
		AppWindow.run(new App(new DesktopPlatform()), 0,
				w -> w.find(AnimateToolsModule.class, m -> true) != null,
				w -> {
					AnimateToolsModule tools = w.find(AnimateToolsModule.class, m -> true);
					// The label that is shown starts with the message, two newlines and the
					// localized selectStickfigureInfo text.
					tools.userChoosingFigure(true, "Tap the rider.");
					assertNotNull(w.find(UserChooseStickfigureToolTable.class, t -> t.isDescendantOf(tools)));
					assertNotNull(w.find(Label.class, l -> l.getText().toString().startsWith("Tap the rider.\n\n" + App.localize("selectStickfigureInfo"))));
					// The zoom label, localized for 100, is looked up only inside the module, to
					// show that the tools have been swapped out.
					assertNull(w.find(Label.class, l -> l.isDescendantOf(tools) && l.getText().toString().equals(App.localize("zoom", 100))));

					tools.userChoosingFigure(false, "");
					assertNull(w.find(UserChooseStickfigureToolTable.class, t -> true));
					assertNotNull(w.find(Label.class, l -> l.isDescendantOf(tools) && l.getText().toString().equals(App.localize("zoom", 100))));
					return true;
				});
	}
}
