package org.pelmelix.fentavik.stickfigure;

/**
 * A static node below a smart stretch node. Smart stretch writes the lengths of static
 * descendants, so this copy keeps its own length and reads everything else through its library
 * node.
 */
public class StickNodeStaticSS extends StickNodeStatic {

	private float _length;

	public StickNodeStaticSS(Stickfigure stickfigureRef, StickNode parentNode, StickNode objectParenting, boolean copyChildren) {
		super(stickfigureRef, parentNode, objectParenting, copyChildren);
		_length = objectParenting.getValLength();
	}

	@Override
	protected float getValLength() {
		return _length;
	}

	@Override
	protected float setValLength(float value) {
		return _length = value;
	}
}
