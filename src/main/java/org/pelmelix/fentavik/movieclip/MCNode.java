package org.pelmelix.fentavik.movieclip;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.stickfigure.INode;

/**
 * A handle of a movieclip: its main node, at the movieclip's position, or its rotation node,
 * which sits a fixed distance on screen from the main node in the direction the movieclip is
 * turned. A node's position is relative to the main node, in screen units (zoomed).
 */
public class MCNode implements INode {
	/** The distance of the rotation node from the main node on screen, before asset scaling. */
	private static final float ROTATION_NODE_DISTANCE = 64f;

	private MCReference _mcReferenceRef;
	private final boolean _isMainNode;

	public MCNode(MCReference mcReferenceRef, boolean isMainNode) {
		_mcReferenceRef = mcReferenceRef;
		_isMainNode = isMainNode;
	}

	public MCReference getMCReference() {
		return _mcReferenceRef;
	}

	@Override
	public boolean isMainNode() {
		return _isMainNode;
	}

	@Override
	public int getDrawOrderIndex() {
		return _isMainNode ? 0 : 1;
	}

	@Override
	public float getX() {
		return _isMainNode ? 0f : MathUtils.cosDeg(_mcReferenceRef.getRotation()) * ROTATION_NODE_DISTANCE * App.assetScaling;
	}

	@Override
	public float getY() {
		return _isMainNode ? 0f : MathUtils.sinDeg(_mcReferenceRef.getRotation()) * ROTATION_NODE_DISTANCE * App.assetScaling;
	}

	/** The position on the canvas, the rotation node's as at zoom 1. */
	@Override
	public float getGlobalX() {
		return _mcReferenceRef.getX() + getX();
	}

	@Override
	public float getGlobalY() {
		return _mcReferenceRef.getY() + getY();
	}

	/** Nothing to recalculate: the nodes follow the movieclip's position and rotation. */
	@Override
	public void flagPositionAsDirty() {
	}

	/** The main node moves the movieclip; the rotation node turns it towards (x, y). */
	@Override
	public Vector2 dragTo(float x, float y, boolean prioritizeOrbitalMovement) {
		if (_isMainNode) {
			_mcReferenceRef.setPosition(x, y);
		} else {
			_mcReferenceRef.userSetFigureRotation(MathUtils.atan2(y - _mcReferenceRef.getY(), x - _mcReferenceRef.getX()) * MathUtils.radiansToDegrees);
		}
		return null;
	}

	@Override
	public void dispose() {
		_mcReferenceRef = null;
	}
}
