/*
 * Tests the canvas module's editing operations through CanvasWindow in a live app. Each setter for
 * a stick figure's draw order, a movieclip reference, a sprite group or a text box must change the
 * object, and one undo must take the change back. A join and an unjoin undo one step at a time,
 * and a figure locked to the camera is refused. The choose-a-figure prompt disables the tools
 * until a node is tapped. State is compared as a string built by reflection from the object's
 * fields, or from the figure's draw order list.
 */
package org.pelmelix.fentavik.animationscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.Test;
import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.animationscreen.dialogs.DialogWrapper;
import org.pelmelix.fentavik.animationscreen.modules.AnimateToolsModule;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.movieclip.MCMovieclipSource;
import org.pelmelix.fentavik.movieclip.MCReference;
import org.pelmelix.fentavik.sprite.SpriteGroupRef;
import org.pelmelix.fentavik.stickfigure.INode;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/** The canvas: draw order, joins and the figure prompt, movieclip, sprite and text box setters. */
public class CanvasObjectsTest {
	/** The values of the object's own fields (numbers, flags, text, colours), as a string. */
	private static String state(Object object) {
		// Walks the class and its superclasses up to Object, appending name=value for each
		// instance field whose type is primitive, String or Color. Fields of other types are not
		// compared, and fields whose names contain Dirty are skipped, so redraw flags never count
		// as a change. A Color is appended through its toString at that moment, so a colour
		// changed in place still shows in the string.
		StringBuilder state = new StringBuilder();
		for (Class<?> type = object.getClass(); type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && (field.getType().isPrimitive() || field.getType() == String.class || field.getType() == Color.class)
						&& !field.getName().contains("Dirty")) {
					// Makes private fields readable.
					field.setAccessible(true);
					try {
						state.append(field.getName()).append('=').append(field.get(object)).append(' ');
					} catch (IllegalAccessException e) {
						throw new AssertionError(e);
					}
				}
			}
		}
		return state.toString();
	}

	/** The setter changes the object, and one undo gives back the state before. */
	private static void undoable(CanvasWindow w, Object object, Runnable setter) {
		undoable(w, () -> state(object), setter);
	}

	/**
	 * Fails if the setter leaves the string as it was, because the undo check would then prove
	 * nothing. It also fails if one undo does not give back exactly the earlier string.
	 */
	private static void undoable(CanvasWindow w, Supplier<String> state, Runnable setter) {
		String before = state.get();
		setter.run();
		assertNotEquals(before, state.get());
		w.session().undo(true);
		assertEquals(before, state.get());
	}

	/**
	 * Lists the draw order index of every node in the order getAllNodeDrawOrderIndices fills them,
	 * so a change to any index gives a different string.
	 */
	private static String drawOrders(Stickfigure figure) {
		ArrayList<Integer> orders = new ArrayList<>();
		figure.getAllNodeDrawOrderIndices(orders);
		return orders.toString();
	}

	@Test
	public void drawOrderJoinsAndFigureSettersAreUndoable() {
		CanvasWindow.run(CanvasWindow.newProject(), w -> {
			Stickfigure figure = w.addStickfigure(600f, 400f);
			StickNode neck = CanvasWindow.body(figure);
			// New segments go in at the back: the last leg is drawn first and the head last. Each goes
			// the other way, by segment and by branch.
			StickNode leg = figure.getMainNode().getChildrenNodes().get(2), head = neck.getChildrenNodes().get(0);
			// The four moves to the back and the four moves to the front are paired by index, so
			// each pass tries one kind of move in each direction.
			List<Consumer<StickNode>> back = Arrays.asList(w.canvas::pushSegmentBack, w.canvas::sendSegmentToBack, w.canvas::pushBranchBack, w.canvas::sendBranchToBack);
			List<Consumer<StickNode>> front = Arrays.asList(w.canvas::pushSegmentForward, w.canvas::sendSegmentToFront, w.canvas::pushBranchForward, w.canvas::sendBranchToFront);
			for (int i = 0; i < 4; i++) {
				Consumer<StickNode> toBack = back.get(i), toFront = front.get(i);
				// The head is drawn last, so it can always go back, and the leg is drawn first, so
				// it can always go forward. The opposite moves could leave the order as it was and
				// fail the not-equal check. Each move is undone, so every pass starts from the
				// same order.
				undoable(w, () -> drawOrders(figure), () -> toBack.accept(head));
				undoable(w, () -> drawOrders(figure), () -> toFront.accept(leg));
			}

			// A join and an unjoin (which selects the figure), each undone; a camera-locked figure is
			// refused with a dialog.
			Stickfigure other = w.addStickfigure(300f, 300f);
			w.canvas.joinFigureTo(other, neck);
			assertSame(neck, other.getJoinedToNode());
			w.canvas.unjoinFigure(other, true);
			assertFalse(other.isJoined());
			assertSame(other, w.session().getCurrentlySelectedStickfigure());
			// The first undo takes back the unjoin and the figure is joined to the neck again; the
			// second undo takes back the join.
			w.session().undo(true);
			assertSame(neck, other.getJoinedToNode());
			w.session().undo(true);
			assertFalse(other.isJoined());
			// With the figure marked as locked to the camera, the join is refused and a dialog
			// opens. The dialog is removed before the next checks, and the flag is set back to 0.
			other.flagLockedToCamera(1);
			w.canvas.joinFigureTo(other, neck);
			assertFalse(other.isJoined());
			w.window.find(DialogWrapper.class, d -> true).remove();
			other.flagLockedToCamera(0);

			// The prompt disables the tools until a node is tapped, and hands the node on.
			INode[] chosen = new INode[1];
			AnimateToolsModule tools = w.window.find(AnimateToolsModule.class, m -> true);
			w.canvas.promptUserToChooseStickfigure(node -> chosen[0] = node, "pick", false);
			assertEquals(Touchable.disabled, tools.getTouchable());
			// Tapping at the neck's global position must hand the neck node itself to the
			// callback.
			w.tap(neck.getGlobalX(), neck.getGlobalY());
			assertSame(neck, chosen[0]);
			assertNotEquals(Touchable.disabled, tools.getTouchable());

			MCReference mc = new MCReference(new MCMovieclipSource(), (FrameData) w.frame(), 0);
			w.frame().addFigure(mc, -1, w.frames.getFramesContainer());
			// The flag is set to the opposite of its current value, so the call is sure to change
			// the state.
			undoable(w, mc, () -> w.canvas.setMCPlayDuringDelay(!mc.getPlayDuringDelay(), mc));
			undoable(w, mc, () -> w.canvas.setMCVolumeScale(0.3f, mc));
			undoable(w, mc, () -> w.canvas.setMCCurrentFrameIndex(2, mc));
			undoable(w, mc, () -> w.canvas.setMCPlaymode(1, mc));
			// The undo above took back playmode 1. It is set again here and kept, so the start
			// frame change below is tested with that mode in place.
			w.canvas.setMCPlaymode(1, mc);
			undoable(w, mc, () -> w.canvas.setMCStartFrameIndex(3, mc));

			// An empty 8 by 4 pixmap gives the texture. The group holds the same image twice, so
			// state index 1 exists.
			Pixmap pixmap = new Pixmap(8, 4, Pixmap.Format.RGBA8888);
			TextureRegion image = new TextureRegion(new Texture(pixmap));
			SpriteGroupRef sprite = new SpriteGroupRef(-1, new TextureRegion[] { image, image });
			w.frame().addFigure(sprite, -1, w.frames.getFramesContainer());
			undoable(w, sprite, () -> w.canvas.setSpriteGroupStateIndex(1, sprite));
			// Both flags are set to their opposites, so each call is sure to change the state.
			undoable(w, sprite, () -> w.canvas.setSpriteScaleMode(!sprite.isDragOriginBased(), sprite));
			undoable(w, sprite, () -> w.canvas.setSpriteScaleLinked(!sprite.getScaleLinked(), sprite));
			undoable(w, sprite, () -> w.canvas.setSpriteScaleX(2f, sprite));
			undoable(w, sprite, () -> w.canvas.setSpriteScaleY(3f, sprite));
			undoable(w, sprite, () -> w.canvas.rotateSpriteTo(30f, sprite));
			undoable(w, sprite, () -> w.canvas.setSpriteOriginX(0.2f, sprite));
			undoable(w, sprite, () -> w.canvas.setSpriteOriginY(0.7f, sprite));
			undoable(w, sprite, () -> w.canvas.toggleSpriteSmartStretchState(sprite));
			undoable(w, sprite, () -> w.canvas.toggleSpriteLockState(sprite));

			TextfieldBox box = new TextfieldBox(w.screen.getProjectData().getFontLoader());
			((FrameData) w.frame()).getTextfieldBoxes().add(box);
			undoable(w, box, () -> w.canvas.setTextfieldText("bye", box));
			undoable(w, box, () -> w.canvas.setTextfieldFont(1, box));
			// The text, with spaces around it, is set and then copied. Pasting it gives "hello",
			// so the copy and paste together trim the text.
			w.canvas.setTextfieldText("  hello ", box);
			w.canvas.copyTextfieldText(box);
			TextfieldBox second = new TextfieldBox(w.screen.getProjectData().getFontLoader());
			// The paste is first checked as undoable, which restores the second box, and then run
			// again so its text is kept for the check.
			undoable(w, second, () -> w.canvas.pasteTextfieldText(second));
			w.canvas.pasteTextfieldText(second);
			assertEquals("hello", second.getText());
			undoable(w, box, () -> w.canvas.setTextfieldAlign(Align.right, box));
			undoable(w, box, () -> w.canvas.setTextfieldScale(2f, box, 1f, true));
			undoable(w, box, () -> w.canvas.rotateTextfieldTo(45f, box));
			undoable(w, box, () -> w.canvas.setTextfieldColor(Color.RED, box));
			undoable(w, box, () -> w.canvas.setTextfieldTransparencyTo(0.4f, box));
			undoable(w, box, () -> w.canvas.setTextfieldHasShadow(true, box));
			undoable(w, box, () -> w.canvas.setTextfieldShadowColor(Color.BLUE, box));
			undoable(w, box, () -> w.canvas.setTextfieldDrawAboveWidescreenBars(true, box));
			undoable(w, box, () -> w.canvas.setTextfieldLocked(true, box));
			return true;
		});
	}
}
