/*
 * Holds one keyframe of an animation. A frame has an ordered list of figures and a parallel list
 * of snapshot copies at the same indices, plus overlays, a camera state, colours, sound settings,
 * and delay, slow-motion and repeat settings. Frames form a doubly linked chain through previous
 * and next. Tween figures with a nonzero tween mode are linked to the same-id figure in earlier
 * frames, and any change to them ripples forward through syncFigure and refreshLinkedFigure until
 * a frame sets ignoreLinks or lacks the figure. The interpolate methods blend this frame towards
 * the next one by a ratio, while save and load write and read a versioned binary stream in one
 * fixed field order. A static selection list shared by every frame is filled by
 * collectRepeatingFigures and then read by the selection methods.
 */
package frame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Disposable;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.motion.Actor;
import app.motion.BoneFigure;
import camera.AutoCamera;
import camera.CameraTemplate;
import easing.Interpolation;
import figure.TweenFigure;
import layout.CameraState;
import layout.Element;
import layout.FlowLayout;
import org.pelmelix.fentavik.data.useractions.FrameDataProperties;
import fentavik.data.PropertyData;
import fentavik.data.PropertyLoader;
import fentavik.data.SpriteAnimation;
import fentavik.data.StatefulSpriteNode;
import util.Overlay;
import util.Palette;

public class Frame implements Disposable, FrameNode {

	
	/**
	 * Neighbours in the frame chain. setNext and setPrevious keep both directions in step;
	 * setLinks sets only this frame's side.
	 */
	private Frame previous;
	private Frame next;
	/**
	 * Figures in draw order. Every method that inserts, removes, moves or swaps a figure applies
	 * the same change to figureSnapshots, so index i in both lists always refers to the same
	 * figure.
	 */
	private ArrayList<Element> figures;
	/**
	 * Per-figure copies that the interpolation and visibility methods change, so the figures in
	 * the figures list keep their keyframe values.
	 */
	private ArrayList<Element> figureSnapshots;
	/**
	 * Overlays of this frame; addOverlay refuses to add a sixteenth.
	 */
	private ArrayList<Overlay> overlays;
	/**
	 * When set, link changes and refreshes stop at this frame instead of travelling on to the next
	 * one.
	 */
	private boolean ignoreLinks = false;
	/**
	 * When set, linkFigure does not look in the previous frame and unlinks the figure instead.
	 */
	private boolean skipParent = false;
	/**
	 * Sum of measureWith(true) over all figures. insertFigure, removeFigure, load and the copy
	 * constructors keep it current, and recalculateFrameLength rebuilds it from scratch.
	 */
	private int frameLength = 0;
	
	/**
	 * White by default; load restores this value when the stream carries no colour field.
	 */
	private Color backgroundColor;
	/**
	 * Mid grey by default, which is also the value load uses for files older than version 200.
	 */
	private Color gradientColor;
	
	/**
	 * Combined with the delay flags in shouldTween.
	 */
	private boolean isTweened = true;
	private boolean isUsingImageBackground = true;
	private boolean isUsingGradient = false;
	private boolean isExpandedGradient = false;
	private boolean willStopSounds = false;
	private boolean isDelayed = false;
	
	// Delay
	private float delaySeconds = 0f;
	private boolean cameraIsMovingDuringDelay = false;
	private boolean cameraMoveDuringDelayEaseIn = false;
	private boolean cameraMoveDuringDelayEaseOut = false;
	/**
	 * Stays -1 until set. setCameraMoveEase also passes -1 to AutoCamera.getInterpolation when
	 * neither ease flag is on.
	 */
	private short cameraMoveDuringDelayInterpolationID = -1;
	/**
	 * Derived from the three fields above whenever they are set together; never saved on its own.
	 */
	private Interpolation cameraInterpolation = Interpolation.DEFAULT;
	
	// Slow motion
	private boolean isUsingSlowMotionTweenedFrames = false;
	/**
	 * Held in 1..9999 by its setter.
	 */
	private int slowMotionTweenedFrames = 1;
	
	// Repeat
	private boolean isRepeating = false;
	/**
	 * Repeat settings are saved only from file version 330 on; older files get these defaults.
	 */
	private int repeatGoBackFrames = 1;
	private int repeatLoops = 1;
	private boolean useTweenPropertiesDuringRepeating = false;
	
	/**
	 * The auto camera this frame owns. It is created by addAutoCamera and disposed by
	 * deleteAutoCamera or dispose.
	 */
	private AutoCamera autoCamera;
	/**
	 * A reference to the previous frame's auto camera, placed here by setCameraRef. This frame
	 * only drops it and never disposes it.
	 */
	private AutoCamera camera;
	private CameraState cameraState;
	
	// Sound
	private int soundLibraryID = -1;
	private float soundVolume = 1f;
	private float soundPan = 0f;
	private float soundPitch = 1f;
	
	/**
	 * Supplies the size, column and wrap arguments for tween recalculation, and the overlay
	 * source.
	 */
	private Project project;
	
	/**
	 * Creates an empty frame whose defaults match what load assigns to fields missing from old
	 * files.
	 */
	public Frame(Project project) {
		this.project = project;
		
		this.figures = new ArrayList<Element>();
		this.figureSnapshots = new ArrayList<Element>();
		this.overlays = new ArrayList<Overlay>();
		this.frameLength = 0;
		
		this.backgroundColor = new Color(1f, 1f, 1f, 1f);
		this.gradientColor = new Color(0.5f, 0.5f, 0.5f, 1f);
		
		this.cameraState = new CameraState(this);
	}
	
	/**
	 * Called by addAutoCamera on the auto camera's target frame.
	 */
	private void setCameraRef(AutoCamera autoCamera) {
		this.camera = autoCamera;
	}
	
	/**
	 * Finds the tween figure with this id, searching from the end, and syncs it with the snapshot
	 * at the same index. syncFigure then calls refreshLinkedFigure on the next frame, so one call
	 * walks forward frame by frame. The walk stops at a frame that lacks the id, has ignoreLinks
	 * set, or has no next frame.
	 */
	private void refreshLinkedFigure(int figureId) {
		for(int i = figures.size() - 1; i >= 0; i--) {
			Element fig = figures.get(i);
			
			if(fig instanceof TweenFigure) {
				TweenFigure tFigure = (TweenFigure)fig;
				
				if(tFigure.getId() == figureId) {
					syncFigure(tFigure, (TweenFigure)figureSnapshots.get(i));
					break;
				}
			}
		}
	}
	
	/**
	 * Called by deleteAutoCamera on the frame the removed auto camera pointed at.
	 */
	private void clearCamera() {
		camera = null;
	}

	/**
	 * Links a tween figure to the first figure of its link chain, not to the one in the frame just
	 * before. With frames A, B and C all holding id 5, B links to A's figure. C finds that B's
	 * figure has parent A's figure and links to A's figure as well. When the figure is, or was, a
	 * link source, every following frame's same-id figure is repointed. That pass stops after a
	 * frame lacking the id, after the last frame, or after a frame with ignoreLinks, whose own
	 * figure is still repointed.
	 */
	private void linkFigure(TweenFigure fig) {
		int id = fig.getId();
		// Read before linkTo or unlink runs, because those calls can change the answer and the
		// forward pass below needs the old value.
		boolean prevIsLinked = fig.isLinkSource();
		
		if(previous != null && !skipParent) {
			ArrayList<Element> prevFigures = previous.getFigures();
			boolean prevFigFound = false;
			TweenFigure prevFig = null;
			
			// Find the figure in the prev frame
			for(int i = prevFigures.size() - 1; i >= 0; i--) {
				Element figure = prevFigures.get(i);
				
				if(figure instanceof TweenFigure) {
					prevFig = (TweenFigure)figure;
					
					if(id == prevFig.getId()) {
						prevFigFound = true;
						break;
					}
				}
			}
			
			// If the prev frame contains the figure
			if(prevFigFound) {
				// A previous figure that is itself a link passes on its parent, so all links in a
				// chain share one target.
				TweenFigure prevParent = prevFig.getLinkParent();
				
				if(prevParent == null) // link prev fig
					fig.linkTo(prevFig);
				else
					fig.linkTo(prevParent);
			}
			else {
				// The figure is new, or didn't exist in the previous frame, so it doesn't have a parent
				fig.unlink();
			}
		}
		else {
			// previous is null, or ignore parent is enabled
			fig.unlink();
		}
		
		// If this is a parent(master), or if it used to be and isn't anymore
		if(fig.isLinkSource() || (prevIsLinked && !fig.isLinkSource())) {
			// If this figure is a link, its target is its parent
			TweenFigure targetFigure = fig.getLinkParent();
			
			// If this is a master(parent)
			if(targetFigure == null) {
				targetFigure = fig;
			}
			
			// Starts at the next frame, or nowhere when this frame blocks link propagation.
			Frame nextFrame = next;
			
			if(ignoreLinks) nextFrame = null;
			
			// Set the new parent for all links on following frames until the end
			while(nextFrame != null) {
				ArrayList<Element> nextFigures = nextFrame.getFigures();
				boolean found = false;
				
				for (int i = nextFigures.size() - 1; i >= 0; i--) {
					Element element = nextFigures.get(i);

					if (element.getId() == id) {
						((TweenFigure)nextFigures.get(i)).linkTo(targetFigure);
						
						found = true;
						break;
					}
				}
				
				// The frame just processed is repointed before its ignoreLinks flag is checked, so
				// the walk stops only after that frame.
				if (!found || nextFrame.next == null || nextFrame.ignoreLinks)
					nextFrame = null;
				else
					nextFrame = nextFrame.next;
			}
		}
	}
	
