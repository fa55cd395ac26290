/*
 * Checks that each canvas-module setter for figure transforms, filters, stickfigure properties and
 * segment shapes changes the figure, and that one session undo returns it. The undoable helper
 * renders a state supplier as text before the change, after it and after the undo. The fields
 * helper builds such text for a filters object by reflection. The pixel helper reads one
 * framebuffer pixel so the early stages can compare what the canvas draws before and after
 * inverting a figure's colours. The last two stages copy a properties bundle from one figure and
 * paste it onto the other through a dialog.
 */
package org.pelmelix.fentavik.animationscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.lang.reflect.Field;
import java.util.function.Supplier;

import org.junit.Test;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.dialogs.PasteStickfigurePropertiesBundleDialog;
import org.pelmelix.fentavik.animationscreen.modules.CanvasModule;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.movieclip.MCMovieclipSource;
import org.pelmelix.fentavik.movieclip.MCReference;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/** The canvas: the figure, filter, stickfigure and segment setters, each undoable. */
public class CanvasSettersTest {
	/** The change changes the state, and one undo gives back the state before. */
	private static void undoable(CanvasWindow c, Supplier<Object> state, Runnable change) {
		// States are compared as String.valueOf text, so any supplier result works, whether a
		// Color, a boolean or a joined string. A change that leaves the text the same fails the
		// next assertion, so each change must set a value different from the current one.
		String before = String.valueOf(state.get());
		change.run();
		assertNotEquals(before, String.valueOf(state.get()));
		// The undo must bring back the exact earlier text; if the setter had recorded more than
		// one undo step, the earlier text would not return.
		c.session().undo(true);
		assertEquals(before, String.valueOf(state.get()));
	}

	/** The public fields of the object, in a line. */
	private static String fields(Object object) {
		StringBuilder line = new StringBuilder();
		try {
			// getFields lists public fields, inherited ones included, and each value is appended
			// with a trailing comma, so two filter objects holding the same values give the same
			// line.
			for (Field field : object.getClass().getFields()) {
				line.append(field.get(object)).append(',');
			}
		} catch (IllegalAccessException e) {
			// The checked exception is rethrown unchecked so the helper can be called inside a
			// Supplier lambda.
			throw new RuntimeException(e);
		}
		return line.toString();
	}

	/** The colour the screen shows at the point of the canvas. */
	private static int pixel(CanvasWindow c, float x, float y) {
		Vector2 p = c.toScreen(x, y);
		// The canvas point is turned into screen coordinates, and y is taken from the back buffer
		// height so that the 1×1 read falls under the point.
		Pixmap pixmap = Pixmap.createFromFrameBuffer((int) p.x, Gdx.graphics.getBackBufferHeight() - (int) p.y, 1, 1);
		int pixel = pixmap.getPixel(0, 0);
		// A Pixmap holds native memory, so it is disposed once the pixel has been read.
		pixmap.dispose();
		return pixel;
	}

