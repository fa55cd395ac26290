package org.pelmelix.fentavik.animationscreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.ShaderProgramLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.nio.IntBuffer;

import org.pelmelix.fentavik.data.FigureFilterProperties;
import org.pelmelix.framework.Assets;
import org.pelmelix.framework.SubclassedFrameBufferBuilder;

/**
 * The canvas' image filter pass, handed to each figure's drawLimbs (null draws without filters).
 * A figure draws itself between begin and end as it would without the bundle: begin turns the
 * drawing into the bundle's own buffer, end filters what was drawn with the figure's filter
 * values and draws the result into the default FBO, the buffer the canvas draws into.
 *
 * The filters cover the area set by setScaleValues, in the screen's coordinates: the canvas, or
 * the play fullscreen area. The bundle's buffers keep the size given at construction (at the
 * best UV quality) and are stretched over the area. Distances (blur, glow, outline, drop shadow,
 * pixelation) are in canvas units, multiplied by the zoom the figure draws with; angles are in
 * degrees counterclockwise from +X.
 */
public class FilterBundle implements Disposable {
	/** How far, in canvas units, a blur, glow or drop shadow blur of 1 reaches. */
	private static final float BLUR_REACH = 30f;
	private static final float GAUSSIAN_FALLOFF = 4.5f;

	private static final String VERTEX_SHADER = "shaders/filters/filter.vert";
	private static final String[] SHADERS = { "shaders/filters/blur.frag", "shaders/filters/pixelate.frag", "shaders/filters/color.frag",
			"shaders/filters/outline.frag", "shaders/filters/shadow.frag" };

	/** The batch that draws the filter passes, the canvas' own; the canvas scales its projection with the shape renderer's. */
	public Batch batch;

	private Assets _assetsRef;
	private final ShaderProgram _blurShader, _pixelateShader, _colorShader, _outlineShader, _shadowShader;
	private final int _width;
	private final int _height;
	private int _uvQuality = -1;
	private final FrameBuffer[] _buffers = new FrameBuffer[3];
	private int _bufferWidth;
	private int _bufferHeight;

	private FrameBuffer _defaultFBO;
	private float _defaultX;
	private float _defaultY;
	private float _screenX;
	private float _screenY;
	private boolean _defaultIsPremultiplied;
	private float _areaX;
	private float _areaY;
	private int _areaWidth;
	private int _areaHeight;

	private boolean _enabled = true;
	private boolean _blurEnabled = true;
	private boolean _glowEnabled = true;
	private boolean _isUsingRotatedTransformationMatrix;
	private float _transformationRotationDeg;

	// The figure between begin and end, and the state that begin changes and end gives back.
	private ShapeRenderer _shapeRendererRef;
	private FigureFilterProperties _filtersRef;
	private float _unitsX;
	private float _unitsY;
	private float _transparency;
	private float _drawX;
	private float _drawY;
	private FrameBuffer _passTarget;
	private final Matrix4 _areaProjection = new Matrix4(), _bufferProjection = new Matrix4(), _identity = new Matrix4();
	private final Matrix4 _shapeProjection = new Matrix4(), _batchProjection = new Matrix4(), _batchTransform = new Matrix4();
	private ShaderProgram _batchShader;
	private final int[] _batchBlendFunc = new int[4], _blendFunc = new int[4], _viewport = new int[4];
	private boolean _batchBlendingWasEnabled, _blendWasEnabled, _scissorWasEnabled;
	private final IntBuffer _glValues = BufferUtils.newIntBuffer(16);

