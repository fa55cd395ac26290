package org.pelmelix.fentavik.animationscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.util.function.Predicate;

import org.junit.Test;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.dialogs.ConvertToMcDialog;
import org.pelmelix.fentavik.movieclip.MCReference;
import org.pelmelix.fentavik.sprite.SpriteRef;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/** The canvas: arrows, magnifier, quick resize tool, quick menu, double-tap to a movieclip, sprite deselection timer. */
public class CanvasToolsTest {
	/** The colour of the middle of the actor as the screen shows it. */
	private static int pixelAt(Actor actor) {
		Vector2 p = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
		Pixmap pixmap = Pixmap.createFromFrameBuffer((int) p.x, Gdx.graphics.getBackBufferHeight() - (int) p.y, 1, 1);
		int pixel = pixmap.getPixel(0, 0);
		pixmap.dispose();
		return pixel;
	}

	@Test
	public void theCanvasToolsWorkOnAFigure() {
		Stickfigure[] figure = new Stickfigure[1];
		int[] background = new int[1];
		CanvasWindow.run(CanvasWindow.newProject(), c -> {
			figure[0] = c.addStickfigure(600f, 400f);
			c.canvas.showArrows();
			return true;
		}, pause(), c -> {
			// Arrows: two nudges of the selected figure, one undo.
			c.tap(600f, 400f);
			assertSame(figure[0], c.session().getCurrentlySelectedStickfigure());
			c.window.click(c.window.image("arrow-right"));
			c.window.click(c.window.image("arrow-right"));
			assertEquals(600f + 4f * App.assetScaling, figure[0].getX(), 0.01f);
			c.session().undo(true);
			assertEquals(600f, figure[0].getX(), 0.01f);
			c.canvas.hideArrows();
			assertNull(c.window.image("arrow-right"));
			// Magnifier: the view shows the canvas around the last touch.
			c.canvas.showMagnifier();
			c.tap(300f, 650f);
			return true;
		}, pause(), c -> {
			background[0] = pixelAt(magnifierView(c));
			c.tap(600f, 460f);
			return true;
		}, pause(), c -> {
			assertNotEquals(background[0], pixelAt(magnifierView(c)));
			c.canvas.hideMagnifier();
			assertNull(magnifierView(c));
			// Quick resize tool on the figure: scale and rotate handles, copy/paste, layer.
			c.tap(600f, 400f);
			return true;
		}, pause(), c -> {
			c.dragTool("scale", 60f, -60f);
			assertTrue(figure[0].getScale() > 1.05f);
			c.session().undo(true);
			assertEquals(1f, figure[0].getScale(), 0.001f);
			c.dragTool("rotate", -80f, 80f);
			assertNotEquals(0f, figure[0].getRotation(), 1f);
			c.session().undo(true);
			assertEquals(0f, figure[0].getRotation(), 0.01f);
			c.tapTool("copy");
			c.tapTool("paste");
			assertEquals(2, c.frame().getDrawableFigures().size());
			Stickfigure pasted = c.session().getCurrentlySelectedStickfigure();
			assertNotEquals(figure[0], pasted);
			c.tapTool("backward");
			assertSame(pasted, c.frame().getDrawableFigures().get(0));
			c.session().undo(true);
			c.session().undo(true);
			assertEquals(1, c.frame().getDrawableFigures().size());
			// Segment handles: length, thickness, curve, rotation, lock, parent.
			c.tap(600f, 520f);
			return true;
		}, pause(), c -> {
			StickNode neck = CanvasWindow.body(figure[0]);
			assertSame(neck, c.session().getCurrentlySelectedNode());
			c.dragTool("length", 0f, 40f);
			assertTrue(neck.getLength() > 130f);
			c.session().undo(true);
			assertEquals(120f, neck.getLength(), 0.01f);
			c.dragTool("thickness", -30f, 0f);
			assertTrue(neck.getThickness() > 16);
			c.dragTool("curve", 30f, 0f);
			assertNotEquals(0, neck.getSegmentCurve());
			float angle = neck.getAngle();
			c.dragTool("nodeRotate", 60f, 60f);
			assertNotEquals(angle, neck.getAngle(), 1f);
			c.session().undo(true);
			c.session().undo(true);
			c.session().undo(true);
			assertEquals(16, neck.getThickness());
			assertEquals(0, neck.getSegmentCurve());
			assertEquals(angle, neck.getAngle(), 0.01f);
			c.tapTool("lock");
			assertSame(neck, figure[0].getLockedStickNode());
			c.session().undo(true);
			assertNull(figure[0].getLockedStickNode());
			c.tapTool("parent");
			assertSame(figure[0].getMainNode(), c.session().getCurrentlySelectedNode());
			// Tap to toggle: a tap on the selected node hides the tool; selecting another node shows it.
			// (A second tap would show it again in the program, where the mouse is down during touchDown.)
			c.tap(600f, 400f);
			return true;
		}, pause(), c -> {
			assertFalse(toolShown(c));
			c.tap(600f, 520f);
			return true;
		}, pause(), c -> {
			assertTrue(toolShown(c));
			// Quick menu: show, hide, remove.
			c.canvas.showQuickMenu();
			QuickMenuTable menu = c.window.find(QuickMenuTable.class, m -> true);
			assertTrue(menu.isVisible());
			c.canvas.hideQuickMenu(false);
			assertFalse(menu.isVisible());
			c.canvas.hideQuickMenu(true);
			assertNull(c.window.find(QuickMenuTable.class, m -> true));
			return true;
		}, pause(), c -> {
			// Sprite deselection timer: a tap on the selected sprite, joined to a figure, deselects it a moment later.
			Stickfigure other = c.addStickfigure(300f, 300f);
			Pixmap pixmap = new Pixmap(200, 200, Pixmap.Format.RGBA8888);
			pixmap.setColor(1f, 0f, 0f, 1f);
			pixmap.fill();
			SpriteRef sprite = new SpriteRef(1, new TextureRegion(new Texture(pixmap)));
			sprite.setPosition(900f, 300f);
			c.frame().addFigure(sprite, -1, c.frames.getFramesContainer());
			c.canvas.joinFigureTo(sprite, CanvasWindow.body(other));
			c.tap(sprite.getX() + 50f, sprite.getY() + 50f);
			return true;
		}, pause(), c -> {
			SpriteRef sprite = c.session().getCurrentlySelectedSprite();
			c.tap(sprite.getX() + 50f, sprite.getY() + 50f);
			assertSame(sprite, c.session().getCurrentlySelectedSprite());
			return true;
		}, c -> c.session().getCurrentlySelectedSprite() == null, pause(), c -> {
			// Double-tap on the figure, confirmed: a movieclip of it takes its place.
			c.tap(600f, 400f);
			c.tap(600f, 400f);
			assertNotNull(c.window.find(ConvertToMcDialog.class, d -> true));
			c.window.click(c.window.find(TextButton.class, b -> b.getText().toString().equals(App.localize("yesConvert"))));
			return true;
		}, pause(), c -> {
			MCReference mc = c.session().getCurrentlySelectedMC();
			assertNotNull(mc);
			assertEquals(3, c.frame().getDrawableFigures().size());
			assertSame(mc, c.frame().getDrawableFigures().get(0));
			assertEquals(600f, mc.getX(), 0.5f);
			// Double-tap on the movieclip: it opens in the movieclip screen.
			c.tap(600f, 400f);
			c.tap(600f, 400f);
			assertEquals(2, c.session().getScreen());
			return true;
		});
	}

	/** Waits longer than a double tap takes, so that the next tap is a new one. */
	private static Predicate<CanvasWindow> pause() {
		long[] until = { 0 };
		return c -> {
			if (until[0] == 0) {
				until[0] = System.currentTimeMillis() + 500;
			}
			return System.currentTimeMillis() > until[0];
		};
	}

	private static Image magnifierView(CanvasWindow c) {
		return c.window.find(Image.class, i -> i.getParent() instanceof Magnifier);
	}

	private static boolean toolShown(CanvasWindow c) {
		return c.window.find(QuickResizeTool.class, t -> true).getTemporaryToggleOn();
	}
}
