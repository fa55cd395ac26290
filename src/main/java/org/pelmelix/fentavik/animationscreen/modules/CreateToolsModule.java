package org.pelmelix.fentavik.animationscreen.modules;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import org.pelmelix.framework.Assets;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/**
 * The tools of the create screen, where stickfigures are built: the draw tool a touch on a node
 * uses (0 moves nodes, 1 to 7 add a segment of a limb type, 8 edits polyfills), the polyfill being
 * edited, the node count, the canvas zoom and the background image.
 */
public class CreateToolsModule extends Module
{
	/** A figure has at most this many nodes. */
	private static final int MAX_NODES = 400;

	private SessionData _sessionDataRef;

	private SelectBox<String> _drawToolSelectBox;
	private CheckBox _preserveVisualAngleCheckbox;
	private CheckBox _testSmartStretchCheckbox;
	private CheckBox _backgroundImageOnTopCheckbox;
	private Slider _backgroundImageTransparencySlider;
	private Label _nodeCountLabel;
	private Label _zoomLabel;

	/** 0 when no polyfill is being edited, 1 while one is. */
	private int _polyfillState;
	private StickNode _currentWorkingPolyfillAnchorRef;

	public CreateToolsModule(AnimationScreen animationScreenRef, FrameBuffer fboRef)
	{
		super(animationScreenRef, fboRef);
		_sessionDataRef = animationScreenRef.getSessionData();
	}

	@Override
	public void dispose()
	{
		_sessionDataRef = null;
		_currentWorkingPolyfillAnchorRef = null;
		super.dispose();
	}

	@Override
	public void initialize(Assets assets)
	{
		super.initialize(assets);
		float pad = 20 * App.assetScaling;
		Table table = new Table();
		table.setFillParent(true);
		table.setBackground(getTableGrayBackground());
		table.top().pad(pad).defaults().space(pad * 0.5f);
		_zoomLabel = new Label("", getToolsTitleLabelStyle());
		_zoomLabel.setAlignment(Align.center);
		table.add(_zoomLabel).colspan(2).expandX().fillX();
		table.row();
		_nodeCountLabel = new Label("", getToolsLabelStyle());
		_nodeCountLabel.setAlignment(Align.center);
		table.add(_nodeCountLabel).colspan(2).expandX().fillX();
		table.row();
		table.add(new Label(App.localize("drawTool"), getToolsLabelStyle()));
		_drawToolSelectBox = new SelectBox<String>(getSelectBoxStyle());
		String[] drawTools = new String[9];
		for (int i = 0; i < drawTools.length; i++)
			drawTools[i] = App.localize("drawTool" + i);
		_drawToolSelectBox.setItems(drawTools);
		// Its list opens on the stage, outside this module, so a choice redraws the module.
		_drawToolSelectBox.addListener(new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				setNeedsToBeDrawn();
			}
		});
		table.add(_drawToolSelectBox).fillX();
		table.row();
		_preserveVisualAngleCheckbox = new CheckBox(" " + App.localize("preserveVisualAngle"), getCheckBoxStyle());
		table.add(_preserveVisualAngleCheckbox).colspan(2).left();
		table.row();
		_testSmartStretchCheckbox = new CheckBox(" " + App.localize("testSmartStretch"), getCheckBoxStyle());
		table.add(_testSmartStretchCheckbox).colspan(2).left();
		table.row();
		_backgroundImageOnTopCheckbox = new CheckBox(" " + App.localize("backgroundImageOnTop"), getCheckBoxStyle());
		table.add(_backgroundImageOnTopCheckbox).colspan(2).left();
		table.row();
		table.add(new Label(App.localize("backgroundImageTransparency"), getToolsLabelStyle()));
		_backgroundImageTransparencySlider = new Slider(0f, 1f, 0.05f, false, getToolsSliderStyle());
		_backgroundImageTransparencySlider.setValue(0.5f);
		table.add(_backgroundImageTransparencySlider).fillX();
		addActor(table);

		updateZoomDisplay(1f);
		updateNodeCount();
	}

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		drawToFrameBuffer(batch, parentAlpha);
	}

	public int getDrawTool()
	{
		return _drawToolSelectBox.getSelectedIndex();
	}

	public void setDrawTool(int drawTool)
	{
		_drawToolSelectBox.setSelectedIndex(drawTool);
		setNeedsToBeDrawn();
	}

	/** Whether a pasted segment keeps the angle it was seen at rather than its angle to its parent. */
	public boolean isPreserveVisualAngleChecked()
	{
		return _preserveVisualAngleCheckbox.isChecked();
	}

	/** Whether the figure is shown as it stretches when animated, its static nodes hidden. */
	public boolean userIsTestingSmartStretch()
	{
		return _testSmartStretchCheckbox.isChecked();
	}

	/** Starts editing the polyfill of the anchor; touched nodes are added to it. */
	public void beginPolyfillEditing(StickNode anchor)
	{
		_polyfillState = 1;
		_currentWorkingPolyfillAnchorRef = anchor;
	}

	/** Ends the editing of a polyfill that was made. */
	public void finishPolyfillEditing()
	{
		_polyfillState = 0;
		_currentWorkingPolyfillAnchorRef = null;
	}

	/** Ends the editing of a polyfill whose anchor was taken away. */
	public void cancelPolyfillEditing()
	{
		_polyfillState = 0;
		_currentWorkingPolyfillAnchorRef = null;
	}

	public int getPolyfillState()
	{
		return _polyfillState;
	}

	/** The anchor of the polyfill being edited, or null. */
	public StickNode getCurrentWorkingPolyfillAnchor()
	{
		return _currentWorkingPolyfillAnchorRef;
	}

	/** Shows how many of the nodes a figure may have the selected stickfigure has. */
	public void updateNodeCount()
	{
		Stickfigure stickfigure = _sessionDataRef.getCurrentlySelectedStickfigure();
		_nodeCountLabel.setText(App.localize("nodeCount", stickfigure == null ? 0 : stickfigure.getNodeCount(true), MAX_NODES));
		setNeedsToBeDrawn();
	}

	/** Shows the canvas zoom as a percentage. */
	public void updateZoomDisplay(float zoom)
	{
		_zoomLabel.setText(App.localize("zoom", Math.round(zoom * 100f)));
		setNeedsToBeDrawn();
	}

	/** The create screen's background is the skin's stage color. */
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
}
