package org.pelmelix.fentavik.animationscreen.modules;

import com.badlogic.gdx.graphics.Color;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.data.useractions.MCReferenceChangeAction;
import org.pelmelix.fentavik.data.useractions.MCSetRotationAction;
import org.pelmelix.fentavik.data.useractions.SpriteChangeAction;
import org.pelmelix.fentavik.data.useractions.StickfigureChangeAction;
import org.pelmelix.fentavik.data.useractions.UserAction;
import org.pelmelix.fentavik.movieclip.MCReference;
import org.pelmelix.fentavik.sprite.SpriteRef;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/**
 * Applies user edits from the canvas to figures and records each edit on the session's undo stack
 * before changing the figure. Slider-style edits are merged: a new undo entry is pushed only when
 * the newest entry is not already a change of the same property on the same figure instance. A
 * whole drag therefore undoes in one step.
 */
public class CanvasModule extends Module
{
	/**
	 * Timeline module. It is redrawn after every transparency change and after scale changes that
	 * go through the undo path.
	 */
	private FramesModule _framesModuleRef;
	/**
	 * Holds the undo stack that every edit here is pushed to, and supplies the action instances.
	 */
	private SessionData _sessionDataRef;

	// Rotates the given MCRef to rotation
	public void rotateMCTo(float rotation, MCReference source)
	{
		if (source == null)
			return;

		// A lock state of 2 leaves the MCRef untouched, with no undo entry, no rotation and no
		// redraw. Only rotation and scaling check this; every other setter here applies regardless
		// of lock state.
		if (source.isLockedToCamera() == 2)
			return;

		// Record the action for undo purposes, making sure the most recent undo item isn't already a rotate action for that MCRef
		UserAction topUndoAction = _sessionDataRef.peekAtUndo();
		boolean recordRotateAction;
		if (topUndoAction == null || !(topUndoAction instanceof MCSetRotationAction))
			recordRotateAction = true;
		else
			recordRotateAction = ((MCSetRotationAction) topUndoAction).getMCRef() != source;

		if (recordRotateAction)
		{
			MCSetRotationAction setRotationAction = _sessionDataRef.getUserAction(MCSetRotationAction.class);
			// Keep this above userSetFigureRotation so that anything the action reads from the
			// MCRef is the state before this rotation.
			setRotationAction.initialize(source);
			_sessionDataRef.addUserAction(setRotationAction);
		}

		source.userSetFigureRotation(rotation);
		setNeedsToBeDrawn();
	}

