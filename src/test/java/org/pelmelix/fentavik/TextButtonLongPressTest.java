/*
 * Tests TextButtonLongPress inside the running app. A button is added to the animate tools, and
 * its press is counted from touch down to touch up. A short press fires one change event. A press
 * held over the following frames fires onLongPress once, and its touch up fires no second change
 * event.
 */
package org.pelmelix.fentavik;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import org.junit.Test;
import org.pelmelix.fentavik.animationscreen.modules.AnimateToolsModule;
import org.pelmelix.fentavik.animationscreen.modules.Module;
import org.pelmelix.framework.AppWindow;
import org.pelmelix.framework.DesktopPlatform;

public class TextButtonLongPressTest {
	/**
	 * These are fields because the steps are lambdas run at different frames, and lambdas cannot
	 * assign local variables.
	 */
	private int _longPresses, _clicks;
	private Vector2 _point;

	@Test
	public void aLongPressFiresOnLongPressAndCancelsTheClick() {
		// The first step looks for the animate tools module, which gives the button a stage. The
		// next step adds the button, clicks it once and leaves a second press down for the frames
		// that follow.
		AppWindow.run(new App(new DesktopPlatform()), 0,
				w -> w.find(AnimateToolsModule.class, m -> true) != null,
				w -> {
					TextButtonLongPress button = new TextButtonLongPress("Hold", Module.getNormalButtonLongPressStyle()) {
						@Override
						protected void onLongPress() {
							_longPresses++;
						}
					};
					// As its users do, the press is counted from touch down to touch up.
					button.addListener(new InputListener() {
						@Override
						public boolean touchDown(InputEvent event, float x, float y, int pointer, int b) {
							button.beginPressCount();
							return true;
						}

						@Override
						public void touchUp(InputEvent event, float x, float y, int pointer, int b) {
							button.stopPressCount();
						}
					});
					button.addListener(new ChangeListener() {
						@Override
						public void changed(ChangeEvent event, Actor actor) {
							_clicks++;
						}
					});
					w.find(AnimateToolsModule.class, m -> true).addActor(button);
					button.setBounds(0, 0, 300, 100);
					// Touches enter through App.inputMultiplexer in screen coordinates, so the
					// button's centre (150, 50) is mapped from local to stage to screen
					// coordinates.
					_point = button.getStage().stageToScreenCoordinates(button.localToStageCoordinates(new Vector2(150, 50)));
					// A short press is a click.
					App.inputMultiplexer.touchDown((int) _point.x, (int) _point.y, 0, 0);
					App.inputMultiplexer.touchUp((int) _point.x, (int) _point.y, 0, 0);
					assertEquals(1, _clicks);
					// This press is not released in this step, so the next frames run with the
					// button still held.
					App.inputMultiplexer.touchDown((int) _point.x, (int) _point.y, 0, 0);
					return true;
				},
				// Each frame is a tenth of a second: the third reaches the quarter second.
				w -> _longPresses == 0,
				w -> _longPresses == 0,
				w -> {
					assertEquals(1, _longPresses);
					// A touch up after a long press must not count as a click, so the count stays
					// at 1.
					App.inputMultiplexer.touchUp((int) _point.x, (int) _point.y, 0, 0);
					assertEquals(1, _clicks);
					return true;
				});
	}
}
