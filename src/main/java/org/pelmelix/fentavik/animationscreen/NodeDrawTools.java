package org.pelmelix.fentavik.animationscreen;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

/**
 * The batch and icons used to draw node handles and the lines between highlighted nodes. Icons
 * are found by their id, the index of their region.
 */
public class NodeDrawTools {
	private final Batch _batch;
	private final NodeIcon[] _icons;

	public NodeDrawTools(Batch batch, TextureRegion[] iconRegions) {
		_batch = batch;
		_icons = new NodeIcon[iconRegions.length];
		for (int i = 0; i < iconRegions.length; i++) {
			_icons[i] = new NodeIcon(iconRegions[i]);
		}
	}

	public Batch getBatch() {
		return _batch;
	}

	public NodeIcon getNode(int iconId) {
		return _icons[iconId];
	}

	/** One icon, drawn centred on a node or stretched along a line. */
	public static class NodeIcon {
		private final TextureRegion _region;

		public NodeIcon(TextureRegion region) {
			_region = region;
		}

		public void drawNode(Batch batch, float x, float y, float scale) {
			drawNode(batch, x, y, scale, 0f);
		}

		/** Draws the icon centred on (x, y), scaled and turned by angle degrees. */
		public void drawNode(Batch batch, float x, float y, float scale, float angle) {
			float width = _region.getRegionWidth(), height = _region.getRegionHeight();
			batch.draw(_region, x - width * 0.5f, y - height * 0.5f, width * 0.5f, height * 0.5f, width, height, scale, scale, angle);
		}

		/** Stretches the icon from (x1, y1) to (x2, y2), keeping its height as the line width. */
		public void drawLine(Batch batch, float x1, float y1, float x2, float y2) {
			float height = _region.getRegionHeight();
			float length = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
			batch.draw(_region, x1, y1 - height * 0.5f, 0f, height * 0.5f, length, height, 1f, 1f, MathUtils.atan2(y2 - y1, x2 - x1) * MathUtils.radiansToDegrees);
		}
	}
}
