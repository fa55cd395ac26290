package org.pelmelix.fentavik.sprite;

import com.badlogic.gdx.math.Vector2;

import org.pelmelix.fentavik.stickfigure.INode;

/**
 * A handle of a sprite: its main node, at the sprite's position (its origin), or one of its four
 * corners, which scale it when dragged. A corner is given by its side on each axis, -1 or 1.
 */
public class SpriteNode implements INode {
	private SpriteRef _spriteRef;
	private final int _cornerX;
	private final int _cornerY;

	/** The main node when both sides are 0. */
	public SpriteNode(SpriteRef spriteRef, int cornerX, int cornerY) {
		_spriteRef = spriteRef;
		_cornerX = cornerX;
		_cornerY = cornerY;
	}

	public SpriteRef getSpriteReference() {
		return _spriteRef;
	}

	@Override
	public boolean isMainNode() {
		return _cornerX == 0;
	}

	@Override
	public int getDrawOrderIndex() {
		return isMainNode() ? 0 : 2 + _cornerX + (_cornerY + 1) / 2;
	}

	@Override
	public float getGlobalX() {
		return isMainNode() ? _spriteRef.getX() : _spriteRef.getCornerPosition(_cornerX, _cornerY).x;
	}

	@Override
	public float getGlobalY() {
		return isMainNode() ? _spriteRef.getY() : _spriteRef.getCornerPosition(_cornerX, _cornerY).y;
	}

	/** The position relative to the sprite's. */
	@Override
	public float getX() {
		return getGlobalX() - _spriteRef.getX();
	}

	@Override
	public float getY() {
		return getGlobalY() - _spriteRef.getY();
	}

	@Override
	public void flagPositionAsDirty() {
	}

	/** Starts a corner drag from (x, y): the scales it starts from are remembered. */
	public void beginDrag(float x, float y) {
		_spriteRef.beginCornerDrag(x, y);
	}

	/** The main node moves the sprite; a corner scales it towards (x, y). */
	@Override
	public Vector2 dragTo(float x, float y, boolean prioritizeOrbitalMovement) {
		if (isMainNode()) {
			_spriteRef.setPosition(x, y);
		} else {
			_spriteRef.dragCornerTo(_cornerX, _cornerY, x, y);
		}
		return null;
	}

	@Override
	public void dispose() {
		_spriteRef = null;
	}
}
