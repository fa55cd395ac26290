package org.pelmelix.fentavik.animationscreen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.modules.CanvasModule;
import org.pelmelix.fentavik.animationscreen.modules.FramesModule;
import org.pelmelix.fentavik.data.IFrameData;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.stickfigure.INode;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;
import org.pelmelix.framework.AppWindow;
import org.pelmelix.framework.DesktopPlatform;

/**
 * The animation screen in a real window (AppWindow, under Xvfb), with its canvas as the screen
 * joins it, and the user's hand on it: touches go through App.inputMultiplexer at points of the
 * canvas, in canvas coordinates, whatever the zoom and pan. The screen draws each frame before
 * the step runs, so what a step does shows in the next one.
 */
public class CanvasWindow {
	public final AppWindow window;
	public final AnimationScreen screen;
	public final CanvasModule canvas;
	public final FramesModule frames;

	/** The window of an app whose animation screen has loaded. */
	public CanvasWindow(AppWindow window) {
		this.window = window;
		screen = (AnimationScreen) window.app.getScreen();
		canvas = window.find(CanvasModule.class, c -> true);
		frames = window.find(FramesModule.class, m -> true);
	}

	/**
	 * Opens the animation screen on the project, without the splash, and runs the steps, one a
	 * frame; a step that returns true hands on to the next one.
	 */
	@SafeVarargs
	@SuppressWarnings("unchecked")
	public static void run(ProjectData project, Predicate<CanvasWindow>... steps) {
		CanvasWindow[] canvasWindow = new CanvasWindow[1];
		List<Predicate<AppWindow>> windowSteps = new ArrayList<>();
		windowSteps.add(w -> {
			w.app.setScreen(new AnimationScreen(w.app, project, false));
			return true;
		});
		windowSteps.add(w -> {
			if (w.find(CanvasModule.class, c -> true) == null) {
				return false;
			}
			canvasWindow[0] = new CanvasWindow(w);
			return true;
		});
		for (Predicate<CanvasWindow> step : steps) {
			windowSteps.add(w -> step.test(canvasWindow[0]));
		}
		AppWindow.run(new App(new DesktopPlatform()), 1, windowSteps.toArray(new Predicate[0]));
	}

	/** A new project, as the splash screens make it: one empty frame. */
	public static ProjectData newProject() {
		ProjectData project = new ProjectData();
		project.newProject();
		return project;
	}

	public SessionData session() {
		return screen.getSessionData();
	}

	public IFrameData frame() {
		return frames.getCurrentFrame();
	}

	/**
	 * Puts a stickfigure on the current frame with its main node (the hips) at the point: a body
	 * 120 long going up, a head, two arms and two legs.
	 */
	public Stickfigure addStickfigure(float x, float y) {
		Stickfigure figure = new Stickfigure(0);
		StickNode hips = figure.getMainNode();
		StickNode body = hips.addChildNode(120f, 90f, 16, 0);
		body.addChildNode(50f, 0f, 16, 2);
		body.addChildNode(90f, 130f, 12, 0);
		body.addChildNode(90f, 230f, 12, 0);
		hips.addChildNode(120f, 250f, 14, 0);
		hips.addChildNode(120f, 290f, 14, 0);
		figure.setPosition(x, y);
		// As the canvas does with new nodes: their positions are worked out before they are read.
		hips.flagPositionAsDirty();
		figure.validateDirtyNodes();
		frame().addFigure(figure, -1, frames.getFramesContainer());
		canvas.setNeedsToBeDrawn();
		return figure;
	}

	/**
	 * Puts the session on the screen (0 animation, 1 create, 2 movieclip) and tells the canvas, as
	 * the screen does when it changes screens. Nothing in the program opens the create screen yet.
	 */
	public void showScreen(int screen) {
		session().setScreen(screen);
		canvas.onSessionScreenChange();
	}

	/** The body segment of a figure from addStickfigure: its node is the neck. */
	public static StickNode body(Stickfigure figure) {
		return figure.getMainNode().getChildrenNodes().get(0);
	}

	/** The point of the screen, as the mouse gives it, that shows the point of the canvas. */
	public Vector2 toScreen(float canvasX, float canvasY) {
		// The canvas shows canvas point x at zoomPosition + (x - zoomPosition) * zoom, around its middle.
		float zoom = 1f / (canvas.getZoomedCanvasX(1f) - canvas.getZoomedCanvasX(0f));
		float localX = (canvasX - canvas.getZoomPositionX()) * zoom + canvas.getWidth() * 0.5f;
		float localY = (canvasY - canvas.getZoomPositionY()) * zoom + canvas.getHeight() * 0.5f;
		return canvas.getStage().stageToScreenCoordinates(new Vector2(canvas.getX() + localX, canvas.getY() + localY));
	}

	public void touchDown(float canvasX, float canvasY) {
		Vector2 point = toScreen(canvasX, canvasY);
		App.inputMultiplexer.touchDown((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
	}

	public void touchDragged(float canvasX, float canvasY) {
		Vector2 point = toScreen(canvasX, canvasY);
		App.inputMultiplexer.touchDragged((int) point.x, (int) point.y, 0);
	}

	public void touchUp(float canvasX, float canvasY) {
		Vector2 point = toScreen(canvasX, canvasY);
		App.inputMultiplexer.touchUp((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
	}

	/** A tap at the point of the canvas. */
	public void tap(float canvasX, float canvasY) {
		touchDown(canvasX, canvasY);
		touchUp(canvasX, canvasY);
	}

	/**
	 * Presses at the first point, moves to the second in steps and lets go there; the points are
	 * where the canvas shows them when the drag begins, so a drag that pans the view ends there.
	 */
	public void drag(float fromX, float fromY, float toX, float toY) {
		dragOnScreen(toScreen(fromX, fromY), toScreen(toX, toY));
	}

	private static void dragOnScreen(Vector2 from, Vector2 to) {
		App.inputMultiplexer.touchDown((int) from.x, (int) from.y, 0, Input.Buttons.LEFT);
		for (int i = 1; i <= 4; i++) {
			App.inputMultiplexer.touchDragged((int) (from.x + (to.x - from.x) * i / 4f), (int) (from.y + (to.y - from.y) * i / 4f), 0);
		}
		App.inputMultiplexer.touchUp((int) to.x, (int) to.y, 0, Input.Buttons.LEFT);
	}

	/** The quick resize tool's handle or button of the name (see QuickResizeTool), or null. */
	public Actor tool(String name) {
		return canvas.findActor(name);
	}

	/** Taps the quick resize tool's button of the name. */
	public void tapTool(String name) {
		window.click(tool(name));
	}

	/** Drags the quick resize tool's handle of the name by (dx, dy) in the stage, canvas units at zoom 1. */
	public void dragTool(String name, float dx, float dy) {
		Actor handle = tool(name);
		Vector2 from = handle.localToStageCoordinates(new Vector2(handle.getWidth() * 0.5f, handle.getHeight() * 0.5f));
		Vector2 to = canvas.getStage().stageToScreenCoordinates(new Vector2(from.x + dx, from.y + dy));
		dragOnScreen(canvas.getStage().stageToScreenCoordinates(from), to);
	}

	/** Drags the node, from where it is shown, to the point of the canvas. */
	public void dragNode(INode node, float toX, float toY) {
		drag(node.getGlobalX(), node.getGlobalY(), toX, toY);
	}
}
