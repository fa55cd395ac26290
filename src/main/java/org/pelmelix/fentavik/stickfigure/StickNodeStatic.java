/*
 * Binds a copy, at construction, to the dynamic node that owns its values, taken from the source's
 * getLibraryNodeReference. Every getter except the draw order pair delegates to that node on each
 * call, so edits to it appear in all its copies with no syncing step. Colour getters hand out the
 * library node's own Color objects. Writing into such an object changes the library node and every
 * copy bound to it. After disposeObjects every delegating accessor throws NullPointerException,
 * and only the draw order accessors still work.
 */
package org.pelmelix.fentavik.stickfigure;

import com.badlogic.gdx.graphics.Color;

/**
 * A copy of a static node. Static nodes are locked to their parent, so the copy reads every
 * value through its library node, the dynamic node it was copied from, and ignores writes:
 * each setter returns the library node's value. Only its place in its own figure's draw order is
 * its own.
 */
public class StickNodeStatic extends StickNode {

	/**
	 * Never written through by this class; it is only read from.
	 */
	private StickNodeDynamic _libraryNodeRef;
	/**
	 * Held here so a copy can sit at a different place in its own figure's draw order than its
	 * library node does.
	 */
	private int _drawOrderIndex;

	public StickNodeStatic(Stickfigure stickfigureRef, StickNode parentNode, StickNode objectParenting, boolean copyChildren) {
		super(stickfigureRef, parentNode, objectParenting, copyChildren, false);
		// Copying a copy binds to the shared library node rather than forming a chain.
		_libraryNodeRef = objectParenting.getLibraryNodeReference();
		// The starting place is the source's own value. When the source is itself a static copy,
		// this is that copy's index, not the library node's.
		_drawOrderIndex = objectParenting.getValDrawOrderIndex();
		updateColorReferences();
	}

	@Override
	protected void disposeObjects() {
		// From here on, only getValDrawOrderIndex and setValDrawOrderIndex can be called safely.
		_libraryNodeRef = null;
	}

	@Override
	protected StickNodeDynamic getLibraryNodeReference() {
		return _libraryNodeRef;
	}

	@Override
	protected int getValDrawOrderIndex() {
		return _drawOrderIndex;
	}

	@Override
	protected int setValDrawOrderIndex(int value) {
		return _drawOrderIndex = value;
	}

	@Override
	protected int getValLimbType() {
		// Read live on each call, so a limb type change on the library node shows here at once.
		return _libraryNodeRef.getValLimbType();
	}

	@Override
	protected int setValLimbType(int value) {
		// The argument is discarded. Example: setValLimbType(7) on a copy whose library node has
		// type 2 returns 2, and both stay at 2.
		return _libraryNodeRef.getValLimbType();
	}

	@Override
	protected float getValLength() {
		return _libraryNodeRef.getValLength();
	}

	@Override
	protected float setValLength(float value) {
		// The length stays whatever the library node holds; the returned value is that length, not
		// the argument.
		return _libraryNodeRef.getValLength();
	}

	@Override
	protected float getValDefaultLength() {
		return _libraryNodeRef.getValDefaultLength();
	}

	@Override
	protected float setValDefaultLength(float value) {
		return _libraryNodeRef.getValDefaultLength();
	}

	@Override
	protected int getValThickness() {
		return _libraryNodeRef.getValThickness();
	}

	@Override
	protected int setValThickness(int value) {
		return _libraryNodeRef.getValThickness();
	}

	@Override
	protected int getValDefaultThickness() {
		return _libraryNodeRef.getValDefaultThickness();
	}

	@Override
	protected int setValDefaultThickness(int value) {
		return _libraryNodeRef.getValDefaultThickness();
	}

	@Override
	protected short getValNumPolygonVertices() {
		return _libraryNodeRef.getValNumPolygonVertices();
	}

	@Override
	protected short setValNumPolygonVertices(short value) {
		return _libraryNodeRef.getValNumPolygonVertices();
	}

	@Override
	protected float getValTrapezoidTopThicknessRatio() {
		return _libraryNodeRef.getValTrapezoidTopThicknessRatio();
	}

	@Override
	protected float setValTrapezoidTopThicknessRatio(float value) {
		return _libraryNodeRef.getValTrapezoidTopThicknessRatio();
	}

	@Override
	protected float getValSegmentScale() {
		return _libraryNodeRef.getValSegmentScale();
	}

	@Override
	protected float setValSegmentScale(float value) {
		return _libraryNodeRef.getValSegmentScale();
	}

	@Override
	protected short getValGradientMode() {
		return _libraryNodeRef.getValGradientMode();
	}

	@Override
	protected short setValGradientMode(short value) {
		return _libraryNodeRef.getValGradientMode();
	}

	@Override
	protected short getValSegmentCurvePolyfillPrecision() {
		return _libraryNodeRef.getValSegmentCurvePolyfillPrecision();
	}

	@Override
	protected short setValSegmentCurvePolyfillPrecision(short value) {
		return _libraryNodeRef.getValSegmentCurvePolyfillPrecision();
	}

	@Override
	protected Color getValColorSegment() {
		// Returns the library node's own object, so mutating it recolours the library node and all
		// its copies.
		return _libraryNodeRef.getValColorSegment();
	}

	@Override
	protected Color setValColorSegment(float r, float g, float b, float a) {
		// The components are discarded, and the library colour is returned unchanged.
		return _libraryNodeRef.getValColorSegment();
	}

	@Override
	protected Color setValColorSegment(Color color) {
		return _libraryNodeRef.getValColorSegment();
	}

	@Override
	protected Color getValColorGradient() {
		return _libraryNodeRef.getValColorGradient();
	}

	@Override
	protected Color setValColorGradient(float r, float g, float b, float a) {
		return _libraryNodeRef.getValColorGradient();
	}

	@Override
	protected Color setValColorGradient(Color color) {
		return _libraryNodeRef.getValColorGradient();
	}

	@Override
	protected Color getValColorPolyfill() {
		return _libraryNodeRef.getValColorPolyfill();
	}

	@Override
	protected Color setValColorPolyfill(float r, float g, float b, float a) {
		return _libraryNodeRef.getValColorPolyfill();
	}

	@Override
	protected Color setValColorPolyfill(Color color) {
		return _libraryNodeRef.getValColorPolyfill();
	}

	@Override
	protected Color getValColorCircleOutline() {
		return _libraryNodeRef.getValColorCircleOutline();
	}

	@Override
	protected Color setValColorCircleOutline(float r, float g, float b, float a) {
		return _libraryNodeRef.getValColorCircleOutline();
	}

	@Override
	protected Color setValColorCircleOutline(Color color) {
		// The Color argument is not read, and the library node's outline colour comes back as it
		// was.
		return _libraryNodeRef.getValColorCircleOutline();
	}
}