	public void setExpandedGradient(boolean isExpanded) {
		this.isExpandedGradient = isExpanded;
	}
	
	@Override
	public void setSoundVolume(float soundVolume) {
		this.soundVolume = soundVolume;
		
		if(this.soundVolume > 1f)
			this.soundVolume = 1f;
		else if(this.soundVolume < 0.01f)
			this.soundVolume = 0.01f;
		
		// Round to 2 decimal places
		this.soundVolume = Math.round(this.soundVolume * 100.0f) / 100.0f;
	}
	
	public boolean isCameraMovingDuringDelay() {
		return cameraIsMovingDuringDelay;
	}
	
	@Override
	public void setFigureVisible(Element fig, boolean isVisible) {
		int figureId = fig.getId();
		Element repFig;
		
		for(int i = figureSnapshots.size() - 1; i >= 0; i--) {
			repFig = figureSnapshots.get(i);
			
			if(repFig.getId() == figureId) {
				repFig.setEnabled(isVisible);
				break;
			}
		}
	}
	
	/**
	 * Snapshots are resynced at once because the tween flag changes what they show.
	 */
	public void setTweened(boolean isTweened) {
		this.isTweened = isTweened;
		
		updateFigures(false, true);
		
	}
	
	public boolean isCameraMoveEaseIn() {
		return cameraMoveDuringDelayEaseIn;
	}

	public void setGradientColor(Color color) {
		gradientColor.set(color);
	}

	@Override
	public void reorderFigures(Integer[] ids) {
		if(ids.length != figures.size()) return;
		
		int mainId, id;
		for(int i = 0, j, len = ids.length; i < len; i++) {
			mainId = ids[i];
			
			for(j = figures.size() - 1; j >= 0; j--) {
				id = figures.get(j).getId();
				
				if(id == mainId) {
					// moveFigure moves the snapshot too, so the two lists stay paired.
					moveFigure(figures.get(j), i);
				}
			}
		}
	}
	
	public boolean isExpandedGradientFlag() {
		return isExpandedGradient;
	}
	
	public void setDelayed(boolean isDelayed) {
		this.isDelayed = isDelayed;
		
		updateFigures(false, true);
		
	}
	
	@Override
	public void setNext(FrameNode n) {
		next = (Frame)n;
		
		if(next != null) next.previous = this;
	}
	
	@Override
	public void setSoundLibraryID(int soundLibID) {
		this.soundLibraryID = soundLibID;
	}
	
	public boolean isCameraMoveEaseOut() {
		return cameraMoveDuringDelayEaseOut;
	}
	
	public boolean isUsingGradientFlag() {
		return isUsingGradient;
	}
	
	@Override
	public void addFigure(Element fig, int id, FlowLayout idSource) {
		insertFigure(fig, id, -1, idSource);
	}
	
	public void setRepeating(boolean isRepeating) {
		this.isRepeating = isRepeating;
	}
	
	@Override
	public void setSkipParent(boolean skipParent) {
		this.skipParent = skipParent;
	}
	
	/**
	 * Attaches the snapshot of the figure to the matching joint of the snapshot of the joint's figure
	 * @param figure
	 * @param joint
	 */
	@Override
	public void attachFigureJoint(Element figure, Actor joint) {
		int id = figure.getId();
		Element snapshot;
		Element candidate;
		
		// Find the snapshot of the figure
		for (int i = figureSnapshots.size() - 1; i >= 0; i--) {
			snapshot = figureSnapshots.get(i);

			if (snapshot.getId() == id) {
				int controlId = joint.getFigure().getId();

				// Find the linked control
				for (int j = figureSnapshots.size() - 1; j >= 0; j--) {
					candidate = figureSnapshots.get(j);

					if (candidate instanceof BoneFigure) {
						BoneFigure control = (BoneFigure) candidate;

						if (control.getId() == controlId) {
							// Set the target
							snapshot.setJoint((Actor) control.getChild(joint.getIndex()));
							return;
						}
					}
				}
			}
		}
	}
	
	public void setSlowMotionTweenedFlag(boolean isSlowMo) {
		this.isUsingSlowMotionTweenedFrames= isSlowMo;
	}
	
	public boolean isUsingImageBackgroundFlag() {
		return isUsingImageBackground;
	}
	
	@Override
	public void insertFigure(Element fig, int id, int position, FlowLayout idSource) {
		// If we have an id
		if(id >= 0) {
			// Check if the id is already taken
			for(int i = figures.size() - 1; i >= 0; i--) {
				Element figure = figures.get(i);
				
				if(figure.getId() == id) {
					// Give it a new id
					id = idSource.getIdCounter();
					idSource.advanceIdCounter();
					break;
				}
			}
		}
		else {
			// Set a new id
			id = idSource.getIdCounter();
			idSource.advanceIdCounter();
		}
		
		fig.setId(id);
		
		// The type checks run in this order because a figure that matches none of the first two
		// branches is cast to TweenFigure.
		if(fig instanceof BoneFigure) {
			BoneFigure repFig = new BoneFigure((BoneFigure)fig);
			
			// Position -1, or any position past the end, appends. A position equal to the size
			// also lands at the end through add(index).
			if(position == -1 || position > figures.size()) {
				figures.add(fig);
				figureSnapshots.add(repFig);
			}
			else {
				figures.add(position, fig);
				figureSnapshots.add(position, repFig);
			}

		}
		else if(fig instanceof PropertyLoader) {
			PropertyLoader repFig;
			// StatefulSpriteNode is tested inside the PropertyLoader branch because it is assigned
			// to a PropertyLoader variable, so it must be caught first to get the matching copy
			// type.
			if(fig instanceof StatefulSpriteNode) {
				repFig = new StatefulSpriteNode((StatefulSpriteNode)fig);
				
			} else {
				repFig = new PropertyLoader((PropertyLoader)fig);
				
			}
			
			if(position == -1 || position > figures.size()) {
				figures.add(fig);
				figureSnapshots.add(repFig);
			}
			else {
				figures.add(position, fig);
				figureSnapshots.add(position, repFig);
			}

		}
		else {
			TweenFigure tweenFig = (TweenFigure)fig;
			TweenFigure repFig = new TweenFigure(tweenFig, this);
			// Marks the copy as a snapshot rather than a second editable figure.
			repFig.setSnapshot(true);
			
			if(position == -1 || position > figures.size()){
				figures.add(fig);
				figureSnapshots.add(repFig);
			}
			else {
				figures.add(position, fig);
				figureSnapshots.add(position, repFig);
			}
			
			if(tweenFig.getTweenMode() != 0) {
				linkFigure(tweenFig);
				
				// Recalculation needs the link set up by linkFigure first; the resulting state is
				// then copied into the snapshot.
				tweenFig.recalculate(this.project.getTotalSize(), this.project.columns, this.project.allowsWrap(this.project.items.size()));
				repFig.setState(tweenFig.getState());
				
				if(!ignoreLinks && next != null) {
					// Tell the figure to update itself
					next.refreshLinkedFigure(tweenFig.getId());
				}
			}
		}
		
		// Added for every figure type, after all the branches above.
		frameLength += fig.measureWith(true);
	}
	
	public void setRepeatGoBackFrames(int repeatGoBackFrames) {
		this.repeatGoBackFrames = repeatGoBackFrames;
	}

	// Pairs of figure index and figure state
	private static ArrayList<Integer> selectedPairs = new ArrayList<Integer>();
	
	/**
	 * Restores each stored state onto its figure and copies the resulting state into the snapshot
	 * at the same index. The loop moves i by two per pass: with four entries it reads entries 0
	 * and 1, then 2 and 3, and stops.
	 */
	public void applySelectionChanges() {
		TweenFigure tf;
		Element elementRep;

		for (int i = 0, index, state, len = selectedPairs.size() - 1; i < len; i++) {
			index = selectedPairs.get(i);
			state = selectedPairs.get(++i);
			tf = (TweenFigure) figures.get(index);
			tf.restoreState(state);
			elementRep = figureSnapshots.get(index);
			
			((TweenFigure)elementRep).setState(tf.getState());
		}

		// Emptied here, so a later apply or reset finds nothing until collectRepeatingFigures runs
		// again.
		selectedPairs.clear();
	}

	public void setRepeatLoops(int repeatLoops) {
		this.repeatLoops = repeatLoops;
	}
	
	public Interpolation getCameraInterpolation() {
		return cameraInterpolation;
	}

	@Override
	public void setSoundPan(float pan) {
		soundPan = pan;
		
		if(soundPan > 1f)
			soundPan = 1f;
		else if(soundPan < -1f)
			soundPan = -1f;
		
		// Round to 1 decimal places
		soundPan = Math.round(soundPan * 10.0f) / 10.0f;
	}
	
	@Override
	public int getFrameLength() {
		return frameLength;
	}
	
	@Override
	public void moveFigure(Element fig, int newPosition) {
		if(newPosition >= figures.size()) newPosition = figures.size() - 1;
		
		int position = figures.indexOf(fig);
		
		if(position < 0) return;
		
		figures.add(newPosition, figures.remove(position));
		figureSnapshots.add(newPosition, figureSnapshots.remove(position));
	}
	

	/**
	 * Values below 1 become 1 and values above 9999 become 9999.
	 */
	public void setSlowMotionTweenedFrames(int slowMotionTweenedFrames) {
		this.slowMotionTweenedFrames = slowMotionTweenedFrames;
		
		if(slowMotionTweenedFrames < 1) this.slowMotionTweenedFrames = 1;
		else if(slowMotionTweenedFrames > 9999) this.slowMotionTweenedFrames = 9999;
	}
	
