/*
 * Checks that sprite and sprite-group edits recorded on a session's undo stack are undone and
 * redone in order. Each edit takes a SpriteChangeAction from the session, initializes it with the
 * target (optionally with a property number), pushes it with addUserAction, and only then changes
 * the object. The whole test runs inside GLWindow.run, where the textures and the screen are
 * built.
 */
package org.pelmelix.fentavik.data.useractions;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import org.junit.Test;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.sprite.SpriteGroupRef;
import org.pelmelix.fentavik.sprite.SpriteRef;
import org.pelmelix.framework.DesktopPlatform;
import org.pelmelix.framework.GLWindow;

public class SpriteActionsTest {

	/**
	 * Wraps a blank RGBA8888 pixmap of the given size in a texture and region; the size sets the
	 * sprite's width and height.
	 */
	private static TextureRegion image(int width, int height) {
		return new TextureRegion(new Texture(new Pixmap(width, height, Pixmap.Format.RGBA8888)));
	}

	// As the canvas sets a sprite's X scale: repeated edits of it go into one action.
	private static void setScaleX(SessionData session, SpriteRef sprite, float scaleX) {
		UserAction top = session.peekAtUndo();
		// A new action is pushed only when the top of the undo stack is not a property-1 change of
		// this same sprite object. So the calls with 2 and 3 share one action, and one undo takes
		// the scale back to 1.
		if (!(top instanceof SpriteChangeAction && ((SpriteChangeAction) top).getLastChangedProperty() == 1 && ((SpriteChangeAction) top).getSpriteRef() == sprite)) {
			SpriteChangeAction action = session.getUserAction(SpriteChangeAction.class);
			action.initialize(sprite, 1);
			session.addUserAction(action);
		}
		sprite.setScaleX(scaleX);
	}

	@Test
	public void spriteChangesAreUndoneAndRedone() {
		GLWindow.run(() -> {
			ProjectData project = new ProjectData();
			project.newProject();
			App.platform = new DesktopPlatform();
			SessionData session = new SessionData(new AnimationScreen(new App(App.platform), project, false));

			SpriteRef sprite = new SpriteRef(1, image(8, 4));
			setScaleX(session, sprite, 2f);
			setScaleX(session, sprite, 3f);
			// Initialized with the sprite alone, this lock action lies above the merged scale
			// action, so the first undo clears the lock (0) and the second restores scale 1.
			SpriteChangeAction lock = session.getUserAction(SpriteChangeAction.class);
			lock.initialize(sprite);
			session.addUserAction(lock);
			sprite.toggleLockState();
			session.undo(true);
			assertEquals(0, sprite.getLockState());
			session.undo(true);
			assertEquals(1f, sprite.getScale(), 0f);
			// Redos replay in push order: scale 3 first, then lock state 1.
			session.redo();
			session.redo();
			assertEquals(3f, sprite.getScale(), 0f);
			assertEquals(1, sprite.getLockState());

			// A flip, then a change of the state shown (property 14): the corner follows both.
			SpriteGroupRef group = new SpriteGroupRef(2, new TextureRegion[] { image(8, 4), image(20, 10) });
			SpriteChangeAction flip = session.getUserAction(SpriteChangeAction.class);
			flip.initialize(group);
			session.addUserAction(flip);
			group.flipX();
			SpriteChangeAction state = session.getUserAction(SpriteChangeAction.class);
			state.initialize(group, 14);
			session.addUserAction(state);
			group.setStateIndex(1);
			session.undo(true);
			// Traced: image 1 (20 x 10) flipped puts the corner at (-10, 5). Undoing the state
			// change brings back image 0 (8 x 4), still flipped, at (-4, 2). Undoing the flip
			// gives (4, 2).
			assertEquals(new Vector2(-4f, 2f), group.getCornerPosition(1, 1));
			session.undo(true);
			assertEquals(new Vector2(4f, 2f), group.getCornerPosition(1, 1));
			session.redo();
			session.redo();
			assertEquals(new Vector2(-10f, 5f), group.getCornerPosition(1, 1));
		});
	}
}
