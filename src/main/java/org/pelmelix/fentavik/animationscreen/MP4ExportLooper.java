/*
 * Renders each frame of a project's animation into an off-screen frame buffer, reads the pixels
 * back, converts them to YUV and encodes them as H.264 into an MP4 file. The caller runs
 * beginExport to size the buffer, open the file and build the encoder, then calls update once per
 * tick until it returns true, then finishExport, or cancelExport to abandon the file. Each update
 * after the first renders one project frame, or with tweening a keyframe plus up to two tweened
 * poses, and appends each as a packet to the muxer track. finishExport writes the MP4 header from
 * the last parameter sets and deletes the file when anything failed.
 */
package org.pelmelix.fentavik.animationscreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.TextfieldBox;
import org.pelmelix.fentavik.animationscreen.modules.Module;
import org.pelmelix.fentavik.data.FrameData;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.stickfigure.Stickfigure;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.encode.ConstantRateControl;
import org.jcodec.common.FileChannelWrapper;
import org.jcodec.common.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.Brand;
import org.jcodec.containers.mp4.MP4Packet;
import org.jcodec.containers.mp4.TrackType;
import org.jcodec.containers.mp4.muxer.FramesMP4MuxerTrack;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.scale.RgbToYuv420;

/**
 * One instance can run several exports in turn, since beginExport resets the per-export state and
 * finishExport or cancelExport releases the encoder objects.
 */
public class MP4ExportLooper implements Disposable {
	/**
	 * What finishExport returns: the file was written, it failed, or it failed for want of space.
	 */
	public static final int RESULT_SUCCESS = 1, RESULT_FAIL = 0, RESULT_FAIL_OUT_OF_SPACE = 3;
	
	private Stage _stageRef;
	private ShapeRenderer _shapeRendererRef;
	private ProjectData _projectDataRef;
	private BitmapFont _watermarkFont;
	private ShaderProgram _textfieldBoxDFShaderRef;
	/**
	 * Native buffer that glReadPixels fills, sized to four bytes per exported pixel.
	 */
	private ByteBuffer _byteBufferPixels;
	/**
	 * Heap copy of the read pixels, indexed when repacking RGBA into the RGB picture.
	 */
	private byte[] _pixelsRGBA;
	private String _filename;
	private FrameBuffer _exportFrameBuffer;
	private RgbToYuv420 _transform;
	private FramesMP4MuxerTrack _outTrack;
	private H264Encoder _encoder;
	private FileChannelWrapper _fileChannel;
	private MP4Muxer _mp4Muxer;
	private Picture _pictureRGB;
	private Picture _pictureYUV;
	private ByteBuffer _encodedByteBuffer;
	private ArrayList<ByteBuffer> _spsList;
	private ArrayList<ByteBuffer> _ppsList;
	/**
	 * Counts encoded video frames; used as both the timestamp and the frame number of each packet.
	 */
	int _frameNumber = 0;
	/**
	 * Set in beginExport: the export-to-canvas ratio for figures and text, and the
	 * stage-world-to-buffer ratios used to rescale the projections.
	 */
	private float _stickfigureScale = 0, _viewportScaleX = 0, _viewportScaleY = 0;
	/**
	 * Index of the next project frame to render; update resumes from here and getPercentComplete
	 * reads it.
	 */
	private int _previousIndex = 0;
	private boolean _isComplete = false;
	/**
	 * Tweening state inside one update: after a keyframe is drawn, then after its first tweened
	 * pose is drawn.
	 */
	private boolean _isOnKeyframe = false, _isOnTweenedFrame1 = false;
	/**
	 * Makes the first update after beginExport return without rendering.
	 */
	private boolean _firstUpdate = true;
	/**
	 * True when the buffer had to be created at power-of-two sizes larger than the picture, so
	 * only part of it is read back.
	 */
	private boolean _isPowerOf2 = false;
	/**
	 * Video timescale: the project fps, tripled when tweening adds two frames per keyframe.
	 */
	private int _fps = 0;
	/**
	 * False until beginExport succeeds in opening the file; finishExport then reports failure and
	 * update reports completion.
	 */
	private boolean _isStarted = false;
	/** Set when a frame could not be written, so finishExport reports the export as failed. */
	private boolean _frameWriteFailed = false;

