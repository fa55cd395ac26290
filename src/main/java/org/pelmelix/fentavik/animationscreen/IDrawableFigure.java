package org.pelmelix.fentavik.animationscreen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

import org.pelmelix.fentavik.SNShapeRenderer;
import org.pelmelix.fentavik.data.FigureFilterProperties;
import org.pelmelix.fentavik.stickfigure.INode;
import org.pelmelix.fentavik.stickfigure.StickNode;

/**
 * A figure drawn on the canvas: a stickfigure, movieclip or sprite. Positions are in canvas
 * coordinates; a figure is drawn at offset + zoomPosition + (position - zoomPosition) * zoom.
 */
public interface IDrawableFigure extends IStageObject {

	/**
	 * Draws the figure's limbs.
	 * @param showOutline  Draws the selected node's limb with a red outline.
	 * @param selectedNode The node selected on the canvas, or null.
	 * @param useAA        Draws the limbs with their anti-aliasing halo.
	 * @param useCulling   Skips limbs far from StickNode.CULLING_CENTER_X/Y.
	 */
	void drawLimbs(SNShapeRenderer shapeRenderer, Batch batch, FilterBundle filterBundle, float offsetX, float offsetY, float zoomPositionX, float zoomPositionY,
			float zoom, boolean showOutline, INode selectedNode, boolean useAA, boolean useCulling);

	/**
	 * Draws the node handles.
	 * @param isSelected Whether this figure is the selected one.
	 */
	void drawNodes(NodeDrawTools drawTools, float offsetX, float offsetY, float zoomPositionX, float zoomPositionY, float zoom, boolean showStaticNodes,
			boolean isSelected, INode selectedNode, boolean onlyDrawMainNodes);

	/**
	 * Returns the node within reach of (x, y) in canvas coordinates, or null.
	 * @param currentNode The node selected now; it is kept when nodes overlap.
	 */
	INode getSelectedNode(float x, float y, float zoom, boolean includeStaticNodes, INode currentNode, boolean onlyMainNodes);

	void flipX();

	void flipY();

	int getID();

	/** Set by the frame a figure is added to when its ID is negative or already used there. */
	void setID(int id);

	INode getMainNode();

	void setPosition(float x, float y);

	float getScale();

	void setScale(float scale);

	void userSetFigureRotation(float degrees);

	void validateDirtyNodes();

	/** Joins this figure to a node of another figure; false if that is not allowed. */
	boolean joinTo(StickNode node);

	void unjoin();

	boolean isJoined();

	StickNode getJoinedToNode();

	/** Whether a join anchor moves this figure: keyframe figures, and tweened figures that are joined. */
	boolean isKeyframeOrIsTweenedAndJoined();

	boolean isLocked();

	void setLocked(boolean locked);

	/** 0 when not locked to the frame camera, else the camera lock state. */
	int isLockedToCamera();

	/** Set by the frame camera: 0 when the figure is not locked to it, 2 when it also turns and scales with it. */
	void flagLockedToCamera(int lockState);

	boolean isVisibleInOnionSkin();

	void setVisibleInOnionSkin(boolean visible);

	void setPersist(boolean persist);

	void setUseJoinParentFilters(boolean useJoinParentFilters);

	/** The figure's live filter values. */
	FigureFilterProperties getFilters();

	/** Sets every filter value from the given ones; null clears the filters. */
	default void setFilters(FigureFilterProperties filters) {
		if (filters == null) {
			getFilters().reset();
		} else {
			getFilters().set(filters);
		}
	}

	default void setTransparency(float transparency) {
		getFilters().transparency = transparency;
	}

	default void setBlur(float blur) {
		getFilters().blur = blur;
	}

	default void setSaturation(float saturation) {
		getFilters().saturation = saturation;
	}

	default void setTintAmount(float tintAmount) {
		getFilters().tintAmount = tintAmount;
	}

	default void setTintColor(Color tintColor) {
		getFilters().tintColor.set(tintColor);
	}

	default void setHueShift(float hueShift) {
		getFilters().hueShift = hueShift;
	}

	default void setGlow(float glow) {
		getFilters().glow = glow;
	}

	default void setGlowColor(Color glowColor) {
		getFilters().glowColor.set(glowColor);
	}

	default void setGlowIntensity(float glowIntensity) {
		getFilters().glowIntensity = glowIntensity;
	}

	default void setOutlineAlpha(float outlineAlpha) {
		getFilters().outlineAlpha = outlineAlpha;
	}

	default void setOutlineColor(Color outlineColor) {
		getFilters().outlineColor.set(outlineColor);
	}

	default void setOutlineThickness(float outlineThickness) {
		getFilters().outlineThickness = outlineThickness;
	}

	default void setDsAlpha(float dsAlpha) {
		getFilters().dsAlpha = dsAlpha;
	}

	default void setDsAngle(int dsAngle) {
		getFilters().dsAngle = dsAngle;
	}

	default void setDsBlur(float dsBlur) {
		getFilters().dsBlur = dsBlur;
	}

	default void setDsColor(Color dsColor) {
		getFilters().dsColor.set(dsColor);
	}

	default void setDsDistance(int dsDistance) {
		getFilters().dsDistance = dsDistance;
	}

	default void setPixelation(int pixelation) {
		getFilters().pixelation = pixelation;
	}

	default void setMotionBlur(boolean isMotionBlur) {
		getFilters().isMotionBlur = isMotionBlur;
	}

	default void setMotionBlurAngle(int motionBlurAngle) {
		getFilters().motionBlurAngle = motionBlurAngle;
	}

	default void setMotionBlurIsOneDirection(boolean isOneDirection) {
		getFilters().motionBlurIsOneDirection = isOneDirection;
	}

	default void setInvertedColor(boolean isInverted) {
		getFilters().colorIsInverted = isInverted;
	}
}