	/**
	 * Scales a stickfigure or MCRef. With addToUndoStack false, the scale is applied with no undo
	 * entry and no timeline redraw. When previousValue is above -99999, it is handed to the action
	 * as the earlier size.
	 */
	public void scaleFigureTo(float scale, IDrawableFigure figure, float previousValue, boolean addToUndoStack)
	{
		if (figure == null)
			return;

		if (figure.isLockedToCamera() == 2)
			return;

		if (addToUndoStack)
		{
			// Record the action for undo purposes, unless the latest undo item already is a size change of the same figure
			UserAction topUndoAction = _sessionDataRef.peekAtUndo();
			boolean recordScaleAction;
			if (figure instanceof Stickfigure)
			{
				if (topUndoAction == null || !(topUndoAction instanceof StickfigureChangeAction))
					recordScaleAction = true;
				else
				{
					// Skip recording if the latest undo item changed the size of the same stickfigure
					StickfigureChangeAction stickfigureChangeAction = (StickfigureChangeAction) topUndoAction;
					// Property id 1 is the size change. It must match the id passed to initialize
					// below, or consecutive size changes stop merging.
					recordScaleAction = stickfigureChangeAction.getLastChangedProperty() != 1
							|| stickfigureChangeAction.getStickfigure() != figure;
				}

				if (recordScaleAction)
				{
					// Initialized before setScale below, so any state the action reads from the
					// figure predates this change. The same ordering holds in every setter of this
					// class.
					StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
					// Callers pass -99999 or less when no earlier size is known; the action is
					// then initialized from the figure alone.
					if (previousValue > -99999f)
						stickfigureChangeAction.initialize((Stickfigure) figure, previousValue, 1);
					else
						stickfigureChangeAction.initialize((Stickfigure) figure, 1);
					_sessionDataRef.addUserAction(stickfigureChangeAction);
				}
			}
			else if (figure instanceof MCReference)
			{
				if (topUndoAction == null || !(topUndoAction instanceof MCReferenceChangeAction))
					recordScaleAction = true;
				else
				{
					// Skip recording if the latest undo item changed the size of the same MCRef
					MCReferenceChangeAction mcRefChangeAction = (MCReferenceChangeAction) topUndoAction;
					recordScaleAction = mcRefChangeAction.getLastChangedProperty() != 1
							|| mcRefChangeAction.getMCReference() != figure;
				}

				if (recordScaleAction)
				{
					MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
					if (previousValue > -99999f)
						mcRefChangeAction.initialize((MCReference) figure, previousValue, 1);
					else
						mcRefChangeAction.initialize((MCReference) figure, 1);
					_sessionDataRef.addUserAction(mcRefChangeAction);
				}
			}
		}

		// This runs for every figure type, so a SpriteRef is scaled even though neither branch
		// above records an undo entry for it.
		figure.setScale(scale);

		setNeedsToBeDrawn();
		// The timeline is redrawn only for changes that went through the undo path, and only when
		// the session screen is not 1.
		if (addToUndoStack && _sessionDataRef.getScreen() != 1)
		{
			_framesModuleRef.setNeedsToBeDrawn();
		}
	}



	// Sets whether or not the figure should draw itself with its own filters or use the parent filters
	public void setFigureUseJoinParentFilters(boolean useJoinSettings, IDrawableFigure figure)
	{
		if (figure == null)
			return;

		// On/off settings push an entry on every call without merging, so each switch is its own
		// undo step.
		if (figure instanceof Stickfigure)
		{
			StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
			stickfigureChangeAction.initialize((Stickfigure) figure);
			_sessionDataRef.addUserAction(stickfigureChangeAction);
		}
		else if (figure instanceof SpriteRef){
			SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
			spriteChangeAction.initialize((SpriteRef) figure);
			_sessionDataRef.addUserAction(spriteChangeAction);
		}
		else
		{
			// Any figure that is neither Stickfigure nor SpriteRef is cast to MCReference. Another
			// IDrawableFigure implementation throws ClassCastException here and in the last branch
			// of every setter below.
			MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
			mcRefChangeAction.initialize((MCReference) figure);
			_sessionDataRef.addUserAction(mcRefChangeAction);
		}

		figure.setUseJoinParentFilters(useJoinSettings);
		setNeedsToBeDrawn();
	}

