package org.pelmelix.fentavik.stickfigure;

import com.badlogic.gdx.graphics.Color;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Stack;
import org.pelmelix.fentavik.App;

/**
 * A node in the stickfigure tree. It can also be a polyfill anchor, which owns the ordered list of
 * polygon vertices, and it can be a vertex in the polyfills of other anchors.
 */
public abstract class StickNode implements INode, IPolyNode
{
    private float _localAngle;
    private float _defaultAngle;
    private float _defaultLocalAngle;
    private boolean _useSegmentColor;
    private boolean _useCircleOutline;
    private boolean _circleIsHollow;
    private boolean _useGradient;
    private boolean _reverseGradient;
    private boolean _useSegmentScale;
    private boolean _isStretchy;
    private boolean _isSmartStretch;
    private boolean _doNotApplySmartStretch;
    private boolean _usePolyfillColor;
    private boolean _filledCircleIntoCircleFlag;
    private int _segmentCurveRadius;
    private boolean _segmentCurveCirculization;
    private boolean _halfArc;
    private short _rightTriangleDirection;
    private boolean _triangleUpsideDown;
    
    private Stickfigure _stickfigureRef;
    private ArrayList<StickNode> _childrenNodes;
    
    // Polygon fill member variables
    private ArrayList<IPolyNode> _triangulatedPolynodeChildrenRefs;
    private ArrayList<StickNode> _completePolynodeChildrenRefs;
    /**
     * Null unless this node is a polyfill anchor. An anchor with an empty list is still an anchor.
     */
    private ArrayList<StickNode> _polynodeChildrenRefs;
    /**
     * Null unless this node belongs to at least one anchor's polyfill.
     */
    private ArrayList<StickNode> _polyAnchorParentRefs;
    /**
     * Set to null whenever the polygon shape changes, so it gets rebuilt.
     */
    private short[] _triangulatedPolynodeChildrenDrawOrder;
    private ArrayList<StickNode> _polyfillAnchorDirtyFlagNodes;
    
    
    /////////////// Polyfill node related code //////////////////
    
    // This will throw an exception if this is not a valid polygon anchor/parent.
    public void deletePolyAnchor()
    {
        if (!isPolyfillAnchor())
            throw new IllegalStateException("Can't delete polyAnchor, it's already not an anchor supposedly.");
        
        // Go through the children and remove this anchor from them
        while (_polynodeChildrenRefs.size() > 0)
            removeLastPolynodeChild();
        
        _stickfigureRef.removePolyfillAnchorNode(this);
        // Nulling this list is what makes isPolyfillAnchor() return false from here on.
        _polynodeChildrenRefs = null;
        _completePolynodeChildrenRefs = null;
        _triangulatedPolynodeChildrenRefs = null;
        _polyfillAnchorDirtyFlagNodes = null;
        _triangulatedPolynodeChildrenDrawOrder = null;
    }
    
    public boolean isPolyfillAnchor()
    {
        return _polynodeChildrenRefs != null;
    }
    
    public boolean isPolynodeInPolyfill()
    {
        return _polyAnchorParentRefs != null;
    }
    
    /*-- Children related methods --*/
    
    public boolean addPolynodeChild(StickNode node)
    {
        // Don't add duplicates..
        if (_polynodeChildrenRefs.contains(node))
            return false;
        
        _polynodeChildrenRefs.add(node);
        
        node.addPolyAnchorParent(this);
        
        analyzePolyfillForCompleteChildren();
        return true;
    }
    
    public StickNode removeLastPolynodeChild()
    {
        // Throws on an empty list. deletePolyAnchor relies on checking the size before calling
        // this.
        if (_polynodeChildrenRefs.isEmpty())
            throw new IllegalStateException("Can't remove polynode, there aren't any more children polynodes.");
        
        StickNode lastPolynodeChild = _polynodeChildrenRefs.remove(_polynodeChildrenRefs.size() - 1);
        lastPolynodeChild.removePolyAnchorParent(this);
        analyzePolyfillForCompleteChildren();
        return lastPolynodeChild;
    }
    
