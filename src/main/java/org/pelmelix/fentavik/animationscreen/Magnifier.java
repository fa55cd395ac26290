package org.pelmelix.fentavik.animationscreen;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.modules.CanvasModule;
import org.pelmelix.fentavik.animationscreen.modules.Module;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.stickfigure.INode;
import org.pelmelix.framework.SubclassedFrameBufferBuilder;

/**
 * A window over the stage that shows the canvas magnified around a view centre, in canvas
 * coordinates: the canvas renders the view into the window's frame buffer whenever it has redrawn
 * or the centre moved. A touch on the canvas moves the centre there. A tap on a node in the view
 * selects it, so that the next touch on the canvas grabs it without moving the view; a tap beside
 * the nodes moves the centre there. A button shows or hides the nodes in the view.
 */
public class Magnifier extends Window implements Disposable {
	/** The size of the view, unscaled, and how much larger than on the canvas it shows things. */
	private static final float VIEW_SIZE = 360f, MAGNIFICATION = 3f;

	private SessionData _sessionDataRef;
	private AnimationScreen _animationScreenRef;
	private CanvasModule _canvasModuleRef;

	private FrameBuffer _frameBuffer;
	private Viewport _viewport;
	private ImageButton _nodesButton;
	private float _viewCenterX, _viewCenterY;
	private boolean _isEnabled = true;
	private boolean _needsRender = true;

	public Magnifier(SessionData sessionDataRef, AnimationScreen animationScreenRef, CanvasModule canvasModuleRef) {
		super(App.localize("magnifier"), Module.getWindowStyle());
		_sessionDataRef = sessionDataRef;
		_animationScreenRef = animationScreenRef;
		_canvasModuleRef = canvasModuleRef;
	}

	@Override
	public void dispose() {
		if (_frameBuffer != null) {
			_frameBuffer.dispose();
			_frameBuffer = null;
		}
		clear();
		_sessionDataRef = null;
		_animationScreenRef = null;
		_canvasModuleRef = null;
	}

	/** Makes the view and the buttons, with the icons of the atlas. */
	public void initialize(TextureAtlas atlas) {
		int size = (int) (VIEW_SIZE * App.assetScaling);
		_frameBuffer = SubclassedFrameBufferBuilder.createBasicExtended(Pixmap.Format.RGBA8888, size, size, false, false, true, true);
		_viewport = new StretchViewport(size, size);
		_viewport.update(size, size, true);

		TextureRegion viewRegion = new TextureRegion(_frameBuffer.getColorBufferTexture());
		viewRegion.flip(false, true);
		Image view = new Image(viewRegion);
		view.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				onViewTap(x, y);
			}
		});

		_nodesButton = new ImageButton(new TextureRegionDrawable(atlas.findRegion("icon_viewnodes_all")), null,
				new TextureRegionDrawable(atlas.findRegion("icon_viewnodes_none")));
		_nodesButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				_needsRender = true;
			}
		});
		ImageButton closeButton = new ImageButton(new TextureRegionDrawable(atlas.findRegion("x")));
		closeButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				_canvasModuleRef.hideMagnifier();
			}
		});

		getTitleTable().add(_nodesButton).padLeft(8f * App.assetScaling);
		getTitleTable().add(closeButton).padLeft(8f * App.assetScaling);
		add(view).size(size, size);
		pack();
		reset();
	}

	/** Whether the view shows the nodes. */
	public boolean getIsShowingNodes() {
		return !_nodesButton.isChecked();
	}

	/** Centres the view on the point of the canvas, in canvas coordinates. */
	public void setViewCenter(float x, float y) {
		_viewCenterX = x;
		_viewCenterY = y;
		_needsRender = true;
	}

	/** Centres the view on the canvas and shows the nodes. */
	public void reset() {
		setViewCenter(_canvasModuleRef.getWidth() * 0.5f, _canvasModuleRef.getHeight() * 0.5f);
		_nodesButton.setChecked(false);
	}

	/** A disabled magnifier is greyed out, keeps its view and takes no touches. */
	public void setEnabled(boolean enabled) {
		_isEnabled = enabled;
		setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
		getColor().a = enabled ? 1f : 0.5f;
		_needsRender = true;
	}

	/** A tap at (x, y) on the view: selects the node there, else centres the view there. */
	private void onViewTap(float x, float y) {
		float canvasX = _viewCenterX + (x - _frameBuffer.getWidth() * 0.5f) / MAGNIFICATION;
		float canvasY = _viewCenterY + (y - _frameBuffer.getHeight() * 0.5f) / MAGNIFICATION;
		INode node = _sessionDataRef.getMode() == 0
				? _canvasModuleRef.getSelectedNodeFromFigures(canvasX, canvasY, MAGNIFICATION, _sessionDataRef.getCurrentlySelectedNode())
				: null;
		if (node != null) {
			_animationScreenRef.setSessionSelectionToNode(node);
			_canvasModuleRef.setMagnifiedNodeSelected(true);
			_canvasModuleRef.setNeedsToBeDrawn();
		} else {
			setViewCenter(canvasX, canvasY);
		}
	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		_needsRender = true;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		boolean canvasRedrawn = _canvasModuleRef.getAndConsumeRedrawnFlag();
		if (_isEnabled && (canvasRedrawn || _needsRender)) {
			_needsRender = false;
			batch.end();
			_canvasModuleRef.renderMagnifierView(batch, _frameBuffer, _viewport, _viewCenterX, _viewCenterY, MAGNIFICATION);
			batch.begin();
		}
		super.draw(batch, parentAlpha);
	}
}
