package org.pelmelix.fentavik.animationscreen.modules.tooltables;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.modules.IAnimationBasedModule;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionData;

/**
 * A table of tools shown in a tools module. Subclasses build their widgets in initialize.
 */
public class ToolTable extends Table {
	protected IAnimationBasedModule _animationToolsModuleRef;
	protected ProjectData _projectDataRef;
	protected SessionData _sessionDataRef;

	public ToolTable(IAnimationBasedModule module, ProjectData projectData, SessionData sessionData) {
		_animationToolsModuleRef = module;
		_projectDataRef = projectData;
		_sessionDataRef = sessionData;
	}

	public void dispose() {
		clear();
		_animationToolsModuleRef = null;
		_projectDataRef = null;
		_sessionDataRef = null;
	}

	public void initialize(Drawable background) {
		setBackground(background);
		pad(20 * App.assetScaling);
		defaults().space(10 * App.assetScaling).expandX();
	}

	/** The module that shows this table, to be redrawn when the table changes. */
	public IAnimationBasedModule getModule() {
		return _animationToolsModuleRef;
	}

	/** A wrapping label in the style, its lines aligned as the libGDX Align value says. */
	protected Label createToolLabel(String text, int align, Label.LabelStyle style) {
		Label label = new Label(text, style);
		label.setAlignment(align);
		label.setWrap(true);
		return label;
	}
}