	@Override
	public ArrayList<Element> getFigures() {
		return figures;
	}

	/**
	 * Resets each selected figure and copies its state into the matching snapshot. Unlike
	 * applySelectionChanges it leaves the shared list in place, so the same selection can be used
	 * again.
	 */
	public void resetSelection() {
		TweenFigure tf;
		Element element;

		for (int i = 0, index, len = selectedPairs.size() - 1; i < len; i++) {
			index = selectedPairs.get(i);
			i++; // Skip states
			tf = (TweenFigure) figures.get(index);
			tf.resetState();
			element = figureSnapshots.get(index);
			
			((TweenFigure)element).setState(tf.getState());
		}
	}
	
	
	public short getCameraInterpolationID() {
		return cameraMoveDuringDelayInterpolationID;
	}

	@Override
	public void setIgnoreLinks(boolean ignoreLinks) {
		this.ignoreLinks = ignoreLinks;
	}
	
	/**
	 * Writes fields in the order load reads them for the newest versions. Flags are single bytes
	 * and numbers go through Palette. Each figure gets a type code, then the int from getOrder,
	 * then its own data, followed by the joint attachments, the overlays and the camera state.
	 */
	public void save(OutputStream out) throws IOException {
		out.write(isTweened ? 1 : 0);
		out.write(isUsingImageBackground ? 1 : 0);
		out.write(isUsingGradient ? 1 : 0);
		out.write(isExpandedGradient ? 1 : 0);
		out.write(willStopSounds ? 1 : 0);
		out.write(isDelayed ? 1 : 0);
		Palette.writeFloat(delaySeconds, out);
		out.write(isUsingSlowMotionTweenedFrames ? 1 : 0);
		Palette.writeInt(slowMotionTweenedFrames, out);
		out.write(isRepeating ? 1 : 0);
		Palette.writeInt(repeatGoBackFrames, out);
		Palette.writeInt(repeatLoops, out);
		out.write(useTweenPropertiesDuringRepeating ? 1 : 0);
		out.write(cameraIsMovingDuringDelay ? 1 : 0);
		out.write(cameraMoveDuringDelayEaseIn ? 1 : 0);
		out.write(cameraMoveDuringDelayEaseOut ? 1 : 0);
		Palette.writeShort(cameraMoveDuringDelayInterpolationID, out);
		
		Palette.writeInt(backgroundColor.toIntBits(), out);
		Palette.writeInt(gradientColor.toIntBits(), out);
		
		Palette.writeInt(soundLibraryID, out);
		Palette.writeFloat(soundVolume, out);
		Palette.writeFloat(soundPan, out);
		Palette.writeFloat(soundPitch, out);

		// Figures
		Element fig;
		int len = figures.size(), i;
		
		Palette.writeInt(len, out);

		for (i = 0; i < len; i++) {
			// Figure type
			if (figures.get(i) instanceof BoneFigure) {
				Palette.writeInt(0, out);
			} else if(figures.get(i) instanceof StatefulSpriteNode) {
				Palette.writeInt(3, out);
			} else if(figures.get(i) instanceof PropertyLoader) {
				Palette.writeInt(2, out);
			} else {
				Palette.writeInt(1, out);
			}

			fig = figures.get(i);

			Palette.writeInt(fig.getOrder(), out);
			fig.writeTo(out);
		}
		
		// Counts locked figures first because load reads the entry count before the entries.
		int selLen = 0;
		
		for(int j = 0;j < len;j++) {
			if(figures.get(j).isLocked()) selLen++;
		}
		
		// Joint attachments
		Palette.writeInt(selLen, out);
		
		if(selLen > 0) {
			for (int j = 0; j < len; j++) {
				fig = figures.get(j);
				
				if (fig.isLocked()) {
					// Each entry is the child's index, the parent figure id, the joint index and
					// one float. Load reads it as the parent rotation only when dataVersion >= 53.
					Palette.writeInt(j, out);
					Palette.writeInt(fig.getJoint().getFigure().getId(), out);
					Palette.writeInt(fig.getJoint().getIndex(), out);
					Palette.writeFloat(fig.getHeight(), out);
				}
			}
		}
		
		// Overlays
		Palette.writeInt(overlays.size(), out);

		for (i = 0, len = overlays.size(); i < len; i++)
			overlays.get(i).writeTo(out);
		
		// Written last, matching the final read in load.
		this.cameraState.save(out);
	}

	/**
	 * Converts a duration into a whole number of frames: 1.0 divided by 0.25 gives 4. That count
	 * is applied to each selected figure together with the state stored in the shared selection
	 * list.
	 */
	public void applyTimingToSelection(double origTime, double unitTime, boolean first, int minusInterval) {
		int framesToTween = (int) Math.round(origTime / unitTime);

		for (int i = 0, state, index, len = selectedPairs.size() - 1; i < len; i++) {
			index = selectedPairs.get(i);
			state = selectedPairs.get(++i);

			((TweenFigure) figures.get(index)).applyTiming(state, framesToTween, first, minusInterval);
		}
	}
	
	/*
	 * Syncing
	 */
	
	@Override
	public void copyPropertiesTo(FrameDataProperties frameData) {
		frameData.backgroundColor.set(this.backgroundColor);
		frameData.gradientColor.set(this.gradientColor);
		frameData.isTweened = this.isTweened;
		frameData.isUsingImageBackground = this.isUsingImageBackground;
		frameData.isUsingGradient = this.isUsingGradient;
		frameData.isExpandedGradient = this.isExpandedGradient;
		frameData.willStopSounds = this.willStopSounds;
		frameData.isDelayed = this.isDelayed;
		frameData.cameraIsMovingDuringDelay = this.cameraIsMovingDuringDelay;
		frameData.cameraMoveDuringDelayEaseIn = this.cameraMoveDuringDelayEaseIn;
		frameData.cameraMoveDuringDelayEaseOut = this.cameraMoveDuringDelayEaseOut;
		frameData.cameraMoveDuringDelayInterpolationID = this.cameraMoveDuringDelayInterpolationID;
		frameData.delaySeconds = this.delaySeconds;
		frameData.isUsingSlowMotionTweenedFrames = this.isUsingSlowMotionTweenedFrames;
		frameData.slowMotionTweenedFrames = this.slowMotionTweenedFrames;
		frameData.isRepeating = this.isRepeating;
		frameData.repeatGoBackFrames = this.repeatGoBackFrames;
		frameData.repeatLoops = this.repeatLoops;
		frameData.useTweenPropertiesDuringRepeating = this.useTweenPropertiesDuringRepeating;
		frameData.soundLibraryID = this.soundLibraryID;
		frameData.soundVolume = this.soundVolume;
		frameData.soundPan = this.soundPan;
		frameData.soundPitch = this.soundPitch;
	}

	@Override
	public void setSoundPitch(float soundPitch) {
		this.soundPitch = soundPitch;

		if(this.soundPitch > 2f)
			this.soundPitch = 2f;
		else if(this.soundPitch < 0.5f)
			this.soundPitch = 0.5f;

		// Round to 2 decimal places
		this.soundPitch = Math.round(this.soundPitch * 100.0f) / 100.0f;
	}

	public void setUsingGradient(boolean isUsingGradient) {
		this.isUsingGradient = isUsingGradient;
	}

	/**
	 * Refills the shared selection list with every tween figure whose mode is nonzero and which is
	 * marked. The scan runs from the end, so the pairs come out in descending index order. Returns
	 * whether anything was added.
	 */
	public boolean collectRepeatingFigures() {
		selectedPairs.clear();

		boolean found = false;
		TweenFigure tweenFigure;

		for (int i = figures.size() - 1; i >= 0; i--) {
			if (figures.get(i) instanceof TweenFigure) {
				tweenFigure = (TweenFigure) figures.get(i);

				if (tweenFigure.getTweenMode() != 0 && tweenFigure.isMarked()) {
					// Store index and state
					selectedPairs.add(i);
					selectedPairs.add(tweenFigure.getState());
					found = true;
				}
			}
		}

		return found;
	}

	public void setUseTweenPropertiesDuringRepeating(boolean isUsing) {
		this.useTweenPropertiesDuringRepeating = isUsing;
	}

	/**
	 * Starts the same forward refresh that syncFigure performs, without recalculating anything in
	 * this frame.
	 */
	public void propagateFigureChange(int changedId) {
		if(!ignoreLinks && next != null) {
			// Tell the figure to update itself
			next.refreshLinkedFigure(changedId);
		}
	}

	@Override
	public void setPrevious(FrameNode previous) {
		this.previous = (Frame)previous;
		
		if(this.previous != null) this.previous.next = this;
	}

	@Override
	public int indexOfFigure(Element fig) {
		return figures.indexOf(fig);
	}

	public void setWillStopSounds(boolean willStopSounds) {
		this.willStopSounds = willStopSounds;
	}
	
	/**
	 * Points the joint at the matching joint of this frame's snapshots
	 * @param joint
	 */
	@Override
	public void bindJointCopy(Actor joint) {
		int figureId = joint.getFigure().getId();
		int id = joint.getIndex();
		for (int i = figureSnapshots.size() - 1; i >= 0; i--) {
			if (figureSnapshots.get(i).getId() == figureId) {
				joint.setFrameCopy((Actor) figureSnapshots.get(i).getChild(id));
				break;
			}

		}
	}
	
	@Override
	public int getSlowMotionTweenedFrames() {
		return slowMotionTweenedFrames;
	}
	
	@Override
	public float getSoundPitch() {
		return soundPitch;
	}
	
	public float getDelaySeconds() {
		return delaySeconds;
	}