	// Sets the transparency of a figure.
	public void setFigureTransparencyTo(float transparency, IDrawableFigure figure)
	{
		if (figure == null)
			return;

		// Record the action for undo purposes, unless the latest undo item already is a transparency change of the same figure
		boolean recordTransparencyAction;
		UserAction topUndoAction = _sessionDataRef.peekAtUndo();
		if (figure instanceof Stickfigure)
		{
			if (topUndoAction == null || !(topUndoAction instanceof StickfigureChangeAction))
				recordTransparencyAction = true;
			else
			{
				StickfigureChangeAction stickfigureChangeAction = (StickfigureChangeAction) topUndoAction;
				// The != compares references, so only the very same stickfigure instance merges
				// with the previous entry.
				recordTransparencyAction = stickfigureChangeAction.getLastChangedProperty() != 2
						|| stickfigureChangeAction.getStickfigure() != figure;
			}

			if (recordTransparencyAction)
			{
				StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
				// Property id 2 marks transparency on all three action types, matching the
				// comparisons above.
				stickfigureChangeAction.initialize((Stickfigure) figure, 2);
				_sessionDataRef.addUserAction(stickfigureChangeAction);
			}
		}
		else if (figure instanceof SpriteRef)
		{
			if (topUndoAction == null || !(topUndoAction instanceof SpriteChangeAction))
				recordTransparencyAction = true;
			else
			{
				SpriteChangeAction spriteChangeAction = (SpriteChangeAction) topUndoAction;
				recordTransparencyAction = spriteChangeAction.getLastChangedProperty() != 2 || spriteChangeAction.getSpriteRef() != figure;
			}

			if (recordTransparencyAction)
			{
				SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
				spriteChangeAction.initialize((SpriteRef) figure, 2);
				_sessionDataRef.addUserAction(spriteChangeAction);
			}
		}
		else
		{
			if (topUndoAction == null || !(topUndoAction instanceof MCReferenceChangeAction))
				recordTransparencyAction = true;
			else
			{
				MCReferenceChangeAction mcRefChangeAction = (MCReferenceChangeAction) topUndoAction;
				recordTransparencyAction = mcRefChangeAction.getLastChangedProperty() != 2 || mcRefChangeAction.getMCReference() != figure;
			}

			if (recordTransparencyAction)
			{
				MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
				mcRefChangeAction.initialize((MCReference) figure, 2);
				_sessionDataRef.addUserAction(mcRefChangeAction);
			}
		}

		figure.setTransparency(transparency);

		// Redraw both the canvas and the timeline
		setNeedsToBeDrawn();
		// Transparency is the only property whose every change also redraws the timeline.
		_framesModuleRef.setNeedsToBeDrawn();
	}

	public void setFigureBlurTo(float blur, IDrawableFigure figure)
	{
		if (figure == null)
			return;

		// Record the action for undo purposes, unless the latest undo item already is a blur change of the same figure
		UserAction topUndoAction = _sessionDataRef.peekAtUndo();
		boolean recordBlurAction;
		if (figure instanceof Stickfigure)
		{
			if (topUndoAction == null || !(topUndoAction instanceof StickfigureChangeAction))
				recordBlurAction = true;
			else
			{
				StickfigureChangeAction stickfigureChangeAction = (StickfigureChangeAction) topUndoAction;
				// Property id 3 marks blur on all three action types.
				recordBlurAction = stickfigureChangeAction.getLastChangedProperty() != 3
						|| stickfigureChangeAction.getStickfigure() != figure;
			}

			if (recordBlurAction)
			{
				StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
				stickfigureChangeAction.initialize((Stickfigure) figure, 3);
				_sessionDataRef.addUserAction(stickfigureChangeAction);
			}
		}
		else if (figure instanceof SpriteRef)
		{
			if (topUndoAction == null || !(topUndoAction instanceof SpriteChangeAction))
				recordBlurAction = true;
			else
			{
				SpriteChangeAction spriteChangeAction = (SpriteChangeAction) topUndoAction;
				recordBlurAction = spriteChangeAction.getLastChangedProperty() != 3 || spriteChangeAction.getSpriteRef() != figure;
			}

			if (recordBlurAction)
			{
				SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
				spriteChangeAction.initialize((SpriteRef) figure, 3);
				_sessionDataRef.addUserAction(spriteChangeAction);
			}
		}
		else
		{
			if (topUndoAction == null || !(topUndoAction instanceof MCReferenceChangeAction))
				recordBlurAction = true;
			else
			{
				MCReferenceChangeAction mcRefChangeAction = (MCReferenceChangeAction) topUndoAction;
				recordBlurAction = mcRefChangeAction.getLastChangedProperty() != 3 || mcRefChangeAction.getMCReference() != figure;
			}

			// Record if it's a different property or MCReference
			if (recordBlurAction)
			{
				MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
				mcRefChangeAction.initialize((MCReference) figure, 3);
				_sessionDataRef.addUserAction(mcRefChangeAction);
			}
		}

		figure.setBlur(blur);
		setNeedsToBeDrawn();
	}

