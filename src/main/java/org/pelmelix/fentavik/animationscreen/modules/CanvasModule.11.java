package org.pelmelix.fentavik.animationscreen.modules;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.FloatArray;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.animationscreen.FrameCamera;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.data.SessionSaveData;
import org.pelmelix.fentavik.data.useractions.StickNodeSplitAction;
import org.pelmelix.fentavik.data.useractions.TextfieldBoxChangeAction;
import org.pelmelix.fentavik.data.useractions.UserAction;
import org.pelmelix.fentavik.movieclip.MCReference;
import org.pelmelix.fentavik.sprite.SpriteRef;
import org.pelmelix.fentavik.stickfigure.INode;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.StickNodeDynamic;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/**
 * Module that displays and edits the figures and textfields on the animation canvas.
 */
public class CanvasModule extends Module {
    /**
     * The zoom position of the canvas.
     */
    private Vector2 _zoomPosition;

    private AnimateToolsModule _animateToolsModuleRef;
    private FramesModule _framesModuleRef;
    private MovieclipToolsModule _movieclipToolsModuleRef;
    private CreateToolsModule _createToolsModuleRef;
    private ArrayList<IDrawableFigure> _figuresRef;

    /**
     * Null when no frame is being traced. isTracingFrame depends on this.
     */
    private FrameData _frameDataToTraceRef;

    private ArrayList<TextfieldBox> _textfieldBoxesRef;

    /**
     * These flags cause the matching buffers to be rebuilt on the next render.
     */
    private boolean _tracingFBODirty = false;
    private boolean _previousOnionSkinDirty = false;
    private boolean _nextOnionSkinDirty = false;

    private FrameBuffer _previousOnionSkinFrameBuffer;

    /**
     * Set when no previous onion skin is drawn, so the buffer's old contents must not be shown.
     */
    private boolean _flagPreviousOnionSkinBlank = false;

    /**
     * The zoom level being animated towards.
     */
    private float _zoomGoal = 1f;
    /**
     * The zoom level.
     */
    private float _zoom = 1f;

    /**
     * Whether something on the canvas is currently being dragged; disables the other tool modules.
     */
    private boolean _isActiveDragging = false;

    /**
     * Whether the user is in the middle of choosing a figure.
     */
    private boolean _isWaitingForUserToChooseFigure = false;

    /**
     * While the user is choosing a figure, true if movieclips may be chosen,
     * false if only stickfigures may be chosen.
     */
    private boolean _isWaitingForUserToChooseFigureAllowMCs = true;

    /**
     * Whether a node is selected on the magnifier.
     */
    private boolean _magnifiedNodeSelected = false;

    /**
     * The session data reference.
     */
    private SessionData _sessionDataRef;

    /**
     * The X position of the guideline.
     */
    private float _guidelineX = 0f;
    /**
     * The Y position of the guideline.
     */
    private float _guidelineY = 0f;

