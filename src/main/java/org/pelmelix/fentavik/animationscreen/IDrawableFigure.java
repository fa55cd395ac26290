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

	float getX();

	float getY();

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
	void setFilters(FigureFilterProperties filters);

	void setTransparency(float transparency);

	void setBlur(float blur);

	void setSaturation(float saturation);

	void setTintAmount(float tintAmount);

	void setTintColor(Color tintColor);

	void setHueShift(float hueShift);

	void setGlow(float glow);

	void setGlowColor(Color glowColor);

	void setGlowIntensity(float glowIntensity);

	void setOutlineAlpha(float outlineAlpha);

	void setOutlineColor(Color outlineColor);

	void setOutlineThickness(float outlineThickness);

	void setDsAlpha(float dsAlpha);

	void setDsAngle(int dsAngle);

	void setDsBlur(float dsBlur);

	void setDsColor(Color dsColor);

	void setDsDistance(int dsDistance);

	void setPixelation(int pixelation);

	void setMotionBlur(boolean isMotionBlur);

	void setMotionBlurAngle(int motionBlurAngle);

	void setMotionBlurIsOneDirection(boolean isOneDirection);

	void setInvertedColor(boolean isInverted);
}
