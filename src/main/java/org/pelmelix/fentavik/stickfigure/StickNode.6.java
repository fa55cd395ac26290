package org.pelmelix.fentavik.stickfigure;

import com.badlogic.gdx.graphics.Color;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Stack;
import org.pelmelix.fentavik.App;

public abstract class StickNode implements INode, IPolyNode {

    private StickNode _parentNodeRef;
    private ArrayList<StickNode> _polyAnchorParentRefs;
    private ArrayList<StickNode> _childrenNodes;
    private Stickfigure _stickfigureRef;

    private ArrayList<IPolyNode> _triangulatedPolynodeChildrenRefs;
    private ArrayList<StickNode> _completePolynodeChildrenRefs;
    private ArrayList<StickNode> _polynodeChildrenRefs;
    private short[] _triangulatedPolynodeChildrenDrawOrder;
    private ArrayList<StickNode> _polyfillAnchorDirtyFlagNodes; // If any of these nodes were modified, the polyAnchor's entire polyfill becomes dirty.

    private boolean _useSegmentColor, _useSegmentScale, _circleIsHollow,
        _useCircleOutline, _filledCircleIntoCircleFlag, _useGradient, _reverseGradient, _usePolyfillColor;

    private boolean _isStretchy, _isSmartStretch,
        _doNotApplySmartStretch, _isStatic;

    private float _localX, // The position of the node relative to its parent.
        _localY,
        _x, // The position relative to the stickfigure origin.
        _y,
        _localAngle; // The local angle relative to the node's parent.
    private float _defaultAngle, _defaultLocalAngle;
    private boolean _hasBeenDragged;

    private int _segmentCurveRadius, _defaultSegmentCurveRadius;
    private boolean _segmentCurveCirculization, _halfArc, _triangleUpsideDown;
    private short _rightTriangleDirection;

    public void polynodeOnSegmentTypeChange() { // Reanalyze the complete polynode children of every polyAnchor this node belongs to, and of this node if it is a polyAnchor itself.

        if (isPolynodeInPolyfill()) {
            for (int i = _polyAnchorParentRefs.size() - 1; i >= 0; i--) {
                _polyAnchorParentRefs.get(i).analyzePolyfillForCompleteChildren();
            }
        }
        if (isPolyfillAnchor()) {
            this.analyzePolyfillForCompleteChildren();
        }
    }

    // Analyzes which of this node's polynode children are complete (linked to a neighbouring node of the chain as its parent, with a limb type of 1 or 0).
    private void analyzePolyfillForCompleteChildren() {

        if (!_completePolynodeChildrenRefs.isEmpty())
            _completePolynodeChildrenRefs.clear();

        _polynodeChildrenRefs.add(this); // Temporarily added so the chain can be checked against this node too.
        int size = _polynodeChildrenRefs.size(), i = -1;
        StickNode currentNode = this, previousNode = null;
        while (i < size) {
            if (i >= 0) {
                currentNode = _polynodeChildrenRefs.get(i);
            }
            if (previousNode == currentNode._parentNodeRef && (currentNode.getLimbType() == 1 || currentNode.getLimbType() == 0)) {
                _completePolynodeChildrenRefs.add(currentNode);
            }
            if (i < _polynodeChildrenRefs.size() - 1
                    && _polynodeChildrenRefs.get(i + 1) == currentNode._parentNodeRef
                    && (currentNode.getLimbType() == 1 || currentNode.getLimbType() == 0)) {
                _completePolynodeChildrenRefs.add(currentNode);
            }
            i++;
            previousNode = currentNode;
        }

        _polynodeChildrenRefs.remove(_polynodeChildrenRefs.size() - 1);
    }

    private void polyfillOnCurveChange(StickNode changedCurveBone) {
        if (!isPolyfillAnchor()) throw new java.lang.IllegalStateException("Can't do polyfill check from a node which isn't a polyfill anchor.");

        if (_triangulatedPolynodeChildrenDrawOrder == null)
            return;

        if (_completePolynodeChildrenRefs.contains(changedCurveBone)) {
            _triangulatedPolynodeChildrenDrawOrder = null; // Make the entire polyAnchor's polyfill dirty.
        }
    }

