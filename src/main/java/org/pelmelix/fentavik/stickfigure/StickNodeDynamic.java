/*
 * Keeps each per-node value in its own fields, which the base class reaches through the getVal and
 * setVal pairs. Each setter stores its argument and returns the stored value. The colour setters
 * write into this node's own Color objects and return them. Of the three constructors, the first
 * two fill the fields through setDefaultValues and the third copies another node's values. After
 * disposeObjects the colour fields are null, so the colour accessors must not be called again.
 */
package org.pelmelix.fentavik.stickfigure;

import com.badlogic.gdx.graphics.Color;

import org.pelmelix.fentavik.App;

/**
 * A node that holds its own values. It is the library node that static copies read through.
 */
public class StickNodeDynamic extends StickNode {

	/**
	 * setDefaultValues never sets this field, so the first two constructors leave it at 0; only
	 * the copy constructor takes it from another node.
	 */
	private int _drawOrderIndex;
	private int _limbType;
	private float _length;
	private float _defaultLength;
	private int _thickness;
	private int _defaultThickness;
	private short _numPolygonVertices;
	private float _trapezoidTopThicknessRatio;
	private float _segmentScale;
	private short _gradientMode;
	private short _segmentCurvePolyfillPrecision;
	/**
	 * Each colour object belongs to this node and is changed in place with set, never replaced.
	 * Any reference a getter hands out, including one read through a static copy, therefore sees
	 * later edits.
	 */
	private Color _colorSegment = new Color(0.125f, 0.125f, 0.125f, 1f);
	private Color _colorGradient = new Color(0.5f, 0.5f, 0.5f, 1f);
	/**
	 * Built as a copy of App.COLOR_POLYFILL_DEFAULT, so editing this node's polyfill colour never
	 * changes the shared default.
	 */
	private Color _colorPolyfill = new Color(App.COLOR_POLYFILL_DEFAULT);
	private Color _colorCircleOutline = new Color(0.5f, 0.5f, 0.5f, 1f);

	/** A node with no length, thickness 32 and limb type 0, as read data fills it in. */
	public StickNodeDynamic(Stickfigure stickfigureRef, StickNode parentNode) {
		super(stickfigureRef, parentNode);
		// With limb type 0 this gives gradient mode 1, a trapezoid ratio of 0.5 and 5 polygon
		// vertices.
		setDefaultValues(0f, 32, 0);
	}

	/**
	 * A new limb.
	 * @param thickness The thickness of the new limb; the canvas passes its parent's.
	 * @param limbType  The limb type.
	 */
	public StickNodeDynamic(Stickfigure stickfigureRef, StickNode parentNode, float length, float angle, int thickness, int limbType) {
		super(stickfigureRef, parentNode, length, angle, thickness, limbType);
		// Stores the new limb's length, thickness and type in this node's fields, which the getVal
		// methods read.
		setDefaultValues(length, thickness, limbType);
	}

	/** A copy of objectParenting's values (read through it if it is static). */
	public StickNodeDynamic(Stickfigure stickfigureRef, StickNode parentNode, StickNode objectParenting, boolean copyChildren, boolean keepSticklinkObjectParenting) {
		super(stickfigureRef, parentNode, objectParenting, copyChildren, keepSticklinkObjectParenting);
		// The values come through objectParenting's getVal accessors. A static source therefore
		// yields its library node's values, except the draw order index, which is the static
		// copy's own.
		_drawOrderIndex = objectParenting.getValDrawOrderIndex();
		_limbType = objectParenting.getValLimbType();
		_length = objectParenting.getValLength();
		_defaultLength = objectParenting.getValDefaultLength();
		_thickness = objectParenting.getValThickness();
		_defaultThickness = objectParenting.getValDefaultThickness();
		_numPolygonVertices = objectParenting.getValNumPolygonVertices();
		_trapezoidTopThicknessRatio = objectParenting.getValTrapezoidTopThicknessRatio();
		_segmentScale = objectParenting.getValSegmentScale();
		_gradientMode = objectParenting.getValGradientMode();
		_segmentCurvePolyfillPrecision = objectParenting.getValSegmentCurvePolyfillPrecision();
		// The colours are copied into this node's own objects, not shared. Later edits to the
		// source's colours do not reach this node.
		_colorSegment.set(objectParenting.getValColorSegment());
		_colorGradient.set(objectParenting.getValColorGradient());
		_colorPolyfill.set(objectParenting.getValColorPolyfill());
		_colorCircleOutline.set(objectParenting.getValColorCircleOutline());
		updateColorReferences();
	}