	//background image
	private boolean _isUsingBackgroundImage = false;
	private Texture _backgroundImageRef;
	private int _backgroundImageWidth = 0, _backgroundImageHeight = 0;
	private float _backgroundImageX = 0, _backgroundImageY = 0;
	
	public MP4ExportLooper(Stage stageRef, ShapeRenderer shapeRendererRef, ProjectData projectDataRef, BitmapFont watermarkFont, ShaderProgram textfieldBoxDFShaderRef) {
		_stageRef = stageRef;
		_shapeRendererRef = shapeRendererRef;
		_projectDataRef = projectDataRef;
		_watermarkFont = watermarkFont;
		_textfieldBoxDFShaderRef = textfieldBoxDFShaderRef;
	}
	
	/**
	 * Only the frame buffer is a GL resource released here; every other field is a reference that
	 * is dropped.
	 */
	@Override
	public void dispose() {
		_stageRef = null;
		_shapeRendererRef = null;
		_projectDataRef = null;
		_watermarkFont = null;
		_textfieldBoxDFShaderRef = null;
		_byteBufferPixels = null;
		_pixelsRGBA = null;
		_filename = null;
		_transform = null;
		_outTrack = null;
		_encoder = null;
		_fileChannel = null;
		_mp4Muxer = null;
		_pictureRGB = null;
		_pictureYUV = null;
		_encodedByteBuffer = null;
		_spsList = null;
		_ppsList = null;
		_backgroundImageRef = null;
		
		if (_exportFrameBuffer != null) {
			_exportFrameBuffer.dispose();
			_exportFrameBuffer = null;
		}
	}
	