    // Finds polynodeStart and polynodeStop as adjacent entries of this anchor's polygon
    // (the anchor itself closing the ring) and inserts between them the chain of nodes
    // that starts at chainNode and follows each node's first child until polynodeStart
    // or polynodeStop is reached.
    public void polyfillAnchorInsertBetween(StickNode polynodeStart, StickNode polynodeStop,
            StickNode chainNode)
    {
        if (!isPolyfillAnchor())
            throw new IllegalStateException("Can't insert polynode from a node that isn't a polyfill anchor.");
        
        // Walks the polygon as a ring: anchor, child 0 … child n-1, back to anchor. Each step
        // pairs entry i with entry i-1, and the anchor stands in at both ends. With two children
        // the pairs are (anchor, c1), then (c1, c0), then (c0, anchor). Only the first pair made
        // of polynodeStart and polynodeStop is used. If the two are never adjacent, nothing
        // changes.
        for (int i = _polynodeChildrenRefs.size(); i >= 0; i--)
        {
            StickNode firstCheckNode = i == _polynodeChildrenRefs.size() ? this : _polynodeChildrenRefs.get(i);
            StickNode secondCheckNode = i > 0 ? _polynodeChildrenRefs.get(i - 1) : this;
            if (((firstCheckNode == polynodeStart || firstCheckNode == polynodeStop)
                    && (secondCheckNode == polynodeStart || secondCheckNode == polynodeStop)) == false)
            {
                continue;
            }
            
            StickNode insertedParent = firstCheckNode;
            // Follows first children only. Every node on the chain must have a child until
            // polynodeStart or polynodeStop is reached, or get(0) throws.
            for (StickNode insertedChild = chainNode;
                    insertedChild != polynodeStart && insertedChild != polynodeStop;
                    insertedChild = insertedChild.getChildrenNodes().get(0))
            {
                // Insertion happens at i, which lies between secondCheckNode and firstCheckNode.
                // Both branches end with chainNode next to polynodeStop and the deepest chain node
                // next to polynodeStart, whichever side of the pair each is on.
                if (insertedParent == polynodeStart)
                {
                    _polynodeChildrenRefs.add(i, insertedChild);
                    
                    // Keep the chain in order by inserting each next node after the previous one
                    i += 1;
                }
                else
                {
                    _polynodeChildrenRefs.add(i, insertedChild);
                }

                insertedChild.addPolyAnchorParent(this);
            }
            
            analyzePolyfillForCompleteChildren();
            
            // Clearing the cached draw order makes the polygon get triangulated again with the new
            // vertices.
            _triangulatedPolynodeChildrenDrawOrder = null;
            break;
        }
    }
    
    // This just removes the child node from the anchor's polynodeChildren list.
    private void polyfillAnchorRemoveDeletedPolynode(StickNode polynode)
    {
        if (!isPolyfillAnchor())
            throw new IllegalStateException("Can't remove deleted polynode from a node that isn't a polyfill anchor.");
        
        _polynodeChildrenRefs.remove(polynode);
        polynode.removePolyAnchorParent(this);
        
        analyzePolyfillForCompleteChildren();
        
        // If no polychildren are left, delete the anchor
        if (_polynodeChildrenRefs.isEmpty())
            deletePolyAnchor();
    }
    
    public ArrayList<StickNode> getPolynodeChildren()
    {
        return _polynodeChildrenRefs;
    }
    
    public int getPolynodeChildrenCount()
    {
        return _polynodeChildrenRefs == null ? 0 : _polynodeChildrenRefs.size();
    }
    
    // Find the last polynode in an anchor, or this node if it has none.
    public StickNode getLastPolynodeInPolyfill()
    {
        // Non-anchors and anchors with no children return themselves.
        if (_polynodeChildrenRefs == null || _polynodeChildrenRefs.size() == 0)
            return this;
        
        return _polynodeChildrenRefs.get(_polynodeChildrenRefs.size() - 1);
    }
    
