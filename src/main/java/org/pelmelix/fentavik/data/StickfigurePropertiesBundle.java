package org.pelmelix.fentavik.data;

import com.badlogic.gdx.graphics.Color;

import org.pelmelix.fentavik.data.useractions.StickNodeProperties;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/**
 * The copied properties of a stickfigure, pasted onto another with
 * Stickfigure.pastePropertiesBundle: its color, rotation, the properties of every node (main
 * node first, then depth first) and its layering position in the frame.
 */
public class StickfigurePropertiesBundle {
	public final Color color;
	public final float rotation;
	public final StickNodeProperties[] nodeProperties;
	private int _stickfigureLayeringPosition;

	public StickfigurePropertiesBundle(Stickfigure stickfigure) {
		color = new Color(stickfigure.getColor());
		rotation = stickfigure.getRotation();
		nodeProperties = stickfigure.getMainNode().getBranchProperties();
	}

	public int getStickfigureLayeringPosition() {
		return _stickfigureLayeringPosition;
	}

	public void setStickfigureLayeringPosition(int stickfigureLayeringPosition) {
		_stickfigureLayeringPosition = stickfigureLayeringPosition;
	}
}