	/**
	 * Must run before update, finishExport or cancelExport, as they use the objects created here.
	 * If the file cannot be opened, it returns early with the encoder objects unset.
	 */
	public void beginExport(String filename, int exportWidth, int exportHeight) {
		_filename = filename;
		_previousIndex = 0;
		_isComplete = false;
		_isOnKeyframe = false;
		_isOnTweenedFrame1 = false;
		_firstUpdate = true;
		_isStarted = true;
		_frameWriteFailed = false;
		_isPowerOf2 = false;
		
		if (_exportFrameBuffer != null) {
			_exportFrameBuffer.dispose();
		}
		
		//instantiate any required object and values
		try {
			// Some devices reject buffers of arbitrary size; the catch retries with the next power
			// of two in each dimension.
			_exportFrameBuffer = new FrameBuffer(Pixmap.Format.RGB888, exportWidth, exportHeight, false, false);
		} catch (IllegalStateException e) {
			// For example 1280 by 720 becomes 2048 by 1024; the pictures and pixel arrays below
			// keep the requested size.
			_exportFrameBuffer = new FrameBuffer(Pixmap.Format.RGB888, getNextPowerOf2(exportWidth),getNextPowerOf2(exportHeight), false, false);
			_isPowerOf2 = true;
			App.platform.analyticsSendEvent("debugging", "fbo export 1.2.4", "power of 2 method (mp4)", null);
		}
		
		_transform = new RgbToYuv420(0, 0);
		
        try {
        	// On failure the catch closes the channel, deletes the file and leaves _isStarted
        	// false.
        	_fileChannel = NIOUtils.writableFileChannel(new File(App.exportsPath + filename + ".mp4"));
        	_mp4Muxer = new MP4Muxer(_fileChannel, Brand.MP4);
		} catch (Exception e) {
			// A channel that opened is closed and its partial file deleted. Leaving _isStarted
			// false makes update() return true without rendering.
			NIOUtils.closeQuietly(_fileChannel);
			Gdx.files.external(App.exportsFolder + filename + ".mp4").delete();
			_isStarted = false;
			return;
		}
        
        // For example 12 fps with tweening gives a timescale of 36, matching up to three video
        // frames per project frame.
        _fps = (_projectDataRef.tweeningEnabled ? _projectDataRef.fps * 3 : _projectDataRef.fps);
        // One packet lasts one tick of this timescale, since addFrame uses a duration of 1.
        _outTrack = _mp4Muxer.addTrackForCompressed(TrackType.VIDEO, _fps);
        _encoder = new H264Encoder(new ConstantRateControl(512));
        // Output space the encoder writes each compressed frame into; it is cleared after every
        // frame so it can be reused.
        _encodedByteBuffer = ByteBuffer.allocate(exportWidth * exportHeight * 3);
        _spsList = new ArrayList<ByteBuffer>();
        _ppsList = new ArrayList<ByteBuffer>();
        _frameNumber = 0;
        _pictureRGB = Picture.create(exportWidth, exportHeight, ColorSpace.RGB);
        _pictureYUV = Picture.create(exportWidth, exportHeight, ColorSpace.YUV420);
        // Four bytes per pixel because glReadPixels is asked for RGBA, e.g. 1280 by 720 gives
        // 3,686,400 bytes.
        int numBytes = exportWidth * exportHeight * 4;
        _byteBufferPixels = BufferUtils.newByteBuffer(numBytes);
        _pixelsRGBA = new byte[numBytes];
        
        // For example 1280 export width over a 640 canvas gives 2, so figures and text boxes are
        // drawn twice their canvas size.
        _stickfigureScale = (float)exportWidth / _projectDataRef.canvasWidth;
        
        // Stage world size over buffer size, e.g. a world 800 wide and a buffer 1600 wide give
        // 0.5, so drawing in buffer pixels lands where the stage projection expects.
        _viewportScaleX = _stageRef.getViewport().getWorldWidth() / _exportFrameBuffer.getWidth();
    	_viewportScaleY = _stageRef.getViewport().getWorldHeight() / _exportFrameBuffer.getHeight();
    	
    	//handle background image
    	if (_projectDataRef.animationBackground == null) {
    		_isUsingBackgroundImage = false;
    		_backgroundImageRef = null;
    		_backgroundImageWidth = 0;
    		_backgroundImageHeight = 0;
    		_backgroundImageX = 0;
    		_backgroundImageY = 0;
    	} else {
    		_isUsingBackgroundImage = true;
    		_backgroundImageRef = _projectDataRef.animationBackground;
    		_backgroundImageWidth = 0;
    		_backgroundImageHeight = 0;
    		
    		if (_projectDataRef.animationBackgroundIsFit) {
    			// Keeps the image's aspect ratio while fitting it inside the buffer, e.g. 1000 by
    			// 500 into 1280 by 720 gives 1280 by 640.
    			final Vector2 scaledSize = Scaling.fit.apply(_backgroundImageRef.getWidth(), _backgroundImageRef.getHeight(), _exportFrameBuffer.getWidth(), _exportFrameBuffer.getHeight());
        		_backgroundImageWidth = (int)Math.ceil(scaledSize.x);
        		_backgroundImageHeight = (int)Math.ceil(scaledSize.y);
    		} else {
    			// Without fit the image is stretched to fill the whole buffer.
    			_backgroundImageWidth = (int)Math.ceil(_exportFrameBuffer.getWidth());
    			_backgroundImageHeight = (int)Math.ceil(_exportFrameBuffer.getHeight());
    		}
    		
    		// Centers the image horizontally, e.g. (1280 - 1280) * 0.5 = 0.
    		_backgroundImageX = (_exportFrameBuffer.getWidth() - _backgroundImageWidth) * 0.5f;
			// The projection in update flips Y, so a frame spans y from minus the buffer height up
			// to zero; e.g. (720 - 640) * 0.5 - 720 = -680.
			_backgroundImageY = ((_exportFrameBuffer.getHeight() - _backgroundImageHeight) * 0.5f) - _exportFrameBuffer.getHeight();
    	}
	}
	