	/**
	 * Only cancels the cameras. The references stay in place, and dispose and deleteAutoCamera are
	 * what release them.
	 */
	public void disposeCameras() {
		if(autoCamera != null) autoCamera.cancel();
		if(camera != null) camera.cancel();
	}

	@Override
	public void setFigureLocked(Element fig, boolean isLocked) {
		int figureId = fig.getId();
		Element repFig;
		
		for(int i = figureSnapshots.size() - 1; i >= 0; i--) {
			repFig = figureSnapshots.get(i);
			
			if(repFig.getId() == figureId) {
				repFig.setSelected(isLocked);
				break;
			}
		}
	}
	
	@Override
	public void removeFigure(Element fig) {
		int position = figures.indexOf(fig);
		
		figures.remove(position);
		
		Element repFig = figureSnapshots.remove(position);
		
		frameLength -= fig.measureWith(true);
		
		if(fig instanceof TweenFigure && ((TweenFigure)fig).getTweenMode() != 0) {
			if(!ignoreLinks && next != null) {
				// Relink the same figure on the next frame
				int target = fig.getId();
				
				ArrayList<Element> figs = next.getFigures();
				
				for(int i = figs.size() - 1;i >= 0;i--) {
					if(figs.get(i) instanceof TweenFigure) {
						TweenFigure tFigure = (TweenFigure)figs.get(i);
						
						if(tFigure.getId() == target) {
							next.linkFigure(tFigure);
							break;
						}
					}
				}
			}
		}
		
		if(repFig.isLocked()) {
			repFig.unlock();
		}
		
		if(repFig instanceof BoneFigure) {
			BoneFigure boneRepFig = (BoneFigure)repFig;
			if(boneRepFig.hasChildFigures()) {
				boneRepFig.releaseChildFigures();
			}
		}
		
		repFig.dispose();
	}
	
	/**
	 * Returns null when no figure has the id. Because the search runs from the end, the last of
	 * any duplicates wins.
	 */
	public Element getFigureById(int id) {
		Element tempel;
		
		for(int q = figures.size() - 1;q >= 0;q--) {
			tempel = figures.get(q);
			
			if(tempel.getId() == id) {
				return tempel;
			}
		}
		
		return null;
	}
	
	/**
	 * The two index lists are parallel, and -1 in nextIndices means the figure has no counterpart.
	 * A locked snapshot stays locked only when the next frame's figure is locked to a joint with
	 * the same figure id and joint index. With no counterpart, the comparison is against -1 and
	 * -1, so the flag becomes false.
	 */
	public void applyFigureSelectionFlags(ArrayList<Integer> figureViewIndices, ArrayList<Integer> nextIndices, Frame nextFrame) {
		int j;
		Element replaceFig, nextFig;

		for (int i = 0, index, index2, len = figureViewIndices.size(); i < len; i++) {
			j = figureViewIndices.get(i);
			index2 = nextIndices.get(i);
			
			replaceFig = figureSnapshots.get(j);
			
			if(index2 >= 0) nextFig = nextFrame.getFigures().get(index2);
			else nextFig = null;
			
			if(replaceFig.isLocked()) {
				
				int id = replaceFig.getJoint().getFigure().getId();
				Actor joint = replaceFig.getJoint();
				index = joint.getIndex();
				
				int id2;
				int index3;
				
				if(nextFig != null && nextFig.isLocked()) {
					id2 = nextFig.getJoint().getFigure().getId();
					index3 = nextFig.getJoint().getIndex();
				} else {
					id2 = -1;
					index3 = -1;
				}
				
				replaceFig.setLocked(id == id2 && index == index3);
			}
		}
	}

	@Override
	public void copyPropertiesFrom(FrameDataProperties frameData) {
		this.backgroundColor.set(frameData.backgroundColor);
		this.gradientColor.set(frameData.gradientColor);
		this.isTweened = frameData.isTweened;
		this.isUsingImageBackground = frameData.isUsingImageBackground;
		this.isUsingGradient = frameData.isUsingGradient;
		this.isExpandedGradient = frameData.isExpandedGradient;
		this.willStopSounds = frameData.willStopSounds;
		this.isDelayed = frameData.isDelayed;
		this.cameraIsMovingDuringDelay = frameData.cameraIsMovingDuringDelay;
		this.cameraMoveDuringDelayEaseIn = frameData.cameraMoveDuringDelayEaseIn;
		this.cameraMoveDuringDelayEaseOut = frameData.cameraMoveDuringDelayEaseOut;
		this.cameraMoveDuringDelayInterpolationID = frameData.cameraMoveDuringDelayInterpolationID;
		
		this.cameraInterpolation = AutoCamera.getInterpolation(this.cameraMoveDuringDelayInterpolationID, this.cameraMoveDuringDelayEaseIn, this.cameraMoveDuringDelayEaseOut);
		
		this.delaySeconds = frameData.delaySeconds;
		this.isUsingSlowMotionTweenedFrames = frameData.isUsingSlowMotionTweenedFrames;
		this.slowMotionTweenedFrames = frameData.slowMotionTweenedFrames;
		this.isRepeating = frameData.isRepeating;
		this.repeatGoBackFrames = frameData.repeatGoBackFrames;
		this.repeatLoops = frameData.repeatLoops;
		this.useTweenPropertiesDuringRepeating = frameData.useTweenPropertiesDuringRepeating;
		this.soundLibraryID = frameData.soundLibraryID;
		this.soundVolume = frameData.soundVolume;
		this.soundPan = frameData.soundPan;
		this.soundPitch = frameData.soundPitch;
	}

	
	public CameraState getCameraState() {
		return cameraState;
	}

	
	@Override
	public void setFigureOrder(ArrayList<Integer> ids) {
		if(ids.size() != figures.size()) throw new IllegalArgumentException("Can't set figure order, ids (" + ids.size() + ") and figures (" + figures.size() + ") size not the same");
		
		Element temp;
		int len = ids.size();
		
		int id;
		
		for(int v = 0;v < len;v++) {
			id = ids.get(v);
			
			// Find the figure at or after this position and move it here
			for(int v2 = v;v2 < len;v2++) {
				temp = figures.get(v2);
				
				if(temp.getId() == id) {
					if(v2 != v) {
						temp = figures.remove(v2);
						figures.add(v, temp);
						
						temp = figureSnapshots.remove(v2);
						figureSnapshots.add(v, temp);
					}
					
					break;
				}
			}
		}
	}

	
	@Override
	public void setJointVisibility(int figureId, int jointId) {
		Element temp;
		
		Actor joint;
		
		for(int size = figureSnapshots.size(), i = size - 1;i >= 0;i--) {
			temp = figureSnapshots.get(i);
			
			if(temp.getId() == figureId) {
				joint = (Actor)temp.getChild(jointId);
				joint.setEnabled(false);
				break;
			}
		}
	}

	public Color getGradientColor() {
		return gradientColor;
	}

	/**
	 * The two index lists are parallel, and -1 in nextFigureIndices means no counterpart. A
	 * snapshot whose figure has no counterpart and is not dirty is reset to its figure. Every
	 * other snapshot is blended between its figure and the next figure (null when there is none)
	 * and laid out again.
	 */
	public void interpolateFigures(ArrayList<Integer> actualFigureIndices, ArrayList<Integer> nextFigureIndices, Frame nextFrame,
			float ratio) {
		Element fig, snapshot, nextFig;
		
		int j, n;
		
		for(int i = 0, len = actualFigureIndices.size();i < len;i++) {
			// Get the figure index
			j = actualFigureIndices.get(i);
			n = nextFigureIndices.get(i);
			
			fig = figures.get(j);
			snapshot = figureSnapshots.get(j);
			
			// If the next figure exists, get it
			nextFig = n >= 0 ? nextFrame.getFigures().get(n) : null;
			
			if(n == -1 && !fig.isDirty()) {
				snapshot.reset();
			} else {
				snapshot.blendWith(ratio, fig, nextFig);
				snapshot.layout();
			}
		}
	}

	@Override
	public void clear() {
		cameraState.reset();
		
		for(int i = figures.size() - 1;i >= 0;i--) {
			removeFigure(figures.get(i));
		}
		
		for(int j = overlays.size() - 1;j >= 0;j--) {
			removeOverlay(overlays.get(j));
		}
	}

	public boolean isRepeatingFlag() {
		return isRepeating;
	}
	