    public void polyfillAnchorDetermineIfPolyfillDirty(ArrayList<StickNode> nodesToCheckIfRedundant) {
        if (!isPolyfillAnchor())
            throw new IllegalStateException("Can't determine if polyfill is dirty from a node which isn't a polyfill anchor.");

        if (_triangulatedPolynodeChildrenDrawOrder == null)
            return;

        for (int i = 0, len = nodesToCheckIfRedundant.size(); i < len; i++) {
            StickNode stickNode = nodesToCheckIfRedundant.get(i);

            for (int j = _polyfillAnchorDirtyFlagNodes.size() - 1; j >= 0; j--) {
                if (_polyfillAnchorDirtyFlagNodes.get(j) == stickNode) {
                    _triangulatedPolynodeChildrenDrawOrder = null; // Only need to invalidate this anchor's draw order so it refreshes on the next update.
                    return; // One match is enough.
                }
            }
        }
    }

    /**
     * Returns whether this node's dirty flag is redundant because one of its
     * ancestors is already flagged as dirty. In that case this node's own flag
     * is cleared.
     */
    public boolean removeDirtyRedundancy() {
        if (_parentNodeRef == null)
            return false; // Nodes without a parent are the root; never redundant.
        if (ancestorDirty()) {
            _positionIsDirty = false;
            return true;
        }
        return false;
    }

    public boolean ancestorDirty() {
        if (_parentNodeRef == null) return false; // No parent, so no dirty ancestor.
        return _parentNodeRef._positionIsDirty ? true : _parentNodeRef.ancestorDirty(); // Parent flagged, otherwise check further up.
    }
    private boolean _positionIsDirty;

    public void validatePosition() {
        if (!_positionIsDirty) return;
        _positionIsDirty = false;

        boolean proxyIsDragged = _hasBeenDragged;
        _hasBeenDragged = false; // The dragged state is passed on to the join anchors below.

        Stack<StickNode> stickStack = new Stack<>();
        stickStack.push(this);

        StickNode node;
        while (!stickStack.empty()) {
            node = stickStack.pop();
            if (!node.isJoinAnchor()) { // Update each node, starting at this node and going down through its descendants.
                node.updatePosition();
            } else {
                node.updatePositionAsJoinAnchor(proxyIsDragged);
            }
            for (int i = node._childrenNodes.size() - 1; i >= 0; i--) {
                stickStack.push(node._childrenNodes.get(i));
            }
        }
    }

    @Override
    public float getX() {
        validatePosition();
        return _x;
    }

    @Override
    public float getY() {
        validatePosition();
        return _y;
    }

    @Override
    public float getGlobalX() {
        return getX() + _stickfigureRef.getX();
    }

    @Override
    public float getGlobalY() {
        return getY() + _stickfigureRef.getY();
    }

    public float getLocalAngle() {
        validatePosition();
        return _localAngle;
    }

    public void setLocalAngle(float angle) {
        _localAngle = angle;
        flagPositionAsDirty();
    }

    public void setLength(float length, boolean ignoreSmartStretchCall) { // Set the length for this node, clamped at zero. This could trigger smart-stretch on its children.
        setValLength(length < 0 ? 0 : length);

        flagPositionAsDirty();

        if (_isSmartStretch && !ignoreSmartStretchCall) {
            applySmartStretchToChildren();
        }
        applySmartStretchToJoinedSprites();
    }

    private int getCurvedSegmentNumSegments(float arcLength, float curveVerticalDistance) { // Get the number of segments used to draw this curve.
        if (curveVerticalDistance == 0)
            return 1;
        float r = Math.max(arcLength * 0.5f, Math.abs(curveVerticalDistance) * 0.5f);
        return Math.max(1, (int)( ((float)Math.cbrt(r) * 16f * 0.5f) ));
    }

    public void drawAt(int drawOrderIndex) {
        if (drawOrderIndex == getValDrawOrderIndex())
            return;

        _stickfigureRef.drawNodeAt(this, drawOrderIndex);
    }

    @Override
    public int getDrawOrderIndex() {
        return getValDrawOrderIndex();
    }
    public void setDrawOrderIndex(int drawOrderIndex) {
        setValDrawOrderIndex(drawOrderIndex);
    }

