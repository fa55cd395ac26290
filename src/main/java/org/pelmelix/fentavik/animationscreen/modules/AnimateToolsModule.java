package org.pelmelix.fentavik.animationscreen.modules;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import org.pelmelix.framework.Assets;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.modules.tooltables.ToolTable;
import org.pelmelix.fentavik.animationscreen.modules.tooltables.UserChooseStickfigureToolTable;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionData;

/**
 * The tools of the animation screen: the canvas zoom and what is selected. While the user is
 * asked to choose a figure on the canvas, the prompt takes the place of the tools.
 */
public class AnimateToolsModule extends Module implements IAnimationBasedModule
{
	private ProjectData _projectDataRef;
	private SessionData _sessionDataRef;
	private FramesModule _framesModuleRef;

	private ToolTable _toolsTable;
	private UserChooseStickfigureToolTable _userChooseStickfigureToolTable;
	private Label _zoomLabel;
	private Label _selectionLabel;

	public AnimateToolsModule(AnimationScreen animationScreenRef, FrameBuffer fboRef)
	{
		super(animationScreenRef, fboRef);
		_projectDataRef = animationScreenRef.getProjectData();
		_sessionDataRef = animationScreenRef.getSessionData();
	}

	@Override
	public void dispose()
	{
		_toolsTable.dispose();
		_userChooseStickfigureToolTable.dispose();
		_projectDataRef = null;
		_sessionDataRef = null;
		_framesModuleRef = null;
		super.dispose();
	}

	public void setReferences(FramesModule framesModule)
	{
		_framesModuleRef = framesModule;
	}

	@Override
	public void initialize(Assets assets)
	{
		super.initialize(assets);
		_toolsTable = new ToolTable(this, _projectDataRef, _sessionDataRef);
		_toolsTable.initialize(getTableGrayBackground());
		_toolsTable.setFillParent(true);
		_toolsTable.top();
		_zoomLabel = new Label("", getToolsTitleLabelStyle());
		_zoomLabel.setAlignment(Align.center);
		_toolsTable.add(_zoomLabel).expandX().fillX();
		_toolsTable.row();
		_selectionLabel = new Label("", getToolsLabelStyle());
		_selectionLabel.setAlignment(Align.center);
		_toolsTable.add(_selectionLabel).expandX().fillX();
		addActor(_toolsTable);

		_userChooseStickfigureToolTable = new UserChooseStickfigureToolTable(this, _projectDataRef, _sessionDataRef);
		_userChooseStickfigureToolTable.initialize(getTableGrayBackground());
		_userChooseStickfigureToolTable.setFillParent(true);
		_userChooseStickfigureToolTable.top();

		updateZoomDisplay(1f);
		updateStickfigureTools();
	}

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		drawToFrameBuffer(batch, parentAlpha);
	}

	/** Shows the canvas zoom as a percentage. */
	public void updateZoomDisplay(float zoom)
	{
		_zoomLabel.setText(App.localize("zoom", Math.round(zoom * 100f)));
		setNeedsToBeDrawn();
	}

	/** Shows what is selected now. */
	public void updateStickfigureTools()
	{
		_selectionLabel.setText(selectionText(_sessionDataRef));
		setNeedsToBeDrawn();
	}

	/**
	 * Shows the prompt to choose a figure, with the message above its info, in the place of the
	 * tools; or the tools again when the user has chosen.
	 */
	public void userChoosingFigure(boolean isChoosing, String message)
	{
		if (isChoosing)
		{
			_userChooseStickfigureToolTable.setMessage(message);
			_userChooseStickfigureToolTable.update();
			_toolsTable.remove();
			addActor(_userChooseStickfigureToolTable);
		}
		else
		{
			_userChooseStickfigureToolTable.remove();
			addActor(_toolsTable);
		}
		setNeedsToBeDrawn();
	}

	/**
	 * Takes the background image away: when it is being replaced, the project's image, which
	 * every frame shows; else only from the current frame.
	 */
	public void userRequestsBackgroundClear(boolean isOverwrite)
	{
		if (isOverwrite)
		{
			if (_projectDataRef.animationBackground != null)
			{
				_projectDataRef.animationBackground.dispose();
				_projectDataRef.animationBackground = null;
			}
		}
		else
		{
			((FrameData) _framesModuleRef.getCurrentFrame()).setUsingImageBackground(false);
		}
	}

	/** Turns the culling of stick nodes outside the canvas on or off for the session. */
	public void enableCulling(boolean isEnabled)
	{
		_sessionDataRef.setStickNodeCullingEnabled(isEnabled);
	}

	/** The selection as the tools show it: what kind of thing is selected, and its figure ID. */
	static String selectionText(SessionData sessionData)
	{
		int selected = sessionData.getCurrentlySelected();
		int id = 0;
		if (selected == 1)
			id = sessionData.getCurrentlySelectedStickfigure().getID();
		else if (selected == 4)
			id = sessionData.getCurrentlySelectedSprite().getID();
		else if (selected == 5)
			id = sessionData.getCurrentlySelectedMC().getID();
		return App.localize("selected" + selected, id);
	}
}