	public void setFigureMotionBlurEnabled(boolean enabled, IDrawableFigure figure)
	{
		if (figure == null)
			return;

		// Always record the action for undo purposes
		if (figure instanceof Stickfigure)
		{
			StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
			stickfigureChangeAction.initialize((Stickfigure) figure);
			_sessionDataRef.addUserAction(stickfigureChangeAction);
		}
		else if (figure instanceof SpriteRef){
			SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
			spriteChangeAction.initialize((SpriteRef) figure);
			_sessionDataRef.addUserAction(spriteChangeAction);
		}
		else
		{
			MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
			mcRefChangeAction.initialize((MCReference) figure);
			_sessionDataRef.addUserAction(mcRefChangeAction);
		}

		figure.setMotionBlur(enabled);
		setNeedsToBeDrawn();
	}

	public void setFigureMotionBlurAngle(int angle, IDrawableFigure figure)
	{
		if (figure == null)
			return;

		// The motion blur angle property id differs per figure type
		UserAction topUndoAction = _sessionDataRef.peekAtUndo();
		boolean recordMotionBlurAngleAction;
		if (figure instanceof Stickfigure)
		{
			if (topUndoAction == null || !(topUndoAction instanceof StickfigureChangeAction))
				recordMotionBlurAngleAction = true;
			else
			{
				StickfigureChangeAction stickfigureChangeAction = (StickfigureChangeAction) topUndoAction;
				// The motion blur angle id is 13 here, 18 for sprites and 15 for MCRefs. Each
				// comparison must use the same id as the initialize call in its own branch.
				// Otherwise every step of a drag pushes a new undo entry, or a drag merges into an
				// entry of another property.
				recordMotionBlurAngleAction = stickfigureChangeAction.getLastChangedProperty() != 13
						|| stickfigureChangeAction.getStickfigure() != figure;
			}

			if (recordMotionBlurAngleAction)
			{
				StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
				stickfigureChangeAction.initialize((Stickfigure) figure, 13);
				_sessionDataRef.addUserAction(stickfigureChangeAction);
			}
		}
		else if (figure instanceof SpriteRef)
		{
			if (topUndoAction == null || !(topUndoAction instanceof SpriteChangeAction))
				recordMotionBlurAngleAction = true;
			else
			{
				SpriteChangeAction spriteChangeAction = (SpriteChangeAction) topUndoAction;
				recordMotionBlurAngleAction = spriteChangeAction.getLastChangedProperty() != 18 || spriteChangeAction.getSpriteRef() != figure;
			}

			if (recordMotionBlurAngleAction)
			{
				SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
				spriteChangeAction.initialize((SpriteRef) figure, 18);
				_sessionDataRef.addUserAction(spriteChangeAction);
			}
		}
		else
		{
			if (topUndoAction == null || !(topUndoAction instanceof MCReferenceChangeAction))
				recordMotionBlurAngleAction = true;
			else
			{
				MCReferenceChangeAction mcRefChangeAction = (MCReferenceChangeAction) topUndoAction;
				recordMotionBlurAngleAction = mcRefChangeAction.getLastChangedProperty() != 15 || mcRefChangeAction.getMCReference() != figure;
			}

			// Record if it's a different property or MCReference
			if (recordMotionBlurAngleAction)
			{
				MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
				mcRefChangeAction.initialize((MCReference) figure, 15);
				_sessionDataRef.addUserAction(mcRefChangeAction);
			}
		}

		figure.setMotionBlurAngle(angle);
		setNeedsToBeDrawn();
	}

	public void setFigureMotionBlurIsOmniDirectional(boolean value, IDrawableFigure figure)
	{
		if (figure == null)
			return;

		// Always record the action for undo purposes
		if (figure instanceof Stickfigure)
		{
			StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
			stickfigureChangeAction.initialize((Stickfigure) figure);
			_sessionDataRef.addUserAction(stickfigureChangeAction);
		}
		else if (figure instanceof SpriteRef)
		{
			SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
			spriteChangeAction.initialize((SpriteRef) figure);
			_sessionDataRef.addUserAction(spriteChangeAction);
		}
		else
		{
			MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
			mcRefChangeAction.initialize((MCReference) figure);
			_sessionDataRef.addUserAction(mcRefChangeAction);
		}

		// The flag is passed to setMotionBlurIsOneDirection unchanged, even though this method's
		// name speaks of omni-directional blur.
		figure.setMotionBlurIsOneDirection(value);
		setNeedsToBeDrawn();
	}

