package org.pelmelix.fentavik.animationscreen.modules;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import java.util.ArrayList;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.SNShapeRenderer;
import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.animationscreen.ArrowsWindow;
import org.pelmelix.fentavik.animationscreen.FilterBundle;
import org.pelmelix.fentavik.animationscreen.FrameCamera;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.animationscreen.IStageObject;
import org.pelmelix.fentavik.animationscreen.Magnifier;
import org.pelmelix.fentavik.animationscreen.NodeDrawTools;
import org.pelmelix.fentavik.animationscreen.QuickMenuTable;
import org.pelmelix.fentavik.animationscreen.QuickResizeTool;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.IFrameData;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.stickfigure.INode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/**
 * The module representing the central area where the stickfigures are drawn.
 */
public class CanvasModule extends Module{

	// ==================== MEMBERS ================
	
// ==================== REFERENCES ====================

	private FramesModule _framesModuleRef;
	private CreateToolsModule _createToolsModuleRef;
	private AnimateToolsModule _animateToolsModuleRef;
	private MovieclipToolsModule _movieclipToolsModuleRef;
	
	private SessionData _sessionDataRef;
	private ProjectData _projectDataRef;
	
	private SNShapeRenderer _shapeRendererRef;
	
	private FilterBundle _filterBundle;
	
	private float _fullscreenWidth = 0.0F;
	private float _fullscreenHeight = 0.0F;
	
	// The following data is used when drawing the tracing stickfigure and filling the tracing FBO
	private boolean _tracingFBODirty = false;
	private boolean _previousOnionSkinDirty = false;
	private boolean _nextOnionSkinDirty = false;
	private boolean _flagNextOnionSkinBlank = false;
	
	private Stickfigure _stickfigureToTraceRef;
	private FrameData _frameDataToTraceRef;
	
	private Matrix4 _rememberedMatrix;
	
	
	// ZOOM
	private int _zoomNotch = 10;
	private float _zoom = 1.0F;
	private float _zoomGoal = 1.0F;
	
	// Private variables used in handling drag operations
	private boolean _isActiveDragging = false;
	private boolean _isDraggingCanvas = false;
	private boolean _isZoomingCanvas = false;
	
	private boolean _isTouchDownOnSameNode = false;
	
	/** The position the user has zoomed in on.  This value is used to determine the translation needed
	  * to draw the frame data so that it is zoomed. */
	private Vector2 _zoomPosition;
	
	// Separate zoom level data for the movieclip screen
	private int _rememberedZoomNotchMovieclipScreen = 0;
	private float _rememberedZoomPositionXMovieclipScreen = 0.0F;
	private float _rememberedZoomPositionYMovieclipScreen = 0.0F;
	
	
	
	// Quick Resize Tool and Quick Menu
	private QuickMenuTable _quickMenuTable;
	private QuickResizeTool _quickResizeTool;
	
	// Magnifier tool
	private Magnifier _magnifier;
	private boolean _showMagnifierWhenEnterNormalMode = false;

	private ArrowsWindow _arrowsWindow;
	
	private boolean _showArrowsWhenEnterNormalMode = false;
	private boolean _showArrowsWhenEnterAnimationScreen = false;
	
	private boolean _isTracingBG = false;
	
	private FrameBuffer _tracingFrameBuffer;
	private FrameBuffer _nextOnionSkinFrameBuffer;
	
	private TextfieldBox _watermarkText;
	
	// Indicates which screen data is in the zoomPosition Vector2
	private int _currentScreenForZoomData = 0; 
	

	/**
	 * Redraw FBO for the next onion skin frames
	 */
	private void redrawNextOnionSkin() {
		// The dirty flag is cleared first, so it is cleared on the blank path too, and the FBO is
		// not redrawn until something marks it dirty again.
		this._nextOnionSkinDirty = false;
	
		int numNextFrames = this._sessionDataRef.getNumNextOnionSkinFrames();
		
		// Leave the FBO blank if no next frames are shown
		// OR if we're currently viewing the last frame
		if (numNextFrames<=0 || 
		_framesModuleRef.getCurrentFrameIndex()>=_framesModuleRef.getFramesContainer().frames.size()-1) {
			// The FBO is neither cleared nor drawn here. Only this flag marks its old contents as
			// blank.
			this._flagNextOnionSkinBlank = true;
			return;
		}
		else{
			redrawOnionSkin(true, numNextFrames, _nextOnionSkinFrameBuffer);
			_flagNextOnionSkinBlank = false;
		}
	}
	
