/*
 * Helpers for the undo tests: builds a session on an AnimationScreen made inside GLWindow.run, and
 * turns a stick figure into one text line so whole figure states compare with a single
 * assertEquals.
 */
package org.pelmelix.fentavik.data.useractions;

import java.util.function.Supplier;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.stickfigure.StickNode;
import org.pelmelix.fentavik.stickfigure.Stickfigure;
import org.pelmelix.framework.DesktopPlatform;
import org.pelmelix.framework.GLWindow;

/** For the undo action tests: a session of a screen made in a GL window, and a figure's state as text. */
final class UndoTesting {
	static SessionData session() {
		// The supplier reads App.platform only when screen() calls it, after the platform is set
		// inside the run.
		return new SessionData(screen(() -> new AnimationScreen(new App(App.platform), new ProjectData(), false)));
	}

	static <T extends AnimationScreen> T screen(Supplier<T> screen) {
		// A one-element array carries the screen out of the lambda, whose captured locals must be
		// effectively final; made[0] is read after run returns, so the screen must be built by
		// then.
		Object[] made = new Object[1];
		GLWindow.run(() -> {
			App.platform = new DesktopPlatform();
			made[0] = screen.get();
		});
		@SuppressWarnings("unchecked")
		T madeScreen = (T) made[0];
		return madeScreen;
	}

	/** The figure's place and, in draw order, each node with its parent, children, place, shape, color and polyfill. */
	static String state(Stickfigure figure) {
		// Recomputes dirty nodes first so the global positions read below are current.
		figure.validateDirtyNodes();
		StringBuilder state = new StringBuilder(round(figure.getX()) + "," + round(figure.getY()));
		for (int i = 0; i < figure.getNodeCount(false); i++) {
			StickNode node = figure.getNodeAtDrawOrderIndex(i);
			// Nodes are named by identity hash, so the text matches only while the same node
			// objects hold the same links; a node replaced by a new object changes it.
			state.append(" | ").append(id(node)).append('<').append(id(node.getParentNode())).append(' ');
			for (StickNode child : node.getChildrenNodes()) {
				state.append(id(child)).append(',');
			}
			state.append(' ').append(round(node.getGlobalX())).append(',').append(round(node.getGlobalY()))
					.append(" l").append(round(node.getLength())).append(" s").append(round(node.getScale()))
					.append(" t").append(node.getThickness()).append(" c").append(node.getSegmentCurve())
					.append(" type").append(node.getLimbType()).append(' ').append(node.getColor());
			if (node.isPolyfillAnchor()) {
				state.append(" polyfill");
				for (StickNode polynode : node.getPolynodeChildren()) {
					state.append(',').append(id(polynode));
				}
			}
		}
		return state.toString();
	}

	/**
	 * Keeps hundredths: 10.004 gives 1000 and 10.006 gives 1001, so tiny float drift after undo
	 * does not break equality.
	 */
	private static long round(float value) {
		return Math.round(value * 100f);
	}

	private static int id(StickNode node) {
		return System.identityHashCode(node);
	}
}