    /**
     * Splits the segment of the node into several segments.
     *
     * @param node     The node to split.
     * @param newNodes The number of new nodes to create.
     */
    public void splitSegment(StickNode node, int newNodes) {
        // Main nodes and null are ignored, because only a segment with a parent can be split.
        if (node != null && !node.isMainNode()) {
            // First, check if the amount of nodes it would create is over the limit.
            // If so, abort with a warning dialog.
            if (node.getStickfigure().getNodeCount(true) + newNodes > 400) {
                _animationScreenRef.showErrorDialog(
                        App.localize("nodeLimitWarningTitle"),
                        App.localize("nodeLimitWarningInfo1", node.getStickfigure().getNodeCount(true),
                                400));
                return;

            }

            // Create the node(s) and redefine this node's parent/child relationship.
            StickNode parent = node.getParentNode();
            StickNode newNode = null;
            StickNode firstNewNode = null;
            StickNode currentParent = parent;

            // The global position, angle and length are read before any relinking, because the
            // changes below alter them.
            float oldX = node.getGlobalX();
            float oldY = node.getGlobalY();
            float oldNodeAngle = node.getAngle();
            float oldNodeLength = node.getLength();
            // Stored lengths exclude the figure scale and, when segment scale is used, the node's
            // own scale, so the sampled distances are divided by this.
            float scaleFactor = node.getStickfigure().getScale() * (node.isUsingSegmentScale() ? node.getScale()
                    : 1);
            // Only limb types 0 and 1 with a non-zero curve take the curve-sampling path.
            // Everything else is split into straight, equal pieces.
            boolean nodeIsCurved = ((node.getLimbType() == 0
                    || node.getLimbType() == 1)
                    && Math.abs(node.getSegmentCurve()) > 0);

            // The undo action is initialized from the node before anything is changed, so it
            // captures the original state. This happens after the limit check, so an aborted split
            // records nothing.
            StickNodeSplitAction action = (StickNodeSplitAction)
                    _sessionDataRef.getUserAction(StickNodeSplitAction.class);
            action.initialize(node);
            _sessionDataRef.addUserAction(action);

            if (nodeIsCurved) {
                // The curved segment is split along points sampled from its bezier curve,
                // so that the new segments keep the shape of the curve.
                FloatArray bezierPoints = node.getPointsForSplittingCurve(newNodes * 2 + 1);

                Vector2 newLocalPoint = new Vector2();
                Vector2 localPoint = new Vector2();

                int bezierLength = bezierPoints.size;
                int pointIndex = 0;
                StickNode stopAtNode = node;
                // Each pass builds one segment, chained from the previous one, so newNodes + 1
                // segments in all replace the old one, and the original node is always the last.
                while (pointIndex < bezierLength) {
                    // Calculate the new node's length, angle, and curve.
                    // pointIndex + 2 is the x of the next point.
                    boolean isLastOne = (pointIndex + 2 == bezierLength);
                    localPoint.set(bezierPoints.get(pointIndex), bezierPoints.get(pointIndex + 1));
                    if (isLastOne) {
                        // The last segment ends at the node's old global position, so the tip of
                        // the split segment does not move.
                        newLocalPoint.set(oldX, oldY);
                    } else {
                        newLocalPoint.set(bezierPoints.get(pointIndex + 2), bezierPoints.get(pointIndex + 3));
                    }

                    float nodeGlobalX = currentParent.getGlobalX();
                    float nodeGlobalY = currentParent.getGlobalY();
                    // This is the distance from the chain's current end to the sample point,
                    // converted back to an unscaled length. For example, a distance of 60 with
                    // assetScaling 2 and scaleFactor 1.5 gives a stored length of 20.
                    float newNodeLength = (float) Math.sqrt((newLocalPoint.x - nodeGlobalX)
                            * (newLocalPoint.x - nodeGlobalX)
                            + (newLocalPoint.y - nodeGlobalY) * (newLocalPoint.y - nodeGlobalY))
                            / App.assetScaling / scaleFactor;
                    float newNodeAngle = (float) Math.atan2(newLocalPoint.y - nodeGlobalY, newLocalPoint.x
                            - nodeGlobalX) * 57.295776f;
                    float newLocalNodeAngle = newNodeAngle - currentParent.getAngle();
                    // This is the angle between the segment's direction and the line from the
                    // inner sample point back to the parent, converted from degrees to radians for
                    // tan.
                    float curveAngle = (float) Math.atan2(currentParent.getGlobalY() - localPoint.y,
                            currentParent.getGlobalX()
                                    - localPoint.x) * 57.295776f - newNodeAngle;
                    curveAngle *= 0.017453292f;
                    // The curve is half the segment length times the tangent of that angle,
                    // truncated to an int. For example, a length of 40 at 45 degrees gives 20.
                    int newNodeCurve = (int) (0.5f * newNodeLength * Math.tan(curveAngle));

                    if (isLastOne) {
                        // The last pass reuses the original node instead of creating one, so that
                        // node keeps its children and its identity for selection and undo.
                        newNode = stopAtNode;
                    } else {
                        newNode = new StickNodeDynamic(node.getStickfigure(), currentParent, node, false, true);
                    }

                    newNode.setLength(newNodeLength, true);
                    newNode.setLocalAngle(newLocalNodeAngle);
                    newNode.setSegmentCurve(newNodeCurve);

                    if (isLastOne) {
                        // Reparenting changes this node's global angle, so each child's local
                        // angle is shifted by the difference to keep its global angle. For
                        // example, an old angle of 30 and a new one of 50 turn a child's local 10
                        // into -10.
                        node.changeParentNode(currentParent);
                        float angleDifferenceFromOldNodeAngleToNewNode = newNode.getAngle() - oldNodeAngle;
                        for (int index = node.getChildrenNodes().size() - 1; index >= 0;
                             --index) {
                            StickNode childNode = (StickNode) node.getChildrenNodes().get(index);
                            childNode.setLocalAngle(childNode.getLocalAngle()
                                    - angleDifferenceFromOldNodeAngleToNewNode);
                        }
                    } else {
                        currentParent.addChildNode(newNode, false);
                        // New segments go into the draw order just before the original node, so
                        // they are drawn behind it.
                        newNode.getStickfigure().addNodeToDrawOrderBefore(newNode, node);
                    }

                    // The first created segment marks the start of the inserted branch for the
                    // undo action and the polyfill update.
                    if (pointIndex == 0) {
                        firstNewNode = newNode;
                    }

                    // Each segment consumes two points, which is four floats.
                    pointIndex += 4;
                    currentParent = newNode;
                }
            } else {
                // For non-curved nodes, just split it evenly.
                float newNodesLength = oldNodeLength / (newNodes + 1);

                for (int i = 0; i < newNodes; i++) {
                    newNode = new StickNodeDynamic(node.getStickfigure(), currentParent, node, false, true);
                    newNode.setLength(newNodesLength, true);
                    newNode.setLocalAngle(0f);
                    // Only the first new segment takes the old local angle. The later ones and the
                    // original node get 0, so the chain keeps the old direction and the tip stays
                    // in place.
                    if (i == 0) {
                        newNode.setLocalAngle(node.getLocalAngle());
                    } else {
                        newNode.setLocalAngle(0f);
                    }
                    currentParent.addChildNode(newNode, false);

                    // Change draw order of new node to be behind old node.
                    newNode.getStickfigure().addNodeToDrawOrderBefore(newNode, node);
                    if (i == 0) {
                        firstNewNode = newNode;
                    }
                    currentParent = newNode;
                }

                // Finally, change the node's length and make it a subnode of the newly created nodes.
                node.setLength(newNodesLength, true);
                node.setLocalAngle(0f);
                // The original node becomes the end of the new chain. If newNodes is 0, newNode is
                // still null here.
                node.changeParentNode(newNode);
            }

            action.setNewBranch(firstNewNode);

            // Update any polyfill affected by the split.
            if (node.getStickfigure().getNodeCount(true) + newNodes <= 400) {
                node.getStickfigure().checkIfPolyfillAffectedBySplit(node, parent, firstNewNode);
            }

            // Finally, select the node, update node count, and redraw.
            _animationScreenRef.setSessionSelectionToNode(node);
            _createToolsModuleRef.updateNodeCount();
            setNeedsToBeDrawn();
        }
    }