	/**
	 * Draws up to numberOfSteps frames before or after the current one into frameBuffer, starting
	 * with the farthest. Both renderers get the batch's projection back at the end, so they are
	 * expected to share the same projection on entry.
	 */
	private void redrawOnionSkin(boolean drawNextSteps, int numberOfSteps, FrameBuffer frameBuffer){

		// Matrix4.scale changes the matrix in place, and the getter returns the renderer's own
		// matrix. The original must be copied here so it can be restored afterwards.
		_rememberedMatrix.set(_filterBundle.batch.getProjectionMatrix());
		// This maps world units onto the FBO size. For example, a world width of 1280 and an FBO
		// width of 640 gives 1280/640*0.5 = 1.0.
		float scaleX = this.getStage().getViewport().getWorldWidth()/frameBuffer.getWidth() * 0.5f;
		float scaleY = this.getStage().getViewport().getWorldHeight()/frameBuffer.getHeight() * 0.5f;

		_shapeRendererRef.setProjectionMatrix(_shapeRendererRef.getProjectionMatrix().scale(scaleX, scaleY, 1f));
		_filterBundle.batch.setProjectionMatrix(_filterBundle.batch.getProjectionMatrix().scale(scaleX, scaleY, 1f));
		Batch batchRef = _filterBundle.batch;
		
		frameBuffer.begin();					
		Gdx.gl.glClearColor(0, 0, 0, 0);
		Gdx.gl.glClear(GL30.GL_COLOR_BUFFER_BIT);
		
		
		// This shifts the drawing so the zoom position lands in the middle of the canvas. For
		// example, a width of 800 and a zoomPosition.x of 300 gives an offset of 100.
		float cameraOffsetX = this.getWidth()*0.5f - _zoomPosition.x;
		float cameraOffsetY = this.getHeight()*0.5f - _zoomPosition.y;

		// Iterate through the NEXT or PREV frames, starting with the farthest one.
		// Draw each frame's figures, textfield box outlines and camera rectangle
		
		int frameIndexStart = _framesModuleRef.getCurrentFrameIndex();
		
		ArrayList<IFrameData> projectFrames = _framesModuleRef.getFramesContainer().frames;
		
		while (numberOfSteps > 0){
			// The farthest frame comes first. For example, with current index 5 and 3 next steps,
			// the order is 8, 7, 6.
			int frameIndex = drawNextSteps ? frameIndexStart+numberOfSteps : frameIndexStart-numberOfSteps;
			numberOfSteps--;
			
			// The counter is decremented before this skip, so indices outside the frame list never
			// stall the loop.
			if (frameIndex < 0 || frameIndex >= projectFrames.size()) continue;

			// ============ Step 1 of 2: Draw the objects in this frame (not the outline of the frame camera) ===========

			IFrameData frameData = projectFrames.get(frameIndex);
			ArrayList<IDrawableFigure> drawableFigures = frameData.getDrawableFigures();
			
			NodeDrawTools nodeDrawTools = _animationScreenRef.getNodeDrawTools();
			
			// Draw into the onion skin FBO
			this._filterBundle.setDefaultFBO(frameBuffer, 0, 0, false, true);
			_shapeRendererRef.begin(SNShapeRenderer.ShapeType.Filled);
			
			// Skip filters while dragging unless they are set to render when dragging
			FilterBundle filterBundleToUse = this._filterBundle;
			// Filters are dropped while dragging, canvas dragging or zooming, unless the session
			// asks for filters to render during drags.
			if (_sessionDataRef.getRenderFiltersWhenDragging() == false && (_isActiveDragging || _isDraggingCanvas || this._isZoomingCanvas)){
				filterBundleToUse = null;
			}
			int numOfFigures = drawableFigures.size();
			for (int i=0; i<numOfFigures; i++) {
				if (drawableFigures.get(i).isVisibleInOnionSkin()) {
					drawableFigures.get(i).drawLimbs(_shapeRendererRef, batchRef, filterBundleToUse, cameraOffsetX, cameraOffsetY, _zoomPosition.x, _zoomPosition.y, _zoom, false, null, false, false);
				}
			}
			_shapeRendererRef.end();
			
			// Switch back to the main screen FBO
			_filterBundle.setDefaultFBO(_animationScreenRef.getScreenFBO(), this.getX(), this.getY(), true, true);
	
			// Only FrameData carries text boxes and a frame camera. Other IFrameData kinds
			// contribute their figures only.
			if (frameData instanceof FrameData) {
				FrameData frameDataRef = (FrameData)frameData;
				
				// Draw the TextfieldBoxes
				ArrayList<TextfieldBox> tempTextfieldBoxes = frameDataRef.getTextfieldBoxes();
				// A null text box list counts as empty.
				int numberTextBoxes = tempTextfieldBoxes == null ? 0 : tempTextfieldBoxes.size();
				if (numberTextBoxes > 0){
					
					batchRef.begin();
					batchRef.setColor(1f, 1f, 1f, 1f);
					
					for (int j=0; j<numberTextBoxes; j++){
						
						TextfieldBox t = tempTextfieldBoxes.get(j);
						t.drawOutline(nodeDrawTools, cameraOffsetX, cameraOffsetY, _zoomPosition.x, _zoomPosition.y, _zoom, false, true);
						
					}
					
					batchRef.end();
				}
				
				
				// ============ Step 2 of 2: Render the frame camera as an onion skin rectangle ===========================
						
						FrameCamera frameCamera = frameDataRef.getFrameCamera();

						float frameCamAngle = frameCamera.getCameraRotationDeg();
						float frameCamScale = frameCamera.getCameraScale();
						float frameCamRectLeft = frameCamera.getCameraOffsetX();
						float frameCamRectTop = frameCamera.getCameraOffsetY();
						
						// Scale the frame camera dimensions by the frame camera scale and the canvas zoom level
						float w = this.getWidth()*frameCamScale*_zoom;
						float h = this.getHeight()*frameCamScale*_zoom;
						
						// This applies the zoom about the canvas centre. For example, zoom 2,
						// width 800 and a left edge plus offset of 0 gives 0*2 - 800*1*0.5 = -400.
						frameCamRectLeft = (frameCamRectLeft+cameraOffsetX)*_zoom - this.getWidth()*(_zoom-1f)*0.5f;
						frameCamRectTop  = (frameCamRectTop+cameraOffsetY)*_zoom - this.getHeight()*(_zoom-1f)*0.5f;
						
						if (frameCamAngle!=0){
							// Rotate around the center of the camera rectangle
							float tX = frameCamRectLeft + w*0.5f;
							float tY = frameCamRectTop + h*0.5f;
							// The translate-rotate-translate turns the rectangle about its own
							// centre. The matrix is reset to identity only when the angle is
							// non-zero, so it is assumed to be identity on entry.
							_shapeRendererRef.setTransformMatrix(_shapeRendererRef.getTransformMatrix().translate(tX, tY, 0f).rotate(0, 0, 1, frameCamAngle).translate(-tX, -tY, 0f));
						}
						

						// Draw the camera outline with GL_ONE/GL_ZERO blending, then revert to the usual blending.
						Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ZERO);
						
						_shapeRendererRef.begin(SNShapeRenderer.ShapeType.Line);
						_shapeRendererRef.setColor(1,1,1,1);
						Color grayColor = App.COLOR_CAM_ONIONSKIN_GRAY;
						Color redColor = App.COLOR_CAM_ONIONSKIN_RED;
						_shapeRendererRef.rect(
								frameCamRectLeft, 
								frameCamRectTop, 
								w + 1f, 
								h + 1f, grayColor, redColor, grayColor, redColor);
							_shapeRendererRef.end();
							
							
						// Standard alpha blending is set explicitly, not restored from saved
						// state, so any other blend mode in use before this call is lost.
						Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
							
						if (frameCamAngle!=0){
							_shapeRendererRef.setTransformMatrix(_shapeRendererRef.getTransformMatrix().idt());
						}
				} // end if frameData is FrameData
			
		}

