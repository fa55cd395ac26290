package org.pelmelix.fentavik.sprite;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A sprite with several images, its states, of which it shows one.
 */
public class SpriteGroupRef extends SpriteRef {
	private final TextureRegion[] _states;
	private int _stateIndex;

	public SpriteGroupRef(int id, TextureRegion[] states) {
		super(id, states[0]);
		_states = states;
	}

	/** A copy with the same ID, images and state, not joined. */
	public SpriteGroupRef(SpriteGroupRef original) {
		super(original);
		_states = original._states;
		_stateIndex = original._stateIndex;
	}

	/** Takes the state shown too, when the other sprite is a group. */
	@Override
	public void copyFrom(SpriteRef original) {
		super.copyFrom(original);
		if (original instanceof SpriteGroupRef) {
			_stateIndex = ((SpriteGroupRef) original)._stateIndex;
		}
	}

	@Override
	protected TextureRegion getRegion() {
		return _states[_stateIndex];
	}

	/** Shows the state at the index, clamped to the states there are. */
	public void setStateIndex(int stateIndex) {
		_stateIndex = Math.max(0, Math.min(stateIndex, _states.length - 1));
	}
}
