package org.pelmelix.fentavik.animationscreen.modules;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.animationscreen.QuickResizeTool;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.movieclip.MCReference;
import org.pelmelix.fentavik.sprite.SpriteRef;
import org.pelmelix.fentavik.stickfigure.INode;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/**
 * This class handles the "canvas" of the animation screen, where the stickfigures and other
 * elements are rendered. The canvas can zoom in and out, and keeps track of when its
 * onion skin and tracing image FBOs need to be redrawn.
 */
public class CanvasModule extends Module {

    public static boolean DEBUG_USE_TILDE_RENDER_AA;

    private SpriteRef _deselectSpriteRef;
    private float _deselectSpriteSeconds = 0.0f;
    private boolean _flagCancelSpriteDeselection = false;

    private AnimateToolsModule _animateToolsModuleRef;
    private CreateToolsModule _createToolsModuleRef;
    private MovieclipToolsModule _movieclipToolsModuleRef;
    private QuickResizeTool _quickResizeTool;

    private SessionData _sessionDataRef;

    private Vector2 _zoomPosition;
    /**
     * The zoom is kept within [0.3, 50] by act; 1 means no zoom.
     */
    private float _zoom = 1.0f;
    private float _zoomGoal = 1.0f;
    private boolean _isZoomingCanvas = false;

    private boolean _tracingFBODirty = false;
    private boolean _previousOnionSkinDirty = false;
    private boolean _nextOnionSkinDirty = false;

    @Override
    public void act(float delta) {
        super.act(delta);
        if (_zoom != _zoomGoal) {
            _isZoomingCanvas = true;
            // The goal is clamped to [0.3, 50] before easing, so callers may set any goal and the
            // zoom still stays within that range.
            if (_zoomGoal < 0.3f) {
                _zoomGoal = 0.3f;
            } else if (_zoomGoal > 50.0f) {
                _zoomGoal = 50.0f;
            }
            // Eases toward the goal, closing delta * 12 of the remaining gap each frame. At 60 fps
            // with zoom 1 and goal 2, one step adds (2 - 1) * (1/60) * 12 = 0.2, giving 1.2.
            _zoom += (_zoomGoal - _zoom) * delta * 12.0f;
            // Snaps once within 0.01, since the easing only approaches the goal and would
            // otherwise never settle, keeping _isZoomingCanvas and the dirty flags set forever.
            if (Math.abs(_zoom - _zoomGoal) <= 0.01f) {
                _zoom = _zoomGoal;
                if (_zoom < 0.3f) {
                    _zoom = 0.3f;
                } else if (_zoom > 50.0f) {
                    _zoom = 50.0f;
                }
                _isZoomingCanvas = false;
            }

            // Every cached layer depends on the zoom, so all three are redrawn on every frame the
            // zoom changes.
            _tracingFBODirty = true;
            _previousOnionSkinDirty = true;
            _nextOnionSkinDirty = true;

            // The tool modules show the goal rather than the eased value, so the readout jumps
            // straight to the target.
            _animateToolsModuleRef.updateZoomDisplay(_zoomGoal);
            _createToolsModuleRef.updateZoomDisplay(_zoomGoal);
            _movieclipToolsModuleRef.updateZoomDisplay(_zoomGoal);

            setNeedsToBeDrawn();
        }

        if (_deselectSpriteRef != null) {
            // Counts down from _deselectSpriteSeconds; the check runs on the first frame it
            // reaches zero or below.
            _deselectSpriteSeconds -= delta;
            if (_deselectSpriteSeconds <= 0.0f) {
                // Deselection only happens if it was not cancelled, the same sprite is still
                // selected and the mode is not 3. The pending reference is cleared either way, so
                // one timer fires at most once.
                if (!_flagCancelSpriteDeselection &&
                    _sessionDataRef.getCurrentlySelectedSprite() == _deselectSpriteRef &&
                    _sessionDataRef.getMode() != 3) {
                    _animationScreenRef.setSessionSelectionToNothing();
                }
                _deselectSpriteRef = null;
            }
        }

        // Reposition quick resize tools since the zooming affects the canvas position
        if (_sessionDataRef.getMode() != 3 && _sessionDataRef.getIsShowingQuickResizeTool()) {
            float toolX = 0.0f;
            float toolY = 0.0f;
            boolean isVisible = false;
            StickNode selectedNodeRef = null;
            // The checks run in a fixed order: stickfigure, then movieclip, then textfield, then
            // sprite. The first non-null selection decides where the tool goes.
            if (_sessionDataRef.getCurrentlySelectedStickfigure() != null) {
                Stickfigure selectedStickfigure = _sessionDataRef.getCurrentlySelectedStickfigure();
                toolX = selectedStickfigure.getX();
                toolY = selectedStickfigure.getY();

                // Show secondary tool if another resizable node is selected
                INode selectedNode = _sessionDataRef.getCurrentlySelectedNode();
                // Only a StickNode that is not the main node gets the secondary tool; the main
                // node is already at the stickfigure's position.
                if (selectedNode != null &&
                        selectedNode instanceof StickNode && !selectedNode.isMainNode()) {
                    selectedNodeRef = (StickNode) selectedNode;
                }

                isVisible = true;
            } else if (_sessionDataRef.getCurrentlySelectedMC() != null) {
                MCReference selectedMC = _sessionDataRef.getCurrentlySelectedMC();
                toolX = selectedMC.getX();
                toolY = selectedMC.getY();
                isVisible = true;
            } else if (_sessionDataRef.getCurrentlySelectedTextfieldBox() != null) {
                TextfieldBox selectedTextfieldBox = _sessionDataRef.getCurrentlySelectedTextfieldBox();
                // The tool is placed at the centre of the box. The box extends right and down from
                // (x, y), scaled by getScale().
                toolX = selectedTextfieldBox.getX() + selectedTextfieldBox.getWidth() * 0.5f * selectedTextfieldBox.getScale();
                toolY = selectedTextfieldBox.getY() - selectedTextfieldBox.getHeight() * 0.5f * selectedTextfieldBox.getScale();
                isVisible = true;
            } else if (_sessionDataRef.getCurrentlySelectedSprite() != null){
                SpriteRef selectedSprite = _sessionDataRef.getCurrentlySelectedSprite();
                toolX = selectedSprite.getX();
                toolY = selectedSprite.getY();
                isVisible = true;
            }

            if (isVisible) {
                float centerX = getWidth() * 0.5f;
                float centerY = getHeight() * 0.5f;
                float diffX = centerX - _zoomPosition.x;
                float diffY = centerY - _zoomPosition.y;

                // Screen position is centre + (world - zoom point) * zoom, written as an offset
                // added to the world value. With centre 400, zoom point 300, world 350 and zoom 2:
                // 350 + 100 + 50 * 1 = 500.
                toolX += diffX + (toolX - _zoomPosition.x) * (_zoom - 1.0f);
                toolY += diffY + (toolY - _zoomPosition.y) * (_zoom - 1.0f);

                _quickResizeTool.setMainPosition(toolX, toolY);

                if (selectedNodeRef != null) {
                    float nodeX = selectedNodeRef.getGlobalX();
                    float nodeY = selectedNodeRef.getGlobalY();

                    nodeX += diffX + (nodeX - _zoomPosition.x) * (_zoom - 1.0f);
                    nodeY += diffY + (nodeY - _zoomPosition.y) * (_zoom - 1.0f);

                    // Secondary position is relative to the main position
                    _quickResizeTool.setSecondaryPosition(nodeX - toolX, nodeY - toolY);
                }
            }
        }

        // Toggle the tilde render option on desktop (key 68 is the grave/tilde key)
        if (Gdx.app.getType() == Application.ApplicationType.Desktop && Gdx.input.isKeyJustPressed(68)) {
            DEBUG_USE_TILDE_RENDER_AA = !DEBUG_USE_TILDE_RENDER_AA;
            setNeedsToBeDrawn();
        }
    }


