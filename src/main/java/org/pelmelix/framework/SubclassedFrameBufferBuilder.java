package org.pelmelix.framework;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;

/**
 * libGDX's frame buffer builder, subclassed so that it builds frame buffers whose color texture
 * has the filters asked for; a plain FrameBuffer always makes it linear. The filters are set
 * where the texture is made, so they also hold when the buffer is rebuilt after a context loss.
 */
public class SubclassedFrameBufferBuilder extends GLFrameBuffer.GLFrameBufferBuilder<FrameBuffer> {
	private final TextureFilter _minFilter;
	private final TextureFilter _magFilter;

	private SubclassedFrameBufferBuilder(int width, int height, TextureFilter minFilter, TextureFilter magFilter) {
		super(width, height);
		_minFilter = minFilter;
		_magFilter = magFilter;
	}

	@Override
	public FrameBuffer build() {
		return new FrameBuffer(this) {
			@Override
			protected Texture createTexture(GLFrameBuffer.FrameBufferTextureAttachmentSpec attachmentSpec) {
				Texture texture = super.createTexture(attachmentSpec);
				texture.setFilter(_minFilter, _magFilter);
				return texture;
			}
		};
	}

	/**
	 * A frame buffer with one color texture of the format, as FrameBuffer(format, width, height,
	 * hasDepth, hasStencil) makes it, and the texture's minification and magnification filters
	 * (linear, else nearest).
	 * @throws IllegalStateException when the device cannot make such a buffer.
	 */
	public static FrameBuffer createBasicExtended(Pixmap.Format format, int width, int height, boolean hasDepth, boolean hasStencil,
			boolean minFilterLinear, boolean magFilterLinear) {
		SubclassedFrameBufferBuilder builder = new SubclassedFrameBufferBuilder(width, height,
				minFilterLinear ? TextureFilter.Linear : TextureFilter.Nearest, magFilterLinear ? TextureFilter.Linear : TextureFilter.Nearest);
		builder.addBasicColorTextureAttachment(format);
		if (hasDepth) {
			builder.addBasicDepthRenderBuffer();
		}
		if (hasStencil) {
			builder.addBasicStencilRenderBuffer();
		}
		return builder.build();
	}
}