    /**
     * Sets the font for the selected Textfield Box.
     *
     * @param fontID       The font ID.
     * @param textfieldBox The textfield to set the font for.
     */
    public void setTextfieldFont(int fontID, TextfieldBox textfieldBox) {
        if (textfieldBox == null) {
            return;
        }

        // The action is recorded before the font changes, so it holds the previous state. Unlike
        // text, scale, rotation and alpha, each call here adds its own undo step.
        TextfieldBoxChangeAction action = (TextfieldBoxChangeAction)
                _sessionDataRef.getUserAction(TextfieldBoxChangeAction.class);
        action.initialize(textfieldBox);
        _sessionDataRef.addUserAction(action);

        textfieldBox.setFontID(fontID, false);
        setNeedsToBeDrawn();
        _framesModuleRef.setNeedsToBeDrawn();
    }

    /**
     * Sets the text for the selected Textfield Box.
     *
     * @param text         The text.
     * @param textfieldBox The textfield to set the text for.
     */
    public void setTextfieldText(String text, TextfieldBox textfieldBox) {
        if (textfieldBox == null) {
            return;
        }

        // If the top undo action is already a property 1 change to this same box, it is reused.
        // This way, consecutive text edits undo as one step instead of one step per edit.
        boolean createNewAction = true;
        UserAction action = _sessionDataRef.peekAtUndo();
        if (action != null && action instanceof TextfieldBoxChangeAction) {
            TextfieldBoxChangeAction tfAction = (TextfieldBoxChangeAction) action;
            if (tfAction.getLastChangedProperty() == 1
                    && tfAction.getTextfieldBox() == textfieldBox) {
                createNewAction = false;
            }
        }

        if (createNewAction) {
            TextfieldBoxChangeAction newAction = (TextfieldBoxChangeAction)
                    _sessionDataRef.getUserAction(TextfieldBoxChangeAction.class);
            newAction.initialize(textfieldBox, 1);
            _sessionDataRef.addUserAction(newAction);
        }

        textfieldBox.setText(text);

        // Refresh the items locked to the frame camera.
        FrameData frame = (FrameData) _framesModuleRef.getCurrentFrame();
        frame.getFrameCamera().updateLocked(false, true);

        setNeedsToBeDrawn();
        _framesModuleRef.setNeedsToBeDrawn();
    }