	public void setFigureSaturationTo(float saturation, IDrawableFigure figure)
	{
		if (figure == null)
			return;

		// Record the action for undo purposes, unless the latest undo item already is a saturation change of the same figure
		UserAction topUndoAction = _sessionDataRef.peekAtUndo();
		boolean recordSaturationAction;
		if (figure instanceof Stickfigure)
		{
			if (topUndoAction == null || !(topUndoAction instanceof StickfigureChangeAction))
				recordSaturationAction = true;
			else
			{
				StickfigureChangeAction stickfigureChangeAction = (StickfigureChangeAction) topUndoAction;
				// Property id 4 marks saturation on all three action types.
				recordSaturationAction = stickfigureChangeAction.getLastChangedProperty() != 4
						|| stickfigureChangeAction.getStickfigure() != figure;
			}

			if (recordSaturationAction)
			{
				StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
				stickfigureChangeAction.initialize((Stickfigure) figure, 4);
				_sessionDataRef.addUserAction(stickfigureChangeAction);
			}
		}
		else if (figure instanceof SpriteRef){
			if (topUndoAction == null || !(topUndoAction instanceof SpriteChangeAction))
				recordSaturationAction = true;
			else
			{
				SpriteChangeAction spriteChangeAction = (SpriteChangeAction) topUndoAction;
				recordSaturationAction = spriteChangeAction.getLastChangedProperty() != 4 || spriteChangeAction.getSpriteRef() != figure;
			}

			if (recordSaturationAction)
			{
				SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
				spriteChangeAction.initialize((SpriteRef) figure, 4);
				_sessionDataRef.addUserAction(spriteChangeAction);
			}
		}
		else
		{
			if (topUndoAction == null || !(topUndoAction instanceof MCReferenceChangeAction))
				recordSaturationAction = true;
			else
			{
				MCReferenceChangeAction mcRefChangeAction = (MCReferenceChangeAction) topUndoAction;
				recordSaturationAction = mcRefChangeAction.getLastChangedProperty() != 4 || mcRefChangeAction.getMCReference() != figure;
			}

			if (recordSaturationAction)
			{
				MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
				mcRefChangeAction.initialize((MCReference) figure, 4);
				_sessionDataRef.addUserAction(mcRefChangeAction);
			}
		}

		figure.setSaturation(saturation);
		setNeedsToBeDrawn();
	}