    public void writePolyfillAnchorData(OutputStream outputStream) throws IOException
    {
        // Int32       : Polyfill color bits
        // Bool8       : Use polyfill color
        // Int32       : Number of polynode children
        // Int32       : Polynode child draw order index (per child)
        
        if (!this.isPolyfillAnchor())
            throw new IllegalStateException("Can't write polyfill anchor data from a node that isn't a polyfill anchor.");
        
        App.writeIntToOutputStream(getValColorPolyfill().toIntBits(), outputStream);
        outputStream.write(_usePolyfillColor ? 1 : 0);
        // The count is followed by one draw order index per child, in polygon order.
        // readPolyfillAnchorData reads them back in that order.
        App.writeIntToOutputStream(_polynodeChildrenRefs.size(), outputStream);
        
        for (int i = 0, polyNumChildren = _polynodeChildrenRefs.size(); i < polyNumChildren; i++)
        {
            StickNode polynodeChild = _polynodeChildrenRefs.get(i);
            App.writeIntToOutputStream(polynodeChild.getDrawOrderIndex(), outputStream);
        }
    }
    
    public void readPolyfillAnchorData(int version, DataInputStream inputStream) throws IOException
    {
        // Must come first: it creates the child list that addPolynodeChild needs.
        this.convertToPolyAnchor();
        int floatBitsColor = inputStream.readInt();
        // Colors are packed as in libgdx Color.toIntBits: red in the low byte, then green, then
        // blue. The alpha byte is ignored and alpha is forced to 1. A byte of 0x80 gives 128 / 255
        // ≈ 0.502.
        float redColor = (floatBitsColor & 0xFF) / 255f;
        float greenColor = ((floatBitsColor >> 8) & 0xFF) / 255f;
        float blueColor = ((floatBitsColor >> 16) & 0xFF) / 255f;
        setValColorPolyfill(redColor, greenColor, blueColor, 1f);
        _usePolyfillColor = inputStream.read() != 0;
        int numNodes = inputStream.readInt();
        for (int i = 0; i < numNodes; i++)
        {
            int drawOrder = inputStream.readInt();
            // Children are stored as draw order indices, so every node of the figure must already
            // exist and be in its final draw order. A repeated index is dropped silently by
            // addPolynodeChild.
            StickNode polynodeChild = (StickNode) _stickfigureRef.getNodeAtDrawOrderIndex(drawOrder);
            this.addPolynodeChild(polynodeChild);
        }
        updateColorReferences();
    }
    
    public void beginWritingPositionalData(OutputStream outputStream) throws IOException
    {
        // An explicit stack instead of recursion. Each node is written before any of its children.
        Stack<StickNode> stack = new Stack<>();
        stack.push(this);
        while (!stack.empty())
        {
            StickNode node = stack.pop();
            node.writePositionalData(outputStream);
            for (int i = 0, size = node._childrenNodes.size(); i < size; i++)
                stack.push(node._childrenNodes.get(i));
        }
    }
    