    /**
     * Copies the trimmed text of the Textfield Box to the clipboard.
     *
     * @param textfieldBox The textfield to copy text for.
     */
    public void copyTextfieldText(TextfieldBox textfieldBox) {
        if (textfieldBox == null) {
            return;
        }

        String text = textfieldBox.getText();
        // Whitespace-only text leaves the clipboard unchanged.
        if (text != null && text.length() > 0) {
            text = text.trim();
            if (text.length() <= 0) {
                return;
            }

            // Set the clipboard contents.
            Gdx.app.getClipboard().setContents(text);
        }
    }

    /**
     * Pastes the clipboard contents into the Textfield Box.
     *
     * @param textfieldBox The textfield to set the text for.
     */
    public void pasteTextfieldText(TextfieldBox textfieldBox) {
        if (textfieldBox == null) {
            return;
        }

        String clipboardContents = Gdx.app.getClipboard().getContents();
        // A null or empty clipboard leaves the text unchanged. Otherwise the whole text is
        // replaced through setTextfieldText, so the change merges with a preceding text edit on
        // undo.
        if (clipboardContents != null && clipboardContents.length() > 0) {
            setTextfieldText(clipboardContents, textfieldBox);
        }
    }

    /**
     * Sets the align for the selected Textfield Box.
     *
     * @param align        The align.
     * @param textfieldBox The textfield to set the align for.
     */
    public void setTextfieldAlign(int align, TextfieldBox textfieldBox) {
        if (textfieldBox == null) {
            return;
        }

        TextfieldBoxChangeAction action = (TextfieldBoxChangeAction)
                _sessionDataRef.getUserAction(TextfieldBoxChangeAction.class);
        action.initialize(textfieldBox);
        _sessionDataRef.addUserAction(action);

        textfieldBox.setAlignment(align);
        setNeedsToBeDrawn();
        _framesModuleRef.setNeedsToBeDrawn();
    }

    /**
     * Sets the scale for the selected Textfield Box.
     *
     * @param scale           The scale.
     * @param textfieldBox    The textfield to set the scale for.
     * @param scaleBeforeDrag Used for undo/redo. Ignored unless greater than -99999; otherwise
     *                        it is the scale of the textbox before dragging started.
     * @param createUserAction True if this should create a user action.
     */
    public void setTextfieldScale(float scale, TextfieldBox textfieldBox, float scaleBeforeDrag,
                                  boolean createUserAction) {
        if (textfieldBox == null) {
            return;
        }

        // Boxes locked to the camera are not scaled here, and no undo action is recorded for them.
        if (textfieldBox.isLockedToCamera()) {
            return;
        }

        if (createUserAction) {
            boolean createNewAction = true;
            UserAction action = _sessionDataRef.peekAtUndo();
            if (action != null && action instanceof TextfieldBoxChangeAction) {
                TextfieldBoxChangeAction tfAction = (TextfieldBoxChangeAction) action;
                // Consecutive property 2 changes to the same box share one undo step.
                if (tfAction.getLastChangedProperty() == 2
                        && tfAction.getTextfieldBox() == textfieldBox) {
                    createNewAction = false;
                }
            }

            if (createNewAction) {
                TextfieldBoxChangeAction newAction = (TextfieldBoxChangeAction)
                        _sessionDataRef.getUserAction(TextfieldBoxChangeAction.class);
                // Values above the -99999 sentinel are used as the starting scale, so undo returns
                // to the scale from before the drag rather than a mid-drag value.
                if (scaleBeforeDrag > -99999) {
                    newAction.initialize(textfieldBox, scaleBeforeDrag, 2);
                } else {
                    newAction.initialize(textfieldBox, 2);
                }

                _sessionDataRef.addUserAction(newAction);
            }
        }

        textfieldBox.setScale(scale);
        setNeedsToBeDrawn();
        // Calls that record no action refresh only the canvas, not the frames module.
        if (createUserAction) {
            _framesModuleRef.setNeedsToBeDrawn();
        }
    }

