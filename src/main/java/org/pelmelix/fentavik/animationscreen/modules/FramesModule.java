package org.pelmelix.fentavik.animationscreen.modules;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import java.util.ArrayList;

import org.pelmelix.framework.Assets;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.FigureCameraLockBundle;
import org.pelmelix.fentavik.animationscreen.FrameCamera;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.FramesContainer;
import org.pelmelix.fentavik.data.IFrameData;
import org.pelmelix.fentavik.data.useractions.AddCameraStickfigureLockAction;

/**
 * The frames of the animation being edited, the project's or a movieclip's, as a row of buttons
 * numbered from 1. The checked one is the current frame, the one the canvas shows and edits.
 */
public class FramesModule extends Module
{
	private FramesContainer _framesContainerRef;
	private int _currentFrameIndex;

	private Table _framesTable;
	private ButtonGroup<TextButton> _frameButtonGroup;
	private TextButton.TextButtonStyle _frameButtonStyle;

	public FramesModule(AnimationScreen animationScreenRef, FrameBuffer fboRef)
	{
		super(animationScreenRef, fboRef);
	}

	@Override
	public void dispose()
	{
		_framesContainerRef = null;
		_framesTable = null;
		_frameButtonGroup = null;
		_frameButtonStyle = null;
		super.dispose();
	}

	@Override
	public void initialize(Assets assets)
	{
		super.initialize(assets);
		_frameButtonStyle = new TextButton.TextButtonStyle(getNormalButtonStyle());
		_frameButtonStyle.checked = _frameButtonStyle.down;
		_frameButtonStyle.checkedFontColor = _frameButtonStyle.downFontColor;

		_framesTable = new Table();
		_framesTable.left();
		_framesTable.defaults().space(10 * App.assetScaling);
		ScrollPane scrollPane = new ScrollPane(_framesTable, getFramesScrollPaneStyle());
		Table background = new Table();
		background.setFillParent(true);
		background.setBackground(getTableGrayBackground());
		background.add(scrollPane).expand().fill().pad(20 * App.assetScaling);
		addActor(background);
	}

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		drawToFrameBuffer(batch, parentAlpha);
	}

	/** Shows the frames of the container, the one at the index being the current frame. */
	public void setFramesContainer(FramesContainer framesContainer, int currentFrameIndex)
	{
		_framesContainerRef = framesContainer;
		_currentFrameIndex = currentFrameIndex;
		_framesTable.clear();
		_frameButtonGroup = new ButtonGroup<TextButton>();
		ArrayList<IFrameData> frames = _framesContainerRef.frames;
		for (int i = 0; i < frames.size(); i++)
		{
			TextButton button = new TextButton(String.valueOf(i + 1), _frameButtonStyle);
			_frameButtonGroup.add(button);
			_framesTable.add(button);
		}
		_frameButtonGroup.getButtons().get(currentFrameIndex).setChecked(true);
		for (int i = 0; i < frames.size(); i++)
		{
			final int frameIndex = i;
			_frameButtonGroup.getButtons().get(i).addListener(new ChangeListener()
			{
				@Override
				public void changed(ChangeEvent event, Actor actor)
				{
					if (((TextButton) actor).isChecked())
					{
						_currentFrameIndex = frameIndex;
						_animationScreenRef.onCurrentFrameChange();
					}
				}
			});
		}
		setNeedsToBeDrawn();
	}

	public FramesContainer getFramesContainer()
	{
		return _framesContainerRef;
	}

	public IFrameData getCurrentFrame()
	{
		return _framesContainerRef.frames.get(_currentFrameIndex);
	}

	public int getCurrentFrameIndex()
	{
		return _currentFrameIndex;
	}

	/**
	 * Locks the figure to the camera of the current frame where it is now, recorded for undo.
	 *
	 * @param figureWillRotateAndScale Whether the figure turns and scales with the camera.
	 * @param updateLocked Whether the figures locked to the camera are put where their locks keep them.
	 * @param redraw Whether this module is redrawn.
	 */
	public void addFigureToCameraLock(IDrawableFigure figure, boolean figureWillRotateAndScale, boolean updateLocked, boolean redraw)
	{
		FrameCamera frameCamera = ((FrameData) getCurrentFrame()).getFrameCamera();
		frameCamera.addLockedStickfigure(figure);
		AddCameraStickfigureLockAction action = _animationScreenRef.getSessionData().getUserAction(AddCameraStickfigureLockAction.class);
		action.initialize(frameCamera, figure);
		_animationScreenRef.getSessionData().addUserAction(action);
		ArrayList<FigureCameraLockBundle> bundles = frameCamera.getLockedStickfigureBundles();
		bundles.get(bundles.size() - 1).setFigureWillRotateAndScale(figureWillRotateAndScale);
		if (updateLocked)
			frameCamera.updateLocked(true, false);
		if (redraw)
			setNeedsToBeDrawn();
	}
}