    private void writePositionalData(OutputStream outputStream) throws IOException
    {
        // Bool8      : Stretchy
        // Bool8      : Use segment color
        // Bool8      : Use circle outline
        // Bool8      : Circle is hollow
        // Bool8      : Use gradient
        // Bool8      : Reverse gradient
        // Int16      : Gradient mode
        // Bool8      : Use segment scale
        // Float32    : Segment scale
        // Float32    : Length
        // Int32      : Thickness
        // Float32    : _localAngle
        // Float32    : _defaultLocalAngle
        // Float32    : _defaultAngle
        // Int32      : Segment color bits
        // Int32      : Gradient color bits
        // Int32      : Circle outline color bits
        // Bool8      : Use polyfill color
        // Int32      : Polyfill color bits
        // Int16      : _rightTriangleDirection
        // Int32      : Segment curve radius
        // Bool8      : Segment curve circulization
        // Int16      : Segment curve polyfill precision
        // Float32    : Trapezoid top thickness ratio
        
        outputStream.write(_isStretchy ? 1 : 0);
        outputStream.write(_useSegmentColor ? 1 : 0);
        outputStream.write(_useCircleOutline ? 1 : 0);
        outputStream.write(_circleIsHollow ? 1 : 0);
        outputStream.write(_useGradient ? 1 : 0);
        outputStream.write(_reverseGradient ? 1 : 0);
        
        App.writeShortToOutputStream(getValGradientMode(), outputStream);
        
        outputStream.write(_useSegmentScale ? 1 : 0);
        
        App.writeFloatToOutputStream(getValSegmentScale(), outputStream);
        App.writeFloatToOutputStream(getValLength(), outputStream);
        
        App.writeIntToOutputStream(getValThickness(), outputStream);
        
        App.writeFloatToOutputStream(_localAngle, outputStream);
        App.writeFloatToOutputStream(_defaultLocalAngle, outputStream);
        App.writeFloatToOutputStream(_defaultAngle, outputStream);
        
        App.writeIntToOutputStream(getValColorSegment().toIntBits(), outputStream);
        App.writeIntToOutputStream(getValColorGradient().toIntBits(), outputStream);
        App.writeIntToOutputStream(getValColorCircleOutline().toIntBits(), outputStream);
        
        outputStream.write(_usePolyfillColor ? 1 : 0);
        App.writeIntToOutputStream(getValColorPolyfill().toIntBits(), outputStream);
        
        App.writeShortToOutputStream(_rightTriangleDirection, outputStream);
        
        App.writeIntToOutputStream(_segmentCurveRadius, outputStream);
        outputStream.write(_segmentCurveCirculization ? 1 : 0);
        App.writeShortToOutputStream(getValSegmentCurvePolyfillPrecision(), outputStream);

        App.writeFloatToOutputStream(getValTrapezoidTopThicknessRatio(), outputStream);
    }
    
    public void beginReadingPositionalData(int version, int versionMinor, DataInputStream inputStream) throws IOException
    {
        Stack<StickNode> stack = new Stack<>();
        stack.push(this);
        while (!stack.empty())
        {
            StickNode node = stack.pop();
            node.readPositionalData(version, versionMinor, inputStream);
            // Children are pushed last to first, so the first child is popped next. Nodes are
            // therefore read depth first, parent before children, first child first.
            for (int i = node._childrenNodes.size() - 1; i >= 0; i--)
                stack.push(node._childrenNodes.get(i));
        }
    }
    
