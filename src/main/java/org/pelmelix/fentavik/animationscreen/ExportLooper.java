package org.pelmelix.fentavik.animationscreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.modules.Module;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.gifencoder.AnimatedGifEncoder;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/**
 * Renders the project's frames into an offscreen buffer and encodes them as a GIF, a few frames
 * per update() call. Call beginExport first, then update() until it returns true, then
 * finishExport or cancelExport.
 */
public class ExportLooper implements Disposable {
	private Stage _stageRef;
	private ShapeRenderer _shapeRendererRef;
	private ProjectData _projectDataRef;
	private BitmapFont _watermarkFont;

	private AnimatedGifEncoder _gifEncoder;

	/*	ByteBuffer style pixels for reading from GPU to CPU, pixels in the 
	 	correct byte order for the encoder, and 2D int pixels for 
	 	encoding. */
	private ByteBuffer _byteBufferPixels;
	private byte[] _pixelsRGB;
	private int[][] _pixels2D;

	private float _stickfigureScale = 0f;
	private float _viewportScaleX = 0f;
	private float _viewportScaleY = 0f;

	private FrameBuffer _exportFrameBuffer;

	private int _previousIndex = 0;

	private boolean _isComplete = false;
	private boolean _isOnKeyframe = false;
	private boolean _isOnTweenedFrame1 = false;
	private boolean _firstUpdate = true;

	private String _filename;

	public ExportLooper(final Stage stageRef, final ShapeRenderer shapeRendererRef, final ProjectData projectDataRef, final BitmapFont watermarkFont) {
		_stageRef = stageRef;
		_shapeRendererRef = shapeRendererRef;
		_projectDataRef = projectDataRef;
		_watermarkFont = watermarkFont;
	}

	@Override
	public void dispose() {
		// The stage, shape renderer and font are only dereferenced here, not disposed. Their owner
		// is the caller.
		_stageRef = null;
		_shapeRendererRef = null;
		_projectDataRef = null;
		_watermarkFont = null;
		_gifEncoder = null;
		_byteBufferPixels = null;
		_pixelsRGB = null;
		_pixels2D = null;
		_filename = null;

		if (_exportFrameBuffer != null) {
			_exportFrameBuffer.dispose();
			_exportFrameBuffer = null;
		}
	}

	public void beginExport(final String filename, final int exportWidth, final int exportHeight) {
		_filename = filename;
		_previousIndex = 0;
		_isComplete = false;
		_isOnKeyframe = false;
		_isOnTweenedFrame1 = false;
		_firstUpdate = true;

		// Calling beginExport again replaces the previous buffer instead of leaking it.
		if (_exportFrameBuffer != null) {
			_exportFrameBuffer.dispose();
		}

		// Create the frame buffer, then create, initialize, and start the GIF encoder.
		_exportFrameBuffer = new FrameBuffer(Pixmap.Format.RGB888, exportWidth, exportHeight, false);
		_gifEncoder = new AnimatedGifEncoder();
		_gifEncoder.start(App.exportsPath + _filename + ".gif");
		_gifEncoder.setSize(exportWidth, exportHeight);
		// With tweening, each keyframe yields three exported frames.
		_gifEncoder.setFrameRate(_projectDataRef.tweeningEnabled ? _projectDataRef.fps * 3 : _projectDataRef.fps);
		_gifEncoder.setRepeat(0);

		// The frame buffer holds 3 bytes per RGB pixel, with no alpha.
		int numBytes = _exportFrameBuffer.getWidth() * _exportFrameBuffer.getHeight() * 3;

		// Reuse the same pixels objects for each capture.
		_byteBufferPixels = BufferUtils.newByteBuffer(numBytes);
		_pixelsRGB = new byte[numBytes];
		// The array is indexed as [x][y], with width columns of height entries each.
		_pixels2D = new int[_exportFrameBuffer.getWidth()][_exportFrameBuffer.getHeight()];

		// Example: a 1280-wide export of a 640-wide canvas draws stickfigures at scale 2.
		_stickfigureScale = (float) exportWidth / (float) _projectDataRef.canvasWidth;
		// Example: an 800-wide world rendered into a 1600-wide buffer gives a scale of 0.5.
		_viewportScaleX = _stageRef.getViewport().getWorldWidth() / _exportFrameBuffer.getWidth();
		_viewportScaleY = _stageRef.getViewport().getWorldHeight() / _exportFrameBuffer.getHeight();
	}

