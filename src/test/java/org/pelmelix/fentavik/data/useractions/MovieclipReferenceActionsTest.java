/*
 * Checks the undo actions for a movieclip reference: a node drag and scale changes, a turn by node
 * and a set rotation, playmode, play during delay, start frame, and flips on X and Y. Everything
 * runs in one GLWindow.run, and each section starts from the state the previous one left. Actions
 * are pushed in pairs or threes, undone one at a time with a check after each, then redone
 * together. The flips cannot be read back as values. The test therefore draws the movieclip
 * through a stub sprite that copies the shape renderer's transform, and checks the signs of that
 * transform's X and Y scale entries.
 */
package org.pelmelix.fentavik.data.useractions;

import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;

import org.junit.Test;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.SNShapeRenderer;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.FilterBundle;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.movieclip.MCMovieclipSource;
import org.pelmelix.fentavik.movieclip.MCNode;
import org.pelmelix.fentavik.movieclip.MCReference;
import org.pelmelix.fentavik.sprite.SpriteRef;
import org.pelmelix.fentavik.stickfigure.INode;
import org.pelmelix.framework.DesktopPlatform;
import org.pelmelix.framework.GLWindow;

public class MovieclipReferenceActionsTest {

	@Test
	public void movieclipChangesAreUndoneAndRedone() {
		GLWindow.run(() -> {
			ProjectData project = new ProjectData();
			project.newProject();
			App.platform = new DesktopPlatform();
			SessionData session = new SessionData(new AnimationScreen(new App(App.platform), project, false));
			MCMovieclipSource source = new MCMovieclipSource();
			MCReference mc = new MCReference(source, (FrameData) project.frames.get(0), 1);

			// A main node drag (property 4); a scale drag recorded at its end with the scale from
			// before it, and a further scale step merged into that action.
			MCReferenceChangeAction drag = session.getUserAction(MCReferenceChangeAction.class);
			// Property 4 is initialized before the drag, so it holds the position from before.
			drag.initialize(mc, 4);
			session.addUserAction(drag);
			mc.getMainNode().dragTo(50f, 60f, false);
			// The scale is set to 1.5 before the scale action exists, and 1 is passed as the scale
			// from before the drag. The later steps to 2 and 2.5 come after the action is pushed.
			mc.setScale(1.5f);
			MCReferenceChangeAction scale = session.getUserAction(MCReferenceChangeAction.class);
			scale.initialize(mc, 1f, 1);
			session.addUserAction(scale);
			mc.setScale(2f);
			mc.setScale(2.5f);
			session.undo(true);
			// Undoing only the scale action gives 1 and leaves x at 50; the drag is undone by the
			// next undo.
			assertEquals(1f, mc.getScale(), 0f);
			assertEquals(50f, mc.getX(), 0f);
			session.undo(true);
			assertEquals(0f, mc.getX(), 0f);
			session.redo();
			session.redo();
			assertEquals(60f, mc.getY(), 0f);
			// The redo gives 2.5, not 1.5, so the steps made after the action was pushed are
			// covered.
			assertEquals(2.5f, mc.getScale(), 0f);

			// Turned by its rotation node, then set to a rotation.
			MCNode rotationNode = (MCNode) mc.getNodeAtDrawOrderIndex(1);
			MCNodeChangeAction turn = session.getUserAction(MCNodeChangeAction.class);
			turn.initialize(rotationNode);
			session.addUserAction(turn);
			rotationNode.dragTo(50f, 100f, false);
			MCSetRotationAction rotation = session.getUserAction(MCSetRotationAction.class);
			rotation.initialize(mc);
			session.addUserAction(rotation);
			mc.userSetFigureRotation(45f);
			session.undo(true);
			// Undoing the set rotation gives 90, the rotation the node drag to (50, 100) produced.
			// Undoing the turn then gives 0.
			assertEquals(90f, mc.getRotation(), 0.01f);
			session.undo(true);
			assertEquals(0f, mc.getRotation(), 0f);
			session.redo();
			session.redo();
			assertEquals(45f, mc.getRotation(), 0f);

			// Playmode and play during delay are recorded after the change, the start frame before.
			int oldPlaymode = mc.getPlaymode();
			mc.setPlaymode(2);
			MCReferencePlaymodeChangeAction playmode = session.getUserAction(MCReferencePlaymodeChangeAction.class);
			playmode.initialize(mc, oldPlaymode, 2);
			session.addUserAction(playmode);
			mc.setPlayDuringDelay(true);
			MCReferencePlayDuringDelayChangeAction delay = session.getUserAction(MCReferencePlayDuringDelayChangeAction.class);
			// The old and new values of play during delay, passed after the change was made.
			delay.initialize(mc, false, true);
			session.addUserAction(delay);
			MCReferenceStartFrameChangeAction startFrame = session.getUserAction(MCReferenceStartFrameChangeAction.class);
			// Initialized before the start frame changes, so the steps to 3 and then 4 are one
			// action. Undo gives 0 and redo gives 4.
			startFrame.initialize(mc);
			session.addUserAction(startFrame);
			mc.setStartFrameIndex(3);
			mc.setStartFrameIndex(4);
			session.undo(true);
			assertEquals(0, mc.getStartFrameIndex());
			session.undo(true);
			assertFalse(mc.getPlayDuringDelay());
			session.undo(true);
			assertEquals(1, mc.getPlaymode());
			session.redo();
			session.redo();
			session.redo();
			assertEquals(2, mc.getPlaymode());
			assertTrue(mc.getPlayDuringDelay());
			assertEquals(4, mc.getStartFrameIndex());

			// Flipped on X, then on Y: seen in the transform that the movieclip's figures are drawn with.
			Matrix4 drawnWith = new Matrix4();
			// Drawing this stub sprite only copies the renderer's transform into drawnWith.
			// Drawing the movieclip therefore exposes the transform it applies to its figures.
			source.frames.get(0).getDrawableFigures().add(new SpriteRef(0, null) {
				@Override
				public void drawLimbs(SNShapeRenderer shapeRenderer, Batch batch, FilterBundle filterBundle, float offsetX, float offsetY, float zoomPositionX,
						float zoomPositionY, float zoom, boolean showOutline, INode selectedNode, boolean useAA, boolean useCulling) {
					drawnWith.set(shapeRenderer.getTransformMatrix());
				}
			});
			SNShapeRenderer renderer = new SNShapeRenderer();
			// Drawn with the one renderer, a null batch, null filters, and zoom 1.
			Runnable draw = () -> mc.drawLimbs(renderer, null, null, 0f, 0f, 0f, 0f, 1f, false, null, false, false);
			MCReferenceFlipAction flipX = session.getUserAction(MCReferenceFlipAction.class);
			flipX.initialize(mc, true);
			session.addUserAction(flipX);
			mc.flipX();
			MCReferenceFlipAction flipY = session.getUserAction(MCReferenceFlipAction.class);
			flipY.initialize(mc, false);
			session.addUserAction(flipY);
			mc.flipY();
			session.undo(true);
			draw.run();
			// The first undo removes the Y flip only: the X scale entry stays negative and the Y
			// entry is positive again.
			assertEquals(-1f, Math.signum(drawnWith.val[Matrix4.M00]), 0f);
			assertEquals(1f, Math.signum(drawnWith.val[Matrix4.M11]), 0f);
			session.undo(true);
			draw.run();
			// The second undo removes the X flip. After both redos, both entries are negative.
			assertEquals(1f, Math.signum(drawnWith.val[Matrix4.M00]), 0f);
			session.redo();
			session.redo();
			draw.run();
			assertEquals(-1f, Math.signum(drawnWith.val[Matrix4.M00]), 0f);
			assertEquals(-1f, Math.signum(drawnWith.val[Matrix4.M11]), 0f);
		});
	}
}