    private void readPositionalData(int version, int versionMinor, DataInputStream inputStream) throws IOException
    {
        // Marked dirty first, because length, scale and angles are about to change.
        flagPositionAsDirty();
        _isStretchy = inputStream.read() != 0;
        // Every field here must be read in exactly the order writePositionalData writes it. The
        // version checks sit on the left of each && so that a byte is consumed only when that file
        // version carries it. Reading one field too many or too few shifts every later field and
        // every node after this one.
        if (version >= 248 && versionMinor < 22)
            _isSmartStretch = inputStream.read() != 0;
        _useSegmentColor = inputStream.read() != 0;
        _useCircleOutline = (version >= 256 && inputStream.read() != 0);
        _circleIsHollow = (versionMinor >= 21 && inputStream.read() != 0);
        _useGradient = (version >= 176 && inputStream.read() != 0);
        _reverseGradient = (version >= 176 && inputStream.read() != 0);
        // Files older than minor version 20 have no gradient mode, so they get mode 1.
        setValGradientMode(versionMinor >= 20 ? inputStream.readShort() : (short) 1);

        _useSegmentScale = inputStream.read() != 0;
        setValSegmentScale(inputStream.readFloat());
        setValLength(inputStream.readFloat());

        setValThickness(inputStream.readInt());
        _localAngle = inputStream.readFloat();
        // Older files keep whatever default angles the node already has.
        if (version >= 259)
        {
            _defaultLocalAngle = inputStream.readFloat();
            _defaultAngle = inputStream.readFloat();
        }
        
        int floatBitsColor = inputStream.readInt();
        float redColor = (floatBitsColor & 0xFF) / 255F;
        float greenColor = ((floatBitsColor >> 8) & 0xFF) / 255F;
        float blueColor = ((floatBitsColor >> 16) & 0xFF) / 255F;
        setValColorSegment(redColor, greenColor, blueColor, 1);
        
        if (version >= 176)
        {
            int floatBitsColorGradient = inputStream.readInt();
            float redColorGradient = (floatBitsColorGradient & 0xFF) / 255F;
            float greenColorGradient = ((floatBitsColorGradient >> 8) & 0xFF) / 255F;
            float blueColorGradient = ((floatBitsColorGradient >> 16) & 0xFF) / 255F;
            setValColorGradient(redColorGradient, greenColorGradient, blueColorGradient, 1);
        }
        
        // Convert the gradient style of older files for limb type 6
        if (versionMinor < 21)
        {
            if (getValLimbType() == 6 && _useGradient)
            {
                if (!_reverseGradient)
                {
                    if (!_useSegmentColor)
                        _reverseGradient = true;
                    else
                    {
                        int oldSegmentFloatBits = getValColorSegment().toIntBits();
                        setValColorSegment(getValColorGradient());
                        setValColorGradient(
                                ((oldSegmentFloatBits) & 0xFF) / 255F,
                                ((oldSegmentFloatBits >> 8) & 0xFF) / 255F,
                                ((oldSegmentFloatBits >> 16) & 0xFF) / 255F, 1);
                    }
                }
                // Reverse gradient was enabled, so turn it off
                else
                    _reverseGradient = false;
            }
        }

        // Circle outline color
        if (version >= 256)
        {
            int floatBitsColorCircleOutline = inputStream.readInt();
            float redCircleOutline = (floatBitsColorCircleOutline & 0xFF) / 255F;
            float greenCircleOutline = ((floatBitsColorCircleOutline >> 8) & 0xFF) / 255F;
            float blueCircleOutline = ((floatBitsColorCircleOutline >> 16) & 0xFF) / 255F;
            setValColorCircleOutline(redCircleOutline, greenCircleOutline, blueCircleOutline, 1);
        }
        else
        {
            // Before version 256, a gradient on limb type 2 stood for an outline. Unreversed, the
            // outline takes the segment color (or the figure color) and the segment takes the
            // gradient color. Reversed, the outline takes the gradient color. The gradient is then
            // turned off and reset to gray.
            if (this.getValLimbType() == 2
                    && _useGradient && !_filledCircleIntoCircleFlag)
            {
                _useCircleOutline = true;
                if (!_reverseGradient)
                {
                    if (_useSegmentColor)
                        setValColorCircleOutline(getValColorSegment());
                    else
                        setValColorCircleOutline(_stickfigureRef.getColor());
                    
                    _useSegmentColor = true;
                    setValColorSegment(getValColorGradient());
                }
                else
                    setValColorCircleOutline(getValColorGradient());

                _useGradient = false;
                setValColorGradient(0.5F, 0.5F, 0.5F, 1F);
            }
            else if (_filledCircleIntoCircleFlag)
            {
                // Use the segment color as the circle outline
                _useCircleOutline = true;
                if (_useSegmentColor)
                    setValColorCircleOutline(getValColorSegment());
                else
                    setValColorCircleOutline(_stickfigureRef.getColor());
                
                _useGradient = false;
                _useSegmentColor = true;
                // The segment becomes white, and its former color now lives in the outline.
                setValColorSegment(1, 1, 1, 1);
            }
            else
                setValColorCircleOutline(0.5F, 0.5F, 0.5F, 1F);
        }

        // Version 230. Polygons
        if (version >= 230)
        {
            _usePolyfillColor = inputStream.read() != 0;
            int floatBitsColorPolyfill = inputStream.readInt();
            float redColorPolyfill = (floatBitsColorPolyfill & 0xFF) / 255F;
            float greenColorPolyfill = ((floatBitsColorPolyfill >> 8) & 0xFF) / 255F;
            float blueColorPolyfill = ((floatBitsColorPolyfill >> 16) & 0xFF) / 255F;
            setValColorPolyfill(redColorPolyfill, greenColorPolyfill, blueColorPolyfill, 1);
        }
        else
        {
            // There can't be older projects with colors for polygons
            _usePolyfillColor = true;
            // Polyfill color did not exist before version 230, so the app default is used and
            // switched on.
            setValColorPolyfill(App.COLOR_POLYFILL_DEFAULT);
        }

        // Right triangle direction
        if (version >= 259)
            _rightTriangleDirection = inputStream.readShort();
        
        // Segment curve radius
        if (version >= 320)
        {
            _segmentCurveRadius = inputStream.readInt();
        }

        if (versionMinor >= 20)
            _segmentCurveCirculization = inputStream.read() != 0;

        if (versionMinor >= 21)
            setValSegmentCurvePolyfillPrecision(inputStream.readShort());

        // Gated on the same version as the curve radius, but it is read last to match the write
        // order.
        if (version >= 320)
            setValTrapezoidTopThicknessRatio(inputStream.readFloat());
        
        // Runs once, after every color and use flag has its final value.
        updateColorReferences();
    }
    
