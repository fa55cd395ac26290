package org.pelmelix.fentavik.animationscreen.modules;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.utils.Align;

import org.pelmelix.framework.Assets;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.modules.tooltables.ToolTable;
import org.pelmelix.fentavik.animationscreen.modules.tooltables.UserChooseStickfigureToolTable;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionData;

/**
 * The tools of the movieclip screen: the canvas zoom, what is selected, the zoom of the preview
 * box that shows how much of the movieclip is seen, the background image and the project frame
 * traced behind the movieclip. While the user is asked to choose a figure, the prompt takes the
 * place of the tools.
 */
public class MovieclipToolsModule extends Module implements IAnimationBasedModule
{
	private ProjectData _projectDataRef;
	private SessionData _sessionDataRef;

	private ToolTable _toolsTable;
	private UserChooseStickfigureToolTable _userChooseStickfigureToolTable;
	private Label _zoomLabel;
	private Label _selectionLabel;
	private Label _traceLabel;
	private Slider _previewZoomSlider;
	private CheckBox _backgroundImageOnTopCheckbox;
	private Slider _backgroundImageTransparencySlider;
	private final Vector2 _previewZoomPosition = new Vector2();

	public MovieclipToolsModule(AnimationScreen animationScreenRef, FrameBuffer fboRef)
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
		super.dispose();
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
		_toolsTable.add(_zoomLabel).colspan(2).expandX().fillX();
		_toolsTable.row();
		_selectionLabel = new Label("", getToolsLabelStyle());
		_selectionLabel.setAlignment(Align.center);
		_toolsTable.add(_selectionLabel).colspan(2).expandX().fillX();
		_toolsTable.row();
		_toolsTable.add(new Label(App.localize("previewZoom"), getToolsLabelStyle()));
		_previewZoomSlider = new Slider(0.25f, 2f, 0.05f, false, getToolsSliderStyle());
		_previewZoomSlider.setValue(1f);
		_toolsTable.add(_previewZoomSlider).fillX();
		_toolsTable.row();
		_backgroundImageOnTopCheckbox = new CheckBox(" " + App.localize("backgroundImageOnTop"), getCheckBoxStyle());
		_toolsTable.add(_backgroundImageOnTopCheckbox).colspan(2).left();
		_toolsTable.row();
		_toolsTable.add(new Label(App.localize("backgroundImageTransparency"), getToolsLabelStyle()));
		_backgroundImageTransparencySlider = new Slider(0f, 1f, 0.05f, false, getToolsSliderStyle());
		_backgroundImageTransparencySlider.setValue(0.5f);
		_toolsTable.add(_backgroundImageTransparencySlider).fillX();
		_toolsTable.row();
		_traceLabel = new Label("", getToolsLabelStyle());
		_toolsTable.add(_traceLabel).colspan(2);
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
		_selectionLabel.setText(AnimateToolsModule.selectionText(_sessionDataRef));
		setNeedsToBeDrawn();
	}

	/** Shows the prompt to choose a figure in the place of the tools, or the tools again. */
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

	/** The scale of the preview box; at 1 it is the size of the canvas. */
	public float getPreviewZoom()
	{
		return _previewZoomSlider.getValue();
	}

	/** The offset of the preview box on the canvas. */
	public Vector2 getPreviewZoomPosition()
	{
		return _previewZoomPosition;
	}

	/** The movieclip screen's background is the skin's stage color. */
	public Color getBackgroundColor()
	{
		return getDefaultStageBGColor();
	}

	public boolean getBackgroundImageOnTop()
	{
		return _backgroundImageOnTopCheckbox.isChecked();
	}

	public float getBackgroundImageTransparency()
	{
		return _backgroundImageTransparencySlider.getValue();
	}

	/** Shows which frame of the project is traced behind the movieclip, if one is. */
	public void setFrameIndexToTrace(int frameIndex, boolean isTracing)
	{
		_traceLabel.setText(isTracing ? App.localize("tracingFrame", frameIndex + 1) : "");
		setNeedsToBeDrawn();
	}
}
