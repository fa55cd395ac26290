/*
 * Checks PanningAction and ObjectArrowPixelMoveAction. Before each test, makeFrame gives a fresh
 * session and a frame with a free figure, a locked figure and a text box. pan moves only the free
 * figure and the box, and assertAt checks those two and that the locked figure stays at x 0.
 * arrowPan merges a step into the top action when that action covers the same figure list. In that
 * case it calls panningNeedsAfterProperties, so that a redo uses the positions after the latest
 * step.
 */
package org.pelmelix.fentavik.data.useractions;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.FrameCamera;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.stickfigure.Stickfigure;
import org.pelmelix.framework.DesktopPlatform;
import org.pelmelix.framework.GLWindow;

/** Pans and arrow moves, recorded as the canvas records them. */
public class PanningActionsTest {
	private static AnimationScreen _screen;
	private SessionData _session;
	private FrameData _frame;
	private Stickfigure _free, _locked;
	private TextfieldBox _box;

	@BeforeClass
	public static void makeScreen() {
		GLWindow.run(() -> {
			App.platform = new DesktopPlatform();
			_screen = new AnimationScreen(new App(App.platform), new ProjectData(), false);
		});
	}

	@Before
	public void makeFrame() {
		_session = new SessionData(_screen);
		ProjectData project = new ProjectData();
		project.newProject();
		_frame = (FrameData) project.frames.get(0);
		_free = new Stickfigure(-1);
		_locked = new Stickfigure(-1);
		// pan never moves this figure, so assertAt's check that it stays at x 0 shows undo and
		// redo leave it alone too.
		_locked.setLocked(true);
		_frame.addFigure(_free, -1, project);
		_frame.addFigure(_locked, -1, project);
		_box = new TextfieldBox(null);
		_frame.getTextfieldBoxes().add(_box);
	}

	private void assertAt(float x, float y, float boxX) {
		assertEquals(x, _free.getX(), 0f);
		assertEquals(y, _free.getY(), 0f);
		assertEquals(boxX, _box.getX(), 0f);
		assertEquals(0f, _locked.getX(), 0f);
	}

	// As the canvas's pans and arrow pans: what is not locked moves.
	private void pan(float dx, float dy) {
		_free.setPosition(_free.getX() + dx, _free.getY() + dy);
		_box.setPosition(_box.getX() + dx, _box.getY() + dy);
	}

	@Test
	public void aPanIsUndoneForWhatItMoved() {
		pan(10f, 5f);
		PanningAction action = _session.getUserAction(PanningAction.class);
		// Initialized after the pan with its deltas 10 and 5. Undo takes the free figure and the
		// box back to 0, and redo moves them to 10, 5.
		action.initialize(_frame, 10f, 5f);
		_session.addUserAction(action);

		_session.undo(true);
		assertAt(0f, 0f, 0f);
		_session.redo();
		assertAt(10f, 5f, 10f);
	}

	// As the canvas's userArrowMove in panning mode: a move of the same lists merges, and tells
	// the action to take the positions after it again.
	private void arrowPan(float dx) {
		ArrayList<IDrawableFigure> figures = _frame.getDrawableFigures();
		UserAction top = _session.peekAtUndo();
		// The list is compared by identity, so merging depends on initialize being given the
		// frame's own drawable list.
		if (top instanceof ObjectArrowPixelMoveAction && ((ObjectArrowPixelMoveAction) top).getPannedFigures() == figures) {
			((ObjectArrowPixelMoveAction) top).panningNeedsAfterProperties();
		} else {
			ObjectArrowPixelMoveAction action = _session.getUserAction(ObjectArrowPixelMoveAction.class);
			action.initialize(figures, _frame.getTextfieldBoxes());
			_session.addUserAction(action);
		}
		// The move is made after the action is pushed or told to refresh, as the canvas does.
		pan(dx, 0f);
	}

	@Test
	public void arrowPansOfAFrameAreOneStepThatKeepsTheLatestMove() {
		arrowPan(2f);
		arrowPan(2f);
		_session.undo(true);
		assertAt(0f, 0f, 0f);
		_session.redo();
		// Two steps of 2 make a single action: undo gives 0 and redo gives 4.
		assertAt(4f, 0f, 4f);
		// Merged after a redo: undo and redo take in the move made since.
		arrowPan(2f);
		_session.undo(true);
		assertAt(0f, 0f, 0f);
		_session.redo();
		// The third step is merged into the redone action, so undo still goes back to 0 and redo
		// now reaches 6.
		assertAt(6f, 0f, 6f);
	}

	@Test
	public void arrowMovesOfTheCameraAFigureAndATextBoxAreUndone() {
		FrameCamera camera = _frame.getFrameCamera();
		for (int i = 0; i < 2; i++) {
			// Camera steps merge only when the top action is an arrow move of this camera. Two
			// steps of (3, 1) end at (6, 2).
			if (!(_session.peekAtUndo() instanceof ObjectArrowPixelMoveAction) || ((ObjectArrowPixelMoveAction) _session.peekAtUndo()).getCamera() != camera) {
				ObjectArrowPixelMoveAction action = _session.getUserAction(ObjectArrowPixelMoveAction.class);
				action.initialize(camera);
				_session.addUserAction(action);
			}
			camera.incrementOffset(3f, 1f);
		}
		ObjectArrowPixelMoveAction figureMove = _session.getUserAction(ObjectArrowPixelMoveAction.class);
		// The figure and box moves each get their own action, initialized before the move.
		figureMove.initialize(_free);
		_session.addUserAction(figureMove);
		_free.setPosition(2f, 0f);
		ObjectArrowPixelMoveAction boxMove = _session.getUserAction(ObjectArrowPixelMoveAction.class);
		boxMove.initialize(_box);
		_session.addUserAction(boxMove);
		_box.setPosition(0f, 2f);

		_session.undo(true);
		assertEquals(0f, _box.getY(), 0f);
		_session.undo(true);
		assertEquals(0f, _free.getX(), 0f);
		_session.undo(true);
		assertEquals(0f, camera.getCameraOffsetX(), 0f);
		// Three undos empty the stack: one each for the camera, the figure and the box.
		assertNull(_session.peekAtUndo());
		_session.redo();
		assertEquals(6f, camera.getCameraOffsetX(), 0f);
		assertEquals(2f, camera.getCameraOffsetY(), 0f);
		_session.redo();
		assertEquals(2f, _free.getX(), 0f);
		_session.redo();
		assertEquals(2f, _box.getY(), 0f);
	}
}