    /**
     * Sets the rotation for the textfield box.
     *
     * @param rotation     The rotation angle in degrees.
     * @param textfieldBox The textfield to set the rotation for.
     */
    public void rotateTextfieldTo(float rotation, TextfieldBox textfieldBox) {
        if (textfieldBox == null) {
            return;
        }

        // Boxes locked to the camera are not rotated here.
        if (textfieldBox.isLockedToCamera()) {
            return;
        }

        boolean createNewAction = true;
        UserAction action = _sessionDataRef.peekAtUndo();
        if (action != null && action instanceof TextfieldBoxChangeAction) {
            TextfieldBoxChangeAction tfAction = (TextfieldBoxChangeAction) action;
            // Consecutive property 3 changes to the same box share one undo step.
            if (tfAction.getLastChangedProperty() == 3
                    && tfAction.getTextfieldBox() == textfieldBox) {
                createNewAction = false;
            }
        }

        if (createNewAction) {
            TextfieldBoxChangeAction newAction = (TextfieldBoxChangeAction)
                    _sessionDataRef.getUserAction(TextfieldBoxChangeAction.class);
            newAction.initialize(textfieldBox, 3);
            _sessionDataRef.addUserAction(newAction);
        }

        textfieldBox.userSetFigureRotation(rotation);
        setNeedsToBeDrawn();
    }

    /**
     * Sets the text color for the selected Textfield Box.
     *
     * @param color        The color object.
     * @param textfieldBox The textfield to set the color for.
     */
    public void setTextfieldColor(Color color, TextfieldBox textfieldBox) {
        if (textfieldBox == null) {
            return;
        }

        TextfieldBoxChangeAction action = (TextfieldBoxChangeAction)
                _sessionDataRef.getUserAction(TextfieldBoxChangeAction.class);
        action.initialize(textfieldBox);
        _sessionDataRef.addUserAction(action);

        textfieldBox.setColor(color);
        setNeedsToBeDrawn();
        _framesModuleRef.setNeedsToBeDrawn();
    }

    /**
     * Sets the transparency/alpha value of the selected Textfield Box.
     *
     * @param alpha        The alpha.
     * @param textfieldBox The textfield to set the transparency for.
     */
    public void setTextfieldTransparencyTo(float alpha, TextfieldBox textfieldBox) {
        if (textfieldBox == null) {
            return;
        }

        boolean createNewAction = true;
        UserAction action = _sessionDataRef.peekAtUndo();
        if (action != null && action instanceof TextfieldBoxChangeAction) {
            TextfieldBoxChangeAction tfAction = (TextfieldBoxChangeAction) action;
            // Consecutive property 4 changes to the same box share one undo step.
            if (tfAction.getLastChangedProperty() == 4
                    && tfAction.getTextfieldBox() == textfieldBox) {
                createNewAction = false;
            }
        }

        if (createNewAction) {
            TextfieldBoxChangeAction newAction = (TextfieldBoxChangeAction)
                    _sessionDataRef.getUserAction(TextfieldBoxChangeAction.class);
            newAction.initialize(textfieldBox, 4);
            _sessionDataRef.addUserAction(newAction);
        }

        textfieldBox.setAlpha(alpha);
        setNeedsToBeDrawn();
    }

    /**
     * Sets whether the textfield box has a shadow.
     *
     * @param hasShadow    True if the textfield should have a shadow, false if not.
     * @param textfieldBox The textfield to set the shadow for.
     */
    public void setTextfieldHasShadow(boolean hasShadow, TextfieldBox textfieldBox) {
        if (textfieldBox == null) {
            return;
        }

        TextfieldBoxChangeAction action = (TextfieldBoxChangeAction)
                _sessionDataRef.getUserAction(TextfieldBoxChangeAction.class);
        action.initialize(textfieldBox);
        _sessionDataRef.addUserAction(action);

        textfieldBox.setHasShadow(hasShadow);
        setNeedsToBeDrawn();
        _framesModuleRef.setNeedsToBeDrawn();
    }

    /**
     * Sets whether the textfield box is drawn above the widescreen bars.
     *
     * @param drawAboveWidescreenBars True if the textfield should render above the widescreen bars, false if not.
     * @param textfieldBox            The textfield to set this for.
     */
    public void setTextfieldDrawAboveWidescreenBars(boolean drawAboveWidescreenBars, TextfieldBox textfieldBox) {
        if (textfieldBox == null) {
            return;
        }

        TextfieldBoxChangeAction action = (TextfieldBoxChangeAction)
                _sessionDataRef.getUserAction(TextfieldBoxChangeAction.class);
        action.initialize(textfieldBox);
        _sessionDataRef.addUserAction(action);

        textfieldBox.setDrawAboveWidescreenBars(drawAboveWidescreenBars);
        setNeedsToBeDrawn();
        _framesModuleRef.setNeedsToBeDrawn();
    }

