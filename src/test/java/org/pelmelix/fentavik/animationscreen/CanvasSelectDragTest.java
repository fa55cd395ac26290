/*
 * Builds a project with two stickfigures, a solid red 64×64 sprite and a text box. It then passes
 * stages to CanvasWindow.run that tap, drag and call selection methods on the canvas module, and
 * checks the session's selection, the positions and the undo stack after each step. The arrays and
 * the text box are created outside the lambdas so that later stages can reach what the first stage
 * added. The last stage switches to the create screen to draw a segment, then fills a figure to
 * 400 nodes to check the limit.
 */
package org.pelmelix.fentavik.animationscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import org.junit.Test;
import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.animationscreen.modules.CreateToolsModule;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.useractions.StickNodeAddAction;
import org.pelmelix.fentavik.sprite.SpriteRef;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/** The canvas: select by tap, select programmatically, drag, draw new segments. */
public class CanvasSelectDragTest {
	@Test
	public void tapsSelectDragsMoveAndTheCreateScreenDrawsSegments() {
		ProjectData project = CanvasWindow.newProject();
		// One- and two-element arrays let a lambda store values that later lambdas read, since
		// captured locals must be effectively final.
		Stickfigure[] figures = new Stickfigure[2];
		TextfieldBox box = new TextfieldBox(project.getFontLoader());
		SpriteRef[] sprite = new SpriteRef[1];
		CanvasWindow.run(project, c -> {
			figures[0] = c.addStickfigure(300f, 200f);
			figures[1] = c.addStickfigure(700f, 200f);
			Pixmap pixmap = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
			pixmap.setColor(1f, 0f, 0f, 1f);
			pixmap.fill();
			sprite[0] = new SpriteRef(0, new TextureRegion(new Texture(pixmap)));
			sprite[0].setPosition(1000f, 500f);
			c.frame().addFigure(sprite[0], -1, c.frames.getFramesContainer());
			box.setText("Hello");
			box.setPosition(500f, 550f);
			((FrameData) c.frame()).getTextfieldBoxes().add(box);
			c.canvas.setNeedsToBeDrawn();
			return true;
		}, c -> {
			// A tap selects a node, a text box, a sprite; a tap on empty canvas deselects.
			StickNode neck = CanvasWindow.body(figures[0]);
			c.tap(neck.getGlobalX(), neck.getGlobalY());
			assertSame(neck, c.session().getCurrentlySelectedNode());
			// The tap lands 5 right of and 5 below the box's position, at (505, 545) for the box
			// at (500, 550), and selects the box.
			c.tap(box.getX() + 5f, box.getY() - 5f);
			assertSame(box, c.session().getCurrentlySelectedTextfieldBox());
			c.tap(1000f, 500f);
			assertSame(sprite[0], c.session().getCurrentlySelectedSprite());
			// (600, 420) is clear of both figures, the box and the sprite, so this tap clears the
			// node and sprite selection.
			c.tap(600f, 420f);
			assertNull(c.session().getCurrentlySelectedNode());
			assertNull(c.session().getCurrentlySelectedSprite());
			// Cycling and the last figure or text box.
			c.canvas.selectFigure(1, figures[0]);
			assertSame(figures[1], c.session().getCurrentlySelectedStickfigure());
			// Stepping back from the first figure lands on the sprite, which was added after both
			// figures.
			c.canvas.selectFigure(-1, figures[0]);
			assertSame(sprite[0], c.session().getCurrentlySelectedSprite());
			c.canvas.selectLastTextfield();
			assertSame(box, c.session().getCurrentlySelectedTextfieldBox());
			// The sprite was the last figure added to the frame, so it is what selectLastFigure
			// picks.
			c.canvas.selectLastFigure();
			assertSame(sprite[0], c.session().getCurrentlySelectedSprite());
			return true;
		}, c -> {
			// A main node moves its figure, a sprite and a text box move, one undo each.
			c.drag(300f, 200f, 350f, 230f);
			assertEquals(350f, figures[0].getX(), 1f);
			assertEquals(230f, figures[0].getY(), 1f);
			c.session().undo(true);
			assertEquals(300f, figures[0].getX(), 0.5f);
			// With axis locking on, a nearly level drag keeps the figure's height.
			c.session().setAxisLockingIsEnabled(true);
			// The drag moves 200 across but only 6 vertically, so the lock keeps y at exactly 200,
			// checked with zero tolerance.
			c.drag(300f, 200f, 500f, 206f);
			assertEquals(500f, figures[0].getX(), 1f);
			assertEquals(200f, figures[0].getY(), 0f);
			c.session().setAxisLockingIsEnabled(false);
			// The lock is turned off before the undo, which puts x back at 300 before the sprite
			// drag.
			c.session().undo(true);
			c.drag(1000f, 500f, 900f, 450f);
			assertEquals(900f, sprite[0].getX(), 1f);
			c.session().undo(true);
			assertEquals(1000f, sprite[0].getX(), 0.5f);
			// Grabbing the box at the same offset used for the tap and moving 40 right takes its x
			// from 500 to 540.
			c.drag(box.getX() + 5f, box.getY() - 5f, box.getX() + 45f, box.getY() - 5f);
			assertEquals(540f, box.getX(), 1f);
			c.session().undo(true);
			assertEquals(500f, box.getX(), 0.5f);
			return true;
		}, c -> {
			// On the create screen a draw tool drags a new segment out of a node.
			c.showScreen(1);
			CreateToolsModule tools = c.window.find(CreateToolsModule.class, m -> true);
			tools.setDrawTool(2);
			StickNode neck = CanvasWindow.body(figures[1]);
			// The child count is recorded first, so the new segment is found at index children,
			// the end of the list.
			int children = neck.getChildrenNodes().size();
			c.drag(neck.getGlobalX(), neck.getGlobalY(), neck.getGlobalX() + 80f, neck.getGlobalY());
			assertEquals(children + 1, neck.getChildrenNodes().size());
			assertTrue(c.session().peekAtUndo() instanceof StickNodeAddAction);
			// The new segment's length matches the 80-unit horizontal drag, within 2.
			assertEquals(80f, neck.getChildrenNodes().get(children).getLength(), 2f);
			c.session().undo(true);
			assertEquals(children, neck.getChildrenNodes().size());
			// At 400 nodes the touch only shows the error dialog.
			while (figures[1].getNodeCount(true) < 400) {
				figures[1].getMainNode().addChildNode(10f, 0f, 4, 0);
			}
			c.tap(neck.getGlobalX(), neck.getGlobalY());
			assertTrue(c.screen.hasDialogs());
			// The neck keeps its earlier child count, so the tap at the limit added no segment.
			assertEquals(children, neck.getChildrenNodes().size());
			return true;
		});
	}
}