	/**
	 * fileVersion and dataVersion gate which fields exist in the stream. Fields absent from older
	 * data get the same defaults as the plain constructor, so a loaded frame never keeps stale values.
	 */
	public void load(int fileVersion, int dataVersion, Project library, Frame otherFrame, DataInputStream io) throws IOException {
		isTweened = io.read() != 0;

		if(fileVersion >= 140)
			isUsingImageBackground = io.read() != 0;
		else
			isUsingImageBackground = true;

		if(fileVersion >= 200) {
			isUsingGradient = io.read() != 0;
			isExpandedGradient = io.read() != 0;
		} else {
			isUsingGradient = false;
			isExpandedGradient = false;
		}
		if(fileVersion >= 160)
			willStopSounds = io.read() != 0;
		else
			willStopSounds = false;

		if(fileVersion >= 200) {
			isDelayed = io.read() != 0;
			delaySeconds = io.readFloat();
		} else {
			isDelayed = false;
			delaySeconds = 0f;
		}
		
		if(fileVersion >= 310) {
			isUsingSlowMotionTweenedFrames = io.read() != 0;
			slowMotionTweenedFrames = io.readInt();
		} else {
			isUsingSlowMotionTweenedFrames = false;
			slowMotionTweenedFrames = 1;
		}
		
		if(fileVersion >= 330) {
			isRepeating = io.read() != 0;
			repeatGoBackFrames = io.readInt();
			repeatLoops = io.readInt();
			useTweenPropertiesDuringRepeating = io.read() != 0;
		} else {
			isRepeating = false;
			repeatGoBackFrames = 1;
			repeatLoops = 1;
			useTweenPropertiesDuringRepeating = false;
		}
		
		if(fileVersion >= 310) {
			cameraIsMovingDuringDelay = io.read() != 0;
			cameraMoveDuringDelayEaseIn = io.read() != 0;
			cameraMoveDuringDelayEaseOut = io.read() != 0;
			cameraMoveDuringDelayInterpolationID = io.readShort();
			
			cameraInterpolation = AutoCamera.getInterpolation(cameraMoveDuringDelayInterpolationID, cameraMoveDuringDelayEaseIn, cameraMoveDuringDelayEaseOut);
		} else {
			cameraIsMovingDuringDelay = false;
			cameraMoveDuringDelayEaseIn = false;
			cameraMoveDuringDelayEaseOut = false;
			cameraMoveDuringDelayInterpolationID = -1;
			cameraInterpolation = Interpolation.DEFAULT;
		}
		
		int rgbaBits = io.readInt();
		// The lowest byte is red, the next green and the next blue, and alpha is forced to 1. For
		// example, bits 0x000080FF give red 1.0, green about 0.502 and blue 0.
		backgroundColor.set((rgbaBits & 0x000000ff) / 255f, (rgbaBits >> 8 & 0x000000ff) / 255f, (rgbaBits >> 16 & 0x000000ff) / 255f, 1f);

		if(fileVersion >= 200) {
			rgbaBits = io.readInt();
			gradientColor.set((rgbaBits & 0x000000ff) / 255f, (rgbaBits >> 8 & 0x000000ff) / 255f, (rgbaBits >> 16 & 0x000000ff) / 255f, 1f);
		} else {
			gradientColor.set(0.5f, 0.5f, 0.5f, 1f);
		}

		if(fileVersion >= 160) {
			soundLibraryID = io.readInt();
			soundVolume = io.readFloat();
		} else {
			soundLibraryID = -1;
			soundVolume = 1f;
		}

		if(fileVersion >= 310) {
			soundPan = io.readFloat();
			soundPitch = io.readFloat();
		} else {
			soundPan = 0f;
			soundPitch = 1f;
		}
		
		int figType;
		int id;

		int lenFigures = io.readInt();

		// Each figure read is appended together with a fresh snapshot copy and its length, keeping
		// the two lists paired just as insertFigure does.
		for (int i = 0; i < lenFigures; i++) {
			// Before file version 300 no type is stored and every figure is read as a bone figure.
			// Types other than 0 to 3 add nothing.
			figType = 0;

			// Figure type: 0 bone figure, 1 tween figure, 2 property, 3 stateful sprite
			if (fileVersion >= 300) {
				figType = io.readInt();
			}

			if (figType == 0) {
				// Bone figure
				// Get the figure id
				id = io.readInt();
				
				// The int read here picks the library data used to build the figure.
				BoneFigure fig = new BoneFigure(library.getBoneFigureData(id));
				
				fig.loadBones(fileVersion, dataVersion, io);
				
				// Older files: make the child joint angles relative to the root joint
				if(dataVersion <= 53) {
					Actor parent = fig.getRoot();
					
					for (int k = parent.getChildren().size() - 1; k >= 0; k--) {
						Actor joint = (Actor)parent.getChildren().get(k);
						joint.setAngle(joint.getAngle() - parent.getAngle());
					}
				}
				
				figures.add(fig);
				figureSnapshots.add(new BoneFigure(fig));
				
				this.frameLength += fig.measureWith(true);
				
			} else if (figType == 1) {
				// Tween figure
				id = io.readInt();
				
				TweenFigure fig = new TweenFigure(library.getTweenFigureData(id), this);
				
				fig.loadTween(fileVersion, dataVersion, io);
				
				figures.add(fig);
				
				// Built after loadTween so the snapshot starts from the loaded state.
				TweenFigure st = new TweenFigure(fig, this);
				st.setSnapshot(true);
				
				figureSnapshots.add(st);
				
				this.frameLength += fig.measureWith(true);
			} else if (figType == 3) {
				// Stateful sprite
				id = io.readInt();
				
				StatefulSpriteNode fig = new StatefulSpriteNode();
				fig.setAnimation((SpriteAnimation) library.getLibraryData(id));
				fig.loadProperties(fileVersion, dataVersion, io);
				
				figures.add(fig);
				figureSnapshots.add(new StatefulSpriteNode(fig));
				
				this.frameLength += fig.measureWith(true);
			} else if (figType == 2) {
				// Property figure
				id = io.readInt();
				
				PropertyLoader fig = new PropertyLoader();
				fig.setData((PropertyData) library.getLibraryData(id));
				fig.loadProperties(fileVersion, dataVersion, io);
				
				figures.add(fig);
				figureSnapshots.add(new PropertyLoader(fig));
				
				this.frameLength += fig.measureWith(true);
			}
		}
		
		if(fileVersion >= 174) {
			// Check for any parenting between figures
			int childIndex, parentIndex, parentFigureId, parentJointIndex;
			Element tempChild;

			int len = io.readInt();

			while (len > 0) {
				len--;

				// Current Figure
				childIndex = io.readInt();
				// Parent Figure
				parentFigureId = io.readInt();
				// Parent Joint
				parentJointIndex = io.readInt();

				// childIndex refers to the figures just loaded above, which is why the attachments
				// are read after the figure loop.
				tempChild = figures.get(childIndex);

				// Looks up the parent by id from the end, giving the last match.
				parentIndex = figures.size() - 1;

				while (parentIndex >= 0) {
					if (parentFigureId == figures.get(parentIndex).getId()) {
						break;
					} else {
						parentIndex--;
					}
				}

				BoneFigure parentFigure = parentIndex >= 0 ? (BoneFigure) figures.get(parentIndex) : null;
				// World transforms are refreshed before any world rotation is read, so the
				// difference is computed from current angles.
				parentFigure.getRoot().update();
				parentFigure.getRoot().updateWorldTransform();

				Actor parentJoint = (Actor) parentFigure.getChild(parentJointIndex);

				// Get the angle difference
				float rotDiff;
				if (tempChild instanceof TweenFigure) {
					rotDiff = tempChild.getRoot().getWorldRotation();
				} else {
					rotDiff = tempChild.getRotation();
				}

				rotDiff -= parentJoint.getWorldRotation();

				// Brings the difference into -180..180. For 270, (450 % 360) - 180 gives -90. For
				// -270, (-90 % 360) - 180 gives -270, which is below -180, so adding 360 gives 90.
				rotDiff = ((rotDiff + 180) % 360) - 180;

				if (rotDiff < -180) {
					rotDiff += 360;
				}

				// For dataVersion >= 53 the stored rotation replaces the computed one. The stream still
				// has to be read here.
				if (dataVersion >= 53) {
					rotDiff = io.readFloat();
				}

				tempChild.setParentRotation(rotDiff);
				tempChild.attachToJoint(parentJoint, true);

				// Mirrors the attachment on the snapshots so both lists agree.
				attachFigureJoint(tempChild, parentJoint);
			}
		}

		// Overlays
		if(fileVersion >= 150) {
			Overlay temp;

			int len = io.readInt();

			for(int i = 0; i < len; i++) {
				temp = new Overlay(true, project.getOverlaySource());
				
				// From file version 176 overlays carry their own ids. Older overlays are numbered from
				// the shared static counter, which is then advanced.
				if(fileVersion >= 176) {
					temp.load(fileVersion, io, -1);
				} else {
					temp.load(fileVersion, io, Project.nextOverlayId);
					Project.nextOverlayId++;
				}

				overlays.add(temp);
			}
		}
        
        // Read last, matching the end of save.
        cameraState.load(fileVersion, dataVersion, io);
	}

	/**
	 * overlayIndices runs parallel to this frame's overlays, and -1 means the overlay has no
	 * counterpart in the next frame.
	 */
	public void interpolateOverlays(int[] overlayIndices, Frame nextFrame, float ratio) {
		Overlay overlay, overlay2;
		int overIndex;
		final ArrayList<Overlay> nextOverlays = nextFrame.getOverlays();

		for (int i = overlays.size() - 1; i >= 0; i--) {
			overlay = overlays.get(i);
			overIndex = overlayIndices[i];

			if (overIndex == -1) {
				overlay.copyFrom(overlay);
			} else {
				overlay2 = nextOverlays.get(overIndex);
				overlay.interpolate(ratio, overlay, overlay2);
			}
		}
	}

	@Override
	public void dispose() {
		project = null;
		
		previous = null;
		next = null;
		
		if(figures != null) {
			for(int i = figures.size() - 1;i >= 0;i--)
				figures.get(i).dispose();
			
			figures = null;
		}
		
		if(figureSnapshots != null) {
			for(int i = figureSnapshots.size() - 1;i >= 0;i--)
				figureSnapshots.get(i).dispose();
			
			
			figureSnapshots = null;
		}
		
		if(overlays != null) {
			for(int i = overlays.size() - 1;i >= 0;i--)
				overlays.get(i).dispose();
			
			overlays = null;
		}
		
		backgroundColor = null;
		gradientColor = null;
		
		if(cameraState != null) {
			cameraState.dispose();
			cameraState = null;
		}
		
		if(autoCamera != null) {
			autoCamera.dispose();
			autoCamera = null;
		}
		
		camera = null;
		
		cameraInterpolation = null;
	}

	public AutoCamera getCamera() {
		return camera;
	}
	
