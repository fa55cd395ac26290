/*
 * Shows a two-column tool table with a centered title and a prompt asking the user to select a
 * stickfigure. A message set through setMessage is placed above that prompt on the next update
 * call, and initialize must run before update.
 */
package org.pelmelix.fentavik.animationscreen.modules.tooltables;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.modules.IAnimationBasedModule;
import org.pelmelix.fentavik.animationscreen.modules.Module;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionData;

public class UserChooseStickfigureToolTable extends ToolTable{
	private Label _titleLabel;
	private Label _promptLabel;
	
	/**
	 * Text shown above the prompt; initialize resets it to empty, so a message set earlier is
	 * dropped.
	 */
	private String _message;

	public UserChooseStickfigureToolTable(IAnimationBasedModule module, ProjectData projectData, SessionData sessionData){
		super(module, projectData, sessionData);
	}
	
	public void dispose(){
		_titleLabel = null;
		_promptLabel = null;
		_message = null;
		super.dispose();
	}
	
	public void initialize(Drawable background){
		super.initialize(background);
		_message = "";
		_titleLabel = createToolLabel(App.localize("selectStickfigure"), Align.center, Module.getToolsTitleLabelStyle());
		add(_titleLabel).colspan(2).fillX();
		row();
		_promptLabel = createToolLabel(App.localize("selectStickfigureInfo"), Align.center, Module.getToolsLabelStyle());
		add(_promptLabel).colspan(2).fillX();
	}
	
	/**
	 * With the empty starting message, the prompt begins with two blank lines.
	 */
	public void update(){
		_promptLabel.setText(_message + "\n\n" + App.localize("selectStickfigureInfo"));
	}
	
	/**
	 * Only stores the text, so nothing changes on screen until update runs.
	 */
	public void setMessage(String message){
		_message = message;
	}
}
