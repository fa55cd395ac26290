package org.pelmelix.fentavik.animationscreen.modules;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import java.util.ArrayList;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.SNShapeRenderer;
import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.animationscreen.FilterBundle;
import org.pelmelix.fentavik.animationscreen.FrameCamera;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.animationscreen.NodeDrawTools;
import org.pelmelix.fentavik.animationscreen.QuickMenuTable;
import org.pelmelix.fentavik.animationscreen.QuickResizeTool;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.movieclip.MCNode;
import org.pelmelix.fentavik.movieclip.MCReference;
import org.pelmelix.fentavik.sprite.SpriteNode;
import org.pelmelix.fentavik.sprite.SpriteRef;
import org.pelmelix.fentavik.stickfigure.INode;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/**
 * Renders the whole canvas into the module's frame buffer each time it is marked as needing a
 * redraw: background, onion skins, figures, textfield boxes, the editing overlays or playback
 * bars, then the quick tools on top.
 */
public class CanvasModule extends Module {

  // Debug toggle passed to the figures when drawing their limbs
  public static boolean DEBUG_USE_TILDE_RENDER_AA = false;

  private Texture _backgroundImageRef;
  private CreateToolsModule _createToolsModuleRef;
  private BitmapFont _drawOrderBitmapFont;
  private ArrayList<IDrawableFigure> _figuresRef;
  private FilterBundle _filterBundle;
  private FrameData _frameDataToTraceRef;
  private FramesModule _framesModuleRef;
  private Rectangle _fullscreenScissorBounds;
  private GlyphLayout _glyphLayout;
  private MovieclipToolsModule _movieclipToolsModuleRef;
  private FrameBuffer _nextOnionSkinFrameBuffer;
  private FrameCamera _playingFrameCamera;
  private FrameBuffer _previousOnionSkinFrameBuffer;
  private QuickMenuTable _quickMenuTable;
  private QuickResizeTool _quickResizeTool;
  private Rectangle _scissorBounds;
  private SNShapeRenderer _shapeRendererRef;
  private Stickfigure _stickfigureToTraceRef;
  private ShaderProgram _textfieldBoxDFShaderRef;
  private ArrayList<TextfieldBox> _textfieldBoxesRef;
  private ArrayList<TextfieldBox> _textfieldsAboveWidescreenRef;
  private TextfieldBox _watermarkText;
  private Rectangle _ytShortsFullscreenScissorBounds;
  private Rectangle _ytShortsScissorBounds;
  private Vector2 _zoomPosition;
  private float _fullscreenScale = 0.0f;
  private float _fullscreenWidth = 0.0f;
  private float _fullscreenHeight = 0.0f;
  private float _fullscreenX = 0.0f;
  private float _fullscreenY = 0.0f;
  private boolean _drawTweenedTextfieldBoxes = false;
  /**
   * Dirty flags let the tracing and onion skin buffers be re-rendered only when their content
   * changed, rather than on every canvas redraw.
   */
  private boolean _tracingFBODirty = false;
  private boolean _previousOnionSkinDirty = false;
  private boolean _nextOnionSkinDirty = false;
  private boolean _flagPreviousOnionSkinBlank = false;
  private boolean _flagNextOnionSkinBlank = false;
  private float _zoom = 1.0f;
  private boolean _isActiveDragging = false;
  private boolean _isDraggingCanvas = false;
  private boolean _isZoomingCanvas = false;
  private boolean _isUsingCreationOrMovieclipBackgroundImage = false;
  private float _backgroundImageWidth = 0.0f;
  private float _backgroundImageHeight = 0.0f;
  private float _viewableCanvasWidth = 0.0f;
  private float _viewableCanvasHeight = 0.0f;
  private boolean _isWaitingForUserToChooseFigure = false;
  private boolean _isWaitingForUserToChooseFigureAllowMCs = true;
  private boolean _hasBeenRedrawnFlag = false;
  private float _guidelineX = 0.0f;
  private float _guidelineY = 0.0f;
  private boolean _isTracingBG = false;
  private ProjectData _projectDataRef;
  private SessionData _sessionDataRef;

//// CONFIG DRAWING ////
  // Draws this module to the screen
  @Override
  public void draw(Batch batch, float parentAlpha) {

    // Draw module normally
    if (_needsToBeDrawn) {

      // Preprocessing
      _needsToBeDrawn = false;
      _hasBeenRedrawnFlag = true;
      // The incoming batch is ended so the onion skin and tracing redraws below can switch frame
      // buffers with no batch open; drawing resumes after this module's buffer is bound.
      batch.end();

      // Check before doing any other operations if onion skin is supposed to be shown or not
      boolean showOnionSkin = true;
      // While panning or zooming, onion skins are dropped unless the session preference keeps
      // them; the same flag gates both the redraw and the drawing of the skins.
      if (!_sessionDataRef.getDrawOnionSkinWhenMovingStage() && (_isDraggingCanvas || _isZoomingCanvas)) {
        showOnionSkin = false;
      }

      // Redraw onion skin frame buffers if necessary
      if (_sessionDataRef.getScreen() != 1 && showOnionSkin && _sessionDataRef.getMode() != 3) {
        // The onion skin buffers are never refreshed during playback or on the creation screen,
        // because they are never drawn there.
        if (_previousOnionSkinDirty) redrawPreviousOnionSkin();
        if (_nextOnionSkinDirty) redrawNextOnionSkin();
      }

      // Redraw the traced stickfigure or frame if it's dirty
      if (_sessionDataRef.getScreen() != 0) {

        // The tracing buffer is only refreshed when tracing is on and there is a figure or frame
        // to trace.
        if (_isTracingBG && (_stickfigureToTraceRef != null || _frameDataToTraceRef != null)) {
          if (_tracingFBODirty) redrawTracedStickfigureOrFrame();
        }

      }

      // Start drawing to the fbo
      FrameBuffer.unbind();
      // Everything from here on renders into the module's own buffer; the default buffer is bound
      // again at the very end.
      _fboRef.bind();
      batch.begin();


      // Detect if we're in a YouTube Shorts project or not
      boolean isYTShortsProject = _projectDataRef.isYoutubeShorts && _sessionDataRef.getScreen() == 0;

      // When playing, set scissors and background color appropriately w.r.t. whether we're full screen, and/or a YouTube shorts project
      if (_sessionDataRef.getMode() == 3) {
        // Every branch below leaves exactly one scissor pushed, matching the single pop before the
        // final unbind.
        if (_sessionDataRef.getIsPlayFullscreen()) {
          // Fullscreen clears the entire buffer to black before scissoring, so anything outside
          // the playback area stays black.
          Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
          Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
          if (isYTShortsProject) ScissorStack.pushScissors(_ytShortsFullscreenScissorBounds);
          else ScissorStack.pushScissors(_fullscreenScissorBounds);
        } else {

          // For YouTube Shorts, clear the whole canvas area to black before scissoring to the Shorts area
          if (isYTShortsProject) {
            // This scissor is pushed and popped only to limit the black clear to the canvas; the
            // Shorts area is then scissored for the rest of the draw.
            ScissorStack.pushScissors(_scissorBounds);
            Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            ScissorStack.popScissors();
            ScissorStack.pushScissors(_ytShortsScissorBounds);
          }
          else ScissorStack.pushScissors(_scissorBounds);
        }
      } else {
        ScissorStack.pushScissors(_scissorBounds);
      }
      Color backgroundColor;
      // On the frames screen the current frame is assumed to be FrameData.
      if (_sessionDataRef.getScreen() == 0) backgroundColor = ((FrameData) _framesModuleRef.getCurrentFrame()).getBackgroundColor();
      else if (_sessionDataRef.getScreen() == 1) backgroundColor = _createToolsModuleRef.getBackgroundColor();
      else backgroundColor = _movieclipToolsModuleRef.getBackgroundColor();

      // If the quickmenu is visible, hide it for drawing
      boolean quickMenuWasVisible = false;
      // The quick tools are hidden so super.draw does not paint them beneath the figures; they are
      // drawn last, on top, and made visible again there.
      if (_quickMenuTable != null && _quickMenuTable.isVisible()) {
        _quickMenuTable.setVisible(false);
        quickMenuWasVisible = true;
      }

      // Same with quick resize tool
      boolean quickResizeWasVisible = false;
      if (_quickResizeTool.isVisible()) {
        _quickResizeTool.setVisible(false);
        quickResizeWasVisible = true;
      }

      // First draw the background color
      Gdx.gl.glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, 1f);
      // The background alpha is forced to 1, so the canvas is always opaque whatever alpha the
      // stored colour has.
      Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

      // Update all the math involving the canvas drawing
      super.draw(batch, parentAlpha);
      // The canvas bounds default to the module's own bounds; fullscreen playback replaces them
      // with the precomputed fullscreen rectangle and scale.
      float widthToUse = getWidth();
      float heightToUse = getHeight();
      float positionX = getX();
      float positionY = getY();
      float scaleToUse = 1.0f;
      if (_sessionDataRef.getMode() == 3 && _sessionDataRef.getIsPlayFullscreen()) {
        widthToUse = _fullscreenWidth;
        heightToUse = _fullscreenHeight;
        positionX = _fullscreenX;
        positionY = _fullscreenY;
        scaleToUse = _fullscreenScale;
      }
      // The canvas origin is shifted so the zoom position lands at the centre, e.g. width 800 with
      // zoom position x 500 gives an origin 100 left of positionX.
      float zoomedCanvasX = positionX + (widthToUse * 0.5f - _zoomPosition.x);
      float zoomedCanvasY = positionY + (heightToUse * 0.5f - _zoomPosition.y);

      // Apply FrameCamera position if playing
      batch.end();
      // These camera values only get set during playback; the default 0 scale is never divided by
      // outside playback.
      float preWobblingScale = 0f, preCameraOffsetX = 0f, preCameraOffsetY = 0f;
      boolean wobbleWasShown = false;
      boolean modifiedCameraRotationTransformMatrix = false;
      if (_sessionDataRef.getMode() == 3) {

        if (_sessionDataRef.getScreen() == 0) {

          // Apply wobble offsets if they're in effect
          if (_playingFrameCamera.isWobbling()) {
            // The wobble seed advances by one per keyframe in total; e.g. with 3 tweened frames
            // each rendered frame adds 1/4.
            float renderedFraction = 1.0f;
            if (_projectDataRef.tweeningEnabled) renderedFraction = 1.0f / (_projectDataRef.getActualNumTweenedFrames() + 1);
            _playingFrameCamera.incrementStaticWobbleSeed(renderedFraction);
            // Wobble changes the figures and boxes themselves, so it must be undone by
            // removeAppliedWobble after all drawing; wobbleWasShown tracks that.
            _playingFrameCamera.applyWobble(_figuresRef, _textfieldBoxesRef, _drawTweenedTextfieldBoxes);
            wobbleWasShown = true;
          }

          // Store the playing camera's scale and offsets
          preWobblingScale = _playingFrameCamera.getCameraScale();
          preCameraOffsetX = _playingFrameCamera.getCameraOffsetX();
          preCameraOffsetY = _playingFrameCamera.getCameraOffsetY();

          // Apply the camera rotation, or the YouTube Shorts rotation
          float rotationDeltaDeg = -_playingFrameCamera.getCameraRotationDeg();
          // Shorts projects are always rotated, even with no camera rotation.
          if (rotationDeltaDeg != 0f || isYTShortsProject) {

            float playbackCenterX = positionX + widthToUse * 0.5f;
            float playbackCenterY = positionY + heightToUse * 0.5f;

            if (isYTShortsProject) {

              // 1. Apply a 90 degree rotation to whatever transformation we have already applied from a rotation camera effect
              // 2. Apply a scale such that the canvas is scaled down to fit portrait size on landscape canvas
              float scaleRatio = getHeight() / getWidth();
              // The rotation is composed onto the renderer's current transform. It is reset to
              // identity after the figures and boxes are drawn, so later layers are not rotated.
              _shapeRendererRef.setTransformMatrix(
                  _shapeRendererRef.getTransformMatrix()
                      .translate(playbackCenterX, playbackCenterY, 0f)
                      .rotate(0f, 0f, 1f, rotationDeltaDeg + 90f)
                      .scale(scaleRatio, scaleRatio, 1f)
                      .translate(-playbackCenterX, -playbackCenterY, 0f)
              );
            } else {

              // Rotate around the playback center
              _shapeRendererRef.setTransformMatrix(
                  _shapeRendererRef.getTransformMatrix()
                      .translate(playbackCenterX, playbackCenterY, 0.0f)
                      .rotate(0f, 0f, 1f, rotationDeltaDeg)
                      .translate(-playbackCenterX, -playbackCenterY, 0.0f)
              );
            }
            // The batch gets the same matrix, so sprites and shapes rotate together.
            batch.setTransformMatrix(_shapeRendererRef.getTransformMatrix());
            modifiedCameraRotationTransformMatrix = true;

            // The filter bundle needs the rotation too, since its filters are drawn in the rotated
            // space.
            _filterBundle.setIsUsingRotatedTransformationMatrix(true);
            _filterBundle.setTransformationRotationDeg(rotationDeltaDeg);
          }

          // Camera offsets become screen offsets. They are negated, divided by the camera scale
          // and multiplied by the playback scale, e.g. offset 100 at camera scale 2 and scale 1
          // gives -50. The camera scale must be non-zero.
          preCameraOffsetX *= -1.0f / preWobblingScale * scaleToUse;
          preCameraOffsetY *= -1.0f / preWobblingScale * scaleToUse;

        } else {

          // On the movieclip screen, use the default movieclip camera
          preWobblingScale = FrameCamera.mcDefaultInstance.getCameraScale();
          preCameraOffsetX = FrameCamera.mcDefaultInstance.getCameraOffsetX();
          preCameraOffsetY = FrameCamera.mcDefaultInstance.getCameraOffsetY();

          preCameraOffsetX *= -1.0f / preWobblingScale * scaleToUse;
          preCameraOffsetY *= -1.0f / preWobblingScale * scaleToUse;
        }

      }

      // Draw the frame's background gradient on the frames screen
      if (_sessionDataRef.getScreen() == 0) {
        FrameData frameToDraw = (FrameData) _framesModuleRef.getCurrentFrame();
        if (frameToDraw.isUsingGradient()) {
          Color gradientColor = frameToDraw.getGradientColor();
          // An expanded gradient covers the whole viewable canvas area instead of just the
          // camera-sized canvas.
          float gradientWidth = frameToDraw.isExpandedGradient() ? _viewableCanvasWidth * scaleToUse : widthToUse;
          float gradientHeight = frameToDraw.isExpandedGradient() ? _viewableCanvasHeight * scaleToUse : heightToUse;
          _shapeRendererRef.begin(SNShapeRenderer.ShapeType.Filled);

          if (_sessionDataRef.getMode() == 3) {
            // Sizes are rounded up to whole units so the gradient leaves no gap at its edges;
            // during playback they are divided by the camera scale like the figures.
            int gradientWidthInt = (int) Math.ceil(gradientWidth / preWobblingScale);
            int gradientHeightInt = (int) Math.ceil(gradientHeight / preWobblingScale);
            _shapeRendererRef.rect(zoomedCanvasX + (widthToUse - gradientWidth) * 0.5f / preWobblingScale + preCameraOffsetX, zoomedCanvasY + (heightToUse - gradientHeight) * 0.5f / preWobblingScale + preCameraOffsetY, gradientWidthInt, gradientHeightInt, backgroundColor, backgroundColor, gradientColor, gradientColor);
          } else {
            int tempBGWidth = (int) Math.ceil(gradientWidth * _zoom);
            int tempBGHeight = (int) Math.ceil(gradientHeight * _zoom);
            // When editing, the gradient is scaled by zoom about the canvas position and centred
            // on the canvas.
            _shapeRendererRef.rect((getX() + (zoomedCanvasX - getX()) * _zoom) + (getWidth() - tempBGWidth) * 0.5f, getY() + (zoomedCanvasY - getY()) * _zoom + (getHeight() - tempBGHeight) * 0.5f, tempBGWidth, tempBGHeight, backgroundColor, backgroundColor, gradientColor, gradientColor);
          }
          _shapeRendererRef.end();
        }
      }

      // Draw the background image on the creation and movieclip screens when not playing
      boolean shouldDrawBackgroundLast = false;
      boolean skipBackgroundImageDraw = false;
      float backgroundImageDrawnTransparency = 0f;
      if (_sessionDataRef.getScreen() != 0 && _isUsingCreationOrMovieclipBackgroundImage && _sessionDataRef.getMode() != 3) {

        // Detect if we're going to be showing the BG image at all based on its transparency
        if (_sessionDataRef.getScreen() == 1 || _sessionDataRef.getScreen() == 2) {
          // Only the creation and movieclip screens have a transparency setting; any other screen
          // draws the image opaque with blending disabled.
          if (_sessionDataRef.getScreen() == 1) backgroundImageDrawnTransparency = _createToolsModuleRef.getBackgroundImageTransparency();
          else backgroundImageDrawnTransparency = _movieclipToolsModuleRef.getBackgroundImageTransparency();
          batch.setColor(1.0f, 1.0f, 1.0f, backgroundImageDrawnTransparency);
          // A fully transparent image is skipped entirely, so it can never be deferred above the
          // figures either.
          if (backgroundImageDrawnTransparency <= 0f) skipBackgroundImageDraw = true;

          // Check whether the image is to be drawn above the figures instead, in which case it's drawn later
          if (!skipBackgroundImageDraw) {
            if (_sessionDataRef.getScreen() == 1) shouldDrawBackgroundLast = _createToolsModuleRef.getBackgroundImageOnTop();
            else shouldDrawBackgroundLast = _movieclipToolsModuleRef.getBackgroundImageOnTop();
            // An image set on top is skipped here and drawn after the figures and onion skins
            // instead.
            skipBackgroundImageDraw = shouldDrawBackgroundLast;
          }
        } else {
          batch.disableBlending();
          batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
        if (!skipBackgroundImageDraw) {
          batch.begin();

          // Apply the cropping and FrameCamera transform if we're playing (whether it's fullscreen or not)
          if (_sessionDataRef.getMode() == 3) {
            int tempBGWidth = (int) Math.ceil(_backgroundImageWidth * scaleToUse);
            int tempBGHeight = (int) Math.ceil(_backgroundImageHeight * scaleToUse);
            float tempBGWidthFloat = tempBGWidth;
            float tempBGHeightFloat = tempBGHeight;
            int scaledBGWidth = (int) Math.ceil(tempBGWidthFloat / preWobblingScale);
            int scaledBGHeight = (int) Math.ceil(tempBGHeightFloat / preWobblingScale);
            batch.draw(_backgroundImageRef, zoomedCanvasX + (widthToUse - tempBGWidthFloat) * 0.5f / preWobblingScale + preCameraOffsetX, zoomedCanvasY + (heightToUse - tempBGHeightFloat) * 0.5f / preWobblingScale + preCameraOffsetY, scaledBGWidth, scaledBGHeight);
          } else if (_isTracingBG) {
            // Draw the traced background with premultiplied transparency
            batch.setColor(backgroundImageDrawnTransparency, backgroundImageDrawnTransparency, backgroundImageDrawnTransparency, backgroundImageDrawnTransparency);
            batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
            // The v range 0 to 1 flips the frame buffer texture, which is stored upside down
            // relative to the batch's default mapping.
            batch.draw(_backgroundImageRef, getX(), getY(), getWidth(), getHeight(), 0.0f, 0.0f, 1.0f, 1.0f);
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
          } else {
            int tempBGWidth = (int) Math.ceil(_backgroundImageWidth * _zoom);
            int tempBGHeight = (int) Math.ceil(_backgroundImageHeight * _zoom);
            batch.draw(_backgroundImageRef, (getX() + (zoomedCanvasX - getX()) * _zoom) + (getWidth() - (float) tempBGWidth) * 0.5f, getY() + (zoomedCanvasY - getY()) * _zoom + (getHeight() - (float) tempBGHeight) * 0.5f, tempBGWidth, tempBGHeight);
          }
          batch.end();
          // Undoes the disableBlending from the other-screen branch above; the draw is never
          // skipped on that path, so this always runs after it.
          batch.enableBlending();
        }
      }

      // When using the normal onion skin option, the onion skins are drawn behind the figures
      if (_sessionDataRef.getIsNormalOnionSkin() && showOnionSkin && _sessionDataRef.getScreen() != 1 && _sessionDataRef.getMode() != 3) {
        // The onion skins are stored premultiplied, so the colour is an even 0.32 on every
        // channel, dimming them to 32%. They are drawn flipped like the tracing buffer.
        batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
        batch.begin();
        batch.setColor(0.32f, 0.32f, 0.32f, 0.32f);
        // Buffers flagged blank are skipped rather than drawn as empty quads.
        if (!_flagPreviousOnionSkinBlank) batch.draw(_previousOnionSkinFrameBuffer.getColorBufferTexture(), getX(), getY(), getWidth(), getHeight(), 0.0f, 0.0f, 1.0f, 1.0f);
        if (!_flagNextOnionSkinBlank) batch.draw(_nextOnionSkinFrameBuffer.getColorBufferTexture(), getX(), getY(), getWidth(), getHeight(), 0.0f, 0.0f, 1.0f, 1.0f);
        batch.end();
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
      }

      // Use SNShapeRenderer to draw all the figures, after the normal onion skins
      int numFigures = _figuresRef == null ? 0 : _figuresRef.size();
      Stickfigure currentlySelectedStickfigure = _sessionDataRef.getCurrentlySelectedStickfigure();
      INode currentlySelectedNode = _sessionDataRef.getCurrentlySelectedNode();
      MCReference mcSelected = _sessionDataRef.getCurrentlySelectedMC();
      SpriteRef spriteRefSelected = _sessionDataRef.getCurrentlySelectedSprite();
      NodeDrawTools toolsRef = _animationScreenRef.getNodeDrawTools();

      if (numFigures > 0) {

        // Validate the figures' dirty nodes before drawing
        for (int i = 0; i < numFigures; i++) {
          // Every figure's dirty nodes are validated before any figure is drawn, so limbs never
          // use stale node positions.
          _figuresRef.get(i).validateDirtyNodes();
        }

        // Start the drawing process for stick figures
        _shapeRendererRef.begin(SNShapeRenderer.ShapeType.Filled);

        // Culling is never used on the creation screen.
        boolean cullingEnabled = _sessionDataRef.getScreen() == 1 ? false : _sessionDataRef.getStickNodeCullingEnabled();
        if (cullingEnabled) {
          StickNode.CULLING_CENTER_X = getX() + getWidth() * 0.5f;
          StickNode.CULLING_CENTER_Y = getY() + getHeight() * 0.5f;
          // Culls beyond 0.75 of the canvas width from its centre, stored squared, e.g. width 800
          // gives 600 and 360000. These are static fields, so they affect every StickNode.
          StickNode.CULLING_DISTANCE_SQUARED = getWidth() * 0.75f * (getWidth() * 0.75f);
        }

        // When playing, draw the figures with the camera's offsets and scale
        if (_sessionDataRef.getMode() == 3) {

          // We already applied the rotation above... don't do it here

          float preCameraOffsetXToUse = zoomedCanvasX + preCameraOffsetX;
          float preCameraOffsetYToUse = zoomedCanvasY + preCameraOffsetY;
          // Figures are scaled by the inverse camera scale times the playback scale, e.g. camera 2
          // and fullscreen 1.5 gives 0.75.
          float scaleAdjustToUse = 1f / preWobblingScale * scaleToUse;
          for (int i = 0; i < numFigures; i++) {
            IDrawableFigure figureToCheck = _figuresRef.get(i);
            figureToCheck.drawLimbs(_shapeRendererRef, batch, _filterBundle, preCameraOffsetXToUse, preCameraOffsetYToUse, 0f, 0f, scaleAdjustToUse, false, null, DEBUG_USE_TILDE_RENDER_AA, cullingEnabled);
          }
        }
        // When not playing, just draw the figures using the zoomed canvas position for panning/zooming on stage
        else {
          boolean showOutline = _sessionDataRef.getIsShowingOutline();

          // Don't draw the filters if the user's preference is to not see them and they're dragging, zooming, or actively adjusting their currently selected node
          FilterBundle filterBundleToUse = _filterBundle;
          // A null bundle makes figures draw without filters while dragging or zooming, when the
          // user opted out of rendering them.
          if (!_sessionDataRef.getRenderFiltersWhenDragging() && (_isActiveDragging || _isDraggingCanvas || _isZoomingCanvas)) filterBundleToUse = null;
          for (int i = 0; i < numFigures; i++) {
            IDrawableFigure figureToCheck = _figuresRef.get(i);
            figureToCheck.drawLimbs(_shapeRendererRef, batch, filterBundleToUse, zoomedCanvasX, zoomedCanvasY, _zoomPosition.x, _zoomPosition.y, _zoom, showOutline, currentlySelectedNode, DEBUG_USE_TILDE_RENDER_AA, cullingEnabled);
          }
        }
        _shapeRendererRef.end();

        if (_sessionDataRef.getMode() == 0) {
          // Draw the nodes, selection circles and neighboring nodes
          if (_sessionDataRef.getIsNormalOnionSkin() || _sessionDataRef.getScreen() == 1) {
            batch.begin();
            batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

            // Decide if we're showing the static nodes or not
            boolean showStaticNodes = (_sessionDataRef.getScreen() == 1 && _sessionDataRef.getIsShowingCreationStaticNodes());

            // If we're testing SmartStretch movement, hide the fixed nodes
            if (_createToolsModuleRef.userIsTestingSmartStretch()) showStaticNodes = false;

            boolean onlyDrawMainNodes = _sessionDataRef.getIsOnlyDrawingMainNodes();
            // Draw all the nodes for each figure
            for (int i = 0; i < numFigures; i++) {

              // While waiting for the user to choose a figure, only stickfigures are shown unless movieclips are allowed
              IDrawableFigure figureToCheck = _figuresRef.get(i);
              // While the user picks a figure, only stickfigures get nodes unless movieclips are
              // allowed.
              if (_isWaitingForUserToChooseFigure && !_isWaitingForUserToChooseFigureAllowMCs && !(figureToCheck instanceof Stickfigure)) continue;

              boolean drawSelectionCircle = (figureToCheck == currentlySelectedStickfigure || figureToCheck == mcSelected || figureToCheck == spriteRefSelected);
              figureToCheck.drawNodes(toolsRef, zoomedCanvasX, zoomedCanvasY, _zoomPosition.x, _zoomPosition.y, _zoom, showStaticNodes, drawSelectionCircle, currentlySelectedNode, onlyDrawMainNodes);

            }

            // Highlight the neighboring nodes of the selected node if we're showing the neighboring nodes
            if (_createToolsModuleRef.getCurrentWorkingPolyfillAnchor() == null && _sessionDataRef.getIsShowingNeighborNodes() && !onlyDrawMainNodes && currentlySelectedNode != null) {
              boolean showNeighborsForAllSelectedNodes = _sessionDataRef.getNeighborNodesAffectedByJoins();
              if (currentlySelectedStickfigure != null && currentlySelectedNode instanceof StickNode && !currentlySelectedStickfigure.isLocked()) currentlySelectedStickfigure.highlightChildrenAndParentNodes(toolsRef, zoomedCanvasX, zoomedCanvasY, _zoomPosition.x, _zoomPosition.y, _zoom, showStaticNodes, (StickNode) currentlySelectedNode, showNeighborsForAllSelectedNodes);
              else if (spriteRefSelected != null && currentlySelectedNode instanceof SpriteNode && !spriteRefSelected.isLocked()) spriteRefSelected.highlightNodes(toolsRef, zoomedCanvasX, zoomedCanvasY, _zoomPosition.x, _zoomPosition.y, _zoom, onlyDrawMainNodes);
              else if (mcSelected != null && currentlySelectedNode instanceof MCNode && !mcSelected.isLocked()) mcSelected.highlightNodes(toolsRef, zoomedCanvasX, zoomedCanvasY, _zoomPosition.x, _zoomPosition.y, _zoom, (MCNode) currentlySelectedNode, onlyDrawMainNodes);
            }
            batch.end();
          }

          // Draw the draw order numbers if we're set to do so
          if (_sessionDataRef.getIsShowingCreationDrawOrder() && _sessionDataRef.getScreen() == 1) {
            // This begin is left open; the ID and textfield blocks reuse it through isDrawing, and
            // the batch is ended before the transform reset.
            batch.begin();
            for (int i = 0; i < numFigures; i++) {
              // We know these are all Stickfigures if we made it this far
              Stickfigure stickfigureToDraw = (Stickfigure) _figuresRef.get(i);
              // The cast relies on the creation screen holding only stickfigures.
              stickfigureToDraw.drawDrawOrderText(_glyphLayout, _drawOrderBitmapFont, (SpriteBatch) batch, zoomedCanvasX, zoomedCanvasY, _zoomPosition.x, _zoomPosition.y, _zoom);
            }
          }
        }

        // Draw the ID of each figure next to it
        if (_sessionDataRef.getIsShowingFigureIDs() && _sessionDataRef.getScreen() != 1 && _sessionDataRef.getMode() == 0) {
          if (!batch.isDrawing()) batch.begin();
          _drawOrderBitmapFont.setColor(1f, 1f, 1f, 1f);
          for (int i = 0; i < numFigures; i++) {
            IDrawableFigure figureToUse = _figuresRef.get(i);
            // The labels follow the zoom about the zoom position, e.g. x 300, zoom position 400
            // and zoom 2 gives a shift of -100.
            float deltaX = (figureToUse.getX() - _zoomPosition.x) * (_zoom - 1f);
            float deltaY = (figureToUse.getY() - _zoomPosition.y) * (_zoom - 1f);
            float myX = figureToUse.getX() + zoomedCanvasX + deltaX + App.assetScaling * 10f;
            float myY = figureToUse.getY() + zoomedCanvasY + deltaY + App.assetScaling * 20f;
            _drawOrderBitmapFont.draw(batch, String.valueOf(figureToUse.getID()), myX, myY);
          }
        }
      }


      // Draw all the textfield boxes
      int numTextfieldBoxes = _textfieldBoxesRef == null ? 0 : _textfieldBoxesRef.size();
      if (numTextfieldBoxes > 0) {

        // Use the SpriteBatch to render this text and all of its attributes via the TextfieldBox instances themselves
        if (!batch.isDrawing()) batch.begin();
        // Textfield boxes are drawn with the distance-field text shader, which is reset before the
        // batch ends.
        batch.setShader(_textfieldBoxDFShaderRef);

        float outlineScreenX;
        float outlineScreenY;
        if (_sessionDataRef.getMode() == 3) {

          // Textfields are only collected to be drawn above the widescreen bars when the bars are shown
          boolean skipRenderTweenboxesOverWidescreenBars = !_playingFrameCamera.isWidescreen() || _projectDataRef.isYoutubeShorts;

          // Draw all of the boxes, but with modified screen coordinates when playing back the scene
          float tempScreenX = zoomedCanvasX + preCameraOffsetX;
          float tempScreenY = zoomedCanvasY + preCameraOffsetY;
          float tempScale = 1f / preWobblingScale * scaleToUse;
          for (int i = 0; i < numTextfieldBoxes; i++) {
            TextfieldBox textfieldBoxToDraw = _textfieldBoxesRef.get(i);

            // Filter a textfield to be drawn later, on a higher layer if we want to display it above the widescreen bars
            if (!skipRenderTweenboxesOverWidescreenBars && textfieldBoxToDraw.getDrawAboveWidescreenBars()) {
              // Held-back boxes are drawn after the bars and the list is cleared on every redraw.
              _textfieldsAboveWidescreenRef.add(textfieldBoxToDraw);
              continue;
            }

            // Flush what's already in the batch before drawing the box
            batch.flush();

            textfieldBoxToDraw.draw(batch, _textfieldBoxDFShaderRef, tempScreenX, tempScreenY, 0f, 0f, tempScale, _drawTweenedTextfieldBoxes);

            // Flush the box's text
            batch.flush();
          }
          // Outlines use the same origin as the text they surround.
          outlineScreenX = tempScreenX;
          outlineScreenY = tempScreenY;
        } else {
          for (int i = 0; i < numTextfieldBoxes; i++) {
            // Flush what's already in the batch before drawing the box
            batch.flush();

            TextfieldBox textfieldBoxToDraw = _textfieldBoxesRef.get(i);
            textfieldBoxToDraw.draw(batch, _textfieldBoxDFShaderRef, zoomedCanvasX, zoomedCanvasY, _zoomPosition.x, _zoomPosition.y, _zoom, _drawTweenedTextfieldBoxes);

            // Flush the box's text
            batch.flush();
          }
          outlineScreenX = zoomedCanvasX;
          outlineScreenY = zoomedCanvasY;
        }

        // Set the shader back to default and end the spritebatch
        batch.setShader(null);
        batch.end();

        // Draws the outlines of textfield boxes
        if (_sessionDataRef.getMode() == 0 && _textfieldBoxesRef != null) {
          batch.begin();
          batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

          // Draw all of the boxes but check each of them to see if they're the currently selected/active TextfieldBox and changed the outline color
          for (int i = 0; i < numTextfieldBoxes; i++) {
            TextfieldBox textfieldBoxToDraw = _textfieldBoxesRef.get(i);
            boolean isSelected = (textfieldBoxToDraw == _sessionDataRef.getCurrentlySelectedTextfieldBox());
            textfieldBoxToDraw.drawOutline(toolsRef, outlineScreenX, outlineScreenY, _zoomPosition.x, _zoomPosition.y, _zoom, isSelected, false);
          }

          batch.end();
        }
      }

      // Ensure the spritebatch is finished if we need to finish it for whatever reason
      if (batch.isDrawing()) batch.end();

      // If FrameCameraRotation is in effect, reset the transform matrix to identity for subsequently drawn layers
      if (modifiedCameraRotationTransformMatrix) {
        // Resets the matrix the rotation was composed onto; the batch is given identity too. The
        // filter bundle is told the rotation is gone.
        _shapeRendererRef.setTransformMatrix(_shapeRendererRef.getTransformMatrix().idt());
        batch.setTransformMatrix(_shapeRendererRef.getTransformMatrix().idt());

        _filterBundle.setIsUsingRotatedTransformationMatrix(false);
        _filterBundle.setTransformationRotationDeg(0f);
      }

      // When not using the normal onion skin, onion skins are drawn in front of the figures
      if (!_sessionDataRef.getIsNormalOnionSkin() && _sessionDataRef.getScreen() != 1 && _sessionDataRef.getMode() != 3) {

        if (showOnionSkin) {
          // The front onion skins are premultiplied like the rear ones but dimmer, at 24%.
          batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
          batch.begin();
          batch.setColor(0.24f, 0.24f, 0.24f, 0.24f);
          if (!_flagPreviousOnionSkinBlank) batch.draw(_previousOnionSkinFrameBuffer.getColorBufferTexture(), getX(), getY(), getWidth(), getHeight(), 0.0f, 0.0f, 1.0f, 1.0f);
          if (!_flagNextOnionSkinBlank) batch.draw(_nextOnionSkinFrameBuffer.getColorBufferTexture(), getX(), getY(), getWidth(), getHeight(), 0.0f, 0.0f, 1.0f, 1.0f);
          batch.end();
          batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }

        // Draw the nodes, selection circles and neighboring nodes above the onion skins
        if (_sessionDataRef.getMode() == 0 && numFigures > 0) {
          // Nodes are redrawn above the front onion skins so they stay visible; static nodes are
          // never shown here.
          boolean onlyDrawMainNodes = _sessionDataRef.getIsOnlyDrawingMainNodes();
          batch.begin();
          batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
          for (int i = 0; i < numFigures; i++) {

            // While waiting for the user to choose a figure, only stickfigures are shown unless movieclips are allowed
            IDrawableFigure figureToCheck = _figuresRef.get(i);
            if (_isWaitingForUserToChooseFigure && !_isWaitingForUserToChooseFigureAllowMCs && !(figureToCheck instanceof Stickfigure)) continue;

            boolean drawSelectionCircle = (figureToCheck == currentlySelectedStickfigure || figureToCheck == mcSelected || figureToCheck == spriteRefSelected);
            figureToCheck.drawNodes(toolsRef, zoomedCanvasX, zoomedCanvasY, _zoomPosition.x, _zoomPosition.y, _zoom, false, drawSelectionCircle, currentlySelectedNode, onlyDrawMainNodes);
          }

          // Highlight the neighboring nodes of the selected node if we're showing the neighboring nodes
          if (_sessionDataRef.getIsShowingNeighborNodes() && !onlyDrawMainNodes && currentlySelectedNode != null) {
            boolean showNeighborsForAllSelectedNodes = _sessionDataRef.getNeighborNodesAffectedByJoins();

            // Decide if we're showing the static nodes or not
            boolean showStaticNodes = (_sessionDataRef.getScreen() == 1 && _sessionDataRef.getIsShowingCreationStaticNodes());

            // If we're testing SmartStretch movement, hide the fixed nodes
            if (_createToolsModuleRef.userIsTestingSmartStretch()) showStaticNodes = false;

            if (currentlySelectedStickfigure != null && currentlySelectedNode instanceof StickNode) {
              currentlySelectedStickfigure.highlightChildrenAndParentNodes(toolsRef, zoomedCanvasX, zoomedCanvasY, _zoomPosition.x, _zoomPosition.y, _zoom, showStaticNodes, (StickNode) currentlySelectedNode, showNeighborsForAllSelectedNodes);
            } else if (spriteRefSelected != null && currentlySelectedNode instanceof SpriteNode) {
              spriteRefSelected.highlightNodes(toolsRef, zoomedCanvasX, zoomedCanvasY, _zoomPosition.x, _zoomPosition.y, _zoom, onlyDrawMainNodes);
            } else if (mcSelected != null && currentlySelectedNode instanceof MCNode) {
              mcSelected.highlightNodes(toolsRef, zoomedCanvasX, zoomedCanvasY, _zoomPosition.x, _zoomPosition.y, _zoom, (MCNode) currentlySelectedNode, onlyDrawMainNodes);
            }
          }
          batch.end();
        }
      }

      // Draw the background image above the figures if it's set to be on top
      if (shouldDrawBackgroundLast) {
        // Uses the transparency and tracing mode chosen above, so it matches the behind-figures
        // path.
        batch.begin();
        if (_isTracingBG) {
          batch.setColor(backgroundImageDrawnTransparency, backgroundImageDrawnTransparency, backgroundImageDrawnTransparency, backgroundImageDrawnTransparency);
          batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
          batch.draw(_backgroundImageRef, getX(), getY(), getWidth(), getHeight(), 0.0f, 0.0f, 1.0f, 1.0f);
          batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
          batch.setColor(1.0f, 1.0f, 1.0f, backgroundImageDrawnTransparency);
          int tempBGWidth = (int) Math.ceil(_backgroundImageWidth * _zoom);
          int tempBGHeight = (int) Math.ceil(_backgroundImageHeight * _zoom);
          batch.draw(_backgroundImageRef, (getX() + (zoomedCanvasX - getX()) * _zoom) + (getWidth() - (float) tempBGWidth) * 0.5f, getY() + (zoomedCanvasY - getY()) * _zoom + (getHeight() - (float) tempBGHeight) * 0.5f, tempBGWidth, tempBGHeight);
        }

        batch.end();
      }

      // Draw the stage outline, camera bounds and guides when not playing
      if (_sessionDataRef.getMode() != 3) {

        // Start drawing
        if (!_shapeRendererRef.isDrawing()) _shapeRendererRef.begin(SNShapeRenderer.ShapeType.Line);

        // When on the Movieclip Creator screen, draw the pivot point for a movieclip
        if (_sessionDataRef.getScreen() == 2) {
          _shapeRendererRef.setColor(App.COLOR_DARK_GRAY);
          // Marks the movieclip pivot at the canvas centre, mapped through the zoom.
          _shapeRendererRef.x(getX() + (zoomedCanvasX - getX()) * _zoom + getWidth() * 0.5f, getY() + (zoomedCanvasY - getY()) * _zoom + getHeight() * 0.5f, App.assetScaling * 20f);
        }

        // Draw the stage box we're drawing within
        if (!(_sessionDataRef.getScreen() == 2) && _sessionDataRef.getIsShowingStageBox()) {

          // Draw an outline around the area of the currently expanded canvas
          float newCanvasWidth = getWidth() * _zoom;
          float newCanvasHeight = getHeight() * _zoom;
          // The stage outline is the canvas scaled by zoom about its centre; the +1 keeps the
          // right and top edges inside the outline.
          _shapeRendererRef.rect(getX() + (zoomedCanvasX - getX()) * _zoom + (getWidth() - newCanvasWidth) * 0.5f, getY() + (zoomedCanvasY - getY()) * _zoom + (getHeight() - newCanvasHeight) * 0.5f, newCanvasWidth + 1, newCanvasHeight + 1, Color.WHITE, Color.LIGHT_GRAY, Color.WHITE, Color.LIGHT_GRAY);
        }

        // Draw the camera's bounds on the frames and movieclip screens
        float cameraScaleToUse = 1.0f, cameraOffsetXToUse = 0.0f, cameraOffsetYToUse = 0.0f, cameraRotationDegToUse = 0f;
        FrameCamera associatedFrameCamera = null;
        if (!(_sessionDataRef.getScreen() == 1)) {
          if (_sessionDataRef.getScreen() == 0) {
            // On the frames screen the camera comes from the current frame. On the movieclip
            // screen only the preview zoom and position are used, with no rotation.
            associatedFrameCamera = ((FrameData) _framesModuleRef.getCurrentFrame()).getFrameCamera();
            cameraScaleToUse = associatedFrameCamera.getCameraScale();
            cameraOffsetXToUse = associatedFrameCamera.getCameraOffsetX();
            cameraOffsetYToUse = associatedFrameCamera.getCameraOffsetY();
            cameraRotationDegToUse = associatedFrameCamera.getCameraRotationDeg();
          } else {
            cameraScaleToUse = _movieclipToolsModuleRef.getPreviewZoom();
            cameraOffsetXToUse = _movieclipToolsModuleRef.getPreviewZoomPosition().x;
            cameraOffsetYToUse = _movieclipToolsModuleRef.getPreviewZoomPosition().y;
          }

          /*
           * In mode 2, show the full camera edge with a crosshair in the center
           * Otherwise, just create an outline to show where the camera edge currently is
           */
          float frameCameraWidth = getWidth() * cameraScaleToUse * _zoom;
          float frameCameraHeight = getHeight() * cameraScaleToUse * _zoom;
          // Maps the camera rectangle through the zoom about the canvas centre, e.g. x 0, width
          // 800, zoom 2 and no offset gives x -400 and width 1600, centred at 400.
          float frameCameraX = getX() + ((zoomedCanvasX + cameraOffsetXToUse) - getX()) * _zoom - getWidth() * (_zoom - 1) * 0.5f;
          float frameCameraY = getY() + ((zoomedCanvasY + cameraOffsetYToUse) - getY()) * _zoom - getHeight() * (_zoom - 1) * 0.5f;
          if (cameraRotationDegToUse != 0f) {
            float rotationCenterX = frameCameraX + frameCameraWidth * 0.5f;
            float rotationCenterY = frameCameraY + frameCameraHeight * 0.5f;

            // Apply a rotation matrix to the shape renderer before drawing any of the camera's lines
            _shapeRendererRef.end();
            _shapeRendererRef.setTransformMatrix(
                _shapeRendererRef.getTransformMatrix()
                    .translate(rotationCenterX, rotationCenterY, 0f)
                    .rotate(0f, 0f, 1f, cameraRotationDegToUse)
                    .translate(-rotationCenterX, -rotationCenterY, 0f)
            );
            _shapeRendererRef.begin(SNShapeRenderer.ShapeType.Line);
          }
          if (_sessionDataRef.getMode() == 2) {
            float rightX = frameCameraX + frameCameraWidth + 1f;
            float topY = frameCameraY + frameCameraHeight + 1f;
            float horizontalMidpoint = frameCameraWidth * 0.5f;
            float verticalMidpoint = frameCameraHeight * 0.5f;

            // Auto cameras are drawn in gray, other cameras in color
            if (associatedFrameCamera.isAutoCamera()) {

              Color crosshairsColor = Color.DARK_GRAY;

              // Draw the main outline rectangle
              _shapeRendererRef.setColor(crosshairsColor);
              _shapeRendererRef.rect(frameCameraX, frameCameraY, frameCameraWidth + 1f, frameCameraHeight + 1f);

              // Draw the diagonals
              _shapeRendererRef.setColor(Color.LIGHT_GRAY);
              _shapeRendererRef.line(frameCameraX, frameCameraY, rightX, topY);
              _shapeRendererRef.line(frameCameraX, topY, rightX, frameCameraY);

              // Draw crosshairs in the middle
              _shapeRendererRef.line(frameCameraX, frameCameraY + verticalMidpoint, frameCameraX + frameCameraWidth + 1f, frameCameraY + verticalMidpoint);
              _shapeRendererRef.line(frameCameraX + horizontalMidpoint, frameCameraY, frameCameraX + horizontalMidpoint, frameCameraY + frameCameraHeight + 1f);

              _shapeRendererRef.setColor(crosshairsColor);
              // The centre circle's radius is a sixteenth of the camera width.
              _shapeRendererRef.circle(frameCameraX + horizontalMidpoint, frameCameraY + verticalMidpoint, frameCameraWidth * 0.0625f);

            } else {

              // Draw the lines to demarcate the camera's edges
              _shapeRendererRef.rect(frameCameraX, frameCameraY, frameCameraWidth + 1f, frameCameraHeight + 1f, Color.RED, Color.BLUE, Color.MAGENTA, Color.GREEN);

              // Draw the diagonals
              _shapeRendererRef.line(frameCameraX, frameCameraY, rightX, topY, Color.RED, Color.MAGENTA);
              _shapeRendererRef.line(frameCameraX, topY, rightX, frameCameraY, Color.GREEN, Color.BLUE);

              // Draw crosshairs in the middle
              _shapeRendererRef.line(frameCameraX, frameCameraY + verticalMidpoint, frameCameraX + frameCameraWidth + 1f, frameCameraY + verticalMidpoint, Color.RED, Color.MAGENTA);
              _shapeRendererRef.line(frameCameraX + horizontalMidpoint, frameCameraY, frameCameraX + horizontalMidpoint, frameCameraY + frameCameraHeight + 1f, Color.BLUE, Color.GREEN);

              _shapeRendererRef.setColor(Color.DARK_GRAY);
              _shapeRendererRef.circle(frameCameraX + horizontalMidpoint, frameCameraY + verticalMidpoint, frameCameraWidth * 0.0625f);
            }

            // Draw widescreen bars as part of the preview if the setting is enabled... and as long as we're not creating a YouTube Shorts video, in which case widescreen shouldn't apply at all to the canvas
            if (associatedFrameCamera.isWidescreen() && !_projectDataRef.isYoutubeShorts) {
              // The bars are 132 units scaled by assets, camera scale and zoom. leftY is the
              // bottom bar's edge and rightY the top bar's.
              float barSize = App.assetScaling * 132f * cameraScaleToUse * _zoom;
              float leftY = frameCameraY + barSize;
              float rightY = topY - barSize;
              if (associatedFrameCamera.isAutoCamera()) {
                Color widescreenLinesColor = Color.DARK_GRAY;
                _shapeRendererRef.line(frameCameraX, leftY, rightX, leftY, widescreenLinesColor, widescreenLinesColor);
                _shapeRendererRef.line(frameCameraX, rightY, rightX, rightY, widescreenLinesColor, widescreenLinesColor);
              } else {
                _shapeRendererRef.line(frameCameraX, leftY, rightX, leftY, Color.RED, Color.BLUE);
                _shapeRendererRef.line(frameCameraX, rightY, rightX, rightY, Color.GREEN, Color.MAGENTA);
              }
            }
          } else {
            _shapeRendererRef.rect(frameCameraX, frameCameraY, frameCameraWidth + 1, frameCameraHeight + 1, Color.LIGHT_GRAY, Color.DARK_GRAY, Color.LIGHT_GRAY, Color.DARK_GRAY);

            // If we're doing widescreen on the frames screen, show the widescreen bar lines
            if (_sessionDataRef.getScreen() == 0 && associatedFrameCamera.isWidescreen() && !_projectDataRef.isYoutubeShorts) {
              float barSize = App.assetScaling * 132f * cameraScaleToUse * _zoom;
              float leftY = frameCameraY + barSize;
              float rightY = frameCameraHeight + frameCameraY + 1f - barSize;
              _shapeRendererRef.line(frameCameraX, leftY, frameCameraWidth + frameCameraX + 1f, leftY, Color.LIGHT_GRAY, Color.DARK_GRAY);
              _shapeRendererRef.line(frameCameraX, rightY, frameCameraWidth + frameCameraX + 1f, rightY, Color.DARK_GRAY, Color.LIGHT_GRAY);
            }
          }

          // Remove the rotation matrix after drawing the lines
          if (cameraRotationDegToUse != 0f) {
            // The identity is restored between end and begin, so the guides and later layers are
            // not rotated.
            _shapeRendererRef.end();
            _shapeRendererRef.setTransformMatrix(_shapeRendererRef.getTransformMatrix().idt());
            _shapeRendererRef.begin(SNShapeRenderer.ShapeType.Line);
          }

        }

        // Draw vertical and horizontal guides if they've been toggled
        if (_sessionDataRef.getIsShowingGuides()) {
          if (!_shapeRendererRef.isDrawing()) _shapeRendererRef.begin(SNShapeRenderer.ShapeType.Line);
          _shapeRendererRef.setColor(Color.ORANGE);

          // Draw the horizontal guide with an indicator icon
          int guidelineIconOffset = (int) (App.assetScaling * 64);
          int guideIconRadius = guidelineIconOffset / 2;
          float guideIconInset = guidelineIconOffset * 0.25f;
          float guideIconNear = guidelineIconOffset * 0.2f;
          float guideIconMid = guidelineIconOffset * 0.4f;
          float guideIconFar = guidelineIconOffset * 0.6f;
          // The int cast snaps each guide line to a whole unit.
          float guideHorizontalIconYOffset = (int) (getY() + (_guidelineY + zoomedCanvasY - getY()) * _zoom - getHeight() * (_zoom - 1) * 0.5f);
          _shapeRendererRef.line(getX() + guidelineIconOffset, guideHorizontalIconYOffset, getX() + getWidth(), guideHorizontalIconYOffset, Color.ORANGE, Color.GREEN);

          // Icon for horizontal guide
          _shapeRendererRef.circle(getX(), guideHorizontalIconYOffset, guidelineIconOffset);
          _shapeRendererRef.triangleLine(getX() + guideIconMid, guideHorizontalIconYOffset + guideIconRadius, getX() + guideIconNear, guideHorizontalIconYOffset + guideIconInset, getX() + guideIconFar, guideHorizontalIconYOffset + guideIconInset);
          _shapeRendererRef.triangleLine(getX() + guideIconMid, guideHorizontalIconYOffset - guideIconRadius, getX() + guideIconNear, guideHorizontalIconYOffset - guideIconInset, getX() + guideIconFar, guideHorizontalIconYOffset - guideIconInset);

          // Draw the vertical guide with indicator icons
          float guideVerticalIconXOffset = (int) (getX() + (_guidelineX + zoomedCanvasX - getX()) * _zoom - getWidth() * (_zoom - 1) * 0.5f);
          float guideTopY = getY() + getHeight();
          _shapeRendererRef.line(guideVerticalIconXOffset, guideTopY - guidelineIconOffset, guideVerticalIconXOffset, getY() + guidelineIconOffset, Color.GREEN, Color.ORANGE);

          // Icon for vertical guide (Bottom)
          _shapeRendererRef.circle(guideVerticalIconXOffset, getY(), guidelineIconOffset);
          _shapeRendererRef.triangleLine(guideVerticalIconXOffset + guideIconRadius, getY() + guideIconMid, guideVerticalIconXOffset + guideIconInset, getY() + guideIconNear, guideVerticalIconXOffset + guideIconInset, getY() + guideIconFar);
          _shapeRendererRef.triangleLine(guideVerticalIconXOffset - guideIconRadius, getY() + guideIconMid, guideVerticalIconXOffset - guideIconInset, getY() + guideIconNear, guideVerticalIconXOffset - guideIconInset, getY() + guideIconFar);

          // Icon for vertical guide (Top)
          _shapeRendererRef.setColor(Color.GREEN);
          _shapeRendererRef.circle(guideVerticalIconXOffset, guideTopY, guidelineIconOffset);
          _shapeRendererRef.triangleLine(guideVerticalIconXOffset + guideIconRadius, guideTopY - guideIconMid, guideVerticalIconXOffset + guideIconInset, guideTopY - guideIconNear, guideVerticalIconXOffset + guideIconInset, guideTopY - guideIconFar);
          _shapeRendererRef.triangleLine(guideVerticalIconXOffset - guideIconRadius, guideTopY - guideIconMid, guideVerticalIconXOffset - guideIconInset, guideTopY - guideIconNear, guideVerticalIconXOffset - guideIconInset, guideTopY - guideIconFar);
        }
      } else if (_sessionDataRef.getScreen() == 0 && ((FrameData) _framesModuleRef.getCurrentFrame()).getFrameCamera().isWidescreen() && !_projectDataRef.isYoutubeShorts) {
        // Draw the widescreen bars when playing back a video if enabled... and if we're not creating a Shorts video for Youtube as this setting doesn't apply
        if (!_shapeRendererRef.isDrawing()) _shapeRendererRef.begin(SNShapeRenderer.ShapeType.Filled);
        else _shapeRendererRef.set(SNShapeRenderer.ShapeType.Filled);
        // The bars overshoot the canvas edges by 2 units so no seam shows at the sides or edges.
        float barleft = positionX - 2f;
        float barWidth = widthToUse + 4f;
        float barSizeAllDone = App.assetScaling * 132f * scaleToUse;

        // Draw the widescreen bars
        _shapeRendererRef.setColor(0f, 0f, 0f, 1f);
        _shapeRendererRef.rect(barleft, positionY - 2f, barWidth, 4f + barSizeAllDone);
        _shapeRendererRef.rect(barleft, positionY + heightToUse - barSizeAllDone, barWidth, barSizeAllDone + 2f);

        // Draw the textfields that are configured to display above the widescreen bars
        int numTextfieldBoxesToRenderAboveWidescreenBars = _textfieldsAboveWidescreenRef.size();
        if (numTextfieldBoxesToRenderAboveWidescreenBars > 0) {

          // Apply rotation ONLY to be used by the textfieldboxes that need rendered now. The other Textboxes have already been drawn so we don't risk rotating them
          _shapeRendererRef.end();
          float rotationDeltaDeg = -_playingFrameCamera.getCameraRotationDeg();
          // The rotation goes on the batch only; the other boxes were already drawn and reset, so
          // they are not rotated twice.
          if (rotationDeltaDeg != 0f) {
            float rotationCenterX = positionX + widthToUse * 0.5f;
            float rotationCenterY = positionY + heightToUse * 0.5f;
            batch.setTransformMatrix(
                batch.getTransformMatrix()
                    .translate(rotationCenterX, rotationCenterY, 0.0f)
                    .rotate(0f, 0f, 1f, rotationDeltaDeg)
                    .translate(-rotationCenterX, -rotationCenterY, 0.0f)
            );
          }

          if (!batch.isDrawing()) batch.begin();
          float tempScreenX = zoomedCanvasX + preCameraOffsetX;
          float tempScreenY = zoomedCanvasY + preCameraOffsetY;
          float tempScale = 1f / preWobblingScale * scaleToUse;

          // Draw all of the boxes, but with modified screen coordinates when playing back the scene
          batch.setShader(_textfieldBoxDFShaderRef);
          for (int i = 0; i < numTextfieldBoxesToRenderAboveWidescreenBars; i++) {
            // Flush what's already in the batch before drawing the box
            batch.flush();
            TextfieldBox boxToDraw = _textfieldsAboveWidescreenRef.get(i);
            boxToDraw.draw(batch, _textfieldBoxDFShaderRef, tempScreenX, tempScreenY, 0f, 0f, tempScale, _drawTweenedTextfieldBoxes);

            // Flush the box's text
            batch.flush();
          }
          batch.setShader(null);
          batch.end();
          // The batch is reset to identity via the renderer's matrix, which is already identity
          // here.
          batch.setTransformMatrix(_shapeRendererRef.getTransformMatrix().idt());
        }
      }

      // Remove the applied wobble
      if (wobbleWasShown) _playingFrameCamera.removeAppliedWobble(_figuresRef, _textfieldBoxesRef, _drawTweenedTextfieldBoxes);

      // Make sure to end the ShapeRenderer after any layers don't need to be drawing to it anymore
      if (_shapeRendererRef.isDrawing()) _shapeRendererRef.end();

      // Clear the textfields collected to be drawn above the widescreen bars
      _textfieldsAboveWidescreenRef.clear();

      // Ensure our SpriteBatch is ready to use
      batch.begin();

      // Finally, draw the watermark if we're playing back the movie on the frames screen and it's enabled
      if (_sessionDataRef.getMode() == 3 && _projectDataRef.watermarkEnabled && _sessionDataRef.getScreen() == 0) {
        batch.setShader(_textfieldBoxDFShaderRef);
        if (_projectDataRef.isYoutubeShorts) {
          float correctedWidRatio = getHeight() / getWidth();
          // For Shorts the visible area is portrait, e.g. 720 / 1280 x 720 = 405 wide, so the
          // watermark is anchored at that area's right edge instead of the canvas edge.
          float correctedWidth = correctedWidRatio * heightToUse;
          _watermarkText.draw(batch, _textfieldBoxDFShaderRef, positionX + widthToUse * 0.5f + correctedWidth * 0.5f, positionY + heightToUse, 0f, 0f, scaleToUse, false);
        } else {
          _watermarkText.draw(batch, _textfieldBoxDFShaderRef, positionX + widthToUse, positionY + heightToUse, 0f, 0f, scaleToUse, false);
        }
        batch.setShader(null);
      }

      // If the quickmenu was hidden, draw it offset by the canvas position and restore its position
      if (quickMenuWasVisible) {
        float temp_tableX = _quickMenuTable.getX();
        float temp_tableY = _quickMenuTable.getY();
        // The tools' positions are relative to the canvas, but this draws straight into the
        // buffer, so the canvas position is added and the original position restored.
        _quickMenuTable.setPosition(getX() + temp_tableX, getY() + temp_tableY);
        _quickMenuTable.setVisible(true);
        _quickMenuTable.draw(batch, 1f);
        _quickMenuTable.setPosition(temp_tableX, temp_tableY);
        // Flushes so the tools land in this buffer before it is unbound.
        batch.flush();
      }

      // Same with quick resize tool
      if (quickResizeWasVisible) {
        float temp_tableX = _quickResizeTool.getX();
        float temp_tableY = _quickResizeTool.getY();
        _quickResizeTool.setPosition(getX() + temp_tableX, getY() + temp_tableY);
        _quickResizeTool.setVisible(true);
        _quickResizeTool.draw(batch, 1f);
        _quickResizeTool.setPosition(temp_tableX, temp_tableY);
        batch.flush();
      }

      // Finish drawing to the FBO
      ScissorStack.popScissors();
      FrameBuffer.unbind();
    }
  }
}
