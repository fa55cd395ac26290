/*
 * Draws, each frame, the keyframe of a texture-region animation at the time summed in act(), and
 * takes its preferred size from the frame at time zero.
 */
package org.pelmelix.framework;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

/**
 * A widget that plays an animation of texture regions, sized to its first frame.
 */
public class AnimationWidget extends Widget {
	private Animation<TextureRegion> _animation;
	private float _stateTime = 0.0f;

	public AnimationWidget(Animation<TextureRegion> animation) {
		_animation = animation;
		setSize(getPrefWidth(), getPrefHeight());
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// The time only grows here; the animation's own play mode decides which frame a large time
		// maps to.
		_stateTime += delta;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		validate();
		// Parent alpha multiplies the actor's alpha, so 0.5 inside a 0.5 group draws at 0.25.
		batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
		batch.draw(_animation.getKeyFrame(_stateTime), getX(), getY(), getOriginX(), getOriginY(),
				getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
	}

	@Override
	public float getPrefWidth() {
		return _animation.getKeyFrame(0.0f).getRegionWidth();
	}

	@Override
	public float getPrefHeight() {
		return _animation.getKeyFrame(0.0f).getRegionHeight();
	}
}
