package org.pelmelix.fentavik.data;

import java.util.ArrayList;
import java.util.Collections;

import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.movieclip.MCReference;
import org.pelmelix.fentavik.sprite.SpriteGroupRef;
import org.pelmelix.fentavik.sprite.SpriteRef;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/**
 * A frame of figures, of the project or of a movieclip. The figures are drawn in list order, the
 * last on top. Beside each figure the frame keeps a tweened copy with the same ID, from which the
 * frames between this keyframe and the next are drawn; the on... calls bring the changes that
 * tweening does not carry (flips, joins, colors) over to the copies.
 */
public interface IFrameData {

	ArrayList<IDrawableFigure> getDrawableFigures();

	/** The tweened copies, each at the index of its figure. */
	ArrayList<IDrawableFigure> getTweenedFigures();

	/**
	 * Puts the figure on top. A negative ID, or one that a figure of this frame has, is replaced
	 * by a new ID from the container the frame belongs to.
	 */
	default void addFigure(IDrawableFigure figure, int id, FramesContainer container) {
		if (id < 0 || getTweenedFigure(id) != null) {
			id = container.getUID();
		}
		figure.setID(id);
		getDrawableFigures().add(figure);
		getTweenedFigures().add(copyFigure(figure));
	}

	/** The figure's index, or -1 when it is not in this frame. */
	default int getFigurePosition(IDrawableFigure figure) {
		return getDrawableFigures().indexOf(figure);
	}

	/** Moves the figure to the index, the figures between moving one place. */
	default void setFigureOrder(IDrawableFigure figure, int position) {
		int index = getFigurePosition(figure);
		getDrawableFigures().add(position, getDrawableFigures().remove(index));
		getTweenedFigures().add(position, getTweenedFigures().remove(index));
	}

	default void swapFigures(int index1, int index2) {
		Collections.swap(getDrawableFigures(), index1, index2);
		Collections.swap(getTweenedFigures(), index1, index2);
	}

	default void onFigureFlippedX(IDrawableFigure figure) {
		getTweenedFigure(figure.getID()).flipX();
	}

	default void onFigureFlippedY(IDrawableFigure figure) {
		getTweenedFigure(figure.getID()).flipY();
	}

	/** A segment of the stickfigure with the ID was flipped; the node is found by its draw order index. */
	default void onStickNodeFlippedX(int figureID, int drawOrderIndex) {
		((Stickfigure) getTweenedFigure(figureID)).getNodeAtDrawOrderIndex(drawOrderIndex).flipX();
	}

	default void onStickNodeFlippedY(int figureID, int drawOrderIndex) {
		((Stickfigure) getTweenedFigure(figureID)).getNodeAtDrawOrderIndex(drawOrderIndex).flipY();
	}

	default void onStickNodeColorModified(StickNode node) {
		StickNode copy = ((Stickfigure) getTweenedFigure(node.getStickfigure().getID())).getNodeAtDrawOrderIndex(node.getDrawOrderIndex());
		node.copyColorValuesTo(copy);
		copy.setColor(node.getColor());
		copy.setGradientColor(node.getGradientColor());
		copy.setPolyfillColor(node.getPolyfillColor());
	}

	/** Joins the figure's copy to the same node of the copy of the stickfigure it was joined to. */
	default void onFigureJoined(IDrawableFigure figure, StickNode node) {
		Stickfigure target = (Stickfigure) getTweenedFigure(node.getStickfigure().getID());
		getTweenedFigure(figure.getID()).joinTo(target.getNodeAtDrawOrderIndex(node.getDrawOrderIndex()));
	}

	default void onFigureUnjoined(IDrawableFigure figure) {
		getTweenedFigure(figure.getID()).unjoin();
	}

	/** The tweened copy of the figure with the ID, or null. */
	default IDrawableFigure getTweenedFigure(int id) {
		ArrayList<IDrawableFigure> copies = getTweenedFigures();
		for (int i = copies.size() - 1; i >= 0; i--) {
			if (copies.get(i).getID() == id) {
				return copies.get(i);
			}
		}
		return null;
	}

	/** A copy of a figure of any kind, with its ID. */
	static IDrawableFigure copyFigure(IDrawableFigure figure) {
		if (figure instanceof Stickfigure) {
			return new Stickfigure((Stickfigure) figure);
		} else if (figure instanceof SpriteGroupRef) {
			return new SpriteGroupRef((SpriteGroupRef) figure);
		} else if (figure instanceof SpriteRef) {
			return new SpriteRef((SpriteRef) figure);
		}
		return new MCReference((MCReference) figure);
	}
}