    /**
     * Places the quick resize tools using the same rules as the per-frame block in act. Any change
     * to one placement should be made in both, or the tool will jump between positions.
     */
    private void repositionQuickResizeTools() {
        if (_sessionDataRef.getMode() != 3 && _sessionDataRef.getIsShowingQuickResizeTool()) {
            float toolX = 0.0f;
            float toolY = 0.0f;
            boolean isVisible = false;
            StickNode selectedNodeRef = null;
            if (_sessionDataRef.getCurrentlySelectedStickfigure() != null) {
                Stickfigure selectedStickfigure = _sessionDataRef.getCurrentlySelectedStickfigure();
                toolX = selectedStickfigure.getX();
                toolY = selectedStickfigure.getY();

                // Show secondary tool if another resizable node is selected
                INode selectedNode = _sessionDataRef.getCurrentlySelectedNode();
                if (selectedNode != null &&
                        selectedNode instanceof StickNode && !selectedNode.isMainNode()) {
                    selectedNodeRef = (StickNode) selectedNode;
                }

                isVisible = true;
            } else if (_sessionDataRef.getCurrentlySelectedMC() != null) {
                MCReference selectedMC = _sessionDataRef.getCurrentlySelectedMC();
                toolX = selectedMC.getX();
                toolY = selectedMC.getY();
                isVisible = true;
            } else if (_sessionDataRef.getCurrentlySelectedTextfieldBox() != null) {
                TextfieldBox selectedTextfieldBox = _sessionDataRef.getCurrentlySelectedTextfieldBox();
                toolX = selectedTextfieldBox.getX() + selectedTextfieldBox.getWidth() * 0.5f * selectedTextfieldBox.getScale();
                toolY = selectedTextfieldBox.getY() - selectedTextfieldBox.getHeight() * 0.5f * selectedTextfieldBox.getScale();
                isVisible = true;
            } else if (_sessionDataRef.getCurrentlySelectedSprite() != null){
                SpriteRef selectedSprite = _sessionDataRef.getCurrentlySelectedSprite();
                toolX = selectedSprite.getX();
                toolY = selectedSprite.getY();
                isVisible = true;
            }

            if (isVisible) {
                float centerX = getWidth() * 0.5f;
                float centerY = getHeight() * 0.5f;
                float diffX = centerX - _zoomPosition.x;
                float diffY = centerY - _zoomPosition.y;

                toolX += diffX + (toolX - _zoomPosition.x) * (_zoom - 1.0f);
                toolY += diffY + (toolY - _zoomPosition.y) * (_zoom - 1.0f);

                _quickResizeTool.setMainPosition(toolX, toolY);

                if (selectedNodeRef != null) {
                    float nodeX = selectedNodeRef.getGlobalX();
                    float nodeY = selectedNodeRef.getGlobalY();

                    nodeX += diffX + (nodeX - _zoomPosition.x) * (_zoom - 1.0f);
                    nodeY += diffY + (nodeY - _zoomPosition.y) * (_zoom - 1.0f);

                    // Secondary position is relative to the main position
                    _quickResizeTool.setSecondaryPosition(nodeX - toolX, nodeY - toolY);
                }
            }
        }
    }


}