	/**
	 * Loads the filter shaders through the assets (and unloads them on dispose).
	 * @param uvQuality See setUVQuality.
	 * @param width     The size of the filter buffers at the best quality: the canvas size.
	 * @param height    See width.
	 * @param batch     The canvas' batch, which draws the passes.
	 * @param defaultX  This and defaultFBO, defaultY, defaultIsScreen and defaultIsPremultiplied:
	 *                  see setDefaultFBO. The filter area starts as width by height at (defaultX,
	 *                  defaultY).
	 */
	public FilterBundle(int uvQuality, int width, int height, FrameBuffer defaultFBO, Batch batch, Assets assets, float defaultX, float defaultY,
			boolean defaultIsScreen, boolean defaultIsPremultiplied) {
		this.batch = batch;
		_assetsRef = assets;
		_width = width;
		_height = height;
		ShaderProgramLoader.ShaderProgramParameter parameter = new ShaderProgramLoader.ShaderProgramParameter();
		parameter.vertexFile = VERTEX_SHADER;
		for (String name : SHADERS) {
			assets.load(name, ShaderProgram.class, parameter, false);
		}
		while (!assets.update()) {
			Thread.yield();
		}
		_blurShader = getShader(SHADERS[0]);
		_pixelateShader = getShader(SHADERS[1]);
		_colorShader = getShader(SHADERS[2]);
		_outlineShader = getShader(SHADERS[3]);
		_shadowShader = getShader(SHADERS[4]);
		setDefaultFBO(defaultFBO, defaultX, defaultY, defaultIsScreen, defaultIsPremultiplied);
		setScaleValues(defaultX, defaultY, width, height);
		setUVQuality(uvQuality);
	}

	private ShaderProgram getShader(String name) {
		ShaderProgram shader = _assetsRef.get(name, ShaderProgram.class, false);
		if (!shader.isCompiled()) {
			throw new GdxRuntimeException(name + ": " + shader.getLog());
		}
		return shader;
	}

	@Override
	public void dispose() {
		for (int i = 0; i < _buffers.length; i++) {
			_buffers[i].dispose();
			_buffers[i] = null;
		}
		for (String name : SHADERS) {
			_assetsRef.unload(name, false);
		}
		_assetsRef = null;
		batch = null;
	}

