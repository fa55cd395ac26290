/*
 * Checks SpriteRef hit tests under a moved origin, a rotation and a flip, corner-drag scaling in
 * two drag modes, and smart stretch with a joined node. The 40 x 20 image comes from an anonymous
 * TextureRegion that overrides only its size.
 */
package org.pelmelix.fentavik.sprite;

import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import org.junit.Test;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

public class SpriteRefTest {
	private static final float E = 0.01f;

	// A 40 x 20 image at (100, 100), its origin at its centre.
	private static SpriteRef sprite() {
		SpriteRef sprite = new SpriteRef(1, new TextureRegion() {
			@Override
			public int getRegionWidth() {
				return 40;
			}

			@Override
			public int getRegionHeight() {
				return 20;
			}
		});
		sprite.setPosition(100f, 100f);
		return sprite;
	}

	@Test
	public void theImageIsTouchedAroundItsTurnedOrigin() {
		SpriteRef sprite = sprite();
		// Centered origin: the image spans 80..120 by 90..110, so (119, 109) is in and (121, 100)
		// out.
		assertSame(sprite, sprite.isWithinBounds(119f, 109f));
		assertNull(sprite.isWithinBounds(121f, 100f));
		// Origin X 0 puts the origin on the left edge; turned 90 degrees the image spans y
		// 100..140 at x 100, so (100, 139) is in and (100, 99) out. Flipping X mirrors it about
		// the origin to 60..100.
		sprite.setNormalizedOriginX(0f);
		sprite.userSetFigureRotation(90f);
		assertSame(sprite, sprite.isWithinBounds(100f, 139f));
		assertNull(sprite.isWithinBounds(100f, 99f));
		sprite.flipX();
		assertSame(sprite, sprite.isWithinBounds(100f, 61f));
	}

	@Test
	public void aDraggedCornerScalesAboutTheOppositeCornerOrTheOrigin() {
		SpriteRef sprite = sprite();
		// Corner (120, 110) is dragged to (160, 130) with (80, 90) fixed: width 80 = 2 x 40 gives
		// scale 2, and the center moves to (120, 110).
		SpriteNode corner = (SpriteNode) sprite.getSelectedNode(120f, 110f, 1f, false, null, false);
		corner.beginDrag(120f, 110f);
		corner.dragTo(160f, 130f, false);
		// The opposite corner stays at (80, 90).
		assertEquals(2f, sprite.getScale(), E);
		assertEquals(120f, sprite.getX(), E);
		assertEquals(110f, sprite.getY(), E);

		// In this mode with unlinked scale the drag is about the origin: the corner goes from 160
		// to 200, half-width 40 to 80, so scale reads 4 while X stays 120 and the corner lands
		// under the pointer.
		sprite.setDragType(true);
		sprite.setScaleLinked(false);
		corner.beginDrag(160f, 130f);
		corner.dragTo(200f, 130f, false);
		assertEquals(4f, sprite.getScale(), E);
		assertEquals(120f, sprite.getX(), E);
		assertEquals(200f, corner.getGlobalX(), E);
		assertEquals(130f, corner.getGlobalY(), E);

		// Two toggles leave isLocked false, yet the corner is no longer the node returned at its
		// own spot.
		sprite.toggleLockState();
		sprite.toggleLockState();
		assertFalse(sprite.isLocked());
		assertNotSame(corner, sprite.getSelectedNode(200f, 130f, 1f, false, null, false));
	}

	@Test
	public void smartStretchFollowsTheJoinedNodesLengthUntilUnjoined() {
		SpriteRef sprite = sprite();
		Stickfigure figure = new Stickfigure(2);
		StickNode arm = figure.getMainNode().addChildNode(10f, 0f, 4, 1);
		// Joined and with smart stretch on, the stretchy arm goes from length 10 to 20. A point 19
		// above the sprite's position, outside the 20-high image before, is then inside.
		assertTrue(sprite.joinTo(arm));
		sprite.toggleSmartStretchState();
		arm.setStretchy(true);
		arm.dragTo(20f, 0f, false);
		arm.applySmartStretchToJoinedSprites();
		assertSame(sprite, sprite.isWithinBounds(sprite.getX(), sprite.getY() + 19f));
		sprite.unjoin();
		// Unjoining resets the smart stretch state to 0.
		assertEquals(0, sprite.getSmartStretchState());
	}
}
