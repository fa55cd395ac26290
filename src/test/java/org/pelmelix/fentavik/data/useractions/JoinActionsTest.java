/*
 * Checks undo and redo of three things: joining a figure to another figure's node, unjoining it,
 * and a run of changes to a figure's joins state index. Before each test, makeFigures gives a
 * fresh session, a host at (100, 100) with one arm node, and a guest at (5, 5). Join and unjoin
 * are recorded after the change, using what was read before it.
 */
package org.pelmelix.fentavik.data.useractions;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;
import org.pelmelix.framework.DesktopPlatform;
import org.pelmelix.framework.GLWindow;

/** Joins, unjoins and the state of joins, recorded as the canvas records them. */
public class JoinActionsTest {
	private static AnimationScreen _screen;
	/**
	 * Remade before each test, so peekAtUndo starts empty in the state-index test.
	 */
	private SessionData _session;
	private Stickfigure _host, _guest;
	private StickNode _arm;

	@BeforeClass
	public static void makeScreen() {
		GLWindow.run(() -> {
			App.platform = new DesktopPlatform();
			_screen = new AnimationScreen(new App(App.platform), new ProjectData(), false);
		});
	}

	@Before
	public void makeFigures() {
		_session = new SessionData(_screen);
		_host = new Stickfigure(1);
		_host.setPosition(100f, 100f);
		_arm = _host.getMainNode().addChildNode(10f, 0f, 4, 1);
		_host.getMainNode().flagPositionAsDirty();
		_guest = new Stickfigure(2);
		_guest.setPosition(5f, 5f);
	}

	@Test
	public void aJoinIsUndoneWithTheFigureBackWhereItWas() {
		// As the canvas's joinFigureTo: recorded after the join, with both positions.
		assertTrue(_guest.joinTo(_arm));
		FigureJoinAction action = _session.getUserAction(FigureJoinAction.class);
		// The arguments are the old position (5, 5), the new position read after joinTo moved the
		// guest, and the node it joined.
		action.initialize(_guest, 5f, 5f, _guest.getX(), _guest.getY(), _arm);
		_session.addUserAction(action);

		_session.undo(true);
		assertFalse(_guest.isJoined());
		assertFalse(_arm.isJoinAnchor());
		// Undo clears both sides of the join: the guest is not joined, the arm is not an anchor,
		// and the guest is back at x 5.
		assertEquals(5f, _guest.getX(), 0f);
		_session.redo();
		assertSame(_arm, _guest.getJoinedToNode());
		assertTrue(_arm.getJoinedFigures().contains(_guest));
		// Redo puts the guest at x 110, which is the host's 100 plus the 10 the join gave it along
		// this arm.
		assertEquals(110f, _guest.getX(), 0.05f);
	}

	@Test
	public void anUnjoinIsUndoneByJoiningTheFigureAgain() {
		_guest.joinTo(_arm);
		// As the canvas's unjoinFigure: the node is read before the unjoin, recorded after it.
		StickNode joinedTo = _guest.getJoinedToNode();
		_guest.unjoin();
		FigureUnjoinAction action = _session.getUserAction(FigureUnjoinAction.class);
		// The node was read before unjoin because the guest is no longer joined afterwards.
		action.initialize(_guest, joinedTo);
		_session.addUserAction(action);

		_session.undo(true);
		assertSame(_arm, _guest.getJoinedToNode());
		assertTrue(_arm.getJoinedFigures().contains(_guest));
		_session.redo();
		assertFalse(_guest.isJoined());
		assertFalse(_arm.isJoinAnchor());
	}

	@Test
	public void aRunOfJoinsStateChangesIsOneStep() {
		// As the canvas's setStickfigureStateIndexOfJoins: changes of one figure in a row merge.
		for (int stateIndex = 1; stateIndex <= 2; stateIndex++) {
			// A new action is pushed only when the top of the stack is not a joins-state action
			// for this host. For state index 2, the action pushed for index 1 is reused, and it
			// still holds the index 0 from before the first change.
			UserAction top = _session.peekAtUndo();
			if (!(top instanceof StickfigureJoinsStateChangeAction) || ((StickfigureJoinsStateChangeAction) top).getStickfigure() != _host) {
				StickfigureJoinsStateChangeAction action = _session.getUserAction(StickfigureJoinsStateChangeAction.class);
				action.initialize(_host);
				_session.addUserAction(action);
			}
			_host.setStateIndexOfJoins(stateIndex);
		}
		_session.undo(true);
		assertEquals(0, _host.getStateIndexOfJoins());
		// One undo empties the stack, which shows the two changes made a single action. Redo then
		// restores 2, the last value set.
		assertNull(_session.peekAtUndo());
		_session.redo();
		assertEquals(2, _host.getStateIndexOfJoins());
	}
}