	/**
	 * This must follow beginExport. After it returns, the buffer and encoder are null, so a second
	 * call throws NullPointerException. The same rule applies to cancelExport.
	 */
	public boolean finishExport() {
		// Finalize encoding the GIF to the filesystem.
		boolean isOkay = _gifEncoder.finish();

		if (!isOkay) {
			// If encoding failed, delete the incomplete file.
			FileHandle file = Gdx.files.external(App.exportsFolder + _filename + ".gif");

			if (file.exists()) {
				file.delete();
			}
		}

		_exportFrameBuffer.dispose();
		_exportFrameBuffer = null;

		// Help the garbage collector by removing references.
		_gifEncoder = null;
		_byteBufferPixels = null;
		_pixelsRGB = null;
		_pixels2D = null;
		
		return isOkay;
	}

	public void cancelExport() {
		// Cancel encoding the GIF to the filesystem.
		_gifEncoder.cancel();

		// Then, delete the unused file.
		FileHandle file = Gdx.files.external(App.exportsFolder + _filename + ".gif");
		if (file.exists()) {
			file.delete();
		}

		_exportFrameBuffer.dispose();
		_exportFrameBuffer = null;

		// Help the garbage collector by removing references.
		_gifEncoder = null;
		_byteBufferPixels = null;
		_pixelsRGB = null;
		_pixels2D = null;
	}

