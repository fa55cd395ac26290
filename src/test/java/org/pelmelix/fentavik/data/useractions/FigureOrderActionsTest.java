/*
 * Checks undo and redo of two kinds of reordering of a frame's figures: a swap of one place, and
 * setting a figure's layering position. Before each test, makeFrame makes a fresh session and a
 * frame holding figures a, b and c in that order. assertOrder checks both the drawable figures and
 * their tweened copies.
 */
package org.pelmelix.fentavik.data.useractions;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.stickfigure.Stickfigure;
import org.pelmelix.framework.DesktopPlatform;
import org.pelmelix.framework.GLWindow;

/** Changes of the order of a frame's figures, recorded as the canvas records them. */
public class FigureOrderActionsTest {
	private static AnimationScreen _screen;
	/**
	 * Remade before each test, so no undo history carries over between tests.
	 */
	private SessionData _session;
	private FrameData _frame;
	private Stickfigure _a, _b, _c;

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
		_a = new Stickfigure(-1);
		_b = new Stickfigure(-1);
		_c = new Stickfigure(-1);
		_frame.addFigure(_a, -1, project);
		_frame.addFigure(_b, -1, project);
		_frame.addFigure(_c, -1, project);
	}

	// The figures and, by their IDs, their tweened copies are in this order.
	private void assertOrder(Stickfigure... figures) {
		assertEquals(Arrays.asList(figures), _frame.getDrawableFigures());
		for (int i = 0; i < figures.length; i++) {
			assertEquals(figures[i].getID(), _frame.getTweenedFigures().get(i).getID());
		}
	}

	@Test
	public void aFigureMovedOnePlaceGoesBackOnUndo() {
		// As the canvas's moveFigure: the swap comes first, then the action with both places.
		_frame.swapFigures(0, 1);
		FigureOrderChangeAction action = _session.getUserAction(FigureOrderChangeAction.class);
		// The arguments are the frame, the old index 0, the new index 1 and the figure that moved.
		// Undo puts a back at 0, giving a, b, c.
		action.initialize(_frame, 0, 1, _a);
		_session.addUserAction(action);

		_session.undo(true);
		assertOrder(_a, _b, _c);
		_session.redo();
		assertOrder(_b, _a, _c);
	}

	@Test
	public void aPastedLayeringPositionIsUndone() {
		FrameStickfigureOrderSetAction action = _session.getUserAction(FrameStickfigureOrderSetAction.class);
		// Initialized before setFigureOrder, so it holds a, b, c. Moving c to index 0 gives c, a,
		// b, which redo must restore.
		action.initialize(_frame);
		_session.addUserAction(action);
		_frame.setFigureOrder(_c, 0);

		_session.undo(true);
		assertOrder(_a, _b, _c);
		_session.redo();
		assertOrder(_c, _a, _b);
	}
}
