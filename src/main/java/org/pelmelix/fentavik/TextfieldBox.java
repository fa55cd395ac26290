package org.pelmelix.fentavik;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import org.pelmelix.fentavik.animationscreen.IStageObject;
import org.pelmelix.fentavik.animationscreen.NodeDrawTools;
import org.pelmelix.fentavik.data.FontLoader;

/**
 * A text box on the stage. Its position is its top left corner; it extends right and down by the
 * size of its text, times its scale, and turns about its centre. Its lines are aligned with a
 * libGDX Align value. It is drawn in its color times its alpha, optionally over a shadow, with
 * the distance-field shader of the fonts it is given.
 */
public class TextfieldBox implements IStageObject, Disposable {
	/** The shadow's offset, right and down, before scaling. */
	private static final float SHADOW_OFFSET = 3f;
	private static final Matrix4 _rememberedMatrix = new Matrix4();
	private static final Matrix4 _transformMatrix = new Matrix4();

	private FontLoader _fontLoaderRef;
	private final GlyphLayout _layout = new GlyphLayout();
	private final GlyphLayout _drawLayout = new GlyphLayout();
	private boolean _isLayoutDirty = true;
	private String _text = "";
	private int _fontID;
	private int _alignment = Align.left;
	private float _x;
	private float _y;
	private float _scale = 1f;
	private float _rotation;
	private final Color _color = new Color(0f, 0f, 0f, 1f);
	private final Color _drawColor = new Color();
	private float _alpha = 1f;
	private boolean _hasShadow;
	private final Color _shadowColor = new Color(0f, 0f, 0f, 0.5f);
	private boolean _isLocked;
	private boolean _isLockedToCamera;
	private boolean _drawAboveWidescreenBars;

	public TextfieldBox(FontLoader fontLoaderRef) {
		_fontLoaderRef = fontLoaderRef;
	}

	@Override
	public void dispose() {
		_fontLoaderRef = null;
	}

	/** Takes the other box's text and properties, all but its font loader and camera lock. */
	public void copyFrom(TextfieldBox original) {
		_text = original._text;
		_fontID = original._fontID;
		_alignment = original._alignment;
		_isLayoutDirty = true;
		_x = original._x;
		_y = original._y;
		_scale = original._scale;
		_rotation = original._rotation;
		_color.set(original._color);
		_alpha = original._alpha;
		_hasShadow = original._hasShadow;
		_shadowColor.set(original._shadowColor);
		_isLocked = original._isLocked;
		_drawAboveWidescreenBars = original._drawAboveWidescreenBars;
	}

	public String getText() {
		return _text;
	}

	public void setText(String text) {
		_text = text;
		_isLayoutDirty = true;
	}

	/**
	 * Sets the font by its ID in the font loader.
	 * @param keepCentre Keeps the box's centre where it is as its size changes, instead of its top left corner.
	 */
	public void setFontID(int fontID, boolean keepCentre) {
		float width = keepCentre ? getWidth() : 0f, height = keepCentre ? getHeight() : 0f;
		_fontID = fontID;
		_isLayoutDirty = true;
		if (keepCentre) {
			setPosition(_x + (width - getWidth()) * _scale * 0.5f, _y - (height - getHeight()) * _scale * 0.5f);
		}
	}

	/** Aligns the lines within the box: a libGDX Align value, left, center or right. */
	public void setAlignment(int alignment) {
		_alignment = alignment;
		_isLayoutDirty = true;
	}

	// The text laid out at scale 1 gives the box's size.
	private GlyphLayout getLayout() {
		if (_isLayoutDirty) {
			BitmapFont font = _fontLoaderRef.getFont(_fontID);
			_layout.setText(font, _text);
			_layout.setText(font, _text, Color.WHITE, _layout.width, _alignment, false);
			_isLayoutDirty = false;
		}
		return _layout;
	}

	/** The width of the text, unscaled. */
	public float getWidth() {
		return getLayout().width;
	}

	public float getHeight() {
		return getLayout().height;
	}

	public float getX() {
		return _x;
	}

	public float getY() {
		return _y;
	}

	public void setPosition(float x, float y) {
		_x = x;
		_y = y;
	}

	public float getScale() {
		return _scale;
	}

	public void setScale(float scale) {
		_scale = scale;
	}

	/** The rotation in degrees, [0, 360). */
	@Override
	public float getRotation() {
		return _rotation;
	}

	public void userSetFigureRotation(float degrees) {
		_rotation = ((degrees % 360f) + 360f) % 360f;
	}

	@Override
	public void rotateFigureBy(float degrees) {
		userSetFigureRotation(_rotation + degrees);
	}

	public void setColor(Color color) {
		_color.set(color);
	}

	public void setAlpha(float alpha) {
		_alpha = alpha;
	}

	public void setHasShadow(boolean hasShadow) {
		_hasShadow = hasShadow;
	}

