/*
 * Starts the full app on the desktop platform, waits until a CanvasModule exists after the splash,
 * then adds a figure and drags its neck 60 to the right. It checks that the neck becomes selected
 * and that the drag records a StickNodeChangeAction. It also checks that the neck keeps its 120
 * length while swinging right, and that one undo restores its position.
 */
package org.pelmelix.fentavik.animationscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.modules.CanvasModule;
import org.pelmelix.fentavik.data.useractions.StickNodeChangeAction;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;
import org.pelmelix.framework.AppWindow;
import org.pelmelix.framework.DesktopPlatform;

public class CanvasStartTest {
	@Test
	public void afterTheSplashTheCanvasDragsAFiguresNodeWithTheMouse() {
		AppWindow.run(new App(new DesktopPlatform()), 0,
				w -> w.find(CanvasModule.class, c -> true) != null,
				w -> {
					CanvasWindow canvas = new CanvasWindow(w);
					Stickfigure figure = canvas.addStickfigure(600f, 400f);
					StickNode neck = CanvasWindow.body(figure);
					// The start coordinates are stored before the drag, so the undo can be checked
					// against them within 0.5.
					float startX = neck.getGlobalX(), startY = neck.getGlobalY();
					canvas.dragNode(neck, startX + 60f, startY);

					assertSame(neck, canvas.session().getCurrentlySelectedNode());
					assertTrue(canvas.session().peekAtUndo() instanceof StickNodeChangeAction);
					// The neck turns around the hips towards the mouse, keeping its length.
					assertEquals(120f, neck.getLength(), 0.01f);
					assertTrue(neck.getGlobalX() > startX + 30f);
					canvas.session().undo(true);
					assertEquals(startX, neck.getGlobalX(), 0.5f);
					assertEquals(startY, neck.getGlobalY(), 0.5f);
					return true;
				});
	}
}