	public boolean update() {
		if (_isComplete) {
			return true;
		} else if (_firstUpdate) {
			// On the first export update, don't generate a frame.
			_firstUpdate = false;
			// The first call after beginExport renders nothing and returns false. Capturing starts
			// on the second call.
			return false;
		}

		// Scale the projection matrix to work with the scaled, high definition export size.
		_shapeRendererRef.setProjectionMatrix(_stageRef.getSpriteBatch().getProjectionMatrix());
		// Y is negated in this scale, so content is drawn at negative y, offset by the buffer
		// height.
		_shapeRendererRef.setProjectionMatrix(_shapeRendererRef.getProjectionMatrix().scale(_viewportScaleX, -_viewportScaleY, 1));
		Gdx.graphics.getGL20().glViewport(0, 0, _exportFrameBuffer.getWidth(), _exportFrameBuffer.getHeight());
		
		// Keep a reference to the screen's projection matrix to restore it after rendering the frames.
		Matrix4 oldProjectionMatrix = new Matrix4(_stageRef.getSpriteBatch().getProjectionMatrix());
		Batch batch = _stageRef.getSpriteBatch();
		
		// Scale the batch for the automatic watermarking and branding.
		batch.setProjectionMatrix(batch.getProjectionMatrix().scale(_viewportScaleX, -_viewportScaleY, 1));

		// With tweening, each source frame goes through three states and is captured up to three
		// times: the keyframe, then tween 1, then tween 2. The i-- keeps the loop on the same
		// index for the next state. A frame that is not tweened, or the last frame, only gets its
		// keyframe, and the following pass continues to the next index. A batch can only end after
		// tween 2 or after such a continue, so resetting the flags here is consistent.
		_isOnKeyframe = false;
		_isOnTweenedFrame1 = false;
		int startIndex = _previousIndex;
		// Each update covers at most 4 source frames, which is up to 12 captured frames when
		// tweening is on.
		int endIndex = _previousIndex + 4;

		int i = _previousIndex;
		for (int size = _projectDataRef.frames.size(); i < size && i < endIndex; i++) {
			FrameData fd = _projectDataRef.frames.get(i);
			ArrayList<Stickfigure> stickfiguresToDraw;
			if (_projectDataRef.tweeningEnabled) {
				if (_isOnKeyframe) {
					if (!fd.isTweened() || i >= _projectDataRef.frames.size() - 1) {
						_isOnKeyframe = false;
						continue;
					} else {
						_isOnKeyframe = false;
						_isOnTweenedFrame1 = true;
						stickfiguresToDraw = fd.getTweenedStickfigures1();
						i--;
					}
				} else if (_isOnTweenedFrame1) {
					_isOnTweenedFrame1 = false;
					stickfiguresToDraw = fd.getTweenedStickfigures2();
				} else {
					_isOnKeyframe = true;
					stickfiguresToDraw = fd.getStickfigures();
					i--;
				}
			} else {
				stickfiguresToDraw = fd.getStickfigures();
			}

			// Bind the frame buffer to be able to write to it instead of the normal screen.
			_exportFrameBuffer.bind();

			// Fill the screen with the background color before drawing the stickfigures.
			Color backgroundColor = fd.getBackgroundColor().color;
			// Alpha is forced to 1 because the buffer and the GIF have no alpha channel.
			Gdx.gl.glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, 1f);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			_shapeRendererRef.begin(ShapeRenderer.ShapeType.Filled);
			int k = 0;
			for (int numStickfigures = stickfiguresToDraw.size(); k < numStickfigures; k++) {
				stickfiguresToDraw.get(k).drawLimbs(_shapeRendererRef, 0f, -_exportFrameBuffer.getHeight(), 0f, 0f, _stickfigureScale);
			}
			_shapeRendererRef.end();

			// Draw the watermark text using the distance field rendering technique.
			batch.setShader(Module.distanceFieldShaderRef);
			batch.begin();
			_watermarkFont.setColor(0.125f, 0.125f, 0.125f, 0.5f);
			_watermarkFont.draw(batch, "animator.example", 2f, -_exportFrameBuffer.getHeight() + _watermarkFont.getCapHeight() + 2f);
			batch.end();
			batch.setShader(null);

			// Read the pixels from the current frame in its various formats.
			Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
			_byteBufferPixels.clear();
			Gdx.gl.glReadPixels(0, 0, _exportFrameBuffer.getWidth(), _exportFrameBuffer.getHeight(), GL20.GL_RGB, GL20.GL_UNSIGNED_BYTE, _byteBufferPixels);
			// Resets the position to 0 so that get() copies from the first byte.
			_byteBufferPixels.clear();
			_byteBufferPixels.get(_pixelsRGB);

			// Combine the RGB bytes into one int per 2D pixel.
			int[] newPixel = new int[3];
			int byteIndex = 0;
			int height = _pixels2D[0].length;
			for (int pixelIndex = 0, length = _pixelsRGB.length / 3; pixelIndex < length; pixelIndex++) {
				// The & 0xFF stops sign extension. For example, byte 0xFF becomes 255 instead of
				// -1, and bytes 0x12, 0x34, 0x56 pack to 0x123456.
				newPixel[0] = _pixelsRGB[byteIndex] & 0xFF;
				newPixel[1] = _pixelsRGB[byteIndex + 1] & 0xFF;
				newPixel[2] = _pixelsRGB[byteIndex + 2] & 0xFF;
				int pixel = newPixel[0] << 16 | newPixel[1] << 8 | newPixel[2];
				int x = pixelIndex / height;
				int y = pixelIndex - x * height;
				_pixels2D[x][y] = pixel;

				byteIndex += 3;
			}

			// Encode the current frame to the GIF.
			_gifEncoder.addFrame(_pixels2D);

			// Unbind the frame buffer, returning to the normal screen.
			FrameBuffer.unbind();
		}

		// Reset the manipulated projection matrices to render on the screen again.
		_shapeRendererRef.setProjectionMatrix(oldProjectionMatrix);
		batch.setProjectionMatrix(oldProjectionMatrix);
		// Restores the screen viewport that was replaced for the buffer size above.
		Gdx.graphics.getGL20().glViewport(_stageRef.getViewport().getViewportX(), _stageRef.getViewport().getViewportY(), _stageRef.getViewport().getViewportWidth(), _stageRef.getViewport().getViewportHeight());

		_previousIndex = i;

		// Progress is tracked by source-frame index. Once it reaches the frame count, every later
		// call returns true without rendering anything.
		if (_previousIndex >= _projectDataRef.frames.size()) {
			_isComplete = true;
		}

		return _isComplete;
	}

	public String getFilename() {
		return _filename;
	}

	public float getPercentComplete() {
		// The value is clamped to 1, because the final index equals the frame count, which is one
		// more than the divisor. A single frame divides by 1.
		return Math.min(1f, (float) _previousIndex / (float) Math.max(1, _projectDataRef.frames.size() - 1));
	}
}