	/**
	 * Returns one of the RESULT_ constants; a frame that could not be written also makes it fail.
	 */
	public int finishExport() {
		// After a failed beginExport there is no track to finish: the export failed.
		if (!_isStarted) {
			cancelExport();
			return RESULT_FAIL;
		}
		// Carries forward any failure recorded by update while adding frames.
		boolean isOkay = !_frameWriteFailed, outOfSpaceError = false;
        // Uses the SPS and PPS lists as the last update left them, so at least one frame must have
        // been encoded.
        _outTrack.addSampleEntry(H264Utils.createMOVSampleEntry(_spsList, _ppsList));
        
        try {
			_mp4Muxer.writeHeader();
		} catch (Exception e) {
			isOkay = false;
			// An IOException counts as a plain failure; any other exception from writing the
			// header is reported as out of space.
			if (!(e instanceof IOException)) {
				isOkay = false;
				outOfSpaceError = true;
			}
		}
        
        // Closed before the delete below so the partial file can be removed.
        NIOUtils.closeQuietly(_fileChannel);
        
        if (!isOkay) {
	        final FileHandle fileHandle = Gdx.files.external(App.exportsFolder + _filename + ".mp4");
	        if (fileHandle.exists()) {
	        	fileHandle.delete();
	        }
        }
		
		// From here the per-export objects are released; the caller reads the filename via
		// getFilename, which stays set.
		_exportFrameBuffer.dispose();
		_exportFrameBuffer = null;
		_transform = null;
		_outTrack = null;
		_encoder = null;
		_fileChannel = null;
		_mp4Muxer = null;
		_pictureRGB = null;
		_pictureYUV = null;
		_encodedByteBuffer = null;
		_spsList = null;
		_ppsList = null;
		_byteBufferPixels = null;
		_pixelsRGBA = null;
		
		// For example a RuntimeException while writing the header gives RESULT_FAIL_OUT_OF_SPACE.
		return (isOkay ? RESULT_SUCCESS : (!outOfSpaceError ? RESULT_FAIL : RESULT_FAIL_OUT_OF_SPACE));
	}
	
	/**
	 * Closes and deletes the partial file, then drops the encoder state. It disposes the frame
	 * buffer without a null check, so it needs a beginExport since the last finish or cancel.
	 */
	public void cancelExport() {
		NIOUtils.closeQuietly(_fileChannel);
		final FileHandle fileHandle = Gdx.files.external(App.exportsFolder + _filename + ".mp4");
        if (fileHandle.exists()) {
        	fileHandle.delete();
        }
		
		_exportFrameBuffer.dispose();
		_exportFrameBuffer = null;
		_transform = null;
		_outTrack = null;
		_encoder = null;
		_fileChannel = null;
		_mp4Muxer = null;
		_pictureRGB = null;
		_pictureYUV = null;
		_encodedByteBuffer = null;
		_spsList = null;
		_ppsList = null;
		_byteBufferPixels = null;
		_pixelsRGBA = null;
	}
	
