/*
 * Checks the polyfill actions: converting a node to an anchor, adding a polynode, finishing,
 * deleting an anchor, and making polyfills again after a paste. EditingScreen stores the anchor
 * that undo and redo report through onUndoRedoPolyfillEditing. This lets the tests check which
 * polyfill each step says is being edited, and when none is. The screen and the session are made
 * once and shared; figure states are compared as strings from UndoTesting.state.
 */
package org.pelmelix.fentavik.data.useractions;

import static org.junit.Assert.*;
import static org.pelmelix.fentavik.data.useractions.UndoTesting.state;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/** Polyfill: undo gives back the polyfill, and the polyfill being edited, before the change; redo after it. */
public class PolyfillActionsTest {
	/** Keeps which polyfill undo and redo say is being edited, as the create tools will. */
	public static class EditingScreen extends AnimationScreen {
		/**
		 * The last anchor passed to onUndoRedoPolyfillEditing. The tests expect null after the
		 * convert is undone and after the finish is redone.
		 */
		StickNode _editedAnchor;

		public EditingScreen() {
			super(new App(App.platform), new ProjectData(), false);
		}

		@Override
		public void onUndoRedoPolyfillEditing(StickNode anchor) {
			_editedAnchor = anchor;
		}
	}

	private static EditingScreen _screen;
	private static SessionData _session;
	private Stickfigure _figure;
	private StickNode _a, _b, _c;

	@BeforeClass
	public static void makeSession() {
		// Built through UndoTesting.screen from the EditingScreen constructor.
		_screen = UndoTesting.screen(EditingScreen::new);
		_session = new SessionData(_screen);
	}

	private void makeFigure() {
		_figure = new Stickfigure(1);
		_a = _figure.getMainNode().addChildNode(10f, 0f, 4, 1);
		_b = _a.addChildNode(10f, 90f, 4, 1);
		_c = _b.addChildNode(10f, 180f, 4, 1);
		_figure.getMainNode().flagPositionAsDirty();
	}

	@Test
	public void editingAPolyfillUndoesStepByStep() {
		makeFigure();
		ArrayList<String> states = new ArrayList<>();
		states.add(state(_figure));
		// As the canvas's polyfill tool: touch a node to make it the anchor, then the polynodes,
		// then the anchor again to finish.
		_a.convertToPolyAnchor();
		PolyfillConvertAnchorAction convert = _session.getUserAction(PolyfillConvertAnchorAction.class);
		// Recorded after the node was converted, as the canvas does.
		convert.initialize(_a);
		_session.addUserAction(convert);
		states.add(state(_figure));
		for (StickNode polynode : Arrays.asList(_b, _c)) {
			// Each polynode is added, recorded, and its state stored. states then holds four
			// strings: the state before anything, after the convert, after b and after c.
			assertTrue(_a.addPolynodeChild(polynode));
			PolyfillAddPolynodeAction add = _session.getUserAction(PolyfillAddPolynodeAction.class);
			add.initialize(polynode, _a);
			_session.addUserAction(add);
			states.add(state(_figure));
		}
		PolyfillFinishAction finish = _session.getUserAction(PolyfillFinishAction.class);
		finish.initialize(_a);
		_session.addUserAction(finish);

		// The first undo takes back the finish. It does not change the compared state but reports
		// _a as being edited again.
		_session.undo(true);
		assertSame(_a, _screen._editedAnchor);
		// Starting from index 2, the loop undoes the add of c, the add of b and the convert. Each
		// time it checks the state from before that step.
		for (int i = states.size() - 2; i >= 0; i--) {
			_session.undo(true);
			assertEquals(states.get(i), state(_figure));
		}
		assertFalse(_a.isPolyfillAnchor());
		assertNull(_screen._editedAnchor);
		// Each redo of convert, add b and add c reports _a as being edited. The final redo, of the
		// finish, reports none.
		for (int i = 1; i < states.size(); i++) {
			_session.redo();
			assertEquals(states.get(i), state(_figure));
			assertSame(_a, _screen._editedAnchor);
		}
		_session.redo();
		assertNull(_screen._editedAnchor);
	}

	@Test
	public void anAnchorLeftWithoutPolynodesIsDeletedAndBack() {
		makeFigure();
		_a.convertToPolyAnchor();
		String before = state(_figure);
		PolyfillDeleteAnchorAction delete = _session.getUserAction(PolyfillDeleteAnchorAction.class);
		// Initialized before deletePolyAnchor, so undo can restore the anchor and report it as
		// being edited. Redo deletes it again and reports null.
		delete.initialize(_a);
		_session.addUserAction(delete);
		_a.deletePolyAnchor();
		String after = state(_figure);
		_session.undo(true);
		assertEquals(before, state(_figure));
		assertSame(_a, _screen._editedAnchor);
		_session.redo();
		assertEquals(after, state(_figure));
		assertNull(_screen._editedAnchor);
	}

	@Test
	public void polyfillsOfAPastedSegmentAreMadeAgain() {
		makeFigure();
		String before = state(_figure);
		// As the canvas's pasteSegment: the pasted nodes depth first, the anchor's index and its polynodes' indices.
		ArrayList<StickNode> pasted = new ArrayList<>(Arrays.asList(_a, _b, _c));
		ArrayList<Integer> anchors = new ArrayList<>(Arrays.asList(1));
		ArrayList<ArrayList<Integer>> polynodes = new ArrayList<>();
		// The polynode indices for the anchor at index 1, which is _b: 2 and then 0, meaning _c
		// and then _a. This matches the order of the addPolynodeChild calls below.
		polynodes.add(new ArrayList<>(Arrays.asList(2, 0)));
		_b.convertToPolyAnchor();
		_b.addPolynodeChild(_c);
		_b.addPolynodeChild(_a);
		PolyfillRecreationAction action = _session.getUserAction(PolyfillRecreationAction.class);
		// Initialized after the polyfill is built on the pasted nodes. Undo gives back the state
		// from before the conversion, and redo the state after it.
		action.initialize(pasted, anchors, polynodes);
		_session.addUserAction(action);
		String after = state(_figure);
		_session.undo(true);
		assertEquals(before, state(_figure));
		_session.redo();
		assertEquals(after, state(_figure));
	}
}
