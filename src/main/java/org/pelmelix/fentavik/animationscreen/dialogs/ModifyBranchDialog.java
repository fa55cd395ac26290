package org.pelmelix.fentavik.animationscreen.dialogs;

import com.badlogic.gdx.graphics.Color;

/**
 * The dialog that modifies a whole branch of nodes.
 */
public class ModifyBranchDialog {

	/** A color to replace (one) and the color that replaces it (two). */
	public static class TwoColors {
		private final Color _colorOne;
		private final Color _colorTwo;

		public TwoColors(Color colorOne, Color colorTwo) {
			_colorOne = colorOne;
			_colorTwo = colorTwo;
		}

		public Color getColorOne() {
			return _colorOne;
		}

		public Color getColorTwo() {
			return _colorTwo;
		}
	}
}