	/**
	 * Returns true once every project frame has been encoded or when no export is running; the
	 * caller keeps calling until then.
	 */
	public boolean update() {
		if (_isComplete || !_isStarted) {
			return true;
		}

		if (_firstUpdate) {
			//on the first time, skip over rendering
			_firstUpdate = false;
			return false;
		}
		
		final Batch spriteBatch = _stageRef.getBatch();

		_shapeRendererRef.setProjectionMatrix(spriteBatch.getProjectionMatrix());
		// Scales by the viewport ratios and flips Y, so drawing coordinates run from minus the
		// buffer height to zero, which is why the draws below pass -height as their Y offset.
		_shapeRendererRef.setProjectionMatrix(_shapeRendererRef.getProjectionMatrix().scale(_viewportScaleX, -_viewportScaleY, 1));
		Gdx.graphics.getGL20().glViewport(0, 0, _exportFrameBuffer.getWidth(), _exportFrameBuffer.getHeight());
		// A copy is needed because scale changes the batch's matrix in place; both projections are
		// restored from it after the loop.
		final Matrix4 oldProjectionMatrix = new Matrix4(spriteBatch.getProjectionMatrix()); //clone
		spriteBatch.setProjectionMatrix(spriteBatch.getProjectionMatrix().scale(_viewportScaleX, -_viewportScaleY, 1)); //does not affect the shape renderer projection matrix
		
		_isOnKeyframe = false;
		_isOnTweenedFrame1 = false;
		
		FrameData frame;
		ArrayList<Stickfigure> stickfiguresRef;
		ArrayList<TextfieldBox> textfieldBoxesRef;
		// Limits this call to one project frame; the tweening steps decrement index to draw it
		// more than once.
		int endIndex = _previousIndex + 1;
		final int size = _projectDataRef.frames.size();
		int index = 0;
		for (index = _previousIndex; index < size && index < endIndex; ++index) {
			frame = _projectDataRef.frames.get(index);
			stickfiguresRef = frame.getStickfigures();
			textfieldBoxesRef = frame.getTextfieldBoxes();
			
			// Trace for project frame p: first pass draws the keyframe and steps index back;
			// second pass draws tweened pose 1 if p is tweened and not the last frame (or the
			// project loops), stepping back again; third pass draws pose 2 and moves on. So one,
			// or three, video frames per call.
			if (_projectDataRef.tweeningEnabled && _projectDataRef.frames.size() > 1) {
				//we have to handle special tweening conditions
				if (_isOnKeyframe) {
					if (frame.isTweened() && (index < _projectDataRef.frames.size() - 1 || (index == _projectDataRef.frames.size() - 1 && _projectDataRef.isLoop))) {
						//this is a tweened keyframe
						_isOnKeyframe = false;
						_isOnTweenedFrame1 = true;
						stickfiguresRef = frame.getTweenedStickfigures1();
						--index; //we are on a tweened frame, don't advance the outer for loop yet
					} else {
						//not a tweened keyframe, the keyframe itself was already rendered
						_isOnKeyframe = false;
						// Skips rendering and moves to the next index, which ends this call after
						// just the keyframe.
						continue;
					}
				} else if (_isOnTweenedFrame1) {
					_isOnTweenedFrame1 = false;
					// Text boxes are taken from the frame itself in every pass; only the
					// stickfigures change between poses.
					stickfiguresRef = frame.getTweenedStickfigures2();
				} else {
					//this is just a keyframe
					_isOnKeyframe = true;
					stickfiguresRef = frame.getStickfigures();
					--index; //we are not done rendering this keyframe, we still have tweens to render
				}
			}
			
			// Bound for each pass because FrameBuffer.unbind runs after the read-back below.
			_exportFrameBuffer.bind();
			final Color backgroundColor = frame.getBackgroundColor();
			Gdx.gl.glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, 1);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			
			//render the image background
			if (_isUsingBackgroundImage && frame.isUsingImageBackground()) {
				spriteBatch.disableBlending();
				spriteBatch.setColor(1, 1, 1, 1);
				spriteBatch.begin();
				spriteBatch.draw(_backgroundImageRef, _backgroundImageX, _backgroundImageY, _backgroundImageWidth, _backgroundImageHeight);
				spriteBatch.end();
				spriteBatch.enableBlending();
			}
			
			_shapeRendererRef.begin(ShapeRenderer.ShapeType.Filled);
			int i = 0;
			final int numStickfigures = stickfiguresRef.size();
			for (i = 0; i < numStickfigures; ++i) {
				// Offsets by minus the buffer height to fit the flipped coordinates set up above.
				stickfiguresRef.get(i).drawLimbs(_shapeRendererRef, 0f, -_exportFrameBuffer.getHeight(), 0f, 0f, _stickfigureScale, false);
			}
			_shapeRendererRef.end();
			
			if (textfieldBoxesRef != null) {
				final int numTextfieldBoxes = textfieldBoxesRef.size();
				if (numTextfieldBoxes > 0) {
					spriteBatch.begin();
					spriteBatch.setShader(_textfieldBoxDFShaderRef);
					
					for (i = 0; i < numTextfieldBoxes; ++i) {
						// Flushes pending draws before each box, which may set values on the
						// shared shader.
						spriteBatch.flush();
						textfieldBoxesRef.get(i).draw(spriteBatch, _textfieldBoxDFShaderRef, 0, -_exportFrameBuffer.getHeight(), 0f, 0f, _stickfigureScale);
					}

					spriteBatch.setShader(null);
					spriteBatch.end();
				}
			}
			
			// Non-pro builds overlay a half-transparent watermark near the bottom-left corner.
			if (!App.platform.isPro()) {
				spriteBatch.setShader(Module.getDistanceFieldShaderRef());
				spriteBatch.begin();
				_watermarkFont.setColor(0.125f, 0.125f, 0.125f, 0.5f);
				_watermarkFont.draw(spriteBatch, "FentaVik.com", 2, -_exportFrameBuffer.getHeight() + _watermarkFont.getCapHeight() + 2);
				spriteBatch.end();
				spriteBatch.setShader(null);
			}
			
			//read the pixels into the byte array
			Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
			((Buffer) _byteBufferPixels).clear();
			// Rows come back tightly packed because PACK_ALIGNMENT is set to 1 just above.
			if (!_isPowerOf2) {
				Gdx.gl.glReadPixels(0, 0, _exportFrameBuffer.getWidth(), _exportFrameBuffer.getHeight(), GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, _byteBufferPixels);
			} else {
				//the frame buffer is larger than the picture, only read the picture's area
				Gdx.gl.glReadPixels(0, _exportFrameBuffer.getHeight() - _pictureRGB.getHeight(), _pictureRGB.getWidth(), _pictureRGB.getHeight(), GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, _byteBufferPixels);
			}
			
			((Buffer) _byteBufferPixels).clear();
			// The buffer's position is reset first so the copy starts at the first byte.
			_byteBufferPixels.get(_pixelsRGBA);
			
			FrameBuffer.unbind();
			
			//copy RGBA pixels into the RGB picture, dropping alpha
			final int[] dstData = _pictureRGB.getPlaneData(0);
			int posSrc = 0, posDst = 0;
			final int finalIndexDst = dstData.length;
			// Every 4 source bytes become 3 ints, dropping alpha; & 0xFF turns a signed byte such
			// as -1 into 255.
			while(posDst < finalIndexDst) {
				dstData[posDst] = _pixelsRGBA[posSrc++] & 0xFF;
				dstData[posDst + 1] = _pixelsRGBA[posSrc++] & 0xFF;
				dstData[posDst + 2] = _pixelsRGBA[posSrc++] & 0xFF;
				++posSrc;
				posDst += 3;
			}
			
			// Converts to YUV 4:2:0, the layout the H.264 encoder takes.
			_transform.transform(_pictureRGB, _pictureYUV);
			ByteBuffer result = _encoder.encodeFrame(_encodedByteBuffer, _pictureYUV);
	        ((Buffer) _encodedByteBuffer).clear();
	        _spsList.clear();
	        _ppsList.clear();
	        // Converts the packet to MP4 form and collects its SPS and PPS into the lists, which
	        // were emptied so only this frame's sets remain for finishExport.
	        H264Utils.encodeMOVPacket(result, _spsList, _ppsList);
	        
	        try {
				// Every packet is marked as a keyframe, with timestamp _frameNumber in units of
				// 1/_fps seconds.
				_outTrack.addFrame(new MP4Packet(result, _frameNumber, _fps, 1, _frameNumber, true, null, _frameNumber, 0));
			} catch (IOException e) {
				_frameWriteFailed = true;
			}
	        // Advanced even when the write failed, keeping timestamps in step with rendered
	        // frames.
	        ++_frameNumber;
		}
		