    /*-- Old Read routine --*/
    
    public void beginReadingPositionalDataOld(int version, ByteBuffer inputBuffer)
    {
        Stack<StickNode> stack = new Stack<>();
        stack.push(this);
        while (!stack.empty())
        {
            StickNode node = stack.pop();
            node.readPositionalDataOld(version, inputBuffer);
            for (int i = node._childrenNodes.size() - 1; i >= 0; i--)
                stack.push(node._childrenNodes.get(i));
        }
    }
    
    private void readPositionalDataOld(int version, ByteBuffer inputBuffer)
    {
        flagPositionAsDirty();
        // The old format has no outline, gradient-mode, default-angle, polyfill, triangle, curve
        // or trapezoid fields. Those keep their current values or get the defaults set below.
        _isStretchy = inputBuffer.get() != 0;
        _useSegmentColor = inputBuffer.get() != 0;
        
        // Old version didn't support gradients
        _useGradient = false;
        _reverseGradient = false;
        setValGradientMode((short) 1);
        
        _useSegmentScale = inputBuffer.get() != 0;
        
        setValSegmentScale(inputBuffer.getFloat());
        setValLength(inputBuffer.getFloat());

        setValThickness(inputBuffer.getInt());
        _localAngle = inputBuffer.getFloat();
        
        int floatBitsColor = inputBuffer.getInt();
        float redColor = (floatBitsColor & 0xFF) / 255F;
        float greenColor = ((floatBitsColor >> 8) & 0xFF) / 255F;
        float blueColor = ((floatBitsColor >> 16) & 0xFF) / 255F;
        setValColorSegment(redColor, greenColor, blueColor, 1);
        
        // Old version didn't support gradients
        setValColorGradient(0.5f, 0.5f, 0.5f, 1);
        
        if (getValLimbType() == 6 && _useGradient)
        {
            if (!_reverseGradient)
            {
                if (!_useSegmentColor)
                    _reverseGradient = true;
                else
                {
                    int oldSegmentFloatBits = getValColorSegment().toIntBits();
                    setValColorSegment(getValColorGradient());
                    setValColorGradient(
                            ((oldSegmentFloatBits) & 0xFF) / 255F,
                            ((oldSegmentFloatBits >> 8) & 0xFF) / 255F,
                            ((oldSegmentFloatBits >> 16) & 0xFF) / 255F, 1);
                }
            }
            else
                _reverseGradient = false;
        }

        // When the flag is set, the outline color is left unchanged.
        if (!_filledCircleIntoCircleFlag)
            setValColorCircleOutline(0.5F, 0.5F, 0.5F, 1F);
        
        updateColorReferences();
    }
    