	@Override
	public void swapFigures(int index1, int index2) {
		// The inner set stores the first element at index2 and returns the old element there,
		// which the outer set places at index1. The snapshots get the same swap.
		figures.set(index1, figures.set(index2, figures.get(index1)));
		figureSnapshots.set(index1, figureSnapshots.set(index2, figureSnapshots.get(index1)));
	}
	
	@Override
	public void setLinks(FrameNode prevFrame, FrameNode nextFrame) {
		previous = (Frame)prevFrame;
		next = (Frame)nextFrame;
	}
	
	@Override
	public void sortFigures(ArrayList<Element> sel) {
		Collections.sort(sel, new Comparator<Element>() {
			@Override
			public int compare(Element o1, Element o2) {
				int position1 = figures.indexOf(o1);
				int position2 = figures.indexOf(o2);

				return position1 < position2 ? -1 : (position1 > position2 ? 1 : 0);
			}
		});
	}
	
	public boolean willStopSoundsFlag() {
		return willStopSounds;
	}

	/**
	 * Reused buffer shared by every frame. The list returned by getSelectionPairs is overwritten
	 * by the next call.
	 */
	private static ArrayList<Integer> selectionResult = new ArrayList<Integer>();
	
	/**
	 * Returns the selected indices paired with each figure's current state, not the state stored
	 * when the selection was collected.
	 */
	public ArrayList<Integer> getSelectionPairs() {
		selectionResult.clear();
		
		TweenFigure tf;
		
		for(int i = 0, len = selectedPairs.size(), index, state;i < len;i++) {
			index = selectedPairs.get(i);
			i++;// Jump over the stored state
			
			tf = (TweenFigure)figures.get(index);
			state = tf.getState();
			
			selectionResult.add(index);
			selectionResult.add(state);
		}
		
		return selectionResult;
	}
	
	@Override
	public void moveFigureTo(Element floatingFigure, int position) {
		int existingPosition = figures.indexOf(floatingFigure);
		
		if(existingPosition == -1 || position >= figures.size()) return;
		
		figures.add(position, figures.remove(existingPosition));
		figureSnapshots.add(position, figureSnapshots.remove(existingPosition));
	}
	
	public Frame getNext() {
		return next;
	}
	
	
	/**
	 * Reads a shorter format that has only the tween flag, the image-background flag, the
	 * background colour, bone figures and overlays, with no type codes. Every other field keeps
	 * its current value. Overlay ids come from the shared static counter, which advances once per
	 * overlay.
	 */
	public void loadFromBuffer(int fileVersion, Project library, ByteBuffer bufferedData) {
		isTweened = bufferedData.get() != 0;
		if(fileVersion >= 140)
			isUsingImageBackground = bufferedData.get() != 0;
		else
			isUsingImageBackground = true;
		
		int rgbaBits = bufferedData.getInt();
		backgroundColor.set((rgbaBits & 0x000000ff) / 255f, (rgbaBits >> 8 & 0x000000ff) / 255f, (rgbaBits >> 16 & 0x000000ff) / 255f, 1f);

		int id;

		// Figures
		int lenFigures = bufferedData.getInt(); 
		
		for(int i = 0;i < lenFigures;i++) {
			id = bufferedData.getInt();// Get the figure id

			BoneFigure fig = new BoneFigure(library.getBoneFigureData(id));

			fig.loadBonesFromBuffer(fileVersion, bufferedData);
			
			figures.add(fig);
			
			figureSnapshots.add(new BoneFigure(fig));
			
			this.frameLength += fig.measureWith(true);
		}
		
		// Overlays
		if(fileVersion >= 150) {
			Overlay temp;
			
			int lenOverlays = bufferedData.getInt();
			
			for(int i = 0;i < lenOverlays;i++) {
				temp = new Overlay(project.getOverlaySource());
				temp.loadFromBuffer(fileVersion, bufferedData, Project.nextOverlayId);
				
				Project.nextOverlayId++;
				this.overlays.add(temp);
			}
		}
	}
	
	public int getRepeatGoBackFrames() {
		return repeatGoBackFrames;
	}

	/**
	 * Same as updateFiguresAndNeighbors with no step to the next frame.
	 */
	public void updateFigures(boolean checkFigures, boolean checkSnapshots) {
		updateFiguresAndNeighbors(checkFigures, checkSnapshots, false);
	}
	
	public int getRepeatLoops() {
		return repeatLoops;
	}

	
	/**
	 * Relinks this frame's tween figures first, then has the next frame relink its own through
	 * updateFigures, and only then syncs the snapshots. Syncing last lets recalculation see the
	 * updated links. The next frame does not pass the update further itself, but each syncFigure
	 * still refreshes forward.
	 */
	public void updateFiguresAndNeighbors(boolean checkFigures, boolean checkSnapshots, boolean checkNext) {
		if(checkFigures) {
			for(int i = figures.size() - 1;i >= 0;i--) {
				if(figures.get(i) instanceof TweenFigure) {
					TweenFigure fig = (TweenFigure)figures.get(i);
					
					if(fig.getTweenMode() != 0) {
						linkFigure(fig);
					}
				}
			}
		}
		
		if(checkNext) {
			if(next != null && !ignoreLinks) {
				next.updateFigures(true, checkSnapshots);
			}
		}
		
		if(checkSnapshots) {
			for(int i = figures.size() - 1;i >= 0;i--) {
				if(figures.get(i) instanceof TweenFigure) {
					TweenFigure fig = (TweenFigure)figures.get(i);
					
					if(fig.getTweenMode() != 0) {
						syncFigure(fig, (TweenFigure)figureSnapshots.get(i));
					}
				}
			}
		}
	}
	
	public ArrayList<Overlay> getOverlays() {
		return overlays;
	}

	@Override
	public void collectFigureIds(ArrayList<Integer> collected) {
		for(int i = 0, len = figures.size(); i < len; i++) {
			collected.add(figures.get(i).getId());
		}
	}

	public void recalculateFrameLength() {
		frameLength = 0;
		
		for (int i = figures.size() - 1; i >= 0; i--) {
			frameLength += figures.get(i).measureWith(true);
		}
	}

	/**
	 * Returns false, without adding, once fifteen overlays exist.
	 */
	public boolean addOverlay(Overlay ol, int id) {
		if(overlays.size() >= 15) return false;
		
		insertOverlay(ol, id, -1);
		return true;
	}
	
	public int indexOfOverlay(Overlay ol) {
		return overlays.indexOf(ol);
	}

	/**
	 * id is kept only when it is non-negative and not already used in this frame.
	 * Otherwise the next value of the shared static counter is taken.
	 */
	public void insertOverlay(Overlay ol, int id, int position) {
		boolean found = false;
		
		// If we have an id
		if(id >= 0) {
			// Check if the id is already taken
			for(int i = overlays.size() - 1; i >= 0; i--) {
				Overlay overlay = overlays.get(i);
				
				if(overlay.getId() == id) {// It's taken
					found = true;
					break;
				}
			}
		}
		else {
			// Set a new id
			found = true;
		}
		
		if(found) {
			ol.setId(Project.nextOverlayId);
			Project.nextOverlayId++;
		} else {
			ol.setId(id);
		}
		
		// As with figures, -1 or any position past the end appends.
		if(position == -1 || position > overlays.size()) {
			overlays.add(ol);
		}
		else {
			overlays.add(position, ol);
		}
	}

	/**
	 * Recalculates the figure from the project's size, columns and wrap setting, copies its state
	 * into the snapshot, and then asks the next frame to refresh the same id. That frame calls
	 * syncFigure again, so the refresh chains forward.
	 */
	public void syncFigure(TweenFigure fig, TweenFigure snapshot) {
		fig.recalculate(project.getTotalSize(), project.columns, project.allowsWrap(project.items.size()));
		snapshot.setState(fig.getState());
		
		if(!ignoreLinks && next != null) {
			next.refreshLinkedFigure(fig.getId());
		}
	}

	/**
	 * Throws when this frame has no auto camera. The target frame's reference is cleared before
	 * disposal, so no frame keeps pointing at the disposed camera.
	 */
	public void deleteAutoCamera() {
		if(autoCamera == null) throw new IllegalStateException("Can't delete an auto-camera from a frame that doesn't have one.");
		
		autoCamera.getNextFrame().clearCamera();
		
		autoCamera.dispose();
		autoCamera = null;
	}

	public void removeOverlay(Overlay overlay) {
		int index = overlays.indexOf(overlay);
		
		overlays.remove(index);
	}
	
	/**
	 * Shared result object that interpolateCamera overwrites on every call, for every frame.
	 */
	private static CameraState tempCamera = new CameraState(null);

	/**
	 * Interpolates x, y, zoom, tint and focus linearly, taking width, height, fit and lock from
	 * this frame. Rotation takes the shorter way round. For 350 to 10, the difference -340 becomes
	 * 20, so a ratio of 0.5 gives 360. Tint is truncated to an int.
	 */
	public CameraState interpolateCamera(float ratio, Frame nextFrame) {
		CameraState value1 = cameraState;
		CameraState value2 = nextFrame.getCameraState();
		
		// Apply interpolation
		tempCamera.setX(value1.getX() + ((value2.getX() - value1.getX()) * ratio));
		tempCamera.setY(value1.getY() + ((value2.getY() - value1.getY()) * ratio));
		tempCamera.setZoom(value1.getZoom() + ((value2.getZoom() - value1.getZoom()) * ratio));

		// Not interpolated
		tempCamera.setWidth(value1.getWidth());
		tempCamera.setHeight(value1.getHeight());
		
		tempCamera.setFitMode(value1.getFitMode());
		tempCamera.setLockMode(value1.getLockMode());
		
		tempCamera.setTint((int)(value1.getTint() + ((value2.getTint() - value1.getTint()) * ratio)));
		tempCamera.setFocusX(value1.getFocusX() + ((value2.getFocusX() - value1.getFocusX()) * ratio));
		tempCamera.setFocusY(value1.getFocusY() + ((value2.getFocusY() - value1.getFocusY()) * ratio));
		
		// Rotation
		float rotDiff = value1.getRotation();
		rotDiff = value2.getRotation() - rotDiff;
		rotDiff = ((rotDiff + 180) % 360) - 180;// Shortest rotation difference
		
		if(rotDiff < -180)
			rotDiff += 360;
		
		tempCamera.setRotation(value1.getRotation() + (rotDiff * ratio));
	
		return tempCamera;
	}
	
