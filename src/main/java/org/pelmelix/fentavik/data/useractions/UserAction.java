package org.pelmelix.fentavik.data.useractions;

import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

/**
 * An undoable edit, kept by SessionData's undo stack. Actions are handed out by
 * SessionData.getUserAction, each made with a public constructor taking the AnimationScreen, then
 * initialized by the caller. reset() readies an action for reuse; dispose() ends it.
 */
public abstract class UserAction implements Disposable, Pool.Poolable {

	public abstract void undo();

	public abstract void redo();
}
