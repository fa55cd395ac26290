/*
 * Shows one checkbox for each group of properties that can be pasted from a copied
 * StickfigurePropertiesBundle. When Paste is clicked, it passes the bundle, the target figure and
 * each checkbox's state to the canvas module's actuallyPasteStickfigurePropertiesBundle.
 * initialize stores the bundle and target and builds the rows, so it must run before the dialog is
 * shown, since dialogResult reads those fields on a click. Cancel carries false, and nothing is
 * pasted.
 */
package org.pelmelix.fentavik.animationscreen.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.modules.CanvasModule;
import org.pelmelix.fentavik.animationscreen.modules.Module;
import org.pelmelix.fentavik.data.StickfigurePropertiesBundle;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/**
 * Lets the user choose which of the copied properties to paste onto a stickfigure; Paste hands
 * the choice to the canvas, which pastes them.
 */
public class PasteStickfigurePropertiesBundleDialog extends DialogWrapper {
	
	private CanvasModule _canvasModuleRef;
	private StickfigurePropertiesBundle _bundleRef;
	private Stickfigure _targetRef;
	private CheckBox _colorCheckbox, _jointRotationCheckbox, _segmentSettingsCheckbox, _figureRotationCheckbox,
			_figureFlipCheckbox, _layeringPositionCheckbox, _resetNodeBranchesCheckbox;
	
	public PasteStickfigurePropertiesBundleDialog(AnimationScreen animationScreenRef, CanvasModule canvasModuleRef) {
		super(animationScreenRef);
		_canvasModuleRef = canvasModuleRef;
	}
	
	@Override
	public void dispose() {
		_canvasModuleRef = null;
		_bundleRef = null;
		_targetRef = null;
		super.dispose();
	}
	
	@Override
	protected void dialogResult(Object object) {
		// Each button was added with a Boolean, so the cast holds; the checkboxes are read at
		// click time, so the states the user set up to then are what count.
		if ((Boolean)object) {
			_canvasModuleRef.actuallyPasteStickfigurePropertiesBundle(_targetRef, _bundleRef, _colorCheckbox.isChecked(),
					_jointRotationCheckbox.isChecked(), _segmentSettingsCheckbox.isChecked(), _figureRotationCheckbox.isChecked(),
					_figureFlipCheckbox.isChecked(), _layeringPositionCheckbox.isChecked(), _resetNodeBranchesCheckbox.isChecked());
		}
	}
	
	public void initialize(StickfigurePropertiesBundle bundle, Stickfigure target) {
		super.initialize(App.localize("pastePropertiesTitle"));
		_bundleRef = bundle;
		_targetRef = target;
		
		// Color, joint rotation and segment settings start checked; figure rotation, flip,
		// layering position and the node branch reset start unchecked, so a plain Paste passes
		// false for those.
		_colorCheckbox = addCheckbox("pasteColor", true);
		_jointRotationCheckbox = addCheckbox("pasteJointRotation", true);
		_segmentSettingsCheckbox = addCheckbox("pasteSegmentSettings", true);
		_figureRotationCheckbox = addCheckbox("pasteFigureRotation", false);
		_figureFlipCheckbox = addCheckbox("pasteFigureFlip", false);
		_layeringPositionCheckbox = addCheckbox("pasteLayeringPosition", false);
		_resetNodeBranchesCheckbox = addCheckbox("resetNodeBranches", false);
		
		TextButton button = createTextButton(App.localize("paste"));
		addButton(button, true);
		
		button = createTextButton(App.localize("noCancel"));
		addButton(button, false);
	}
	
	private CheckBox addCheckbox(String key, boolean checked) {
		// The leading space puts a gap between the box and its localized label; each checkbox gets
		// its own row, aligned left.
		CheckBox checkbox = new CheckBox(" " + App.localize(key), Module.getCheckBoxStyle());
		checkbox.setChecked(checked);
		addContent(checkbox).align(Align.left);
		addContentRow();
		return checkbox;
	}
}