	/** Off draws every figure without filters. */
	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}

	/** Off leaves out blur, motion blur and the drop shadow's blur. */
	public void setBlurEnabled(boolean blurEnabled) {
		_blurEnabled = blurEnabled;
	}

	public void setGlowEnabled(boolean glowEnabled) {
		_glowEnabled = glowEnabled;
	}

	/**
	 * The resolution of the filter buffers, and so the fineness of the texture coordinates (UV)
	 * that the filters sample: from 0, a quarter of the size given at construction, to 2, all of it.
	 */
	public void setUVQuality(int uvQuality) {
		uvQuality = MathUtils.clamp(uvQuality, 0, 2);
		if (uvQuality == _uvQuality) {
			return;
		}
		_uvQuality = uvQuality;
		float scale = 1f / (1 << (2 - uvQuality));
		_bufferWidth = Math.max(1, MathUtils.ceil(_width * scale));
		_bufferHeight = Math.max(1, MathUtils.ceil(_height * scale));
		for (int i = 0; i < _buffers.length; i++) {
			if (_buffers[i] != null) {
				_buffers[i].dispose();
			}
			_buffers[i] = SubclassedFrameBufferBuilder.createBasicExtended(Pixmap.Format.RGBA8888, _bufferWidth, _bufferHeight, false, false, true, true);
		}
	}

	/** The area that the filters cover, in the screen's coordinates: the canvas or the fullscreen play area. */
	public void setScaleValues(float x, float y, int width, int height) {
		_areaX = x;
		_areaY = y;
		_areaWidth = width;
		_areaHeight = height;
	}

	/**
	 * The buffer that filtered figures are drawn into, null for the back buffer. It is bound again
	 * with the viewport and scissor test it had at begin.
	 * @param x             Where the canvas' origin is in the buffer's drawing coordinates.
	 * @param y             See x.
	 * @param isScreen      True for the screen, where (x, y) is where the canvas sits on it and the
	 *                      filter area lies as set; false for a buffer of the canvas alone (onion
	 *                      skins, tracing), into which the filter area moves with the canvas.
	 * @param isPremultiplied Whether the buffer keeps premultiplied alpha, as the transparent
	 *                      canvas buffers do: figures then add their alpha to its alpha. Else the
	 *                      alpha is blended as the batch blends it. Colors are the same either way.
	 */
	public void setDefaultFBO(FrameBuffer defaultFBO, float x, float y, boolean isScreen, boolean isPremultiplied) {
		_defaultFBO = defaultFBO;
		_defaultX = x;
		_defaultY = y;
		if (isScreen) {
			_screenX = x;
			_screenY = y;
		}
		_defaultIsPremultiplied = isPremultiplied;
	}

	/**
	 * Whether the shape renderer and the batch draw with a rotation about the screen (the playing
	 * camera's). Figures are filtered as they appear on screen, so the motion blur and drop shadow
	 * directions turn with that rotation.
	 */
	public void setIsUsingRotatedTransformationMatrix(boolean isUsingRotatedTransformationMatrix) {
		_isUsingRotatedTransformationMatrix = isUsingRotatedTransformationMatrix;
	}

	/** The rotation, in degrees counterclockwise, that setIsUsingRotatedTransformationMatrix tells of. */
	public void setTransformationRotationDeg(float transformationRotationDeg) {
		_transformationRotationDeg = transformationRotationDeg;
	}

	/**
	 * Starts drawing a figure with its filters, if the bundle is on and the values show any; if
	 * not, it changes nothing and returns false, and the figure draws as without the bundle.
	 * Otherwise what is drawn until end goes into the bundle's buffer: the shape renderer (which
	 * may be drawing) and the batch get a projection onto it, with their transforms kept, and the
	 * batch a blend function that keeps the buffer's alpha. The two may be switched between as
	 * usual. Figures draw one at a time: begin and end do not nest.
	 * @param zoom The zoom the figure draws with, for the filter distances.
	 * @return Whether end must be called.
	 */
	public boolean begin(ShapeRenderer shapeRenderer, FigureFilterProperties filters, float zoom) {
		if (!_enabled || _areaWidth <= 0 || _areaHeight <= 0 || !showsFilter(filters)) {
			return false;
		}
		shapeRenderer.flush();
		_shapeRendererRef = shapeRenderer;
		_filtersRef = filters;
		_unitsX = zoom / _areaWidth;
		_unitsY = zoom / _areaHeight;
		_transparency = MathUtils.clamp(filters.transparency, 0f, 1f);
		_drawX = _areaX + _defaultX - _screenX;
		_drawY = _areaY + _defaultY - _screenY;

		_shapeProjection.set(shapeRenderer.getProjectionMatrix());
		_batchProjection.set(batch.getProjectionMatrix());
		_batchTransform.set(batch.getTransformMatrix());
		_batchShader = batch.getShader();
		_batchBlendFunc[0] = batch.getBlendSrcFunc();
		_batchBlendFunc[1] = batch.getBlendDstFunc();
		_batchBlendFunc[2] = batch.getBlendSrcFuncAlpha();
		_batchBlendFunc[3] = batch.getBlendDstFuncAlpha();
		_batchBlendingWasEnabled = batch.isBlendingEnabled();
		Gdx.gl.glGetIntegerv(GL20.GL_VIEWPORT, _glValues);
		for (int i = 0; i < 4; i++) {
			_viewport[i] = _glValues.get(i);
		}
		_blendFunc[0] = getGLInteger(GL20.GL_BLEND_SRC_RGB);
		_blendFunc[1] = getGLInteger(GL20.GL_BLEND_DST_RGB);
		_blendFunc[2] = getGLInteger(GL20.GL_BLEND_SRC_ALPHA);
		_blendFunc[3] = getGLInteger(GL20.GL_BLEND_DST_ALPHA);
		_blendWasEnabled = Gdx.gl.glIsEnabled(GL20.GL_BLEND);
		_scissorWasEnabled = Gdx.gl.glIsEnabled(GL20.GL_SCISSOR_TEST);

		// The figure goes into buffer 0 with premultiplied alpha, which the passes keep.
		_areaProjection.setToOrtho2D(_drawX, _drawY, _areaWidth, _areaHeight);
		shapeRenderer.setProjectionMatrix(_areaProjection);
		batch.setProjectionMatrix(_areaProjection);
		batch.setBlendFunctionSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
		_buffers[0].begin();
		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
		Gdx.gl.glClearColor(0f, 0f, 0f, 0f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFuncSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
		return true;
	}

	/**
	 * Filters what was drawn since begin and draws it into the default FBO: drop shadow, glow and
	 * outline behind the figure, the figure pixelated, blurred (or motion blurred) and color
	 * filtered, all with the figure's transparency. Gives the shape renderer, the batch and GL
	 * the state they had at begin.
	 */
	public void end() {
		FigureFilterProperties filters = _filtersRef;
		_shapeRendererRef.flush();
		_shapeRendererRef.setProjectionMatrix(_shapeProjection);
		_bufferProjection.setToOrtho2D(0f, 0f, _bufferWidth, _bufferHeight);
		batch.setTransformMatrix(_identity);
		float rotation = _isUsingRotatedTransformationMatrix ? _transformationRotationDeg : 0f;

		FrameBuffer figure = _buffers[0], scratch = _buffers[1], other = _buffers[2], swap;
		if (filters.pixelation > 1) {
			startPass(scratch, _pixelateShader).setUniformf("u_blockSize", filters.pixelation * _unitsX, filters.pixelation * _unitsY);
			drawPass(figure);
			swap = figure; figure = scratch; scratch = swap;
		}
		if (_blurEnabled && filters.blur > 0f) {
			float reach = filters.blur * BLUR_REACH;
			if (filters.isMotionBlur) {
				float angle = (filters.motionBlurAngle + rotation) * MathUtils.degreesToRadians;
				blurPass(figure, scratch, MathUtils.cos(angle) * reach * _unitsX, MathUtils.sin(angle) * reach * _unitsY,
						filters.motionBlurIsOneDirection ? 1f : 0f, 0f);
				swap = figure; figure = scratch; scratch = swap;
			} else {
				blur(figure, scratch, other, reach);
				swap = figure; figure = other; other = swap;
			}
		}

		if (filters.dsAlpha > 0f) {
			FrameBuffer shape = figure;
			if (_blurEnabled && filters.dsBlur > 0f) {
				blur(figure, scratch, other, filters.dsBlur * BLUR_REACH);
				shape = other;
			}
			float angle = (filters.dsAngle + rotation) * MathUtils.degreesToRadians;
			drawShadow(shape, filters.dsColor, filters.dsAlpha, MathUtils.cos(angle) * filters.dsDistance * _unitsX,
					MathUtils.sin(angle) * filters.dsDistance * _unitsY, 1f);
		}
		if (_glowEnabled && filters.glow > 0f) {
			blur(figure, scratch, other, filters.glow * BLUR_REACH);
			drawShadow(other, filters.glowColor, 1f, 0f, 0f, filters.glowIntensity);
		}
		if (filters.outlineThickness > 0f && filters.outlineAlpha > 0f) {
			startPass(null, _outlineShader).setUniformf("u_thickness", filters.outlineThickness * _unitsX, filters.outlineThickness * _unitsY);
			setColorUniform(_outlineShader, "u_outlineColor", filters.outlineColor, filters.outlineAlpha);
			drawPass(figure);
		}
		startPass(null, _colorShader).setUniformf("u_hueShift", filters.hueShift * MathUtils.degreesToRadians);
		_colorShader.setUniformf("u_saturation", filters.saturation);
		_colorShader.setUniformf("u_tint", filters.tintColor.r, filters.tintColor.g, filters.tintColor.b, MathUtils.clamp(filters.tintAmount, 0f, 1f));
		_colorShader.setUniformf("u_invert", filters.colorIsInverted ? 1f : 0f);
		drawPass(figure);

		// The last pass has bound the default FBO with its viewport and scissor test.
		batch.setShader(_batchShader);
		batch.setProjectionMatrix(_batchProjection);
		batch.setTransformMatrix(_batchTransform);
		batch.setBlendFunctionSeparate(_batchBlendFunc[0], _batchBlendFunc[1], _batchBlendFunc[2], _batchBlendFunc[3]);
		if (_batchBlendingWasEnabled) {
			batch.enableBlending();
		} else {
			batch.disableBlending();
		}
		if (_blendWasEnabled) {
			Gdx.gl.glEnable(GL20.GL_BLEND);
		} else {
			Gdx.gl.glDisable(GL20.GL_BLEND);
		}
		Gdx.gl.glBlendFuncSeparate(_blendFunc[0], _blendFunc[1], _blendFunc[2], _blendFunc[3]);
		_shapeRendererRef = null;
		_filtersRef = null;
	}

	private boolean showsFilter(FigureFilterProperties filters) {
		return filters.transparency < 1f || filters.pixelation > 1 || _blurEnabled && filters.blur > 0f || filters.hueShift % 360f != 0f
				|| filters.saturation != 1f || filters.tintAmount > 0f || filters.colorIsInverted || _glowEnabled && filters.glow > 0f
				|| filters.outlineThickness > 0f && filters.outlineAlpha > 0f || filters.dsAlpha > 0f;
	}

	private int getGLInteger(int name) {
		Gdx.gl.glGetIntegerv(name, _glValues);
		return _glValues.get(0);
	}

	/**
	 * Starts a pass into the target buffer, or with null into the default FBO over the filter
	 * area (blended, with the figure's transparency in u_alpha). The shader is bound for its
	 * uniforms until drawPass.
	 */
	private ShaderProgram startPass(FrameBuffer target, ShaderProgram shader) {
		_passTarget = target;
		if (target != null) {
			target.bind();
			Gdx.gl.glViewport(0, 0, _bufferWidth, _bufferHeight);
			Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
			batch.setProjectionMatrix(_bufferProjection);
			batch.disableBlending();
		} else {
			if (_defaultFBO != null) {
				_defaultFBO.bind();
			} else {
				FrameBuffer.unbind();
			}
			Gdx.gl.glViewport(_viewport[0], _viewport[1], _viewport[2], _viewport[3]);
			if (_scissorWasEnabled) {
				Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
			}
			batch.setProjectionMatrix(_shapeProjection);
			batch.enableBlending();
			batch.setBlendFunctionSeparate(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA, _defaultIsPremultiplied ? GL20.GL_ONE : GL20.GL_SRC_ALPHA,
					GL20.GL_ONE_MINUS_SRC_ALPHA);
		}
		batch.setShader(shader);
		batch.begin();
		if (target == null) {
			shader.setUniformf("u_alpha", _transparency);
		}
		return shader;
	}

	// Buffer textures are upside down to the batch, so v runs from 0 to 1.
	private void drawPass(FrameBuffer source) {
		if (_passTarget != null) {
			batch.draw(source.getColorBufferTexture(), 0f, 0f, _bufferWidth, _bufferHeight, 0f, 0f, 1f, 1f);
		} else {
			batch.draw(source.getColorBufferTexture(), _drawX, _drawY, _areaWidth, _areaHeight, 0f, 0f, 1f, 1f);
		}
		batch.end();
	}

	/** A Gaussian blur of the source into the target, through the scratch buffer. */
	private void blur(FrameBuffer source, FrameBuffer scratch, FrameBuffer target, float reach) {
		blurPass(source, scratch, reach * _unitsX, 0f, 0f, GAUSSIAN_FALLOFF);
		blurPass(scratch, target, 0f, reach * _unitsY, 0f, GAUSSIAN_FALLOFF);
	}

	private void blurPass(FrameBuffer source, FrameBuffer target, float directionX, float directionY, float oneSided, float falloff) {
		startPass(target, _blurShader).setUniformf("u_direction", directionX, directionY);
		_blurShader.setUniformf("u_oneSided", oneSided);
		_blurShader.setUniformf("u_falloff", falloff);
		drawPass(source);
	}

	/** Draws the shape of the source, moved by the offset (in UV) and in one color, into the default FBO. */
	private void drawShadow(FrameBuffer source, Color color, float alpha, float offsetX, float offsetY, float strength) {
		startPass(null, _shadowShader).setUniformf("u_offset", offsetX, offsetY);
		setColorUniform(_shadowShader, "u_shadowColor", color, alpha);
		_shadowShader.setUniformf("u_strength", strength);
		drawPass(source);
	}

	// The filter's own alpha stands for the color's, as the tint amount does for the tint color's.
	private static void setColorUniform(ShaderProgram shader, String name, Color color, float alpha) {
		alpha = MathUtils.clamp(alpha, 0f, 1f);
		shader.setUniformf(name, color.r * alpha, color.g * alpha, color.b * alpha, alpha);
	}
}