		// Both projections are restored before the FBO ends, undoing the in-place scaling above.
		_filterBundle.batch.setProjectionMatrix(_rememberedMatrix);
		_shapeRendererRef.setProjectionMatrix(_rememberedMatrix);
		
	
		frameBuffer.end();
	}
	
	

	/** 
	 * Redraws the _tracingFrameBuffer with the stickfigure or frame being traced.
	 * */
	private void redrawTracedStickfigureOrFrame() {
		// Make sure we actually have a stickfigure or frame to trace
		if (_stickfigureToTraceRef == null && _frameDataToTraceRef == null) return;
		
		NodeDrawTools nodeDrawTools = _animationScreenRef.getNodeDrawTools();

		// The flag is cleared only after the null check. With nothing to trace, it stays dirty.
		_tracingFBODirty = false;
		
		// Unlike the onion skins, this remembers the shape renderer's projection and gives that
		// matrix back to both renderers.
		_rememberedMatrix.set(_shapeRendererRef.getProjectionMatrix());
		float scaleX = this.getStage().getViewport().getWorldWidth()/_tracingFrameBuffer.getWidth() * 0.5f;
		float scaleY = this.getStage().getViewport().getWorldHeight()/_tracingFrameBuffer.getHeight() * 0.5f;

		_shapeRendererRef.setProjectionMatrix(_shapeRendererRef.getProjectionMatrix().scale(scaleX, scaleY, 1f));
		_filterBundle.batch.setProjectionMatrix(_filterBundle.batch.getProjectionMatrix().scale(scaleX, scaleY, 1f));
		Batch batchRef = _filterBundle.batch;
		
		_tracingFrameBuffer.begin();
		
		Gdx.gl.glClearColor(0, 0, 0, 0);
		Gdx.gl.glClear(GL30.GL_COLOR_BUFFER_BIT);
		
		if (_stickfigureToTraceRef != null){
			// This path uses a different offset from the frame path below. For example, a width of
			// 800, zoom 1 and a zoomPosition.x of 400 gives 400 here, while the frame path gives
			// 0.
			float cameraOffsetX = this.getWidth() + this.getWidth()*0.5f*(_zoom-1f) - _zoomPosition.x;
			float cameraOffsetY = this.getHeight() + this.getHeight()*0.5f*(_zoom-1f) - _zoomPosition.y;
			
			// No filters are applied to a traced stickfigure
			_shapeRendererRef.begin(SNShapeRenderer.ShapeType.Filled);

			
			// The traced stickfigure is drawn with no filters, and it does not redirect the filter
			// bundle's default FBO.
			_stickfigureToTraceRef.drawLimbs(
					_shapeRendererRef,
					batchRef,
					null, 
					cameraOffsetX, cameraOffsetY, 
					_zoomPosition.x, _zoomPosition.y,
					_zoom, 
					false,
					null,
					false,
					false
					);
			_shapeRendererRef.end();
			
			// Draw Nodes
			batchRef.begin();
			batchRef.setColor(1,1,1,1);
			_stickfigureToTraceRef.drawNodes(
					nodeDrawTools,
					cameraOffsetX, cameraOffsetY, 
					_zoomPosition.x, _zoomPosition.y,
				_zoom, 
				false,
				false,
				null,
				false
			);
			batchRef.end();
			
		
		}
		else{
			// Trace the figures in the frame data.
			ArrayList<IDrawableFigure> drawableFigures = this._frameDataToTraceRef.getDrawableFigures();

			float cameraOffsetX = this.getWidth()*0.5f - _zoomPosition.x;
			float cameraOffsetY = this.getHeight()*0.5f - _zoomPosition.y;
			
			// Draw into the tracing FBO
			this._filterBundle.setDefaultFBO(_tracingFrameBuffer, 0, 0, false, true);
			
			_shapeRendererRef.begin(SNShapeRenderer.ShapeType.Filled);
			
			for (int j=0, s=drawableFigures.size(); j<s; j++) {
				IDrawableFigure d = drawableFigures.get(j);
				d.drawLimbs(_shapeRendererRef, batchRef, this._filterBundle, cameraOffsetX, cameraOffsetY,
						_zoomPosition.x, _zoomPosition.y,
						_zoom, false, null, false, false);
			}
			_shapeRendererRef.end();
			
			// Draw the nodes
			
			batchRef.begin();
			
			batchRef.setColor(1, 1, 1, 1);
			for (int j=0, s=drawableFigures.size(); j<s; j++) {
				IDrawableFigure figure = drawableFigures.get(j);
				figure.drawNodes(nodeDrawTools, cameraOffsetX, cameraOffsetY,
						_zoomPosition.x, _zoomPosition.y,
						_zoom, false, false, null, false);
			}
			batchRef.end();
		
			// Reset to the screen FBO
			this._filterBundle.setDefaultFBO(_animationScreenRef.getScreenFBO(), this.getX(), this.getY(), true, true);
		}
		
		
		_shapeRendererRef.setProjectionMatrix(_rememberedMatrix);
		_filterBundle.batch.setProjectionMatrix(_rememberedMatrix);
		
		
				
		_tracingFrameBuffer.end();
	}
	
	// ================== GETTERS SETTERS =================
	
	public void setTracingStickfigure(Stickfigure stick){
		if (stick != null){
			// The frame trace must be cleared before setting the flag, because clearing it sets
			// _isTracingBG to false. The recursion ends because the null branch calls neither
			// setter.
			setTracingFrameData(null);
			_isTracingBG = true;
			this._stickfigureToTraceRef = stick;
		}
		else{
			_isTracingBG = false;
			_stickfigureToTraceRef = null;
		}
		
		this._tracingFBODirty = true;
		setNeedsToBeDrawn();
	}
	public void setTracingFrameData(FrameData frame){
		if (frame != null){
			// Mirrors setTracingStickfigure: the other trace is cleared first, then the flag is
			// set. Only one of the two trace references is ever non-null after either setter.
			setTracingStickfigure(null);
			_isTracingBG = true;
			this._frameDataToTraceRef = frame;
		}
		else{
			_isTracingBG = false;
			_frameDataToTraceRef = null;
		}
		
		this._tracingFBODirty = true;
		setNeedsToBeDrawn();
	}
	
	public FrameBuffer getTracingFBO(){
		return _tracingFrameBuffer;
	}
	
	/**
	 * Updates the watermark text's content, color and position.
	 */
	public void updateWatermark(){
		_watermarkText.setText(_projectDataRef.watermarkText);
		_watermarkText.setColor(_projectDataRef.watermarkColor);
		// This places the watermark left of and below the origin by its own size plus a margin.
		// For example, assetScaling 1 and a width of 200 gives x = -232.
		_watermarkText.setPosition(
				-_watermarkText.getWidth() - 32*App.assetScaling, 
				-_watermarkText.getHeight() - 16*App.assetScaling);
		
		setNeedsToBeDrawn();
	}
	
	
	
	public void onFilterShowingStateChanged(){
		if (this._filterBundle != null){
			// State 0 shows no filters, state 2 shows all filters
			this._filterBundle.setEnabled(_sessionDataRef.getFilterShowingState() != 0);
			this._filterBundle.setBlurEnabled(_sessionDataRef.getFilterShowingState() == 2);
			this._filterBundle.setGlowEnabled(_sessionDataRef.getFilterShowingState() == 2);
		}
		
		// All three FBOs hold filtered drawings, so every one must be redrawn.
		this._tracingFBODirty = true;
		this._previousOnionSkinDirty = true;
		this._nextOnionSkinDirty = true;
		
		
		
		setNeedsToBeDrawn();
	}
	public void onFiltersQualityChanged(){
		if (this._filterBundle != null)
			this._filterBundle.setUVQuality(_sessionDataRef.getFiltersQuality());
		
		this._tracingFBODirty = true;
		this._previousOnionSkinDirty = true;
		this._nextOnionSkinDirty = true;
		
		
		
		setNeedsToBeDrawn();
	}
	
	public void enableQuickResizeTool(boolean enabled){
		_quickResizeTool.setEnabled(enabled);
		setNeedsToBeDrawn();
	}
	
	public void enableQuickResizeToolDuringDrag(boolean enabled){
		_quickResizeTool.setEnabledDuringDrag(enabled);
		setNeedsToBeDrawn();
	}
	
	/** Show the Quick Resize Tool for an object. If the object is null, just hide it.  */
	public void showQuickResizeTool(IStageObject objectWithinView, INode node){
		
		if (objectWithinView == null){
			_quickResizeTool.hide();
		}
		else {
			if (objectWithinView instanceof TextfieldBox && ((TextfieldBox)objectWithinView).isLockedToCamera()){
				// Textfield boxes locked to camera can't be resized
				_quickResizeTool.hide();
				return;
			}
			
			// When the session has the tool switched off, this returns without hiding it.
			if (_sessionDataRef.getIsShowingQuickResizeTool() == false) return;
			
			// Now show it!
			repositionQuickResizeTools();
			this._quickResizeTool.show(objectWithinView, _sessionDataRef.getScreen(), node);
		}
	}
	
	
	
	public void onSessionScreenChange() {
		
		if (this._quickMenuTable!=null)
			this._quickMenuTable.update();
		this._arrowsWindow.update();
		showQuickResizeTool(null, null);
		
		// The zoom must be remembered before _currentScreenForZoomData changes, so it is stored
		// under the screen being left.
		rememberZoom();
		
		_currentScreenForZoomData = _sessionDataRef.getScreen();
		
		if (_sessionDataRef.getScreen() == 0){
			resetZoom(true);
			// The zoom snaps straight to its goal on a screen change, so no zoom transition runs.
			_zoom = _zoomGoal;
			
			// Update the zoom level display
			this._animateToolsModuleRef.updateZoomDisplay(_zoom);
			// Entering the animation screen resets the remembered movieclip zoom to notch 10,
			// centred on the canvas.
			_rememberedZoomNotchMovieclipScreen = 10;
			_rememberedZoomPositionXMovieclipScreen = this.getWidth()*0.5f;
			_rememberedZoomPositionYMovieclipScreen = this.getHeight()*0.5f;
			
			if (this._showArrowsWhenEnterAnimationScreen){
				this._showArrowsWhenEnterAnimationScreen = false;
				showArrows();
			}
		}
		else if (_sessionDataRef.getScreen() == 1){
			resetZoom();
			_zoom = _zoomGoal;

			// Update the zoom level display
			this._createToolsModuleRef.updateZoomDisplay(_zoom);
			
			// Hide the arrows, and show them again when returning to the animation screen
			if (this._arrowsWindow.getStage() != null){
				this._showArrowsWhenEnterAnimationScreen = true;
				hideArrows();
			}
			
			showQuickResizeTool(null, null);
		}
		else if (_sessionDataRef.getScreen() == 2){
			resetZoom(true);
			_zoom = _zoomGoal;
			
			// Update the zoom level display
			this._movieclipToolsModuleRef.updateZoomDisplay(_zoom);
		}
		
		
		_tracingFBODirty = true;
		_previousOnionSkinDirty = true;
		_nextOnionSkinDirty = true;
		
		_magnifier.reset();
		
		// The trace references are cleared directly, bypassing the setters, so this does not call
		// setNeedsToBeDrawn.
		_isTracingBG = false;
		_stickfigureToTraceRef = null;
		_frameDataToTraceRef = null;
		
	}
	
	
	
	public void onSessionModeChange(){
		
		if (_quickMenuTable!=null){
			_quickMenuTable.update();
		}
		this._arrowsWindow.update();
		
		showQuickResizeTool(null, null);
		
		int mode = _sessionDataRef.getMode();	
		
		// Mode 3 is playback
		if (mode == 3){
			_zoomNotch = 10;
			calculateZoomFromZoomNotch();
			
			if (this._sessionDataRef.getIsPlayFullscreen() == true){
				// Fullscreen playback centres on the fullscreen size instead of the canvas size.
				this._zoomPosition.set(this._fullscreenWidth*0.5f, this._fullscreenHeight*0.5f);
				this.setFilterBundleToDefault(false);
			}
			else{
				this._zoomPosition.set(this.getWidth()*0.5f, this.getHeight()*0.5f);
			}
			
			if (this._sessionDataRef.getScreen() == 0)
				this._animateToolsModuleRef.updateZoomDisplay(this._zoom);
			else
				this._movieclipToolsModuleRef.updateZoomDisplay(this._zoom);
			
			// The magnifier and arrows are remembered as shown, but they are restored only on
			// entering mode 0, not on any other non-playback mode.
			if (_magnifier.getStage() != null){
				_showMagnifierWhenEnterNormalMode = true;
				hideMagnifier();
			}
			
			if (this._arrowsWindow.getStage() != null){
				this._showArrowsWhenEnterNormalMode = true;
				hideArrows();
			}
			
			if (_quickMenuTable != null){
				hideQuickMenu(false);
			}
		}
		
		// Disable the Magnifier in playback mode
		if (mode == 3){
			_magnifier.setEnabled(false);
		}
		else{
			_magnifier.setEnabled(true);
		}
		// Mode 0 is normal mode
		if (mode == 0){
			
			if (_showMagnifierWhenEnterNormalMode){
				_showMagnifierWhenEnterNormalMode = false;
				showMagnifier();
			}
			
			if (this._showArrowsWhenEnterNormalMode){
				this._showArrowsWhenEnterNormalMode = false;				
				showArrows();
			}
			
			if (_sessionDataRef.getQuickMenuIsEnabled()){
				showQuickMenu();
			}
		}
	}
	
	public void onSessionSelectionChange(){
		
		if (_quickMenuTable!=null){
			_quickMenuTable.update();
		}
		this._arrowsWindow.update();
		
		// While a touch is held, the resize tool stays hidden. It is shown again for the selection
		// once the touch is released.
		if (Gdx.input.isTouched()){
			showQuickResizeTool(null, null);
		}
		else{
			if (_sessionDataRef.getIsShowingQuickResizeTool() && this._isTouchDownOnSameNode==false){
				_quickResizeTool.setTemporaryToggleOn(true);
			}
			
			// Setup the quick resize tool
			if (_sessionDataRef.getCurrentlySelectedStickfigure() != null){
				showQuickResizeTool(_sessionDataRef.getCurrentlySelectedStickfigure(), _sessionDataRef.getCurrentlySelectedNode());
			}
			else if (_sessionDataRef.getCurrentlySelectedMC() != null){
				showQuickResizeTool(_sessionDataRef.getCurrentlySelectedMC(), _sessionDataRef.getCurrentlySelectedNode());
			}
			else if (_sessionDataRef.getCurrentlySelectedSprite() != null){
				showQuickResizeTool(_sessionDataRef.getCurrentlySelectedSprite(), null);
			}
			else if (_sessionDataRef.getCurrentlySelectedTextfieldBox() != null){
				showQuickResizeTool(_sessionDataRef.getCurrentlySelectedTextfieldBox(), null);
			}
			else{
				showQuickResizeTool(null, null);
			}
		}
	}
	
	
	
	public void showQuickMenu(){
		Actor quickMenuActor = this._quickMenuTable;
		if (quickMenuActor!=null){
			if (quickMenuActor.isVisible() == false){
				this._quickMenuTable.setVisible(true);
				setNeedsToBeDrawn();
			}
		}
		else{
			// The quick menu is created on the first call only. Later calls just make it visible
			// again.
			_quickMenuTable = new QuickMenuTable(_animationScreenRef, this);
			_quickMenuTable.initialize(0, getHeight());
			this.addActor(_quickMenuTable);

			setNeedsToBeDrawn();
		}
	}

}