    public int getDescendantCount() {
        int count = 0;
        Stack<StickNode> stickStack = new Stack<>();
        for (int i = _childrenNodes.size() - 1; i >= 0; i--) {
            stickStack.push(_childrenNodes.get(i));
        }
        StickNode node;
        while (!stickStack.empty()) {
            node = stickStack.pop();
            count++;
            for (int i = node._childrenNodes.size() - 1; i >= 0; i--) {
                stickStack.push(node._childrenNodes.get(i));
            }
        }
        return count;
    }

    public void beginWritingData(OutputStream outputStream) throws IOException {
        StickNode node;
        Stack<StickNode> stickStack = new Stack<>();
        stickStack.push(this);

        while (!stickStack.empty()) {
            node = stickStack.pop();
            node.writeData(outputStream);
            for (int i = 0, len = node._childrenNodes.size(); i < len; i++) {
                stickStack.push(node._childrenNodes.get(i));
            }
        }
    }

    private void writeData(OutputStream outputStream) throws IOException {

        outputStream.write(getValLimbType());
        App.writeIntToOutputStream(getValDrawOrderIndex(), outputStream);
        outputStream.write(_isStatic ? 1 : 0);
        outputStream.write(_isStretchy ? 1 : 0);
        outputStream.write(_isSmartStretch ? 1 : 0);
        outputStream.write(_doNotApplySmartStretch ? 1 : 0);
        outputStream.write(_useSegmentColor ? 1 : 0);

        outputStream.write(_useCircleOutline ? 1 : 0);
        outputStream.write(_circleIsHollow ? 1 : 0);
        outputStream.write(_useGradient ? 1 : 0);
        outputStream.write(_reverseGradient ? 1 : 0);
        App.writeShortToOutputStream(getValGradientMode(), outputStream);

        outputStream.write(_useSegmentScale ? 1 : 0);
        App.writeFloatToOutputStream(_localX, outputStream);
        App.writeFloatToOutputStream(_localY, outputStream);
        App.writeFloatToOutputStream(getValSegmentScale(), outputStream);
        App.writeFloatToOutputStream(getValDefaultLength(), outputStream);
        App.writeFloatToOutputStream(getValLength(), outputStream);
        App.writeIntToOutputStream(getValDefaultThickness(), outputStream);
        App.writeIntToOutputStream(getValThickness(), outputStream);
        App.writeIntToOutputStream(_segmentCurveRadius, outputStream);
        outputStream.write(_segmentCurveCirculization ? 1 : 0);
        App.writeShortToOutputStream(getValSegmentCurvePolyfillPrecision(), outputStream);

        outputStream.write(_halfArc ? 1 : 0);
        App.writeShortToOutputStream(_rightTriangleDirection, outputStream);
        outputStream.write(_triangleUpsideDown ? 1 : 0);
        App.writeFloatToOutputStream(getValTrapezoidTopThicknessRatio(), outputStream);
        App.writeShortToOutputStream(getValNumPolygonVertices(), outputStream);

        App.writeFloatToOutputStream(_defaultLocalAngle , outputStream);
        App.writeFloatToOutputStream(_localAngle, outputStream);
        App.writeFloatToOutputStream(_defaultAngle, outputStream);
        App.writeIntToOutputStream(getValColorSegment().toIntBits(), outputStream);
        App.writeIntToOutputStream(getValColorGradient().toIntBits(), outputStream);
        App.writeIntToOutputStream(getValColorCircleOutline().toIntBits(), outputStream);
        App.writeIntToOutputStream(_childrenNodes.size(), outputStream);
    }

    public void beginReadingData(int versionNumber, int revision, DataInputStream stream) throws IOException {
        StickNode node;
        Stack<StickNode> stickStack = new Stack<>();
        stickStack.push(this);

        while (!stickStack.empty()) {
            node = stickStack.pop();
            node.readData(versionNumber, revision, stream);
            for (int i = node._childrenNodes.size() - 1; i >= 0; i--) {
                stickStack.push(node._childrenNodes.get(i));
            }
        }
    }