	@Override
	public ArrayList<Element> getFigureSnapshots() {
		return figureSnapshots;
	}

	public boolean isTweenPropertiesDuringRepeating() {
		return useTweenPropertiesDuringRepeating;
	}

	/**
	 * Throws when an auto camera already exists. The new camera is registered on the frame it
	 * points at through setCameraRef.
	 */
	public void addAutoCamera(CameraTemplate cameraTemplate, Frame nextFrame, boolean isEaseIn, boolean isEaseOut, short interpolationID) {
		if(autoCamera != null) throw new IllegalStateException("Can't add an auto-camera to a frame that already has one, must be removed first.");
		
		autoCamera = new AutoCamera(cameraTemplate, this, nextFrame, isEaseIn, isEaseOut, interpolationID);
		autoCamera.getNextFrame().setCameraRef(autoCamera);
	}
	
	@Override
	public float getSoundPan() {
		return soundPan;
	}

	public void setBackgroundColor(Color currentBackgroundColor) {
		this.backgroundColor.set(currentBackgroundColor);
	}


	@Override
	public boolean shouldTween() {
		return (isTweened && (!cameraIsMovingDuringDelay || !isDelayed));
	}

	@Override
	public void resetFigure(Element fig) {
		int figureId = fig.getId();
		Element tempElement;
		
		for(int i = figureSnapshots.size() - 1; i >= 0; i--) {
			tempElement = figureSnapshots.get(i);
			
			if(tempElement.getId() == figureId) {
				tempElement.unlock();
				break;
			}
		}
	}

	@Override
	public boolean isUsingSlowMotionTweenedFramesFlag() {
		return isUsingSlowMotionTweenedFrames;
	}

	public boolean hasCamera() {
		return camera != null;
	}

	public void setCameraMovingDuringDelay(boolean isMovingDuringDelay) {
		this.cameraIsMovingDuringDelay = isMovingDuringDelay;
	}

	@Override
	public float getSoundVolume() {
		return soundVolume;
	}

	@Override
	public void interpolateFrames(FrameNode values, FrameNode keyValues, float interpolationRatio) {
		Frame nextFrame = (Frame)keyValues;
		
		ArrayList<Element> nextFigures = nextFrame.getFigures();
		ArrayList<Overlay> nextOverlays = nextFrame.getOverlays();
		CameraState nextCamera = nextFrame.getCameraState();
		
		Element lastFig;
		Element nextFig;
		Element startFig;
		
		// Interpolate the current frame towards the next one
		for(int i = figures.size() - 1;i >= 0;i--) {
			lastFig = figures.get(i);
			nextFig = null;
			
			for(int k = nextFigures.size() - 1;k >= 0;k--) {
				if(nextFigures.get(k).getId() == lastFig.getId()) {
					nextFig = nextFigures.get(k);
					break;
				}
			}
			
			if(nextFig == null) {
				removeFigure(lastFig);
				
				if(lastFig.isLocked()) {
					lastFig.unlock();
				}
				
				if(lastFig instanceof BoneFigure) {
					BoneFigure boneFig = (BoneFigure)lastFig;
					if(boneFig.hasChildFigures()) {
						boneFig.releaseChildFigures();
					}
				}
			} else {
				if(lastFig.isLocked()) {
					if(!nextFig.isLocked()) {
						// Next frame has no joint selection for this figure
						lastFig.unlock();
						resetFigure(lastFig);
					} else if(lastFig.getJoint().getFigure().getId() != nextFig.getJoint().getFigure().getId()) {
						// Next frame has a different joint selection; deselect
						lastFig.unlock();
						resetFigure(lastFig);
					} else if(lastFig.getJoint().getIndex() != nextFig.getJoint().getIndex()) {
						// Same control but different joint selection; deselect
						lastFig.unlock();
						resetFigure(lastFig);
					}
				}
				
				// Bone figures start from their state in the given frame
				startFig = lastFig;
				
				// Looks in values for the same id; if none is found, the figure starts from
				// itself.
				if(lastFig instanceof BoneFigure) {
					ArrayList<Element> figs = ((Frame)values).figures;
					int figId = lastFig.getId();
					
					for(int q = figs.size() - 1;q >= 0;q--) {
						if(figs.get(q).getId() == figId) {
							startFig = figs.get(q);
							break;
						}
					}
				}
				
				lastFig.blendWith(interpolationRatio, startFig, nextFig);
			}
		}
		
		for(int j = figures.size() - 1;j >= 0;j--) {
			lastFig = figures.get(j);
			nextFig = null;
			
			for(int k = nextFigures.size() - 1;k >= 0;k--) {
				if(nextFigures.get(k).getId() == lastFig.getId()) {
					nextFig = nextFigures.get(k);
					break;
				}
			}
			
			if(lastFig instanceof BoneFigure) {
				BoneFigure bFig = (BoneFigure)lastFig;
				BoneFigure nextBFig = (BoneFigure)nextFig;
				
				Actor bone = bFig.getSelectedJoint();
				if(bone != null) {
					Actor nextBone = nextBFig.getSelectedJoint();
					if(nextBone != null && nextBone.getIndex() == bone.getIndex())
						bFig.keepJointSelection();// Joint selection stays the same
					else
						bFig.dropJointSelection();// Joint selection changes
				}
			}
		}
		
		// Overlays to keep
		Overlay ol1;
		Overlay nextOl;
		
		// Runs from the end, so removeOverlay does not skip any overlay.
		for(int i = overlays.size() - 1;i >= 0;i--) {
			ol1 = overlays.get(i);
			nextOl = null;
			
			for(int k = nextOverlays.size() - 1;k >= 0;k--) {
				if(nextOverlays.get(k).getId() == ol1.getId()) {
					nextOl = nextOverlays.get(k);
					break;
				}
			}
			
			if(nextOl == null) {
				removeOverlay(ol1);
			} else {
				ol1.interpolateTowards(interpolationRatio, nextOl);
			}
		}
		
		// Camera
		cameraState.interpolateTowards(interpolationRatio, nextCamera);
	}

	@Override
	public void setJointLocked(int figureId, int jointId) {
		Element temp;
		
		Actor joint;
		
		for(int i = figureSnapshots.size() - 1; i >= 0; i--) {
			temp = figureSnapshots.get(i);
			
			if(temp.getId() == figureId) {
				joint = (Actor)temp.getChild(jointId);
				joint.setSelected(false);
				break;
			}
		}
	}
	
	/**
	 * When neither ease flag is set, -1 is passed instead of the stored id, so the stored id does
	 * not affect the derived interpolation.
	 */
	public void setCameraMoveEase(boolean cameraMoveDuringDelayEaseIn, boolean cameraMoveDuringDelayEaseOut, short cameraMoveDuringDelayInterpolationID) {
		this.cameraMoveDuringDelayEaseIn = cameraMoveDuringDelayEaseIn;
		this.cameraMoveDuringDelayEaseOut = cameraMoveDuringDelayEaseOut;
		this.cameraMoveDuringDelayInterpolationID = cameraMoveDuringDelayInterpolationID;
		
		this.cameraInterpolation = AutoCamera.getInterpolation(
				(cameraMoveDuringDelayEaseIn || cameraMoveDuringDelayEaseOut) ? cameraMoveDuringDelayInterpolationID : -1, 
				cameraMoveDuringDelayEaseIn,
				cameraMoveDuringDelayEaseOut);
	}

	public boolean hasAutoCamera() {
		return autoCamera != null;
	}


	@Override
	public int getSoundLibraryID() {
		return soundLibraryID;
	}


	public AutoCamera getAutoCamera() {
		return autoCamera;
	}


	public Color getBackgroundColor() {
		return backgroundColor;
	}


	public boolean isDelayedFlag() {
		return isDelayed;
	}

	/**
	 * Clamps to 0..30 seconds and rounds to two decimals. For example, 12.347 becomes 1234.7,
	 * rounds to 1235 and is stored as 12.35. Snapshots are resynced only when the delay is in
	 * effect.
	 */
	public void setDelaySeconds(float delay) {
		delaySeconds = delay;
		
		if(delaySeconds < 0f) delaySeconds = 0f;
		else if(delaySeconds > 30f) delaySeconds = 30f;
		
		// Round to 2 decimal places
		delaySeconds = Math.round(delaySeconds * 100.0f) / 100.0f;
		
		if(isDelayed) {
			updateFigures(false, true);
		}
	}
	