	public void setShadowColor(Color shadowColor) {
		_shadowColor.set(shadowColor);
	}

	public boolean isLocked() {
		return _isLocked;
	}

	public void setLocked(boolean locked) {
		_isLocked = locked;
	}

	public boolean isLockedToCamera() {
		return _isLockedToCamera;
	}

	/** Whether, while playing, the box is drawn over the widescreen bars rather than under them. */
	public boolean getDrawAboveWidescreenBars() {
		return _drawAboveWidescreenBars;
	}

	public void setDrawAboveWidescreenBars(boolean drawAboveWidescreenBars) {
		_drawAboveWidescreenBars = drawAboveWidescreenBars;
	}

	/** This box when (x, y) is on it, else null. */
	public TextfieldBox getIsTouched(float x, float y) {
		float halfWidth = getWidth() * _scale * 0.5f, halfHeight = getHeight() * _scale * 0.5f;
		Vector2 local = new Vector2(x - _x - halfWidth, y - _y + halfHeight).rotateDeg(-_rotation);
		return Math.abs(local.x) <= halfWidth && Math.abs(local.y) <= halfHeight ? this : null;
	}

	// ---------------------------------------------------------------------------------------------
	// Drawing

	/**
	 * Draws the text with the batch, which must be drawing, turned about the box's centre. The
	 * shader, when given, is set on the batch for the text and taken off again.
	 * @param drawTweened Whether the box is drawn as a tweened one; it is drawn all the same.
	 */
	public void draw(Batch batch, ShaderProgram shader, float offsetX, float offsetY, float zoomPositionX, float zoomPositionY, float zoom, boolean drawTweened) {
		float drawScale = _scale * zoom;
		float width = getWidth() * drawScale, height = getHeight() * drawScale;
		float screenX = getScreenX(offsetX, zoomPositionX, zoom), screenY = getScreenY(offsetY, zoomPositionY, zoom);
		if (_rotation != 0f) {
			_rememberedMatrix.set(batch.getTransformMatrix());
			batch.setTransformMatrix(_transformMatrix.set(_rememberedMatrix).translate(screenX + width * 0.5f, screenY - height * 0.5f, 0f).rotate(0f, 0f, 1f, _rotation)
					.translate(-screenX - width * 0.5f, -screenY + height * 0.5f, 0f));
		}
		if (shader != null) {
			batch.setShader(shader);
		}
		BitmapFont font = _fontLoaderRef.getFont(_fontID);
		font.getData().setScale(drawScale);
		if (_hasShadow) {
			float shadowOffset = SHADOW_OFFSET * App.assetScaling * drawScale;
			drawText(font, batch, _shadowColor, screenX + shadowOffset, screenY - shadowOffset, width);
		}
		drawText(font, batch, _color, screenX, screenY, width);
		font.getData().setScale(1f);
		if (shader != null) {
			batch.setShader(null);
		}
		if (_rotation != 0f) {
			batch.setTransformMatrix(_rememberedMatrix);
		}
	}

	private void drawText(BitmapFont font, Batch batch, Color color, float x, float y, float width) {
		_drawColor.set(color).a *= _alpha;
		_drawLayout.setText(font, _text, _drawColor, width, _alignment, false);
		font.draw(batch, _drawLayout, x, y);
	}

	/**
	 * Draws the box's outline with the node tools' line icon, and when it is selected its corner
	 * nodes. An onion skin's outline is drawn half transparent.
	 */
	public void drawOutline(NodeDrawTools drawTools, float offsetX, float offsetY, float zoomPositionX, float zoomPositionY, float zoom, boolean isSelected,
			boolean isOnionSkin) {
		float halfWidth = getWidth() * _scale * zoom * 0.5f, halfHeight = getHeight() * _scale * zoom * 0.5f;
		float centreX = getScreenX(offsetX, zoomPositionX, zoom) + halfWidth, centreY = getScreenY(offsetY, zoomPositionY, zoom) - halfHeight;
		Vector2[] corners = { new Vector2(-halfWidth, -halfHeight), new Vector2(-halfWidth, halfHeight), new Vector2(halfWidth, halfHeight), new Vector2(halfWidth, -halfHeight) };
		for (int i = 0; i < 4; i++) {
			corners[i].rotateDeg(_rotation).add(centreX, centreY);
		}
		Batch batch = drawTools.getBatch();
		if (isOnionSkin) {
			batch.setColor(1f, 1f, 1f, 0.5f);
		}
		for (int i = 0; i < 4; i++) {
			drawTools.getNode(23).drawLine(batch, corners[i].x, corners[i].y, corners[(i + 1) % 4].x, corners[(i + 1) % 4].y);
			if (isSelected) {
				drawTools.getNode(1).drawNode(batch, corners[i].x, corners[i].y, 1f);
			}
		}
		if (isOnionSkin) {
			batch.setColor(1f, 1f, 1f, 1f);
		}
	}
}