    private void readData(int versionNumber, int revision, DataInputStream stream) throws IOException {
        setValLimbType((int) stream.readByte());
        setValDrawOrderIndex(stream.readInt());
        _isStatic = (stream.read() != 0);
        _isStretchy = (stream.read() != 0);

        _isSmartStretch = versionNumber >= 248 && stream.read() != 0;
        _doNotApplySmartStretch = versionNumber >= 252 && stream.read() != 0;

        _useSegmentColor = (stream.read() != 0);
        _useCircleOutline = versionNumber >= 256 && stream.read() != 0;

        _circleIsHollow = (revision >= 21 && stream.read() != 0);
        _useGradient = versionNumber >= 176 && (stream.read() != 0);
        _reverseGradient = versionNumber >= 176 && (stream.read() != 0);

        setValGradientMode(revision >= 20 ? stream.readShort() : (short) 1);

        _useSegmentScale = (stream.read() != 0);
        _localX = stream.readFloat();
        _localY = stream.readFloat();
        setValSegmentScale(stream.readFloat());
        setValDefaultLength(stream.readFloat());
        setValLength(stream.readFloat());
        setValDefaultThickness(stream.readInt());
        setValThickness(stream.readInt());
        int segmentCurveRadius = versionNumber >= 320 ? stream.readInt() : 0;
        _segmentCurveRadius = segmentCurveRadius;
        _defaultSegmentCurveRadius = segmentCurveRadius;
        _segmentCurveCirculization = revision >= 20 && stream.read() != 0;
        setValSegmentCurvePolyfillPrecision(revision >= 21 ? stream.readShort() : (short) 1);
        if (versionNumber >= 256) {
            _halfArc = stream.read() != 0;
            _rightTriangleDirection = stream.readShort();
            _triangleUpsideDown = versionNumber >= 300 && stream.read() != 0;
            setValTrapezoidTopThicknessRatio(stream.readFloat());
            setValNumPolygonVertices(stream.readShort());
        } else {
            _halfArc = false;
            _rightTriangleDirection = 0;
            _triangleUpsideDown = false;
            setValTrapezoidTopThicknessRatio(0.5f);
            setValNumPolygonVertices((short) 5); // Pentagon default
        }
        _defaultLocalAngle = versionNumber >= 248 ? stream.readFloat() : 0;
        _localAngle = stream.readFloat();
        _defaultAngle = versionNumber >= 248 ? stream.readFloat() : 0;

        int rgb = stream.readInt();
        setValColorSegment((rgb & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb >> 16 & 0xFF) / 255f, 1f);
        if (versionNumber >= 176) {
            rgb = stream.readInt();
            setValColorGradient((rgb & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb >> 16 & 0xFF) / 255f, 1f);
        } else {// Older saves have no gradient color, so use a mid-grey.
            setValColorGradient(0.5f, 0.5f, 0.5f, 1);
        }

        // Legacy gradient conversion for data from before revision 21: work out which stored color is the segment color and which is the gradient color.
        if (revision < 21) {
            if (getValLimbType() == 6 && _useGradient) {

                if (_reverseGradient) {
                    _reverseGradient = false;
                } else {
                    if (!_useSegmentColor) {
                        _reverseGradient = true;
                    } else {
                        // Swap the segment and gradient colors.
                        int intBits = getValColorSegment().toIntBits();
                        setValColorSegment(getValColorGradient());
                        setValColorGradient((intBits & 0xFF) / 255f, (intBits >> 8 & 0xFF) / 255f, (intBits >> 16 & 0xFF) / 255f, 1f);
                    }
                }
            }
        }

        if (versionNumber >= 256) {
            rgb = stream.readInt();
            setValColorCircleOutline((rgb & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb >> 16 & 0xFF) / 255f, 1f);
        } else {
            if (getValLimbType() == 2) {
                if (_useGradient) { // No outline color was stored before 256; derive it from the old gradient colors.
                    _useCircleOutline = true;
                    if (!_reverseGradient) {
                        if (_useSegmentColor) {
                            setValColorCircleOutline(getValColorSegment());
                        } else {
                            setValColorCircleOutline(_stickfigureRef.getColor());
                        }
                        _useSegmentColor = true;
                        setValColorSegment(getValColorGradient());

                    } else {
                        setValColorCircleOutline(getValColorGradient());
                    }
                    _useGradient = false;
                    setValColorGradient(0.5f, 0.5f, 0.5f, 1);
                } else {
                    setValColorCircleOutline(0.5f, 0.5f, 0.5f, 1); // Default grey in this case
                }
            } else {
                setValColorCircleOutline(0.5f, 0.5f, 0.5f, 1); // Default grey in this case
            }
        }

        // Legacy limb type 4 is converted into limb type 2 with an outline.
        if (getValLimbType() == 4) {
            setValLimbType(2);
            if (_useSegmentColor) {
                setValColorCircleOutline(getValColorSegment());
            } else {
                setValColorCircleOutline(_stickfigureRef.getColor());
            }
            _useCircleOutline = true;
            _useGradient = false;
            _useSegmentColor = true;
            setValColorSegment(1f, 1f, 1f, 1f);
            _filledCircleIntoCircleFlag = true; // Marks that this node was converted from the legacy limb type
        }

        updateColorReferences();

        int size = stream.readInt();
        for (int i = 0; i < size; i++) {
            _childrenNodes.add(new StickNodeDynamic(_stickfigureRef, this));
        }
    }