	@Test
	public void theSettersChangeFiguresAndUndoGivesThemBack() {
		Stickfigure[] figures = new Stickfigure[2];
		int[] shown = new int[1];
		CanvasWindow.run(CanvasWindow.newProject(), c -> {
			figures[0] = c.addStickfigure(600f, 400f);
			figures[1] = c.addStickfigure(300f, 300f);
			return true;
		}, c -> {
			// A filter changes what the canvas draws.
			shown[0] = pixel(c, 600f, 460f);
			c.canvas.invertFigureColor(true, figures[0]);
			return true;
		}, c -> {
			// The comparison happens in the stage after the invert call, and the undo then
			// restores the colours before the setter checks begin.
			assertNotEquals(shown[0], pixel(c, 600f, 460f));
			c.session().undo(true);
			CanvasModule m = c.canvas;
			Stickfigure f = figures[0], g = figures[1];
			// The neck is the first figure's body node; its child 0 serves as the head for the
			// circle settings, and child 1 as the arm whose position reveals flips.
			StickNode neck = CanvasWindow.body(f), arm = neck.getChildrenNodes().get(1), head = neck.getChildrenNodes().get(0);
			// Node positions are worked out when they are drawn: this works them out first.
			Supplier<Object> armAt = () -> {
				f.validateDirtyNodes();
				return arm.getGlobalX() + "," + arm.getGlobalY();
			};

			// Figure transforms.
			undoable(c, f::getRotation, () -> m.rotateFigureTo(45f, f, f.getRotation(), true));
			undoable(c, f::getScale, () -> m.scaleFigureTo(2f, f, f.getScale(), true));
			// A flip and its undo reach the frame's tweened copy too.
			Supplier<Object> armAndCopyAt = () -> {
				// The tweened copy is looked up at the figure's index among the frame's drawable
				// figures, so both lists must keep the same order.
				Stickfigure copy = (Stickfigure) ((FrameData) c.frame()).getTweenedFigures().get(c.frame().getDrawableFigures().indexOf(f));
				copy.validateDirtyNodes();
				StickNode copyArm = CanvasWindow.body(copy).getChildrenNodes().get(1);
				return armAt.get() + ";" + copyArm.getGlobalX() + "," + copyArm.getGlobalY();
			};
			undoable(c, armAndCopyAt, () -> m.flipFigureX(f));
			undoable(c, armAndCopyAt, () -> m.flipFigureY(f));
			undoable(c, () -> f.getX() + "," + f.getY(), () -> m.centerFigure(f));
			// moveFigure(-1, g) changes g's index in the drawable figures list, so the index
			// itself serves as the state.
			undoable(c, () -> c.frame().getDrawableFigures().indexOf(g), () -> m.moveFigure(-1, g));
			undoable(c, f::isLocked, () -> m.lockFigure(true, f));
			undoable(c, f::isVisibleInOnionSkin, () -> m.setFigureVisibleInOnionSkin(false, f));
			undoable(c, f::getPersist, () -> m.persistFigure(true, f));
			MCMovieclipSource source = new MCMovieclipSource();
			c.screen.addMovieclipToLibrary(source);
			MCReference mc = new MCReference(source, (FrameData) c.frame(), 2);
			c.screen.addMC(mc, -1, false, false, true);
			undoable(c, mc::getRotation, () -> m.rotateMCTo(30f, mc));

			// Filters.
			Supplier<Object> filters = () -> fields(f.getFilters()) + f.getUseJoinParentFilters();
			// Each filter change is checked on its own and undone before the next, so every setter
			// starts from the same filters; the one supplier covers every public filter field plus
			// the join-parent flag.
			for (Runnable change : new Runnable[] {
					() -> m.setFigureUseJoinParentFilters(true, f),
					() -> m.setFigureTransparencyTo(0.5f, f),
					() -> m.setFigureBlurTo(0.5f, f),
					() -> m.setFigureMotionBlurEnabled(true, f),
					() -> m.setFigureMotionBlurAngle(30, f),
					() -> m.setFigureMotionBlurIsOmniDirectional(false, f),
					() -> m.setFigureSaturationTo(0.3f, f),
					() -> m.setFigurePixelationTo(4, f),
					() -> m.setFigureTintColor(Color.RED, f),
					() -> m.setFigureTintAmountTo(0.5f, f),
					() -> m.setFigureGlowColor(Color.RED, f),
					() -> m.setFigureGlowTo(0.5f, f),
					() -> m.setFigureGlowIntensityTo(0.5f, f),
					() -> m.setFigureOutlineColor(Color.RED, f),
					() -> m.setFigureOutlineAlphaTo(0.5f, f),
					() -> m.setFigureOutlineThicknessTo(3f, f),
					() -> m.setFigureHueShiftTo(0.5f, f),
					() -> m.invertFigureColor(true, f),
					() -> m.setFigureDropShadowColor(Color.RED, f),
					() -> m.setFigureDropShadowAlphaTo(0.5f, f),
					() -> m.setFigureDropShadowDistanceTo(9, f),
					() -> m.setFigureDropShadowAngleTo(30, f),
					() -> m.setFigureDropShadowBlurTo(0.9f, f) }) {
				undoable(c, filters, change);
			}
			// After the loop, the omni-directional flag is set to false without an undo, and the
			// check confirms that this sets motionBlurIsOneDirection.
			m.setFigureMotionBlurIsOmniDirectional(false, f);
			assertTrue(f.getFilters().motionBlurIsOneDirection);
			// g gets a 0.5 blur before its filters are copied, so pasting them onto f changes f,
			// and clearing g changes g.
			m.setFigureBlurTo(0.5f, g);
			m.copyFigureFilters(g);
			undoable(c, filters, () -> m.pasteFigureFilters(f));
			Supplier<Object> gFilters = () -> fields(g.getFilters());
			undoable(c, gFilters, () -> m.clearFigureFilters(g));

			// Stickfigure properties.
			undoable(c, f::getColor, () -> m.setStickfigureColor(Color.RED, f));
			// Boolean properties are set to the negation of their current value, so the change
			// differs from the start whatever the default is.
			undoable(c, f::getPushJoinedFigures, () -> m.setPushJoinedFigures(!f.getPushJoinedFigures(), f));
			undoable(c, f::getTweenColors, () -> m.tweenStickfigureColors(!f.getTweenColors(), f));
			undoable(c, f::getTweenEnabled, () -> m.setStickfigureTweenEnabled(!f.getTweenEnabled(), f));
			undoable(c, f::getScaleJoinedStickfigures, () -> m.setStickfigureScaleJoinedStickfigures(!f.getScaleJoinedStickfigures(), f));
			undoable(c, f::getStateIndexOfJoins, () -> m.setStickfigureStateIndexOfJoins(1, f));
			undoable(c, f::getStateOfJoins, () -> m.setStickfigureDoesSetJoinsState(!f.getStateOfJoins(), f));

			// Segments.
			Supplier<Object> segment = () -> neck.getLimbType() + "," + neck.getSegmentCurveCirculization() + "," + neck.getSegmentCurve() + ","
					+ neck.isHalfArc() + "," + neck.getRightTriangleDirection() + "," + neck.getTriangleUpsideDown() + ","
					+ neck.getTrapezoidTopThicknessRatio() + "," + neck.getNumPolygonVertices() + "," + neck.isUsingSegmentColor() + ","
					+ neck.getColor() + "," + neck.isUsingGradient() + "," + neck.getGradientColor() + "," + neck.isReversedGradient() + ","
					+ neck.getGradientMode() + "," + neck.isUsingSegmentScale() + "," + neck.getScale() + "," + neck.getThickness() + ","
					+ neck.getAngle() + "," + neck.isStretchy() + "," + neck.isSmartStretch() + "," + neck.getDoNotApplySmartStretch() + ","
					+ neck.getLength() + "," + neck.isStatic() + "," + f.getLockedStickNode() + "," + f.getNodeCount(true) + "," + armAt.get();
			// Circle outline settings are read from the head node, which the circle setters below
			// target.
			Supplier<Object> circle = () -> head.isUsingCircleOutline() + "," + head.getCircleOutlineColor() + "," + head.getCircleIsHollow();
			// The segment text joins the neck's shape, colour, gradient, scale, thickness, angle,
			// stretch, length and static settings with the figure's locked node, node count and
			// arm position. That way one supplier also catches the lock and split setters, which
			// change the figure rather than the neck.
			for (Runnable change : new Runnable[] {
					() -> m.setLimbType(1, neck),
					() -> m.setShapeSegmentCirculization(true, neck),
					() -> m.setShapeSegmentCurve(40, neck, 0, true),
					() -> m.setShapeIsHalfArc(true, neck),
					() -> m.setShapeIsRightTriangle(true, neck) }) {
				undoable(c, segment, change);
			}
			// The flipped-triangle setter is tested with the right-triangle shape already on; that
			// shape is set outside undoable and taken off by the extra undo afterwards.
			m.setShapeIsRightTriangle(true, neck);
			undoable(c, segment, () -> m.setShapeIsFlippedTriangle(true, neck));
			c.session().undo(true);
			for (Runnable change : new Runnable[] {
					() -> m.setShapeIsUpsideDownTriangle(true, neck),
					() -> m.setShapeTrapezoidRatio(0.8f, neck),
					() -> m.setShapeNumPolygonVertices((short) 7, neck),
					() -> m.useSegmentColor(true, neck),
					() -> m.setSegmentColor(Color.RED, neck),
					() -> m.useSegmentGradient(true, neck),
					() -> m.setSegmentGradient(Color.BLUE, neck),
					() -> m.reverseSegmentGradient(true, neck),
					() -> m.setGradientMode((short) 2, neck) }) {
				undoable(c, segment, change);
			}
			for (Runnable change : new Runnable[] {
					() -> m.useCircleOutline(true, head),
					() -> m.setCircleOutlineColor(Color.RED, head),
					() -> m.setCircleIsHollow(true, head) }) {
				undoable(c, circle, change);
			}
			for (Runnable change : new Runnable[] {
					() -> m.useSegmentScale(true, neck),
					() -> m.scaleSegmentTo(2f, neck),
					() -> m.setSegmentThickness(30, neck) }) {
				undoable(c, segment, change);
			}
			// Thickness is set to 30 first, so the reset has something to change back; the extra
			// undo then removes that setup step.
			m.setSegmentThickness(30, neck);
			undoable(c, segment, () -> m.resetSegmentThickness(neck));
			c.session().undo(true);
			for (Runnable change : new Runnable[] {
					() -> m.rotateSegmentTo(45f, neck, neck.getAngle(), true),
					() -> m.setSegmentIsStretchy(true, neck),
					() -> m.setSegmentIsSmartStretch(true, neck),
					() -> m.setSegmentDoNotApplySmartStretch(true, neck),
					() -> m.setSegmentLength(200, neck) }) {
				undoable(c, segment, change);
			}
			// The same pattern as the thickness reset: length 200 is set first, and the extra undo
			// removes it.
			m.setSegmentLength(200, neck);
			undoable(c, segment, () -> m.resetSegmentLength(neck, false));
			c.session().undo(true);
			for (Runnable change : new Runnable[] {
					() -> m.setStaticSegment(true, neck),
					() -> m.flipSegmentX(neck),
					() -> m.flipSegmentY(neck),
					() -> m.lockNode(neck, false),
					() -> m.splitSegment(neck, 2) }) {
				undoable(c, segment, change);
			}
			// The branch modification runs with the session on screen 1, and the screen is set
			// back to 0 afterwards.
			c.session().setScreen(1);
			undoable(c, segment, () -> m.applyBranchModification(neck, 1, Color.GREEN));
			c.session().setScreen(0);

			// Copy the properties of one figure, paste them on another through the dialog.
			m.setStickfigureColor(Color.RED, g);
			m.copyStickfigurePropertiesBundle(g);
			m.pasteStickfigurePropertiesBundle(f);
			assertNotNull(c.window.find(PasteStickfigurePropertiesBundleDialog.class, d -> true));
			return true;
		}, c -> {
			Stickfigure f = figures[0];
			// Clicking the localized paste button applies the bundle and makes f red, and a single
			// undo takes the colour back.
			c.window.click(c.window.find(TextButton.class, b -> b.getText().toString().equals(App.localize("paste"))));
			assertEquals(Color.RED, f.getColor());
			c.session().undo(true);
			assertNotEquals(Color.RED, f.getColor());
			return true;
		});
	}
}
