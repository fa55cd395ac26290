/*
 * Unit tests for SessionData built with no screen: the undo and redo stack, selection, and copied
 * filter settings. CountingAction counts undo, redo and reset calls, so the test can see which
 * action the session acts on. The session also hands actions back out through getUserAction after
 * it drops and resets them. Selection tests check that choosing a node, sprite or text box clears
 * whatever was chosen before.
 */
package org.pelmelix.fentavik.data;

import static org.junit.Assert.*;

import org.junit.Test;
import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.data.useractions.UserAction;
import org.pelmelix.fentavik.sprite.SpriteRef;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

public class SessionDataTest {

	/**
	 * An action that only counts the calls the session makes on it.
	 */
	public static class CountingAction extends UserAction {
		int undone, redone, resets;

		public CountingAction(AnimationScreen animationScreen) {
		}

		@Override
		public void undo() {
			undone++;
		}

		@Override
		public void redo() {
			redone++;
		}

		@Override
		public void reset() {
			resets++;
		}

		@Override
		public void dispose() {
		}
	}

	@Test
	public void undoUndoesTheLastActionWhichRedoDoesAgain() {
		SessionData session = new SessionData(null);
		// With nothing dropped yet, getUserAction makes a new instance on each call.
		CountingAction first = session.getUserAction(CountingAction.class), second = session.getUserAction(CountingAction.class);
		assertNotSame(first, second);
		session.addUserAction(first);
		session.addUserAction(second);
		assertSame(second, session.peekAtUndo());

		// undo(true) undoes the top action and keeps it for redo, so first stays untouched.
		session.undo(true);
		assertEquals(1, second.undone);
		assertEquals(0, first.undone);
		assertSame(first, session.peekAtUndo());
		session.redo();
		assertEquals(1, second.redone);
		assertSame(second, session.peekAtUndo());

		// Undone without redo, the action is dropped, reset and handed out again.
		session.undo(false);
		// Dropped this way, the action is reset once, and the redo that follows does nothing, so
		// redone stays at 1.
		assertEquals(1, second.resets);
		session.redo();
		assertEquals(1, second.redone);
		assertSame(second, session.getUserAction(CountingAction.class));

		// A new action drops the one that could have been redone.
		session.undo(true);
		// The stack now holds first alone; undoing it and then adding second drops first, which is
		// reset, and leaves second on top.
		session.addUserAction(second);
		assertEquals(1, first.resets);
		assertSame(second, session.peekAtUndo());
		session.undo(true);
		session.undo(true);
		// Two undos empty the stack, so there is nothing left to peek at.
		assertNull(session.peekAtUndo());
	}

	@Test
	public void selectingANodeSelectsItsFigureAndNothingElse() {
		SessionData session = new SessionData(null);
		Stickfigure figure = new Stickfigure(1);
		StickNode arm = figure.getMainNode().addChildNode(10f, 0f, 4, 1);
		SpriteRef sprite = new SpriteRef(2, FrameDataTest.IMAGE);
		session.setSelectionToNode(arm);
		// The selection code the test expects is 1 for a stickfigure's node, 4 for a sprite's main
		// node and 2 for a text box.
		assertEquals(1, session.getCurrentlySelected());
		assertSame(figure, session.getCurrentlySelectedStickfigure());
		assertSame(arm, session.getCurrentlySelectedNode());

		session.setSelectionToNode(sprite.getMainNode());
		assertEquals(4, session.getCurrentlySelected());
		assertSame(sprite, session.getCurrentlySelectedSprite());
		assertNull(session.getCurrentlySelectedStickfigure());

		TextfieldBox box = new TextfieldBox(null);
		session.setSelectionToTextfieldBox(box);
		assertEquals(2, session.getCurrentlySelected());
		assertSame(box, session.getCurrentlySelectedTextfieldBox());
		assertNull(session.getCurrentlySelectedNode());
		assertNull(session.getCurrentlySelectedSprite());
	}

	@Test
	public void copiedFiltersAreKeptAsTheyWereWhenCopied() {
		SessionData session = new SessionData(null);
		assertNull(session.getCopiedFigureFilterProperties());
		Stickfigure figure = new Stickfigure(1);
		figure.setBlur(3f);
		// The copy must keep the blur of 3 after the figure's blur goes back to 0.
		session.setCopiedFigureFilterProperties(figure);
		figure.setBlur(0f);
		assertEquals(3f, session.getCopiedFigureFilterProperties().blur, 0f);
	}
}
