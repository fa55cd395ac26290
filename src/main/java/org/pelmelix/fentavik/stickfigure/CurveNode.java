package org.pelmelix.fentavik.stickfigure;

import com.badlogic.gdx.utils.Pool;

import org.pelmelix.framework.CustomMathUtils;

/**
 * A polyfill vertex on a curved segment. It is kept as an angle and a distance from its origin
 * node, relative to that node's angle and scale, so a cached polyfill follows the node when it
 * turns or the figure is scaled.
 */
public class CurveNode implements IPolyNode, Pool.Poolable {

	private StickNode _originNode;
	private float _relativeAngle;
	private float _unscaledDistance;

	/**
	 * @param originNode The node the point is measured from.
	 * @param angleDeg   The direction of the point from the node, in degrees from +X.
	 * @param distance   The distance of the point from the node, at the current scales.
	 */
	public void set(StickNode originNode, float angleDeg, float distance) {
		_originNode = originNode;
		_relativeAngle = angleDeg - originNode.getAngle();
		_unscaledDistance = distance / getScale();
	}

	private float getScale() {
		float figureScale = _originNode.getStickfigure().getScale();
		return _originNode.isUsingSegmentScale() ? _originNode.getScale() * figureScale : figureScale;
	}

	@Override
	public float getX() {
		return _originNode.getX() + CustomMathUtils.cosDeg(_originNode.getAngle() + _relativeAngle) * _unscaledDistance * getScale();
	}

	@Override
	public float getY() {
		return _originNode.getY() + CustomMathUtils.sinDeg(_originNode.getAngle() + _relativeAngle) * _unscaledDistance * getScale();
	}

	@Override
	public void reset() {
		_originNode = null;
	}
}