    /**
     * Sets whether the textfield box is locked.
     *
     * @param isLocked     True if the textfield should be locked, false if not.
     * @param textfieldBox The textfield to set the lock for.
     */
    public void setTextfieldLocked(boolean isLocked, TextfieldBox textfieldBox) {
        if (textfieldBox == null) {
            return;
        }

        TextfieldBoxChangeAction action = (TextfieldBoxChangeAction)
                _sessionDataRef.getUserAction(TextfieldBoxChangeAction.class);
        action.initialize(textfieldBox);
        _sessionDataRef.addUserAction(action);

        textfieldBox.setLocked(isLocked);
        setNeedsToBeDrawn();
        _framesModuleRef.setNeedsToBeDrawn();
    }

    /**
     * Sets the textfield's shadow color.
     *
     * @param shadowColor  The shadow color.
     * @param textfieldBox The textfield to set the shadow color for.
     */
    public void setTextfieldShadowColor(Color shadowColor, TextfieldBox textfieldBox) {
        if (textfieldBox == null) {
            return;
        }

        TextfieldBoxChangeAction action = (TextfieldBoxChangeAction)
                _sessionDataRef.getUserAction(TextfieldBoxChangeAction.class);
        action.initialize(textfieldBox);
        _sessionDataRef.addUserAction(action);

        textfieldBox.setShadowColor(shadowColor);
        setNeedsToBeDrawn();
        _framesModuleRef.setNeedsToBeDrawn();
    }

    /**
     * Selects the last figure in the list.
     */
    public void selectLastFigure() {
        if (_figuresRef.size() == 0) {
            return;
        }

        IDrawableFigure figure = _figuresRef.get(_figuresRef.size() - 1);
        if (figure instanceof Stickfigure) {
            _animationScreenRef.setSessionSelectionToStickfigure((Stickfigure) figure);
        } else if (figure instanceof SpriteRef) {
            _animationScreenRef.setSessionSelectionToSprite((SpriteRef) figure);
        } else {
            _animationScreenRef.setSessionSelectionToMC((MCReference) figure);
        }

        setNeedsToBeDrawn();
    }

    /**
     * Selects the last textfield in the list.
     */
    public void selectLastTextfield() {
        if (_textfieldBoxesRef == null || _textfieldBoxesRef.size() == 0) {
            return;
        }

        TextfieldBox textfieldBox = _textfieldBoxesRef.get(_textfieldBoxesRef.size() - 1);
        _animationScreenRef.setSessionSelectionToTextFieldBox(textfieldBox);

        setNeedsToBeDrawn();
    }

    /**
     * Given the global coordinates of a position, returns a node selected at this position
     * within the max radius.
     *
     * @param globalX      The x position.
     * @param globalY      The y position.
     * @param maxRadius    The maximum radius from the specified position to include.
     * @param searchResult A node object passed on to the search.
     * @return The selected node, or null if no node is selected.
     */
    public INode getSelectedNodeFromFigures(float globalX, float globalY, float maxRadius,
                                            INode searchResult) {
        // Static nodes are searched only when screen 1 is showing creation static nodes.
        return getSelectedNodeFromFigures(globalX, globalY, maxRadius, _sessionDataRef.getScreen() ==
                        1 && _sessionDataRef.getIsShowingCreationStaticNodes(),
                searchResult);
    }

    /**
     * Given the global coordinates of a position, returns a node selected at this position
     * within the max radius.
     *
     * @param globalX           The x position.
     * @param globalY           The y position.
     * @param maxRadius         The maximum radius from the specified position to include.
     * @param includeStaticNode True if static nodes should be included in search.
     * @param searchResult      A node object passed on to the search.
     * @return The selected node, or null if no node is selected.
     */
    private INode getSelectedNodeFromFigures(float globalX, float globalY, float maxRadius, boolean includeStaticNode,
                                             INode searchResult) {
        INode node = null;
        boolean onlyMainNodes = _sessionDataRef.getIsOnlyDrawingMainNodes();

        // The search runs from the end of the list, so later figures win when nodes overlap. The
        // first hit is returned, and null is returned if no figure has a node in range.
        for (int i = _figuresRef.size() - 1; i >= 0; --i) {
            IDrawableFigure figure = _figuresRef.get(i);
            // While the user is choosing a figure and movieclips are not allowed, every figure
            // that is not a Stickfigure is skipped.
            if (_isWaitingForUserToChooseFigure && !_isWaitingForUserToChooseFigureAllowMCs
                    && !(figure instanceof Stickfigure)) {
                continue;
            }

            node = figure.getSelectedNode(globalX, globalY, maxRadius, includeStaticNode, searchResult,
                    onlyMainNodes);
            if (node != null) {
                return node;
            }
        }

        return node;
    }