	public void setFigurePixelationTo(int pixelation, IDrawableFigure figure)
	{
		if (figure == null)
			return;

		// Record the action for undo purposes, unless the latest undo item already is a pixelation change of the same figure
		UserAction topUndoAction = _sessionDataRef.peekAtUndo();
		boolean recordPixelationAction;
		if (figure instanceof Stickfigure)
		{
			if (topUndoAction == null || !(topUndoAction instanceof StickfigureChangeAction))
				recordPixelationAction = true;
			else
			{
				StickfigureChangeAction stickfigureChangeAction = (StickfigureChangeAction) topUndoAction;
				recordPixelationAction = stickfigureChangeAction.getLastChangedProperty() != 14
						|| stickfigureChangeAction.getStickfigure() != figure;
			}

			if (recordPixelationAction)
			{
				StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
				stickfigureChangeAction.initialize((Stickfigure) figure, 14);
				_sessionDataRef.addUserAction(stickfigureChangeAction);
			}
		}
		else if (figure instanceof SpriteRef){
			if (topUndoAction == null || !(topUndoAction instanceof SpriteChangeAction))
				recordPixelationAction = true;
			else
			{
				SpriteChangeAction spriteChangeAction = (SpriteChangeAction) topUndoAction;
				// Pixelation uses 19 for sprites, 14 for stickfigures and 16 for MCRefs, while
				// blur, saturation, tint amount and glow share one id across all three action
				// types.
				recordPixelationAction = spriteChangeAction.getLastChangedProperty() != 19 || spriteChangeAction.getSpriteRef() != figure;
			}

			if (recordPixelationAction)
			{
				SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
				spriteChangeAction.initialize((SpriteRef) figure, 19);
				_sessionDataRef.addUserAction(spriteChangeAction);
			}
		}
		else
		{
			if (topUndoAction == null || !(topUndoAction instanceof MCReferenceChangeAction))
				recordPixelationAction = true;
			else
			{
				MCReferenceChangeAction mcRefChangeAction = (MCReferenceChangeAction) topUndoAction;
				recordPixelationAction = mcRefChangeAction.getLastChangedProperty() != 16 || mcRefChangeAction.getMCReference() != figure;
			}

			if (recordPixelationAction)
			{
				MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
				mcRefChangeAction.initialize((MCReference) figure, 16);
				_sessionDataRef.addUserAction(mcRefChangeAction);
			}
		}

		figure.setPixelation(pixelation);
		setNeedsToBeDrawn();
	}

	public void setFigureTintColor(Color color, IDrawableFigure figure)
	{
		// A null color returns before anything is recorded, so no undo entry is pushed without a
		// change.
		if (figure == null || color == null)
			return;

		// Always record the action for undo purposes
		if (figure instanceof Stickfigure)
		{
			StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
			stickfigureChangeAction.initialize((Stickfigure) figure);
			_sessionDataRef.addUserAction(stickfigureChangeAction);
		}
		else if (figure instanceof SpriteRef){
			SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
			spriteChangeAction.initialize((SpriteRef) figure);
			_sessionDataRef.addUserAction(spriteChangeAction);
		}
		else
		{
			MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
			mcRefChangeAction.initialize((MCReference) figure);
			_sessionDataRef.addUserAction(mcRefChangeAction);
		}

		figure.setTintColor(color);
		setNeedsToBeDrawn();
	}

	public void setFigureTintAmountTo(float amount, IDrawableFigure figure)
	{
		if (figure == null)
			return;

		// Record the action for undo purposes, unless the latest undo item already is a tint amount change of the same figure
		UserAction topUndoAction = _sessionDataRef.peekAtUndo();
		boolean recordTintAmountAction;
		if (figure instanceof Stickfigure)
		{
			if (topUndoAction == null || !(topUndoAction instanceof StickfigureChangeAction))
				recordTintAmountAction = true;
			else
			{
				StickfigureChangeAction stickfigureChangeAction = (StickfigureChangeAction) topUndoAction;
				// Property id 5 marks tint amount on all three action types.
				recordTintAmountAction = stickfigureChangeAction.getLastChangedProperty() != 5
						|| stickfigureChangeAction.getStickfigure() != figure;
			}

			if (recordTintAmountAction)
			{
				StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
				stickfigureChangeAction.initialize((Stickfigure) figure, 5);
				_sessionDataRef.addUserAction(stickfigureChangeAction);
			}
		}
		else if (figure instanceof SpriteRef){
			if (topUndoAction == null || !(topUndoAction instanceof SpriteChangeAction))
				recordTintAmountAction = true;
			else
			{
				SpriteChangeAction spriteChangeAction = (SpriteChangeAction) topUndoAction;
				recordTintAmountAction = spriteChangeAction.getLastChangedProperty() != 5 || spriteChangeAction.getSpriteRef() != figure;
			}

			if (recordTintAmountAction)
			{
				SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
				spriteChangeAction.initialize((SpriteRef) figure, 5);
				_sessionDataRef.addUserAction(spriteChangeAction);
			}
		}
		else
		{
			if (topUndoAction == null || !(topUndoAction instanceof MCReferenceChangeAction))
				recordTintAmountAction = true;
			else
			{
				MCReferenceChangeAction mcRefChangeAction = (MCReferenceChangeAction) topUndoAction;
				recordTintAmountAction = mcRefChangeAction.getLastChangedProperty() != 5 || mcRefChangeAction.getMCReference() != figure;
			}

			if (recordTintAmountAction)
			{
				MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
				mcRefChangeAction.initialize((MCReference) figure, 5);
				_sessionDataRef.addUserAction(mcRefChangeAction);
			}
		}

		figure.setTintAmount(amount);
		setNeedsToBeDrawn();
	}

