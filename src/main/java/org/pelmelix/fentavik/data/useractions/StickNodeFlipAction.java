package org.pelmelix.fentavik.data.useractions;

import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.stickfigure.StickNode;

/**
 * Action for flipping a StickNode, using undo/redo.
 */
public class StickNodeFlipAction extends UserAction {
	
	/**
	 * Reference to stick node flipping.
	 */
	private StickNode _stickNodeRef;
	
	/**
	 * True flips horizontally through flipX, false vertically through flipY.
	 */
	private boolean _isFlipX = true;
	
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
	
	public StickNode getStickNode() {
		
		return _stickNodeRef;
	}
	
	/**
	 * Must be called before redo or undo; after construction or reset the stick node is null and
	 * both would fail.
	 */
	public void initialize(final StickNode stickNode, final boolean flipX) {
		
		_stickNodeRef = stickNode;
		_isFlipX = flipX;
	}
	
	public boolean isFlipX() {
		
		return _isFlipX;
	}
	
	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void redo() {
		
		if (_isFlipX) {
			
			_stickNodeRef.flipX();
		}
		else {
			
			_stickNodeRef.flipY();
		}
		_animationScreenRef.updateActor(_stickNodeRef, false);
		_animationScreenRef.notifyFlipped(_stickNodeRef, _isFlipX);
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
		
		// Undo applies the same flip as redo, so it relies on a second flip of the same axis
		// reversing the first.
		if (_isFlipX) {
			
			_stickNodeRef.flipX();
		}
		else {
			
			_stickNodeRef.flipY();
		}
		_animationScreenRef.updateActor(_stickNodeRef, false);
		_animationScreenRef.notifyFlipped(_stickNodeRef, _isFlipX);
	}
}