    public void beginReadingDataOld(int versionNumber, ByteBuffer bb) {
        StickNode node;
        Stack<StickNode> stickStack = new Stack<>();
        stickStack.push(this);

        while (!stickStack.empty()) {
            node = stickStack.pop();
            node.readDataOld(versionNumber, bb);
            for (int i = node._childrenNodes.size() - 1; i >= 0; i--) {
                stickStack.push(node._childrenNodes.get(i));
            }
        }
    }

    // Special old-version model data reads
    private void readDataOld(int versionNumber, ByteBuffer bb) {
        setValLimbType((int) bb.get());
        setValDrawOrderIndex(bb.getInt());
        _isStatic = bb.get() != 0;
        _isStretchy = bb.get() != 0;

        _isSmartStretch = false;
        _doNotApplySmartStretch = false;

        _useSegmentColor = bb.get() != 0;
        _useCircleOutline = false;
        _circleIsHollow = false;

        _useGradient = false;
        _reverseGradient = false;
        setValGradientMode((short) 1);

        _useSegmentScale = bb.get() != 0;
        _localX = bb.getFloat();
        _localY = bb.getFloat();
        setValSegmentScale(bb.getFloat());
        setValDefaultLength(bb.getFloat());
        setValLength(bb.getFloat());
        setValDefaultThickness(bb.getInt());
        setValThickness(bb.getInt());
        _segmentCurveRadius = 0;
        _defaultSegmentCurveRadius = 0;
        _segmentCurveCirculization = false;
        setValSegmentCurvePolyfillPrecision((short) 1);

        _halfArc = false;
        _rightTriangleDirection = 0;
        _triangleUpsideDown = false;

        setValTrapezoidTopThicknessRatio(0.5f);
        setValNumPolygonVertices((short) 5); // Pentagon default

        _defaultLocalAngle = 0;
        _localAngle = bb.getFloat();
        _defaultAngle = 0;

        int rgb = bb.getInt();
        setValColorSegment((rgb & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb >> 16 & 0xFF) / 255f, 1f);
        setValColorGradient(0.5f, 0.5f, 0.5f, 1);
        setValColorCircleOutline(0.5f, 0.5f, 0.5f, 1); // Default grey in this case

        if (getValLimbType() == 6 && _useGradient) {

            if (_reverseGradient) {
                _reverseGradient = false;
            } else {
                if (!_useSegmentColor) {
                    _reverseGradient = true;
                } else {
                    // Swap the segment and gradient colors.
                    int intBits = getValColorSegment().toIntBits();
                    setValColorSegment(getValColorGradient());
                    setValColorGradient((intBits & 0xFF) / 255f, (intBits >> 8 & 0xFF) / 255f, (intBits >> 16 & 0xFF) / 255f, 1f);
                }
            }
        }

        // Legacy limb type 4 is converted into limb type 2 with an outline.
        if (getValLimbType() == 4) {
            setValLimbType(2);
            if (_useSegmentColor) {
                setValColorCircleOutline(getValColorSegment());
            } else {
                setValColorCircleOutline(_stickfigureRef.getColor());
            }
            _useCircleOutline = true;
            _useGradient = false;
            _useSegmentColor = true;
            setValColorSegment(1f, 1f, 1f, 1f);
            _filledCircleIntoCircleFlag = true; // Marks that this node was converted from the legacy limb type
        }

        updateColorReferences();

        int size = bb.getInt();
        for (int i = 0; i < size; i++) {
            _childrenNodes.add(new StickNodeDynamic(_stickfigureRef, this));
        }
    }

