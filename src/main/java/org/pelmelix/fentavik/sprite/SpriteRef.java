package org.pelmelix.fentavik.sprite;

import org.pelmelix.fentavik.stickfigure.StickNode;

/**
 * A sprite placed in a frame. Joined to a StickNode with smart stretch on, it stretches with
 * that node.
 */
public class SpriteRef {
	private StickNode _joinedToNode;
	private int _smartStretchState;
	private float _scaleY = 1f;
	private float _sSRememberedNodeLength;
	private float _sSRememberedScale = 1f;

	/**
	 * With smart stretch on, the sprite's height follows the length of the node it is joined to,
	 * relative to the length and scale remembered when smart stretch was turned on.
	 */
	public void applySmartStretch() {
		if (_joinedToNode == null || _smartStretchState == 0 || _sSRememberedNodeLength == 0) {
			return;
		}
		_scaleY = _sSRememberedScale * _joinedToNode.getLength() / _sSRememberedNodeLength;
	}
}