    /**
     * Sets whether a node is selected on the magnifier.
     */
    public void setMagnifiedNodeSelected(boolean isSelected) {
        this._magnifiedNodeSelected = isSelected;
    }

    /**
     * Given a global X position, returns the corresponding X position on the zoomed canvas.
     *
     * @param globalX The global X position.
     * @return The canvas X position.
     */
    public float getZoomedCanvasX(float globalX) {
        // For example, a width of 800, zoom 2 and zoomPosition.x of 400 map globalX 0 to 200 and
        // globalX 800 to 600. _zoom must not be 0.
        return _zoomPosition.x - (getWidth() / _zoom * 0.5f) + (globalX / _zoom);
    }

    /**
     * Given a global Y position, returns the corresponding Y position on the zoomed canvas.
     *
     * @param globalY The global Y position.
     * @return The canvas Y position.
     */
    public float getZoomedCanvasY(float globalY) {
        return _zoomPosition.y - (getHeight() / _zoom * 0.5f) + (globalY / _zoom);
    }

    /**
     * Writes the properties of the session, specific to this module, that need to be serialized out.
     *
     * @param os The output stream to write data to.
     * @throws IOException If an error occurs.
     */
    public void writeSessionData(OutputStream os) throws IOException {
        // The write order must match the order the session reader expects. Positions are divided
        // by assetScaling so the saved values do not depend on it, while zoom is written as is.
        App.writeFloatToOutputStream(_guidelineX / App.assetScaling, os);
        App.writeFloatToOutputStream(_guidelineY / App.assetScaling, os);
        App.writeFloatToOutputStream(_zoom, os);
        App.writeFloatToOutputStream(_zoomPosition.x / App.assetScaling, os);
        App.writeFloatToOutputStream(_zoomPosition.y / App.assetScaling, os);
        App.writeIntToOutputStream(_sessionDataRef.getFiltersQuality(), os);
    }

    /**
     * Reads the session data specific to this module from the specified session.
     *
     * @param data The session data.
     */
    public void readSessionSaveData(SessionSaveData data) {
        if (data != null) {

            // Saves older than version 251 lack these values, so the current state is kept.
            if (data.version < 251) {
                // Older versions don't have this data.
                return;
            }

            _guidelineX = data.guidelineX;
            _guidelineY = data.guidelineY;

            // Guidelines are always applied, but zoom, pan and filter quality are applied only
            // once the project is fully opened.
            if (data.projectIsFullyOpened) {
                _zoom = data.zoom;
                // The goal is set equal to the zoom so that no zoom animation starts.
                _zoomGoal = _zoom;
                calculateNearestNotchFrom(_zoomGoal);
                _animateToolsModuleRef.updateZoomDisplay(_zoomGoal);
                // This must come after _zoom is set, because the bounds depend on it.
                setZoomPosition(data.zoomPositionX, data.zoomPositionY);
                _sessionDataRef.setFiltersQuality(data.uvQuality);
                onFiltersQualityChanged();
            }
        }
    }

    /**
     * Sets whether something is being dragged, which disables the tool modules of the current screen.
     *
     * @param isActive True if something is being dragged, or false if not.
     */
    private void setActiveDragging(boolean isActive) {
        this._isActiveDragging = isActive;
        // Screen 0 uses the animate tools, screen 2 the movieclip tools, and every other screen
        // only the create tools. The frames module is not disabled on the creation screen.
        if (_sessionDataRef.getScreen() == 0) {
            _animateToolsModuleRef.disableAll(isActive);
            _framesModuleRef.disableAll(isActive);
        } else if (_sessionDataRef.getScreen() == 2) {
            _movieclipToolsModuleRef.disableAll(isActive);
            _framesModuleRef.disableAll(isActive);
        } else {
            _createToolsModuleRef.disableAll(isActive);
        }
    }