    /*-- Node properties related methods --*/
    
    public void useSegmentColor(boolean b)
    {
        _useSegmentColor = b;
        updateColorReferences();
    }
    
    public boolean isUsingSegmentColor()
    {
        return _useSegmentColor;
    }
    
    public void useGradient(boolean b)
    {
        _useGradient = b;
        updateColorReferences();
    }
    
    public boolean isUsingGradient()
    {
        return _useGradient;
    }
    
    public void setReverseGradient(boolean b)
    {
        _reverseGradient = b;
        updateColorReferences();
    }
    
    public boolean isReversedGradient()
    {
        return _reverseGradient;
    }
    
    public short getGradientMode()
    {
        return getValGradientMode();
    }
    
    public void setGradientMode(short gradientMode)
    {
        setValGradientMode(gradientMode);
    }
    
    // Color the node with a col object
    public void setColor(Color col)
    {
        // The alpha of col is ignored, and the segment is always opaque.
        setValColorSegment(col.r, col.g, col.b, 1f);
    }
    
    public Color getColor()
    {
        return getValColorSegment();
    }
    
    // Color the node's gradient with a col object
    public void setGradientColor(Color col)
    {
        setValColorGradient(col.r, col.g, col.b, 1f);
    }
    
    public Color getGradientColor()
    {
        return getValColorGradient();
    }

    public void useSegmentScale(boolean b)
    {
        _useSegmentScale = b;
        flagPositionAsDirty();
    }
    
    public boolean isUsingSegmentScale()
    {
        return _useSegmentScale;
    }
    
    // Set the segment scale in float form
    public void setScale(float scaleF)
    {
        // Clamped to [0.0001, 10], then rounded to two decimals. For example, 1.236 becomes 124 /
        // 100 = 1.24.
        if (scaleF < 0.0001f)
            scaleF = 0.0001f;
        else if (scaleF > 10.f)
            scaleF = 10.f;
        
        // _segmentScale = scaleF, but rounded to 2 digits
        setValSegmentScale(Math.round(scaleF * 100F) / 100F);
        
        // Scale only affects layout while segment scale is in use.
        if (_useSegmentScale)
        {
            flagPositionAsDirty();
        }
    }
    
    public float getScale()
    {
        return getValSegmentScale();
    }
    
    public void setDefaultLength(float f)
    {
        setValDefaultLength(f);
    }
    
    public float getLength()
    {
        return getValLength();
    }
    
    public void setDefaultThickness(int thickness)
    {
        // Thickness is kept within 0..9999.
        if (thickness > 9999)
            thickness = 9999;
        else if (thickness < 0)
            thickness = 0;

        setValDefaultThickness(thickness);
    }

    public void setThickness(int thickness)
    {
        if (thickness > 9999)
            thickness = 9999;
        else if (thickness < 0)
            thickness = 0;

        setValThickness(thickness);
    }
    
    public int getThickness()
    {
        return getValThickness();
    }

    public void resetThickness()
    {
        setValThickness(getValDefaultThickness());
    }
    
    public int getSegmentCurve()
    {
        return _segmentCurveRadius;
    }
    
    public void setSegmentCurve(int curveRadius)
    {
        // Kept within ±99999. Every polyfill that uses this node is told, both its own polyfill if
        // it is an anchor and each anchor it belongs to.
        if (curveRadius > 99999)
            curveRadius = 99999;
        else if (curveRadius < -99999)
            curveRadius = -99999;
        
        _segmentCurveRadius = curveRadius;
        
        if (isPolyfillAnchor())
            polyfillOnCurveChange(this);

        if (_polyAnchorParentRefs != null)
        {
            for (int i = 0; i < _polyAnchorParentRefs.size(); i++)
                _polyAnchorParentRefs.get(i).polyfillOnCurveChange(this);
        }
    }
    