	// Circles, ellipses and polygons start in gradient mode 2, the other limbs in mode 1. The
	// remembered trapezoid ratio and polygon vertex count go to the limbs that use them.
	private void setDefaultValues(float length, int thickness, int limbType) {
		_length = length;
		_defaultLength = length;
		_thickness = thickness;
		_defaultThickness = thickness;
		_limbType = limbType;
		_segmentScale = 1f;
		_segmentCurvePolyfillPrecision = 1;
		// Worked example: limb type 5 gives mode 2 with ratio 0.5 and 5 vertices. Type 6 gives
		// mode 1 with LAST_USER_SET_TRAPEZOID_RATIO. Type 7 gives mode 2 with
		// LAST_USER_SET_NUM_POLYGON_VERTICES.
		_gradientMode = (short) (limbType == 2 || limbType == 5 || limbType == 7 ? 2 : 1);
		_trapezoidTopThicknessRatio = limbType == 6 ? LAST_USER_SET_TRAPEZOID_RATIO : 0.5f;
		_numPolygonVertices = limbType == 7 ? LAST_USER_SET_NUM_POLYGON_VERTICES : 5;
		updateColorReferences();
	}

	@Override
	protected void disposeObjects() {
		// Once these are null, colour getters return null and colour setters throw
		// NullPointerException.
		_colorSegment = null;
		_colorGradient = null;
		_colorPolyfill = null;
		_colorCircleOutline = null;
	}

	@Override
	protected StickNodeDynamic getLibraryNodeReference() {
		// Returning itself means a static copy made from this node, or from any copy of it, binds
		// directly to this node.
		return this;
	}

	@Override
	protected int getValDrawOrderIndex() {
		return _drawOrderIndex;
	}

	@Override
	protected int setValDrawOrderIndex(int value) {
		// The assignment expression yields the stored value. Callers always get back exactly what
		// they set, unlike on a static copy.
		return _drawOrderIndex = value;
	}

	@Override
	protected int getValLimbType() {
		return _limbType;
	}

	@Override
	protected int setValLimbType(int value) {
		return _limbType = value;
	}

	@Override
	protected float getValLength() {
		return _length;
	}

	@Override
	protected float setValLength(float value) {
		return _length = value;
	}

	@Override
	protected float getValDefaultLength() {
		return _defaultLength;
	}

	@Override
	protected float setValDefaultLength(float value) {
		return _defaultLength = value;
	}

	@Override
	protected int getValThickness() {
		return _thickness;
	}

	@Override
	protected int setValThickness(int value) {
		return _thickness = value;
	}

	@Override
	protected int getValDefaultThickness() {
		return _defaultThickness;
	}

	@Override
	protected int setValDefaultThickness(int value) {
		return _defaultThickness = value;
	}

	@Override
	protected short getValNumPolygonVertices() {
		return _numPolygonVertices;
	}

	@Override
	protected short setValNumPolygonVertices(short value) {
		return _numPolygonVertices = value;
	}

	@Override
	protected float getValTrapezoidTopThicknessRatio() {
		return _trapezoidTopThicknessRatio;
	}

	@Override
	protected float setValTrapezoidTopThicknessRatio(float value) {
		return _trapezoidTopThicknessRatio = value;
	}

	@Override
	protected float getValSegmentScale() {
		return _segmentScale;
	}

	@Override
	protected float setValSegmentScale(float value) {
		return _segmentScale = value;
	}

	@Override
	protected short getValGradientMode() {
		return _gradientMode;
	}

	@Override
	protected short setValGradientMode(short value) {
		return _gradientMode = value;
	}

	@Override
	protected short getValSegmentCurvePolyfillPrecision() {
		return _segmentCurvePolyfillPrecision;
	}

	@Override
	protected short setValSegmentCurvePolyfillPrecision(short value) {
		return _segmentCurvePolyfillPrecision = value;
	}

	@Override
	protected Color getValColorSegment() {
		return _colorSegment;
	}

	@Override
	protected Color setValColorSegment(float r, float g, float b, float a) {
		// Color.set mutates and returns the same object, so the result is this node's live colour,
		// not a snapshot.
		return _colorSegment.set(r, g, b, a);
	}

	@Override
	protected Color setValColorSegment(Color color) {
		return _colorSegment.set(color);
	}

	@Override
	protected Color getValColorGradient() {
		return _colorGradient;
	}

	@Override
	protected Color setValColorGradient(float r, float g, float b, float a) {
		return _colorGradient.set(r, g, b, a);
	}

	@Override
	protected Color setValColorGradient(Color color) {
		return _colorGradient.set(color);
	}

	@Override
	protected Color getValColorPolyfill() {
		return _colorPolyfill;
	}

	@Override
	protected Color setValColorPolyfill(float r, float g, float b, float a) {
		return _colorPolyfill.set(r, g, b, a);
	}

	@Override
	protected Color setValColorPolyfill(Color color) {
		return _colorPolyfill.set(color);
	}

	@Override
	protected Color getValColorCircleOutline() {
		return _colorCircleOutline;
	}

	@Override
	protected Color setValColorCircleOutline(float r, float g, float b, float a) {
		return _colorCircleOutline.set(r, g, b, a);
	}

	@Override
	protected Color setValColorCircleOutline(Color color) {
		return _colorCircleOutline.set(color);
	}
}