		_shapeRendererRef.setProjectionMatrix(oldProjectionMatrix);
		spriteBatch.setProjectionMatrix(oldProjectionMatrix);
		
    	// Restores the stage's on-screen viewport after drawing into the buffer.
    	Gdx.graphics.getGL20().glViewport(_stageRef.getViewport().getScreenX(), _stageRef.getViewport().getScreenY(), _stageRef.getViewport().getScreenWidth(),
    			_stageRef.getViewport().getScreenHeight());
		
		// After a normal pass this is the next project frame, e.g. p + 1.
		_previousIndex = index;
		
		if (index >= _projectDataRef.frames.size()) {
			_isComplete = true;
		}
		
		return _isComplete;
	}
	
	public String getFilename() {
		return _filename;
	}
	
	/**
	 * For example 5 frames with _previousIndex 2 gives 2 / 4 = 0.5; a single-frame project divides
	 * by 1, and the result never exceeds 1.
	 */
	public float getPercentComplete() {
		return Math.min(1.0f, ((float)_previousIndex) / Math.max(1, _projectDataRef.frames.size() - 1));
	}
	
	/**
	 * Rounds up to the next power of two, e.g. 720 gives 1024; anything above 4096 gives 8192.
	 */
	private int getNextPowerOf2(float input) {
		return input <= 1 ? 1 : (input <= 2 ? 2 : (input <= 4 ? 4 : (input <= 8 ? 8 : (input <= 16 ? 16 : (input <= 32 ? 32 : (input <= 64 ? 64 : (input <= 128 ? 128 :
			(input <= 256 ? 256 : (input <= 512 ? 512 : (input <= 1024 ? 1024 : (input <= 2048 ? 2048 : (input <= 4096 ? 4096 : 8192))))))))))));
	}
}