    public boolean getSegmentCurveCirculization()
    {
        return _segmentCurveCirculization;
    }
    
    public void setSegmentCurveCirculization(boolean circulize)
    {
        // Unchanged values return early, so polyfills are not rebuilt for nothing.
        if (_segmentCurveCirculization == circulize)
            return;
        
        _segmentCurveCirculization = circulize;

        if (isPolyfillAnchor())
            polyfillOnCurveChange(this);

        if (_polyAnchorParentRefs != null)
        {
            for (int i = 0; i < _polyAnchorParentRefs.size(); i++)
                _polyAnchorParentRefs.get(i).polyfillOnCurveChange(this);
        }
    }

    public int getSegmentCurvePrecision()
    {
        return this.getValSegmentCurvePolyfillPrecision();
    }

    public void setSegmentCurvePolyfillPrecision(short precision)
    {
        if (this.getValSegmentCurvePolyfillPrecision() == precision)
            return;

        this.setValSegmentCurvePolyfillPrecision(precision);
        // Precision changes the vertex count along curves, so the cached draw order is dropped.
        _triangulatedPolynodeChildrenDrawOrder = null;
    }

    public boolean isHalfArc()
    {
        return _halfArc;
    }
    
    public void setHalfArc(boolean isHalfArc)
    {
        _halfArc = isHalfArc;
    }

    public short getRightTriangleDirection()
    {
        return _rightTriangleDirection;
    }

    public void setRightTriangleDirection(short direction)
    {
        // Only -1, 0 and 1 are kept.
        if (direction > 1)
            direction = 1;
        else if (direction < -1)
            direction = -1;

        _rightTriangleDirection = direction;
    }
    
    public boolean getTriangleUpsideDown()
    {
        return _triangleUpsideDown;
    }
    
    public void setTriangleUpsideDown(boolean upsideDown)
    {
        _triangleUpsideDown = upsideDown;
    }
    
    public float getTrapezoidTopThicknessRatio()
    {
        return this.getValTrapezoidTopThicknessRatio();
    }
    
    public void setTrapezoidTopThicknessRatio(float topThicknessRatio)
    {
        // Kept within 0.01..99.99.
        if (topThicknessRatio > 99.99f)
            topThicknessRatio = 99.99f;
        else if (topThicknessRatio < 0.01f)
            topThicknessRatio = 0.01f;
        
        this.setValTrapezoidTopThicknessRatio(topThicknessRatio);
    }
    
    public short getNumPolygonVertices()
    {
        return this.getValNumPolygonVertices();
    }

    public void setNumPolygonVertices(short numPolygonVertices)
    {
        // Kept within 4..16 vertices.
        if (numPolygonVertices > 16)
            numPolygonVertices = 16;
        else if (numPolygonVertices < 4)
            numPolygonVertices = 4;
        
        this.setValNumPolygonVertices(numPolygonVertices);
    }

    public void setStretchy(boolean b)
    {
        _isStretchy = b;
    }
    
    public void setSmartStretch(boolean b)
    {
        _isSmartStretch = b;
        flagPositionAsDirty();
        
        // If turning on smart stretch, disable the "Don't apply Smart Stretch" property
        if (_isSmartStretch)
        {
            // Keeps the rule that the two flags are never both true.
            _doNotApplySmartStretch = false;
        }
    }
    
    public boolean isStretchy()
    {
        return _isStretchy;
    }
    
    public boolean isSmartStretch()
    {
        return _isSmartStretch;
    }

    public void setDoNotApplySmartStretch(boolean b)
    {
        // Only allow for being used as doNotApplySmartStretch if smartStretch is OFF
        if (_isSmartStretch)
            _doNotApplySmartStretch = false;
        else
            _doNotApplySmartStretch = b;
    }

    public boolean getDoNotApplySmartStretch()
    {
        return _doNotApplySmartStretch;
    }
}