	/**
	 * Builds a figure and a separate snapshot from each source figure, then rebuilds joint
	 * attachments. For each source bone figure with children, the copied child with the same id is
	 * attached to the copied joint at the same index, and the child's snapshot is pointed at the
	 * bone snapshot's joint. copyProperties chooses between copying the sound, delay, camera and
	 * repeat settings and resetting them. The new frame is not linked into any chain.
	 */
	public Frame(Frame from, boolean copyProperties) {
		this.project = from.project;

		// Copy the figures and overlays
		final ArrayList<Element> sourceFigures = from.getFigures();
		final ArrayList<Overlay> sourceOverlays = from.getOverlays();
		
		this.figures = new ArrayList<Element>();
		this.figureSnapshots = new ArrayList<Element>();
		this.overlays = new ArrayList<Overlay>();
		
		BoneFigure bFigure;
		TweenFigure tFigure;
		TweenFigure repTFigure;
		
		Element childFig;
		Element fig;
		
		// Copy figures
		for(int i = 0, len = sourceFigures.size();i < len;i++) {
			fig = sourceFigures.get(i);
			
			if(fig instanceof BoneFigure) {
				bFigure = (BoneFigure)fig;
				this.figures.add(new BoneFigure(bFigure));
				this.figureSnapshots.add(new BoneFigure(bFigure));
			} else if(fig instanceof StatefulSpriteNode) {
				StatefulSpriteNode tempTex = (StatefulSpriteNode)fig;
				this.figures.add(new StatefulSpriteNode(tempTex));
				this.figureSnapshots.add(new StatefulSpriteNode(tempTex));
			} else if(fig instanceof PropertyLoader) {
				PropertyLoader tempTex = (PropertyLoader)fig;
				this.figures.add(new PropertyLoader(tempTex));
				this.figureSnapshots.add(new PropertyLoader(tempTex));
			} else {
				tFigure = (TweenFigure)fig;
				this.figures.add(new TweenFigure(tFigure, this));
				
				repTFigure = new TweenFigure(tFigure, this);
				repTFigure.setSnapshot(true);
				this.figureSnapshots.add(repTFigure);
			}
			// Measures the source figure, whose length equals that of its copy.
			this.frameLength += fig.measureWith(true);
		}
		
		// Parent figures
		int figBranchId;
		
		ArrayList<Actor> joints;
		ArrayList<Element> children;
		
		Actor curJoint;
		
		for(int i = 0, len = sourceFigures.size(), i2;i < len;i++) {
			fig = sourceFigures.get(i);
			
			if(fig instanceof BoneFigure) {
				bFigure = (BoneFigure)fig;
				
				if(bFigure.hasChildFigures()) {
					joints = bFigure.getParentJoints();
					
					for(int j = 0, jLen = joints.size();j < jLen;j++) {
						curJoint = joints.get(j);
						children = curJoint.getChildFigures();
						
						for(int k = 0, kLen = children.size();k < kLen;k++) {
							figBranchId = children.get(k).getId();
							childFig = null;
							
							for(i2 = figures.size() - 1;i2 >= 0;i2--) {
								if(figures.get(i2).getId() == figBranchId) {
									childFig = figures.get(i2);
									break;
								}
							}
							
							if(childFig != null) {
								// Index i is valid in the copy because this constructor copies
								// every source figure, one for one.
								childFig.attachToJoint((Actor)figures.get(i).getChild(curJoint.getIndex()), true);
								
								fig = figureSnapshots.get(i2);
								
								fig.setJoint((Actor)figureSnapshots.get(i).getChild(curJoint.getIndex()));
							}
						}
					}
					
				}
			}
		}
	
		// Copy the overlays
		for(int i = 0, len = sourceOverlays.size();i < len;i++) {
			this.overlays.add(new Overlay(sourceOverlays.get(i)));
		}
		
		this.backgroundColor = new Color(from.getBackgroundColor());
		this.gradientColor = new Color(from.getGradientColor());
		
		this.isUsingImageBackground = from.isUsingImageBackground;
		this.isUsingGradient = from.isUsingGradient;
		this.isExpandedGradient = from.isExpandedGradient;
		
		this.isTweened = from.isTweened;
		this.isUsingSlowMotionTweenedFrames = from.isUsingSlowMotionTweenedFrames;
		this.slowMotionTweenedFrames = from.slowMotionTweenedFrames;
		
		// The camera state is copied whatever the value of copyProperties.
		this.cameraState = new CameraState(from.cameraState, this, true);
		
		if(copyProperties) {
			this.soundLibraryID = from.soundLibraryID;
			this.soundVolume = from.soundVolume;
			this.soundPan = from.soundPan;
			this.soundPitch = from.soundPitch;
			
			this.willStopSounds = from.willStopSounds;
			this.isDelayed = from.isDelayed;
			this.delaySeconds = from.delaySeconds;
			this.cameraIsMovingDuringDelay = from.cameraIsMovingDuringDelay;
			this.cameraMoveDuringDelayEaseIn = from.cameraMoveDuringDelayEaseIn;
			this.cameraMoveDuringDelayEaseOut = from.cameraMoveDuringDelayEaseOut;
			this.cameraMoveDuringDelayInterpolationID = from.cameraMoveDuringDelayInterpolationID;
			// The source's interpolation object is shared, not rebuilt.
			this.cameraInterpolation = from.cameraInterpolation;
			
			this.isRepeating = from.isRepeating;
			this.repeatGoBackFrames = from.repeatGoBackFrames;
			this.repeatLoops = from.repeatLoops;
			this.useTweenPropertiesDuringRepeating = from.useTweenPropertiesDuringRepeating;
		} else {
			this.soundLibraryID = -1;
			this.soundVolume = 1f;
			this.soundPan = 0f;
			this.soundPitch = 1f;
			
			this.willStopSounds = false;
			this.isDelayed = false;
			this.delaySeconds = 0f;
			this.cameraIsMovingDuringDelay = false;
			this.cameraMoveDuringDelayEaseIn = false;
			this.cameraMoveDuringDelayEaseOut = false;
			this.cameraMoveDuringDelayInterpolationID = -1;
			this.cameraInterpolation = Interpolation.DEFAULT;
			
			this.isRepeating = false;
			this.repeatGoBackFrames = 1;
			this.repeatLoops = 1;
			this.useTweenPropertiesDuringRepeating = false;
		}
	}

	
	/**
	 * Copies only bone, stateful sprite and property figures; any other figure is skipped.
	 * Skipping shifts the copy's indices, so the parenting pass tracks them separately. The
	 * colours and camera state start at their defaults, and copyProperties affects only the sound
	 * settings.
	 */
	public Frame(FrameSource from, Project origin, boolean copyProperties) {
		this.project = origin;
		
		ArrayList<Element> sourceFigures = from.getFigures();
		
		this.figures = new ArrayList<Element>();
		this.figureSnapshots = new ArrayList<Element>();
		this.overlays = new ArrayList<Overlay>();
		
		BoneFigure bFigure;
		
		Element fig;
		
		// Copy figures
		for(int i = 0, len = sourceFigures.size();i < len;i++) {
			fig = sourceFigures.get(i);
			
			if(fig instanceof BoneFigure) {
				bFigure = (BoneFigure)fig;
				this.figures.add(new BoneFigure(bFigure));
				this.figureSnapshots.add(new BoneFigure(bFigure));
			} else if(fig instanceof StatefulSpriteNode) {
				StatefulSpriteNode tempTex = (StatefulSpriteNode)fig;
				this.figures.add(new StatefulSpriteNode(tempTex));
				this.figureSnapshots.add(new StatefulSpriteNode(tempTex));
			} else if(fig instanceof PropertyLoader) {
				PropertyLoader tempTex = (PropertyLoader)fig;
				this.figures.add(new PropertyLoader(tempTex));
				this.figureSnapshots.add(new PropertyLoader(tempTex));
			} else {
				continue;
			}
			
			this.frameLength += fig.measureWith(true);
		}
		
		// Parent figures
		int figBranchId;
		
		ArrayList<Actor> joints;
		ArrayList<Element> children;
		
		Actor curJoint;
		
		Element childFig;
		
		// c is the copy's index, which runs behind i past each source figure that was not copied.
		for(int i = 0, len = sourceFigures.size(), i2, c = -1;i < len;i++) {
			fig = sourceFigures.get(i);
			if(fig instanceof BoneFigure || fig instanceof PropertyLoader) c++;
			
			if(fig instanceof BoneFigure) {
				bFigure = (BoneFigure)fig;
				
				if(bFigure.hasChildFigures()) {
					joints = bFigure.getParentJoints();
					
					for(int j = 0, jLen = joints.size();j < jLen;j++) {
						curJoint = joints.get(j);
						children = curJoint.getChildFigures();
						
						for(int k = 0, kLen = children.size();k < kLen;k++) {
							figBranchId = children.get(k).getId();
							childFig = null;
							
							for(i2 = figures.size() - 1;i2 >= 0;i2--) {
								if(figures.get(i2).getId() == figBranchId) {
									childFig = figures.get(i2);
									break;
								}
							}
							
							if(childFig != null) {
								childFig.attachToJoint((Actor)figures.get(c).getChild(curJoint.getIndex()), true);
								
								fig = figureSnapshots.get(i2);
								
								fig.setJoint((Actor)figureSnapshots.get(c).getChild(curJoint.getIndex()));
							}
						}
					}
					
				}
			}
		}
		
		this.backgroundColor = new Color(1f, 1f, 1f, 1f);
		this.gradientColor = new Color(0.5f, 0.5f, 0.5f, 1f);
		
		this.cameraState = new CameraState(this);
		
		if(copyProperties) {
			this.soundLibraryID = from.getSoundLibraryID();
			this.soundVolume = from.getSoundVolume();
			this.soundPan = from.getSoundPan();
			this.soundPitch = from.getSoundPitch();
		} else {
			this.soundLibraryID = -1;
			this.soundVolume = 1f;
			this.soundPan = 0f;
			this.soundPitch = 1f;
		}
	}
}