	public void setFigureGlowColor(Color color, IDrawableFigure figure)
	{
		// As with tint, a null color leaves both the undo stack and the figure unchanged.
		if (figure == null || color == null)
			return;

		// Always record the action for undo purposes
		if (figure instanceof Stickfigure)
		{
			StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
			stickfigureChangeAction.initialize((Stickfigure) figure);
			_sessionDataRef.addUserAction(stickfigureChangeAction);
		}
		else if (figure instanceof SpriteRef){
			SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
			spriteChangeAction.initialize((SpriteRef) figure);
			_sessionDataRef.addUserAction(spriteChangeAction);
		}
		else
		{
			MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
			mcRefChangeAction.initialize((MCReference) figure);
			_sessionDataRef.addUserAction(mcRefChangeAction);
		}

		figure.setGlowColor(color);
		setNeedsToBeDrawn();
	}

	public void setFigureGlowTo(float glow, IDrawableFigure figure)
	{
		if (figure == null)
			return;

		// Record the action for undo purposes, unless the latest undo item already is a glow change of the same figure
		UserAction topUndoAction = _sessionDataRef.peekAtUndo();
		boolean recordGlowAction;
		if (figure instanceof Stickfigure)
		{
			if (topUndoAction == null || !(topUndoAction instanceof StickfigureChangeAction))
				recordGlowAction = true;
			else
			{
				StickfigureChangeAction stickfigureChangeAction = (StickfigureChangeAction) topUndoAction;
				// Property id 6 marks glow on all three action types.
				recordGlowAction = stickfigureChangeAction.getLastChangedProperty() != 6
						|| stickfigureChangeAction.getStickfigure() != figure;
			}

			if (recordGlowAction)
			{
				StickfigureChangeAction stickfigureChangeAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
				stickfigureChangeAction.initialize((Stickfigure) figure, 6);
				_sessionDataRef.addUserAction(stickfigureChangeAction);
			}
		}
		else if (figure instanceof SpriteRef){
			if (topUndoAction == null || !(topUndoAction instanceof SpriteChangeAction))
				recordGlowAction = true;
			else
			{
				SpriteChangeAction spriteChangeAction = (SpriteChangeAction) topUndoAction;
				recordGlowAction = spriteChangeAction.getLastChangedProperty() != 6 || spriteChangeAction.getSpriteRef() != figure;
			}

			if (recordGlowAction)
			{
				SpriteChangeAction spriteChangeAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
				spriteChangeAction.initialize((SpriteRef) figure, 6);
				_sessionDataRef.addUserAction(spriteChangeAction);
			}
		}
		else
		{
			if (topUndoAction == null || !(topUndoAction instanceof MCReferenceChangeAction))
				recordGlowAction = true;
			else
			{
				MCReferenceChangeAction mcRefChangeAction = (MCReferenceChangeAction) topUndoAction;
				recordGlowAction = mcRefChangeAction.getLastChangedProperty() != 6 || mcRefChangeAction.getMCReference() != figure;
			}

			if (recordGlowAction)
			{
				MCReferenceChangeAction mcRefChangeAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
				mcRefChangeAction.initialize((MCReference) figure, 6);
				_sessionDataRef.addUserAction(mcRefChangeAction);
			}
		}

		figure.setGlow(glow);
		setNeedsToBeDrawn();
	}
}
