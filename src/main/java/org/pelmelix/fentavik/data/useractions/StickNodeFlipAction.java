package org.pelmelix.fentavik.data.useractions;

import app.motion.Actor;

import layout.AnimationScreen;

/**
 * Action for flipping a StickNode, using undo/redo.
 */
public class StickNodeFlipAction extends UserAction {
	
	/**
	 * Reference to stick node flipping.
	 */
	private Actor _stickNodeRef;
	
	/**
	 * True flips horizontally through flipX, false vertically through flipY.
	 */
	private boolean _isFlipX = true;
	
	private boolean _specialJoinFlip = false;
	
	/**
	 * Main scene reference.
	 */
	private AnimationScreen _animationScreenRef;
	
	public StickNodeFlipAction(AnimationScreen animationScreen) {
		
		_animationScreenRef = animationScreen;
	}
	
	/**
	 * Disposes this object.
	 */
	@Override
	public void dispose() {
		
		_animationScreenRef = null;
		_stickNodeRef = null;
	}
	
	public Actor getStickNode() {
		
		return _stickNodeRef;
	}
	
	/**
	 * Must be called before redo or undo; after construction or reset the stick node is null and
	 * both would fail.
	 */
	public void initialize(final Actor stickNode, final boolean flipX, final boolean isSpecialJoinFlip) {
		
		_stickNodeRef = stickNode;
		_isFlipX = flipX;
		_specialJoinFlip = isSpecialJoinFlip;
	}
	
	public boolean isFlipX() {
		
		return _isFlipX;
	}
	
	public boolean isSpecialJoinFlip() {
		
		return _specialJoinFlip;
	}
	
	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void redo() {
		
		if (_isFlipX) {
			
			_stickNodeRef.flipX(_specialJoinFlip);
		}
		else {
			
			_stickNodeRef.flipY(_specialJoinFlip);
		}
		_animationScreenRef.updateActor(_stickNodeRef, false);
		_animationScreenRef.notifyFlipped(_stickNodeRef, _isFlipX, _specialJoinFlip);
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void reset() {
		
		_stickNodeRef = null;
		_isFlipX = true;
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void undo() {
		
		// Undo applies the same flip as redo, so it relies on a second flip of the same axis and
		// join mode reversing the first.
		if (_isFlipX) {
			
			_stickNodeRef.flipX(_specialJoinFlip);
		}
		else {
			
			_stickNodeRef.flipY(_specialJoinFlip);
		}
		_animationScreenRef.updateActor(_stickNodeRef, false);
		_animationScreenRef.notifyFlipped(_stickNodeRef, _isFlipX, _specialJoinFlip);
	}
}
