/*
 * Checks TextfieldBoxChangeAction: text, drag, lock and scale actions are pushed on one session,
 * undone one at a time in reverse order, then all four redone, with the box's text, place, lock
 * and scale checked at each step.
 */
package org.pelmelix.fentavik.data.useractions;

import static org.junit.Assert.*;

import org.junit.Test;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.framework.DesktopPlatform;
import org.pelmelix.framework.GLWindow;

public class TextfieldBoxActionsTest {

	@Test
	public void textBoxChangesAreUndoneAndRedone() {
		GLWindow.run(() -> {
			ProjectData project = new ProjectData();
			project.newProject();
			App.platform = new DesktopPlatform();
			SessionData session = new SessionData(new AnimationScreen(new App(App.platform), project, false));
			TextfieldBox box = new TextfieldBox(project.getFontLoader());

			// Two text edits merged into one action (property 1), a drag, a lock, and a scale drag
			// recorded at its end with the scale from before it.
			TextfieldBoxChangeAction text = session.getUserAction(TextfieldBoxChangeAction.class);
			// Pushed once before both setText calls, so one undo takes the text from "Hi there"
			// back to "".
			text.initialize(box, 1);
			session.addUserAction(text);
			box.setText("Hi");
			box.setText("Hi there");
			TextfieldBoxChangeAction drag = session.getUserAction(TextfieldBoxChangeAction.class);
			drag.initialize(box);
			session.addUserAction(drag);
			box.setPosition(30f, 40f);
			TextfieldBoxChangeAction lock = session.getUserAction(TextfieldBoxChangeAction.class);
			lock.initialize(box);
			session.addUserAction(lock);
			box.setLocked(true);
			// Scale 1.5 is set unrecorded; the action is given 1f with property 2, so undo returns
			// to 1, not 1.5.
			box.setScale(1.5f);
			TextfieldBoxChangeAction scale = session.getUserAction(TextfieldBoxChangeAction.class);
			scale.initialize(box, 1f, 2);
			session.addUserAction(scale);
			box.setScale(2f);

			session.undo(true);
			assertEquals(1f, box.getScale(), 0f);
			session.undo(true);
			assertFalse(box.isLocked());
			// Undoing the drag restores X 0 but keeps "Hi there", since the text action is a
			// separate step below it.
			session.undo(true);
			assertEquals(0f, box.getX(), 0f);
			assertEquals("Hi there", box.getText());
			session.undo(true);
			assertEquals("", box.getText());
			// Four redos replay text, drag, lock and scale in push order.
			for (int i = 0; i < 4; i++) {
				session.redo();
			}
			assertEquals("Hi there", box.getText());
			assertEquals(40f, box.getY(), 0f);
			assertTrue(box.isLocked());
			assertEquals(2f, box.getScale(), 0f);
		});
	}
}
