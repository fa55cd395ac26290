/*
 * Checks that a paste of properties, recorded as three actions joined by two DoubleUndoRedoAction
 * markers, is undone and redone as a single step. An unrelated action on another figure sits below
 * them. After one undo, the top of the stack must be that earlier action, and after one redo it
 * must be the rotate action. The screen is built once; each test makes its own session, project
 * and figures.
 */
package org.pelmelix.fentavik.data.useractions;

import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.Color;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.data.StickfigurePropertiesBundle;
import org.pelmelix.fentavik.stickfigure.Stickfigure;
import org.pelmelix.framework.DesktopPlatform;
import org.pelmelix.framework.GLWindow;

/** Actions that DoubleUndoRedoActions join are undone and redone together. */
public class DoubleUndoRedoActionTest {
	/**
	 * Built once inside GLWindow.run and shared by the sessions that the tests create.
	 */
	private static AnimationScreen _screen;

	@BeforeClass
	public static void makeScreen() {
		GLWindow.run(() -> {
			App.platform = new DesktopPlatform();
			_screen = new AnimationScreen(new App(App.platform), new ProjectData(), false);
		});
	}

	@Test
	public void aPasteOfPropertiesIsOneStep() {
		SessionData session = new SessionData(_screen);
		ProjectData project = new ProjectData();
		project.newProject();
		FrameData frame = (FrameData) project.frames.get(0);
		Stickfigure other = new Stickfigure(-1), target = new Stickfigure(-1);
		frame.addFigure(other, -1, project);
		frame.addFigure(target, -1, project);
		// This earlier action gives the undo a floor: if the markers joined too much, peekAtUndo
		// after the undo would not return it.
		StickfigureChangeAction earlier = session.getUserAction(StickfigureChangeAction.class);
		earlier.initialize(other);
		session.addUserAction(earlier);

		Stickfigure copied = new Stickfigure(-1);
		copied.setColor(Color.RED);
		copied.userSetFigureRotation(90f);
		StickfigurePropertiesBundle bundle = new StickfigurePropertiesBundle(copied);
		// As the canvas's actuallyPasteStickfigurePropertiesBundle, with the layering position and
		// the figure rotation pasted.
		StickfigureChangeAction change = session.getUserAction(StickfigureChangeAction.class);
		change.initialize(target);
		session.addUserAction(change);
		// The first marker goes between the change action and the order action, and the second,
		// added further down, goes between the order action and the rotate action. Together they
		// tie the three actions into one step.
		session.addUserAction(session.getUserAction(DoubleUndoRedoAction.class));
		FrameStickfigureOrderSetAction order = session.getUserAction(FrameStickfigureOrderSetAction.class);
		order.initialize(frame);
		session.addUserAction(order);
		frame.setFigureOrder(target, 0);
		// Read before the paste, because FigureRotateAction is given the rotation from before the
		// change.
		float rotationBefore = target.getRotation();
		// The paste happens after the order action is pushed but before the rotate action is made,
		// as the rotate action takes the earlier rotation as an argument.
		target.pastePropertiesBundle(bundle, true, false, false, true, false, false);
		session.addUserAction(session.getUserAction(DoubleUndoRedoAction.class));
		FigureRotateAction rotate = session.getUserAction(FigureRotateAction.class);
		rotate.initialize(target, rotationBefore);
		session.addUserAction(rotate);

		session.undo(true);
		// A single undo reverts all three changes: the colour goes back to black, the target goes
		// back behind the other figure, and the rotation returns to 0.
		assertEquals(Color.BLACK, target.getColor());
		assertEquals(Arrays.asList(other, target), frame.getDrawableFigures());
		assertEquals(0f, target.getRotation(), 0.05f);
		assertSame(earlier, session.peekAtUndo());
		session.redo();
		assertEquals(Color.RED, target.getColor());
		assertEquals(Arrays.asList(target, other), frame.getDrawableFigures());
		assertEquals(90f, target.getRotation(), 0.05f);
		assertSame(rotate, session.peekAtUndo());
	}
}