    /**
     * Set this node's outline color to the specified RGB, going by its 0-to-1
     * scale.
     *
     * @param red The red value between 0-1.
     * @param green The green value between 0-1.
     * @param blue The blue value between 0-1.
     */
    public void setCircleOutlineColor(float red, float green, float blue) {
        setValColorCircleOutline(red, green, blue, 1f);
        updateColorReferences();
    }

    /**
     * Set this node's outline color to the RGB of the given color; its alpha
     * is ignored.
     *
     * @param color The gdx color.
     */
    public void setCircleOutlineColor(Color color) {
        setValColorCircleOutline(color.r, color.g, color.b, 1f);
        updateColorReferences();
    }

    /**
     * Returns true if this node's circle is hollow.
     */
    public boolean getCircleIsHollow() {
        return _circleIsHollow;
    }

    /**
     * Set whether this node's circle is hollow.
     *
     * @param circleIsHollow The boolean flag.
     */
    public void setCircleIsHollow(boolean circleIsHollow) {
        _circleIsHollow = circleIsHollow;
    }

    /**
     * Returns the color this node's circle outline is drawn with.
     *
     * @return The color.
     */
    public Color getCircleOutlineColor() {
        return getValColorCircleOutline();
    }

    /**
     * Set whether this circle uses an outline.
     *
     * @param useCircleOutline The boolean.
     */
    public void setUseCircleOutline(boolean useCircleOutline) {
        _useCircleOutline = useCircleOutline;
        updateColorReferences();
    }

    /**
     * Returns true if this circle is using an outline.
     *
     * @return The boolean.
     */
    public boolean isUsingCircleOutline() {
        return _useCircleOutline;
    }

    /**
     * If this node is a polyfill anchor node, assign its color here.
     *
     * @param color The polyfill color.
     */
    public void setPolyfillColor(Color color) {
        setValColorPolyfill(color);
    }

    /**
     * If this node is a polyfill anchor node, get its color here.
     *
     * @return The polyfill color.
     */
    public Color getPolyfillColor() {
        return getValColorPolyfill();
    }

    /**
     * Set whether this node uses the polyfill color.
     *
     * @param usePolyNodeInPolyfillColors The boolean flag.
     */
    public void setUsePolyfillColor(boolean usePolyNodeInPolyfillColors) {
        _usePolyfillColor = usePolyNodeInPolyfillColors;
        updateColorReferences();
    }

    /**
     * Returns whether this node uses the polyfill color.
     *
     * @return The boolean flag.
     */
    public boolean isUsingPolyfillColor() {
        return _usePolyfillColor;
    }

    // Registers a polyAnchor that this node belongs to; the list is created on first use.
    public void addPolyAnchorParent(StickNode stickNode) {
        if (_polyAnchorParentRefs == null) {
            _polyAnchorParentRefs = new ArrayList<>(1);
        }
        _polyAnchorParentRefs.add(stickNode);
    }

    public void removePolyAnchorParent(StickNode parent) {
        _polyAnchorParentRefs.remove(parent);
        if (_polyAnchorParentRefs.size() <= 0) {
            _polyAnchorParentRefs = null;
        }
    }

    /**
     * Convert this node into a polyfill anchor node, registering it with the
     * stickfigure and creating its polynode lists.
     */
    public void convertToPolyAnchor() {
        if (isPolyfillAnchor()) throw new IllegalStateException("Can't convert to a polyAnchor, is already one supposedly.");

        _stickfigureRef.addPolyfillAnchorNode(this);

        _polynodeChildrenRefs = new ArrayList<>(5);

        _completePolynodeChildrenRefs = new ArrayList<>(5);

        _triangulatedPolynodeChildrenRefs = new ArrayList<IPolyNode>(5);
    }

}