    /**
     * Sets the zoom position for the canvas, bounded to the allowed area.
     *
     * @param x The x component of the zoom position to pan to.
     * @param y The y component of the zoom position to pan to.
     */
    private void setZoomPosition(float x, float y) {
        float xCenterOffset = (getWidth() / _zoom) * 0.5f;
        float yCenterOffset = (getHeight() / _zoom) * 0.5f;

        // The center is kept so the view stays between -2 and +3 canvas sizes. For example, a
        // width of 800 at zoom 1 gives an offset of 400, so x ranges from -1200 to 2000.
        if (x < -(getWidth() * 2f - xCenterOffset)) {
            x = -(getWidth() * 2f - xCenterOffset);
        } else if (x > (getWidth() * 3f - xCenterOffset)) {
            x = (getWidth() * 3f - xCenterOffset);
        }
        if (y < -(getHeight() * 2f - yCenterOffset)) {
            y = -(getHeight() * 2f - yCenterOffset);
        } else if (y > (getHeight() * 3f - yCenterOffset)) {
            y = (getHeight() * 3f - yCenterOffset);
        }

        // If our zoom is equal to 1, then snap to the center position if it's nearby.
        if (_zoom == 1f) {
            if (Math.abs(x - getWidth() * 0.5f) <= (10f * App.assetScaling)
                    && Math.abs(y - getHeight() * 0.5f) <= (10f * App.assetScaling)) {
                x = getWidth() * 0.5f;
                y = getHeight() * 0.5f;
            }
        }

        _zoomPosition.set(x, y);
    }

    /**
     * Bounds the frame camera position so that it stays within the allowed area.
     *
     * @param frameCamera    The frame camera to bound.
     * @param lockedToCenter Whether the camera should snap to its default position when near it.
     */
    private void boundFrameCamera(FrameCamera frameCamera, boolean lockedToCenter) {
        float cameraOffsetX = frameCamera.getCameraOffsetX();
        float cameraOffsetY = frameCamera.getCameraOffsetY();
        float cameraZoom = frameCamera.getCameraScale();
        float viewWidth = getWidth();
        float viewHeight = getHeight();

        // Bound the camera position.
        float scaledWidth = viewWidth * cameraZoom;
        float scaledHeight = viewHeight * cameraZoom;

        // The offset is kept between -2 widths and 3 widths minus the scaled view. For example, a
        // width of 800 at scale 1 allows -1600 to 1600.
        if (cameraOffsetX < -(getWidth() * 2f)) {
            frameCamera.setCameraOffsetX(-(getWidth() * 2f));
        } else if (cameraOffsetX > (getWidth() * 3f - scaledWidth)) {
            frameCamera.setCameraOffsetX(getWidth() * 3f - scaledWidth);
        }
        if (cameraOffsetY < -(getHeight() * 2f)) {
            frameCamera.setCameraOffsetY(-(getHeight() * 2f));
        } else if (cameraOffsetY > (getHeight() * 3f - scaledHeight)) {
            frameCamera.setCameraOffsetY(getHeight() * 3f - scaledHeight);
        }

        // Snap position to default if it's nearby.
        if (lockedToCenter) {
            // Snapping applies only when the scale is within 0.01 of 1 and both offsets are within
            // 5 * assetScaling of 0.
            if (Math.abs(cameraZoom - 1f) <= 0.01f) {
                if (Math.abs(frameCamera.getCameraOffsetX()) <= (5f * App.assetScaling)
                        && Math.abs(frameCamera.getCameraOffsetY()) <= (5f * App.assetScaling)) {
                    frameCamera.setCameraOffsetX(0f);
                    frameCamera.setCameraOffsetY(0f);
                }
            }
        }
    }

    /**
     * Next frame render, will update tracing FBO.
     */
    public void flagTracingFBODirty() {
        _tracingFBODirty = true;
        setNeedsToBeDrawn();
    }

    /**
     * Returns whether we're tracing the frame or not.
     */
    public boolean isTracingFrame() {
        return _frameDataToTraceRef != null;
    }

    /**
     * Next frame render, will update previous and next onion FBOs.
     */
    public void flagOnionSkinDirty() {
        _previousOnionSkinDirty = true;
        _nextOnionSkinDirty = true;
        setNeedsToBeDrawn();
    }

    /**
     * Renders the previous onion skin FBO.
     */
    private void redrawPreviousOnionSkin() {
        // The dirty flag is cleared even when nothing is drawn, so the check is not repeated every
        // render.
        _previousOnionSkinDirty = false;
        int numPrevOnionSkin = _sessionDataRef.getNumPrevOnionSkinFrames();
        // Nothing is drawn when no previous frames are requested or on the first frame. The blank
        // flag then marks the buffer's contents as unused.
        if (numPrevOnionSkin > 0 && _framesModuleRef.getCurrentFrameIndex() > 0) {
            redrawOnionSkin(false, numPrevOnionSkin, _previousOnionSkinFrameBuffer);
            _flagPreviousOnionSkinBlank = false;
        } else {
            _flagPreviousOnionSkinBlank = true;
        }
    }

}
