/*
 * Checks the first frame of a new project as a holder of stickfigures, movieclips, sprites and
 * text boxes. Figures added to the frame get their own IDs, and swaps and reorders keep the
 * drawable list in step with the tweened copies. Flips, colours and joins are made on a figure and
 * then reported to the frame by their on... call, and the tweened copy follows each one. A second
 * test checks how many tweened frames the project actually uses at different fps.
 */
package org.pelmelix.fentavik.data;

import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.Arrays;

import org.junit.Test;
import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.movieclip.MCMovieclipSource;
import org.pelmelix.fentavik.movieclip.MCReference;
import org.pelmelix.fentavik.sprite.SpriteRef;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

public class FrameDataTest {
	private static final float E = 0.05f;

	/**
	 * A 40 by 20 region with no texture behind it, where only the size is read; SessionDataTest
	 * uses it too.
	 */
	static final TextureRegion IMAGE = new TextureRegion() {
		@Override
		public int getRegionWidth() {
			return 40;
		}

		@Override
		public int getRegionHeight() {
			return 20;
		}
	};

	@Test
	public void aNewProjectsFrameTakesEveryKindOfFigureAndReordersAndFlipsThem() {
		ProjectData project = new ProjectData();
		project.newProject();
		assertEquals(1, project.frames.size());
		FrameData frame = (FrameData) project.frames.get(0);
		// A negative ID, and a sprite below that is given the movieclip's ID, both have to be
		// replaced when they are added.
		Stickfigure figure = new Stickfigure(-1);
		StickNode arm = figure.getMainNode().addChildNode(10f, 0f, 4, 1);
		MCReference mc = new MCReference(new MCMovieclipSource(), frame, 2);
		SpriteRef sprite = new SpriteRef(mc.getID(), IMAGE);
		frame.addFigure(figure, figure.getID(), project);
		frame.addFigure(mc, mc.getID(), project);
		frame.addFigure(sprite, sprite.getID(), project);
		frame.getTextfieldBoxes().add(new TextfieldBox(project.getFontLoader()));
		// Negative and taken IDs are replaced, so every figure has its own.
		assertEquals(3, Arrays.asList(figure.getID(), mc.getID(), sprite.getID()).stream().distinct().count());

		frame.swapFigures(0, 2);
		frame.setFigureOrder(figure, 0);
		// Starting from [figure, mc, sprite], swapping 0 and 2 gives [sprite, mc, figure], and
		// moving figure to 0 gives [figure, sprite, mc].
		assertEquals(Arrays.asList(figure, sprite, mc), frame.getDrawableFigures());
		for (int i = 0; i < 3; i++) {
			assertEquals(frame.getDrawableFigures().get(i).getID(), frame.getTweenedFigures().get(i).getID());
		}

		// Flips, colors and joins of the figures reach their tweened copies.
		Stickfigure copy = (Stickfigure) frame.getTweenedFigures().get(0);
		figure.flipX();
		frame.onFigureFlippedX(figure);
		// Flipped in x, the arm at angle 0 points at 180 in the tweened copy.
		assertEquals(180f, copy.getNodeAtDrawOrderIndex(1).getAngle(), E);
		arm.flipY();
		frame.onStickNodeFlippedY(figure.getID(), arm.getDrawOrderIndex());
		assertEquals(arm.getAngle(), copy.getNodeAtDrawOrderIndex(1).getAngle(), E);
		arm.useSegmentColor(true);
		arm.setColor(Color.RED);
		frame.onStickNodeColorModified(arm);
		assertEquals(Color.RED, copy.getNodeAtDrawOrderIndex(1).getColor());
		sprite.joinTo(arm);
		frame.onFigureJoined(sprite, arm);
		// The sprite's tweened copy is joined to the copy's node, not to the node in the original
		// figure.
		assertSame(copy.getNodeAtDrawOrderIndex(1), frame.getTweenedFigures().get(1).getJoinedToNode());
		sprite.unjoin();
		frame.onFigureUnjoined(sprite);
		assertFalse(frame.getTweenedFigures().get(1).isJoined());
	}

	@Test
	public void tweenedFramesStayUnderSixtyFramesASecond() {
		ProjectData project = new ProjectData();
		project.newProject();
		project.numTweenedFrames = 9;
		// Asking for 9 tweened frames gives 5 at the project's default fps; at 30 fps only 1 is
		// kept, which shows 60 frames a second, and at 90 fps none.
		assertEquals(5, project.getActualNumTweenedFrames());
		project.fps = 30;
		assertEquals(1, project.getActualNumTweenedFrames());
		project.fps = 90;
		assertEquals(0, project.getActualNumTweenedFrames());
	}
}
