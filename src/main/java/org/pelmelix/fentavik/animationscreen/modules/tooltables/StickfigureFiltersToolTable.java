/*
 * Builds and runs a two-column scene2d panel for the filters of the selected stickfigure: opacity,
 * inverted colour, saturation, tint colour and amount, blur with horizontal and vertical switches,
 * glow colour and amount, and clearing, copying and pasting the whole filter set. Each user action
 * goes through a private handler that reads the matching widget, clamps the value where it is
 * numeric, and passes it to the AnimateToolsModule reference, which applies the change. Values
 * flow back through update, which reads the selected stickfigure from the session data and
 * rewrites every control. The widgets exist only between initialize and dispose, so initialize
 * must run before update or setShowFilters. When the platform is not pro, every control below the
 * opacity section is faded and made untouchable.
 */
package org.pelmelix.fentavik.animationscreen.modules.tooltables;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import java.util.Locale;

import org.pelmelix.framework.ColorPicker;
import org.pelmelix.framework.RepeatingTextButton;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.modules.AnimateToolsModule;
import org.pelmelix.fentavik.animationscreen.modules.Module;
import org.pelmelix.fentavik.data.ProjectData;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

public class StickfigureFiltersToolTable extends ToolTable {

	/**
	 * These widget references stay null until initialize builds them, and dispose sets them back
	 * to null. setShowFilters and update use them without null checks, so those methods need
	 * initialize to have run first and dispose not to have run yet.
	 */
	private Label			_titleLabel;
	private CheckBox		_showFiltersButton;
	private TextField		_stickfigureTransparencyTextField;
	/**
	 * Each numeric filter has a "-" and "+" pair. Each button steps the value by 0.05 in its
	 * direction, both on a released tap and through its repeatFunction override.
	 */
	private RepeatingTextButton _stickfigureTransparencyButtonMinus, _stickfigureTransparencyButtonPlus;
	private CheckBox		_invertColorButton;
	private TextField		_stickfigureTintTextField;
	private RepeatingTextButton _stickfigureTintButtonMinus, _stickfigureTintButtonPlus;
	private TextField		_stickfigureSaturationTextField;
	private RepeatingTextButton _stickfigureSaturationButtonMinus, _stickfigureSaturationButtonPlus;
	private TextField		_stickfigureBlurTextField;
	private RepeatingTextButton _stickfigureBlurButtonMinus, _stickfigureBlurButtonPlus;
	private CheckBox		_hBlurButton;
	private CheckBox		_vBlurButton;
	private TextField		_stickfigureGlowTextField;
	private RepeatingTextButton _stickfigureGlowButtonMinus, _stickfigureGlowButtonPlus;
	private TextButton		_clearFiltersButton;
	private TextButton		_copyFiltersButton;
	private TextButton		_pasteFiltersButton;	
	/**
	 * The two pickers are the only widgets that dispose releases through their own dispose call.
	 * The other widgets are only dereferenced.
	 */
	private ColorPicker		_stickfigureTintColorPicker;
	private ColorPicker		_stickfigureGlowColorPicker;

	/**
	 * Only stores the references in ToolTable. No widgets are built until initialize runs.
	 */
	public StickfigureFiltersToolTable(AnimateToolsModule animationToolsModule, ProjectData projectDataRef, SessionData sessionData) {
		super(animationToolsModule, projectDataRef, sessionData);
	}
	/**
	 * Drops every widget reference and releases the two colour pickers before the parent table
	 * cleans up.
	 */
	@Override
	public void dispose() {
		_titleLabel = null;
		
		_showFiltersButton = null;
		
		_stickfigureTransparencyTextField = null;
		_stickfigureTransparencyButtonMinus = null;
		_stickfigureTransparencyButtonPlus = null;
		
		_invertColorButton = null;
		
		_stickfigureTintTextField = null;
		_stickfigureTintButtonMinus = null;
		_stickfigureTintButtonPlus = null;
		
		_stickfigureSaturationTextField = null;
		_stickfigureSaturationButtonMinus = null;
		_stickfigureSaturationButtonPlus = null;
		
		_stickfigureBlurTextField = null;
		_stickfigureBlurButtonMinus = null;
		_stickfigureBlurButtonPlus = null;
		_hBlurButton = null;
		_vBlurButton = null;
		
		_stickfigureGlowTextField = null;
		_stickfigureGlowButtonMinus = null;
		_stickfigureGlowButtonPlus = null;
		
		_clearFiltersButton = null;
		_copyFiltersButton = null;
		_pasteFiltersButton = null;
		
		// The null checks let dispose run safely when initialize never ran, or when dispose is
		// called twice.
		if(_stickfigureTintColorPicker != null) {
			_stickfigureTintColorPicker.dispose();
			_stickfigureTintColorPicker = null;
		}
		
		if(_stickfigureGlowColorPicker != null) {
			_stickfigureGlowColorPicker.dispose();
			_stickfigureGlowColorPicker = null;
		}
		
		// The parent dispose runs last, after this class has released its own pickers.
		super.dispose();
	}	
	/**
	 * Lays the panel out row by row in two columns. Headers, info text, separators and the clear
	 * button span both columns. Each filter puts its label or picker on the left and its input on
	 * the right, followed by a row with the "-" button right-aligned and the "+" button
	 * left-aligned, so the two meet at the column boundary.
	 */
	public void initialize(TextureAtlas atlas, Drawable drawable_tableGrayBackground) {
		// Lets ToolTable apply the gray background before any row is added.
		super.initialize(drawable_tableGrayBackground);
		
		// The title uses the tools title style, while the other labels use the default style of
		// createToolLabel.
		_titleLabel = createToolLabel(App.bundle.format("stickfigureFilters"), Align.center, Module.getToolsTitleLabelStyle());
		add(_titleLabel).colspan(2).fillX();
		row();
		
		Label label1 = createToolLabel(App.bundle.format("stickfigureFiltersInfo"), Align.center);
		add(label1).fillX().colspan(2);
		row();
		
		Label label2 = createToolLabel(App.bundle.format("showFilters"), Align.center);
		add(label2).fillX();
		
		_showFiltersButton = new CheckBox("", Module.getCheckBoxStyle());
		// Starts checked, so filters are shown until the module or setShowFilters says otherwise.
		_showFiltersButton.setChecked(true);
		_showFiltersButton.addListener(new ClickListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				// Only the first pointer triggers the action, and not the touch-up that a cancelled
				// touch focus sends at Integer.MIN_VALUE. super.touchUp runs first to keep the
				// ClickListener's pressed state correct. The checkbox's own listener was added
				// before this one, so isChecked already holds the toggled state here.
				if(!(x <= Integer.MIN_VALUE / 2) && pointer == 0) {
					onShowFiltersClick();
				}
			}
		});
		add(_showFiltersButton);
		row();
		
		// Each separator image spans both columns with equal padding above and below, and marks
		// the end of one filter group.
		add(new Image(atlas.findRegion("separator")))
		.colspan(2).padTop(getSeparatorPadding()).padBottom(getSeparatorPadding()).fillX();
		row();		

		Label label4 = createToolLabel(App.bundle.format("opacity"), Align.center);
		add(label4).fillX();
		// The field starts at "1.00" with a width limit of 4, which fits the two-decimal text that
		// the setters and update write.
		_stickfigureTransparencyTextField = createTextField("1.00", 4, new FloatFilter());
		// Applies the typed value on every character but passes false, so the text is not
		// rewritten while the user is still typing. A partial entry such as "0." is still sent to
		// the module at once.
		_stickfigureTransparencyTextField.setTextFieldListener(new TextField.TextFieldListener() {
			@Override
			public void keyTyped(TextField textField, char c) {
				onSetStickfigureTransparencyEnter(false);
			}
		});
		_stickfigureTransparencyTextField.addListener(new ClickListener() {
			// On Enter, the value is applied again with true, so the field is replaced by the
			// clamped value in two-decimal form. Returning false leaves the key event unhandled,
			// so the field's other listeners still receive it.
			public boolean keyDown (InputEvent event, int keycode) {
				if(keycode == Input.Keys.ENTER) {
					onSetStickfigureTransparencyEnter(true);
					// Hides the on-screen keyboard once Enter confirms the entry.
					Gdx.input.setOnscreenKeyboardVisible(false);
				}
				return false;
			}
		});
		add(_stickfigureTransparencyTextField)
		.size(getInputWidth(), getInputHeight())
		.align(Align.left);
		row();

		// The anonymous subclass routes the button's repeatFunction to the same step handler that
		// a tap uses, so holding and tapping change the value by the same 0.05.
		_stickfigureTransparencyButtonMinus = new RepeatingTextButton("-", Module.getIncrementButtonStyle(), 0.2f) {
			@Override protected void repeatFunction() {onTransparencyButtonClick(-1);}
		};
		// Lets the "-" label wrap and pads it horizontally by 4 units times the asset scaling, so
		// the button width follows the display scale.
		_stickfigureTransparencyButtonMinus.getLabel().setWrap(true);
		_stickfigureTransparencyButtonMinus.getCell(_stickfigureTransparencyButtonMinus.getLabel())
		.pad(0, 4 * App.assetScaling, 0, 4 * App.assetScaling);
		_stickfigureTransparencyButtonMinus.addListener(new ClickListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				// A press count is started only when ClickListener accepted the press. A press it
				// refuses never starts a count.
				boolean b = super.touchDown(event, x, y, pointer, button);
				if (b) {
					((RepeatingTextButton)event.getListenerActor()).beginPressCount();
				}
				return b;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// stopPressCount runs on every touch-up, before the pointer and cancel check. A
				// cancelled or secondary-pointer release therefore still ends the count even
				// though no step is applied.
				super.touchUp(event, x, y, pointer, button);
				((RepeatingTextButton)event.getListenerActor()).stopPressCount();
				if(!(x <= Integer.MIN_VALUE / 2) && pointer == 0) {
					onTransparencyButtonClick(-1);
				}
			}
		});
		// Right-aligned in the left column so it sits next to the "+" button in the right column.
		add(_stickfigureTransparencyButtonMinus)
			.align(Align.right);

		_stickfigureTransparencyButtonPlus = new RepeatingTextButton("+", Module.getIncrementButtonStyle(), 0.2f) {
			@Override protected void repeatFunction() {onTransparencyButtonClick(1);}
		};
		_stickfigureTransparencyButtonPlus.getLabel().setWrap(true);
		_stickfigureTransparencyButtonPlus.getCell(_stickfigureTransparencyButtonPlus.getLabel())
		.pad(0, 4 * App.assetScaling, 0, 4 * App.assetScaling);
		_stickfigureTransparencyButtonPlus.addListener(new ClickListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				boolean b = super.touchDown(event, x, y, pointer, button);
				if (b) {
					((RepeatingTextButton)event.getListenerActor()).beginPressCount();
				}
				return b;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {				
				super.touchUp(event, x, y, pointer, button);
				((RepeatingTextButton)event.getListenerActor()).stopPressCount();
				if(!(x <= Integer.MIN_VALUE / 2) && pointer == 0) {
					onTransparencyButtonClick(1);
				}
			}
		});
		add(_stickfigureTransparencyButtonPlus)
			.align(Align.left);
		row();
		
		add(new Image(atlas.findRegion("separator")))
		.colspan(2).padTop(getSeparatorPadding()).padBottom(getSeparatorPadding()).fillX();
		row();		
		
		// For non-pro builds, a full-width notice is inserted above each restricted group: invert,
		// saturation, tint, blur and glow. The matching controls are disabled near the end of
		// initialize.
		if(!App.platform.isPro()) {
			Label label11 = createToolLabel(App.bundle.format("proOnly"), Align.center);
			add(label11).fillX().colspan(2);
			row();
		}		
		Label label3 = createToolLabel(App.bundle.format("invertColor"), Align.center);
		add(label3).fillX();
		// No initial check state is set here. update copies the selected stickfigure's inverted
		// flag into the box.
		_invertColorButton = new CheckBox("", Module.getCheckBoxStyle());
		_invertColorButton.addListener(new ClickListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				if(!(x <= Integer.MIN_VALUE / 2) && pointer == 0) {
					onInvertColorButtonClick();
				}
			}
		});
		add(_invertColorButton);
		row();
		
		add(new Image(atlas.findRegion("separator")))
		.colspan(2).padTop(getSeparatorPadding()).padBottom(getSeparatorPadding()).fillX();
		row();		
		
		if(!App.platform.isPro()) {
			Label label11 = createToolLabel(App.bundle.format("proOnly"), Align.center);
			add(label11).fillX().colspan(2);
			row();
		}			
		Label label5 = createToolLabel(App.bundle.format("saturation"), Align.center);
		add(label5).fillX();
		// Saturation starts at "1.00", the same text as opacity, but its setter accepts a wider
		// range, from 0 to 2.
		_stickfigureSaturationTextField = createTextField("1.00", 4, new FloatFilter());
		_stickfigureSaturationTextField.setTextFieldListener(new TextField.TextFieldListener() {
			@Override
			public void keyTyped(TextField textField, char c) {
				onSetStickfigureSaturationEnter(false);
			}
		});
		_stickfigureSaturationTextField.addListener(new ClickListener() {
			public boolean keyDown (InputEvent event, int keycode) {
				if(keycode == Input.Keys.ENTER) {
					onSetStickfigureSaturationEnter(true);
					Gdx.input.setOnscreenKeyboardVisible(false);
				}
				return false;
			}
		});
		add(_stickfigureSaturationTextField)
			.size(getInputWidth(), getInputHeight())
			.align(Align.left);
		row();

		_stickfigureSaturationButtonMinus = new RepeatingTextButton("-", Module.getIncrementButtonStyle(), 0.2f) {
			@Override protected void repeatFunction() {onSaturationButtonClick(-1);}
		};
		_stickfigureSaturationButtonMinus.getLabel().setWrap(true);
		_stickfigureSaturationButtonMinus.getCell(_stickfigureSaturationButtonMinus.getLabel())
		.pad(0, 4 * App.assetScaling, 0, 4 * App.assetScaling);
		_stickfigureSaturationButtonMinus.addListener(new ClickListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				boolean b = super.touchDown(event, x, y, pointer, button);
				if (b) {
					((RepeatingTextButton)event.getListenerActor()).beginPressCount();
				}
				return b;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				((RepeatingTextButton)event.getListenerActor()).stopPressCount();
				if(!(x <= Integer.MIN_VALUE / 2) && pointer == 0) {
					onSaturationButtonClick(-1);
				}
			}
		});
		add(_stickfigureSaturationButtonMinus)
			.align(Align.right);

		_stickfigureSaturationButtonPlus = new RepeatingTextButton("+", Module.getIncrementButtonStyle(), 0.2f) {
			@Override protected void repeatFunction() {onSaturationButtonClick(1);}
		};
		_stickfigureSaturationButtonPlus.getLabel().setWrap(true);
		_stickfigureSaturationButtonPlus.getCell(_stickfigureSaturationButtonPlus.getLabel())
		.pad(0, 4 * App.assetScaling, 0, 4 * App.assetScaling);
		_stickfigureSaturationButtonPlus.addListener(new ClickListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				boolean b = super.touchDown(event, x, y, pointer, button);
				if (b) {
					((RepeatingTextButton)event.getListenerActor()).beginPressCount();
				}
				return b;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {				
				super.touchUp(event, x, y, pointer, button);
				((RepeatingTextButton)event.getListenerActor()).stopPressCount();
				if(!(x <= Integer.MIN_VALUE / 2) && pointer == 0) {
					onSaturationButtonClick(1);
				}
			}
		});
		add(_stickfigureSaturationButtonPlus)
			.align(Align.left);
		row();
		
		add(new Image(atlas.findRegion("separator")))
		.colspan(2).padTop(getSeparatorPadding()).padBottom(getSeparatorPadding()).fillX();
		row();		
		
		if(!App.platform.isPro()) {
			Label label11 = createToolLabel(App.bundle.format("proOnly"), Align.center);
			add(label11).fillX().colspan(2);
			row();
		}	
		Label label6 = createToolLabel(App.bundle.format("tint"), Align.center);
		// The tint label takes a whole row. The picker and the amount field share the next row,
		// picker on the left and field on the right.
		add(label6).colspan(2).fillX();
		row();
		
		// Copy from the picker stores this picker's colour in the session data, so another picker
		// can use it. A null colour is skipped and leaves the stored copy as it was.
		_stickfigureTintColorPicker = new ColorPicker(Module.getNormalButtonStyle(),
				atlas, 10 * App.assetScaling) {
			@Override public void onCopyColorClick() {
				Color c = _stickfigureTintColorPicker.getColor();
				if(c != null) {
					_sessionDataRef.setCopiedColorPickerData(c);
				}
			}
		};
		// The tint colour starts as opaque white, and the amount starts at "0.00".
		_stickfigureTintColorPicker.setColor(1, 1, 1, 1);
		// A picker change sends the new colour to the module and then asks the module to redraw,
		// so the tint appears without waiting for another event.
		_stickfigureTintColorPicker.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				onStickfigureTintColorSelect();
				_animationToolsModuleRef.setNeedsToBeDrawn();
			}
		});
		add(_stickfigureTintColorPicker).width(getInputWidth()).height(getInputHeight()).align(Align.right);

		// Same typing and Enter rules as the opacity field, but the tint amount starts at "0.00"
		// and clamps to the range 0 to 1.
		_stickfigureTintTextField = createTextField("0.00", 4, new FloatFilter());
		_stickfigureTintTextField.setTextFieldListener(new TextField.TextFieldListener() {
			@Override
			public void keyTyped(TextField textField, char c) {
				onSetStickfigureTintAmountEnter(false);
			}
		});
		_stickfigureTintTextField.addListener(new ClickListener() {
			public boolean keyDown (InputEvent event, int keycode) {
				if(keycode == Input.Keys.ENTER) {
					onSetStickfigureTintAmountEnter(true);
					Gdx.input.setOnscreenKeyboardVisible(false);
				}
				return false;
			}
		});
		add(_stickfigureTintTextField)
			.size(getInputWidth(), getInputHeight())
			.align(Align.left);
		row();

		_stickfigureTintButtonMinus = new RepeatingTextButton("-", Module.getIncrementButtonStyle(), 0.2f) {
			@Override protected void repeatFunction() {onTintAmountButtonClick(-1);}
		};
		_stickfigureTintButtonMinus.getLabel().setWrap(true);
		_stickfigureTintButtonMinus.getCell(_stickfigureTintButtonMinus.getLabel())
		.pad(0, 4 * App.assetScaling, 0, 4 * App.assetScaling);
		_stickfigureTintButtonMinus.addListener(new ClickListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				boolean b = super.touchDown(event, x, y, pointer, button);
				if (b) {
					((RepeatingTextButton)event.getListenerActor()).beginPressCount();
				}
				return b;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				((RepeatingTextButton)event.getListenerActor()).stopPressCount();
				if(!(x <= Integer.MIN_VALUE / 2) && pointer == 0) {
					onTintAmountButtonClick(-1);
				}
			}
		});
		add(_stickfigureTintButtonMinus)
			.align(Align.right);

		_stickfigureTintButtonPlus = new RepeatingTextButton("+", Module.getIncrementButtonStyle(), 0.2f) {
			@Override protected void repeatFunction() {onTintAmountButtonClick(1);}
		};
		_stickfigureTintButtonPlus.getLabel().setWrap(true);
		_stickfigureTintButtonPlus.getCell(_stickfigureTintButtonPlus.getLabel())
		.pad(0, 4 * App.assetScaling, 0, 4 * App.assetScaling);
		_stickfigureTintButtonPlus.addListener(new ClickListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				boolean b = super.touchDown(event, x, y, pointer, button);
				if (b) {
					((RepeatingTextButton)event.getListenerActor()).beginPressCount();
				}
				return b;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {				
				super.touchUp(event, x, y, pointer, button);
				((RepeatingTextButton)event.getListenerActor()).stopPressCount();
				if(!(x <= Integer.MIN_VALUE / 2) && pointer == 0) {
					onTintAmountButtonClick(1);
				}
			}
		});
		add(_stickfigureTintButtonPlus)
			.align(Align.left);
		row();
		
		add(new Image(atlas.findRegion("separator")))
		.colspan(2).padTop(getSeparatorPadding()).padBottom(getSeparatorPadding()).fillX();
		row();		
		
		if(!App.platform.isPro()) {
			Label label11 = createToolLabel(App.bundle.format("proOnly"), Align.center);
			add(label11).fillX().colspan(2);
			row();
		}	
		
		// Blur follows the same label, field and step-button layout as opacity, with a start of
		// "0.00" and a range of 0 to 1.
		Label label7 = createToolLabel(App.bundle.format("blur"), Align.center);
		add(label7).fillX();
		
		_stickfigureBlurTextField = createTextField("0.00", 4, new FloatFilter());
		_stickfigureBlurTextField.setTextFieldListener(new TextField.TextFieldListener() {
			@Override
			public void keyTyped(TextField textField, char c) {
				onSetStickfigureBlurEnter(false);
			}
		});
		_stickfigureBlurTextField.addListener(new ClickListener() {
			public boolean keyDown (InputEvent event, int keycode) {
				if(keycode == Input.Keys.ENTER) {
					onSetStickfigureBlurEnter(true);
					Gdx.input.setOnscreenKeyboardVisible(false);
				}
				return false;
			}
		});
		add(_stickfigureBlurTextField)
			.size(getInputWidth(), getInputHeight())
			.align(Align.left);
		row();

		_stickfigureBlurButtonMinus = new RepeatingTextButton("-", Module.getIncrementButtonStyle(), 0.2f) {
			@Override protected void repeatFunction() {onBlurButtonClick(-1);}
		};
		_stickfigureBlurButtonMinus.getLabel().setWrap(true);
		_stickfigureBlurButtonMinus.getCell(_stickfigureBlurButtonMinus.getLabel())
		.pad(0, 4 * App.assetScaling, 0, 4 * App.assetScaling);
		_stickfigureBlurButtonMinus.addListener(new ClickListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				boolean b = super.touchDown(event, x, y, pointer, button);
				if (b) {
					((RepeatingTextButton)event.getListenerActor()).beginPressCount();
				}
				return b;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				((RepeatingTextButton)event.getListenerActor()).stopPressCount();
				if(!(x <= Integer.MIN_VALUE / 2) && pointer == 0) {
					onBlurButtonClick(-1);
				}
			}
		});
		add(_stickfigureBlurButtonMinus)
			.align(Align.right);

		_stickfigureBlurButtonPlus = new RepeatingTextButton("+", Module.getIncrementButtonStyle(), 0.2f) {
			@Override protected void repeatFunction() {onBlurButtonClick(1);}
		};
		_stickfigureBlurButtonPlus.getLabel().setWrap(true);
		_stickfigureBlurButtonPlus.getCell(_stickfigureBlurButtonPlus.getLabel())
		.pad(0, 4 * App.assetScaling, 0, 4 * App.assetScaling);
		_stickfigureBlurButtonPlus.addListener(new ClickListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				boolean b = super.touchDown(event, x, y, pointer, button);
				if (b) {
					((RepeatingTextButton)event.getListenerActor()).beginPressCount();
				}
				return b;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {				
				super.touchUp(event, x, y, pointer, button);
				((RepeatingTextButton)event.getListenerActor()).stopPressCount();
				if(!(x <= Integer.MIN_VALUE / 2) && pointer == 0) {
					onBlurButtonClick(1);
				}
			}
		});
		add(_stickfigureBlurButtonPlus)
			.align(Align.left);
		row();
		
		// Direction labels fill one row and their checkboxes the next, so each checkbox sits
		// centred under its label.
		Label hBlurLabel = createToolLabel(App.bundle.format("horizontal"), Align.center, Module.getToolsLabelStyle());
		add(hBlurLabel);
		
		Label vBlurLabel = createToolLabel(App.bundle.format("vertical"), Align.center, Module.getToolsLabelStyle());
		add(vBlurLabel);
		row();
		
		// The switch acts on release through onHBlurButtonClick. Setting its state in code, as
		// update does, does not reach the module.
		_hBlurButton = new CheckBox("", Module.getCheckBoxStyle());
		_hBlurButton.addListener(new ClickListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				if(!(x <= Integer.MIN_VALUE / 2) && pointer == 0) {
					onHBlurButtonClick();
				}
			}
		});
		add(_hBlurButton).align(Align.center);
		
		_vBlurButton = new CheckBox("", Module.getCheckBoxStyle());
		_vBlurButton.addListener(new ClickListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				if(!(x <= Integer.MIN_VALUE / 2) && pointer == 0) {
					onVBlurButtonClick();
				}
			}
		});
		add(_vBlurButton).align(Align.center);
		row();
		
		add(new Image(atlas.findRegion("separator")))
		.colspan(2).padTop(getSeparatorPadding()).padBottom(getSeparatorPadding()).fillX();
		row();		
		
		if(!App.platform.isPro()) {
			Label label11 = createToolLabel(App.bundle.format("proOnly"), Align.center);
			add(label11).fillX().colspan(2);
			row();
		}	
		
		Label label8 = createToolLabel(App.bundle.format("glow"), Align.center);
		add(label8).colspan(2).fillX();
		row();
		
		// Same setup as the tint picker: copying stores the colour in the session data, the start
		// colour is opaque white, and each change is forwarded to the module with a redraw
		// request.
		_stickfigureGlowColorPicker = new ColorPicker(Module.getNormalButtonStyle(),
				atlas, 10 * App.assetScaling) {
			@Override public void onCopyColorClick() {
				Color c = _stickfigureGlowColorPicker.getColor();
				if(c != null) {
					_sessionDataRef.setCopiedColorPickerData(c);
				}
			}
		};
		_stickfigureGlowColorPicker.setColor(1, 1, 1, 1);
		_stickfigureGlowColorPicker.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				onStickfigureGlowColorSelect();
				_animationToolsModuleRef.setNeedsToBeDrawn();
			}
		});
		add(_stickfigureGlowColorPicker).width(getInputWidth()).height(getInputHeight()).align(Align.right);
		
		// Glow amount starts at "0.00" and clamps to the range 0 to 1, like tint.
		_stickfigureGlowTextField = createTextField("0.00", 4, new FloatFilter());
		_stickfigureGlowTextField.setTextFieldListener(new TextField.TextFieldListener() {
			@Override
			public void keyTyped(TextField textField, char c) {
				onSetStickfigureGlowAmountEnter(false);
			}
		});
		_stickfigureGlowTextField.addListener(new ClickListener() {
			public boolean keyDown (InputEvent event, int keycode) {
				if(keycode == Input.Keys.ENTER) {
					onSetStickfigureGlowAmountEnter(true);
					Gdx.input.setOnscreenKeyboardVisible(false);
				}
				return false;
			}
		});
		add(_stickfigureGlowTextField)
			.size(getInputWidth(), getInputHeight())
			.align(Align.left);
		row();
		
		_stickfigureGlowButtonMinus = new RepeatingTextButton("-", Module.getIncrementButtonStyle(), 0.2f) {
			@Override protected void repeatFunction() {onGlowAmountButtonClick(-1);}
		};
		_stickfigureGlowButtonMinus.getLabel().setWrap(true);
		_stickfigureGlowButtonMinus.getCell(_stickfigureGlowButtonMinus.getLabel())
		.pad(0, 4 * App.assetScaling, 0, 4 * App.assetScaling);
		_stickfigureGlowButtonMinus.addListener(new ClickListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				boolean b = super.touchDown(event, x, y, pointer, button);
				if (b) {
					((RepeatingTextButton)event.getListenerActor()).beginPressCount();
				}
				return b;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				((RepeatingTextButton)event.getListenerActor()).stopPressCount();
				if(!(x <= Integer.MIN_VALUE / 2) && pointer == 0) {
					onGlowAmountButtonClick(-1);
				}
			}
		});
		add(_stickfigureGlowButtonMinus)
			.align(Align.right);

		_stickfigureGlowButtonPlus = new RepeatingTextButton("+", Module.getIncrementButtonStyle(), 0.2f) {
			@Override protected void repeatFunction() {onGlowAmountButtonClick(1);}
		};
		_stickfigureGlowButtonPlus.getLabel().setWrap(true);
		_stickfigureGlowButtonPlus.getCell(_stickfigureGlowButtonPlus.getLabel())
		.pad(0, 4 * App.assetScaling, 0, 4 * App.assetScaling);
		_stickfigureGlowButtonPlus.addListener(new ClickListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				boolean b = super.touchDown(event, x, y, pointer, button);
				if (b) {
					((RepeatingTextButton)event.getListenerActor()).beginPressCount();
				}
				return b;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {				
				super.touchUp(event, x, y, pointer, button);
				((RepeatingTextButton)event.getListenerActor()).stopPressCount();
				if(!(x <= Integer.MIN_VALUE / 2) && pointer == 0) {
					onGlowAmountButtonClick(1);
				}
			}
		});
		add(_stickfigureGlowButtonPlus)
			.align(Align.left);
		row();
		
		add(new Image(atlas.findRegion("separator")))
		.colspan(2).padTop(getSeparatorPadding()).padBottom(getSeparatorPadding()).fillX();
		row();		
		
		// Clear spans both columns on its own row. Copy and paste share the final row.
		_clearFiltersButton = createToolTextButton(App.bundle.format("clearAllFilters"), Module.getLargeButtonStyle());
		_clearFiltersButton.addListener(new ClickListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				if(!(x <= Integer.MIN_VALUE / 2) && pointer == 0) {
					onClearFiltersClick();
				}
			}
		});
		add(_clearFiltersButton).colspan(2);
		row();
		
		// Copy is right-aligned and paste left-aligned, so the two meet in the middle of the
		// table.
		_copyFiltersButton = createToolTextButton(App.bundle.format("copyFilters"), Module.getNormalButtonStyle());
		_copyFiltersButton.addListener(new ClickListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				if(!(x <= Integer.MIN_VALUE / 2) && pointer == 0) {
					onCopyFiltersClick();
				}
			}
		});
		add(_copyFiltersButton).align(Align.right);
		
		_pasteFiltersButton = createToolTextButton(App.bundle.format("pasteFilters"), Module.getNormalButtonStyle());
		_pasteFiltersButton.addListener(new ClickListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				if(!(x <= Integer.MIN_VALUE / 2) && pointer == 0) {
					onPasteFiltersClick();
				}
			}
		});
		add(_pasteFiltersButton).align(Align.left);
		
		// Runs after every widget exists, so all restricted controls can be faded to half alpha
		// and made untouchable in one place. Opacity and the show-filters switch stay usable. The
		// two pickers are made untouchable but are not recoloured here.
		if(!App.platform.isPro()) {
			label3.setColor(1, 1, 1, 0.5f);
			_invertColorButton.setTouchable(Touchable.disabled);
			_invertColorButton.setColor(1, 1, 1, 0.5f);
			
			label6.setColor(1, 1, 1, 0.5f);
			_stickfigureTintColorPicker.setTouchable(Touchable.disabled);
			_stickfigureTintTextField.setColor(1, 1, 1, 0.5f);
			_stickfigureTintTextField.setTouchable(Touchable.disabled);			
			_stickfigureTintButtonMinus.setTouchable(Touchable.disabled);
			_stickfigureTintButtonMinus.setColor(1, 1, 1, 0.5f);
			_stickfigureTintButtonPlus.setTouchable(Touchable.disabled);	
			_stickfigureTintButtonPlus.setColor(1, 1, 1, 0.5f);
			
			label5.setColor(1, 1, 1, 0.5f);
			_stickfigureSaturationTextField.setColor(1, 1, 1, 0.5f);
			_stickfigureSaturationTextField.setTouchable(Touchable.disabled);			
			_stickfigureSaturationButtonMinus.setTouchable(Touchable.disabled);
			_stickfigureSaturationButtonMinus.setColor(1, 1, 1, 0.5f);
			_stickfigureSaturationButtonPlus.setTouchable(Touchable.disabled);	
			_stickfigureSaturationButtonPlus.setColor(1, 1, 1, 0.5f);
			
			label7.setColor(1, 1, 1, 0.5f);
			_stickfigureBlurTextField.setColor(1, 1, 1, 0.5f);
			_stickfigureBlurTextField.setTouchable(Touchable.disabled);			
			_stickfigureBlurButtonMinus.setTouchable(Touchable.disabled);
			_stickfigureBlurButtonMinus.setColor(1, 1, 1, 0.5f);
			_stickfigureBlurButtonPlus.setTouchable(Touchable.disabled);	
			_stickfigureBlurButtonPlus.setColor(1, 1, 1, 0.5f);
			hBlurLabel.setColor(1, 1, 1, 0.5f);
			_hBlurButton.setTouchable(Touchable.disabled);	
			_hBlurButton.setColor(1, 1, 1, 0.5f);
			vBlurLabel.setColor(1, 1, 1, 0.5f);
			_vBlurButton.setTouchable(Touchable.disabled);	
			_vBlurButton.setColor(1, 1, 1, 0.5f);
			
			label8.setColor(1, 1, 1, 0.5f);
			_stickfigureGlowColorPicker.setTouchable(Touchable.disabled);
			_stickfigureGlowTextField.setColor(1, 1, 1, 0.5f);
			_stickfigureGlowTextField.setTouchable(Touchable.disabled);			
			_stickfigureGlowButtonMinus.setTouchable(Touchable.disabled);
			_stickfigureGlowButtonMinus.setColor(1, 1, 1, 0.5f);
			_stickfigureGlowButtonPlus.setTouchable(Touchable.disabled);	
			_stickfigureGlowButtonPlus.setColor(1, 1, 1, 0.5f);
			
			_clearFiltersButton.setTouchable(Touchable.disabled);
			_clearFiltersButton.setColor(1, 1, 1, 0.5f);
			_copyFiltersButton.setTouchable(Touchable.disabled);
			_copyFiltersButton.setColor(1, 1, 1, 0.5f);
			_pasteFiltersButton.setTouchable(Touchable.disabled);
			_pasteFiltersButton.setColor(1, 1, 1, 0.5f);
		}
		
		// Sizes the table to its rows once the layout is complete, including any non-pro notice
		// rows.
		pack();
	}	
	/**
	 * Changes only the checkbox state. The module is notified from the checkbox's touch-up
	 * listener, so this programmatic change does not call onShowFiltersClick.
	 */
	public void setShowFilters(boolean showFilters) {
		_showFiltersButton.setChecked(showFilters);
	}	
	/**
	 * Mirrors the selected stickfigure into the controls. With no stickfigure selected, the whole
	 * table is faded and blocked, and the fields keep whatever they showed before.
	 */
	@Override
	public void update() {			
		Stickfigure stickfigure = _sessionDataRef.getCurrentlySelectedStickfigure();		
		if(stickfigure == null) {	
			this.setTouchable(Touchable.disabled);
			this.setColor(1, 1, 1, 0.5f);
		} else {
			// childrenOnly keeps the table itself from taking touches while its child widgets,
			// each with its own touchable setting, still respond.
			this.setTouchable(Touchable.childrenOnly);
			this.setColor(1, 1, 1, 1);
			
			// Locale.US fixes the decimal point as ".", which Float.valueOf in the handlers can
			// parse back. A comma-decimal locale would produce "0,50", which would fail to parse.
			_stickfigureTransparencyTextField.setText(String.format(Locale.US, "%.2f", stickfigure.getTransparency()));	
			// setText and setChecked do not run the keyTyped or touch-up listeners, so refreshing
			// the controls here does not send values back to the module.
			_invertColorButton.setChecked(stickfigure.getIsInvertedColor());
			_stickfigureTintColorPicker.setColor(stickfigure.getTintColor(), false);
			_stickfigureTintTextField.setText(String.format(Locale.US, "%.2f", stickfigure.getTintAmount()));
			_stickfigureSaturationTextField.setText(String.format(Locale.US, "%.2f", stickfigure.getSaturation()));
			_stickfigureBlurTextField.setText(String.format(Locale.US, "%.2f", stickfigure.getBlur()));
			_hBlurButton.setChecked(stickfigure.isHBlur());
			_vBlurButton.setChecked(stickfigure.isVBlur());
			_stickfigureGlowColorPicker.setColor(stickfigure.getGlowColor(), false);
			_stickfigureGlowTextField.setText(String.format(Locale.US, "%.2f", stickfigure.getGlow()));	
			
			// Paste is enabled and shown fully opaque only when the session holds copied filter
			// properties. Otherwise it is disabled and faded to half alpha.
			if(_sessionDataRef.getCopiedStickfigureFilterProperties() == null) {
				_pasteFiltersButton.setTouchable(Touchable.disabled);
				_pasteFiltersButton.setColor(1, 1, 1, 0.5f);
			} else {
				_pasteFiltersButton.setTouchable(Touchable.enabled);
				_pasteFiltersButton.setColor(1, 1, 1, 1);
			}
		}
	}
	
	/**
	 * Reads the checkbox after it has toggled and passes the new state to the module.
	 */
	private void onShowFiltersClick() {
		_animationToolsModuleRef.setShowFilters(_showFiltersButton.isChecked());
	}
	/**
	 * Turns the field text into an opacity value and applies it. correctTextfield controls whether
	 * the field is rewritten with the clamped value.
	 */
	private void onSetStickfigureTransparencyEnter(boolean correctTextfield) {
		float transparency;
		// An empty field counts as 0, so clearing the field while typing makes the figure fully
		// transparent at once.
		if(_stickfigureTransparencyTextField.getText().equals("")) {
			transparency = 0;
		} else {
			// Text that Float.valueOf rejects, such as ".", leaves the value at 1, so a bad entry
			// gives full opacity.
			transparency = 1;
			try{
				transparency = Float.valueOf(_stickfigureTransparencyTextField.getText());
			} catch(NumberFormatException ex) {}
		}
		setStickfigureTransparencyTo(transparency, correctTextfield);
	}
	/**
	 * Steps from whatever the field currently shows, using the same rules: empty means 0,
	 * unparseable means 1. It then always rewrites the field.
	 */
	private void onTransparencyButtonClick(int direction) {
		float transparency;
		if(_stickfigureTransparencyTextField.getText().equals("")) {
			transparency = 0;
		} else {
			transparency = 1;
			try {
				transparency = Float.valueOf(_stickfigureTransparencyTextField.getText());
			} catch(NumberFormatException ex) {}
		}
		// For example, "0.98" with direction 1 gives 1.03, which the setter clamps to 1, so the
		// field shows "1.00".
		transparency += direction * 0.05f;
		setStickfigureTransparencyTo(transparency, true);
	}
	/**
	 * Clamps to the range 0 to 1 before calling the module, so the module never receives an
	 * opacity outside that range from this panel.
	 */
	private void setStickfigureTransparencyTo(float transparency, boolean correctTextfield) {
		if(transparency < 0) {
			transparency = 0;
		} else if(transparency > 1) {
			transparency = 1;
		}
		_animationToolsModuleRef.setStickfigureTransparencyTo(transparency);
		// Writing the rounded two-decimal text lets the next step reparse the rounded value. For
		// example, 0.1 plus 0.05f gives 0.15000001, which is shown as "0.15", so float error does
		// not build up across repeated steps.
		if(correctTextfield) {
			_stickfigureTransparencyTextField.setText(String.format(Locale.US, "%.2f", transparency));		
		}	
	}	
	/**
	 * Reads the checkbox after its toggle and sends the inverted state to the module.
	 */
	private void onInvertColorButtonClick() {
		_animationToolsModuleRef.invertStickfigureColor(_invertColorButton.isChecked());
	}
	/**
	 * Unlike opacity, both an empty field and an unparseable entry give 0, meaning no blur.
	 */
	private void onSetStickfigureBlurEnter(boolean correctTextfield) {
		float blur;
		if(_stickfigureBlurTextField.getText().equals("")) {
			blur = 0;
		} else {
			blur = 0;
			try{
				blur = Float.valueOf(_stickfigureBlurTextField.getText());
			} catch(NumberFormatException ex) {}
		}
		setStickfigureBlurTo(blur, correctTextfield);
	}
	/**
	 * For example, a field of "0.02" with direction -1 gives -0.03, which the setter clamps to 0,
	 * so the field shows "0.00".
	 */
	private void onBlurButtonClick(int direction) {
		float blur;
		if(_stickfigureBlurTextField.getText().equals("")) {
			blur = 0;
		} else {
			blur = 0;
			try {
				blur = Float.valueOf(_stickfigureBlurTextField.getText());
			} catch(NumberFormatException ex) {}
		}
		blur += direction * 0.05f;
		setStickfigureBlurTo(blur, true);
	}
	/**
	 * Clamps blur to the range 0 to 1, then sends it and, if asked, rewrites the field.
	 */
	private void setStickfigureBlurTo(float blur, boolean correctTextfield) {
		if(blur < 0) {
			blur = 0;
		} else if(blur > 1) {
			blur = 1;
		}
		_animationToolsModuleRef.setStickfigureBlurTo(blur);
		if(correctTextfield) {
			_stickfigureBlurTextField.setText(String.format(Locale.US, "%.2f", blur));		
		}	
	}
	/**
	 * Each blur direction is a separate flag on the module, so both can be on at once.
	 */
	private void onHBlurButtonClick() {
		_animationToolsModuleRef.setStickfigureHBlur(_hBlurButton.isChecked());
	}
	private void onVBlurButtonClick() {
		_animationToolsModuleRef.setStickfigureVBlur(_vBlurButton.isChecked());
	}
	/**
	 * Empty gives 0, while unparseable text falls back to 1, which is also the field's starting
	 * value.
	 */
	private void onSetStickfigureSaturationEnter(boolean correctTextfield) {
		float saturation;
		if(_stickfigureSaturationTextField.getText().equals("")) {
			saturation = 0;
		} else {
			saturation = 1;
			try{
				saturation = Float.valueOf(_stickfigureSaturationTextField.getText());
			} catch(NumberFormatException ex) {}
		}
		setStickfigureSaturationTo(saturation, correctTextfield);
	}
	/**
	 * For example, "1.97" with direction 1 gives 2.02, which the setter clamps to 2, so the field
	 * shows "2.00".
	 */
	private void onSaturationButtonClick(int direction) {
		float saturation;
		if(_stickfigureSaturationTextField.getText().equals("")) {
			saturation = 0;
		} else {
			saturation = 1;
			try{
				saturation = Float.valueOf(_stickfigureSaturationTextField.getText());
			} catch(NumberFormatException ex) {}
		}
		saturation += direction * 0.05f;
		setStickfigureSaturationTo(saturation, true);
	}
	/**
	 * Saturation is the only value here with an upper limit of 2. The others stop at 1.
	 */
	private void setStickfigureSaturationTo(float saturation, boolean correctTextfield) {
		if(saturation < 0) {
			saturation = 0;
		} else if(saturation > 2) {
			saturation = 2;
		}
		_animationToolsModuleRef.setStickfigureSaturationTo(saturation);
		if(correctTextfield) {
			_stickfigureSaturationTextField.setText(String.format(Locale.US, "%.2f", saturation));		
		}	
	}
	/**
	 * Sends the picker's current colour. The ChangeListener that calls this method then requests
	 * the redraw.
	 */
	private void onStickfigureTintColorSelect() {
		_animationToolsModuleRef.setStickfigureTintColor(_stickfigureTintColorPicker.getColor());
	}
	/**
	 * Both an empty field and an unparseable entry give a tint amount of 0, meaning no tint.
	 */
	private void onSetStickfigureTintAmountEnter(boolean correctTextfield) {
		float tintAmount;
		if(_stickfigureTintTextField.getText().equals("")) {
			tintAmount = 0;
		} else {
			tintAmount = 0;
			try{
				tintAmount = Float.valueOf(_stickfigureTintTextField.getText());
			} catch(NumberFormatException ex) {}
		}
		setStickfigureTintAmountTo(tintAmount, correctTextfield);
	}
	/**
	 * Steps by 0.05 from the shown value. For example, "0.00" with direction -1 stays at "0.00"
	 * after clamping.
	 */
	private void onTintAmountButtonClick(int direction) {
		float tintAmount;
		if(_stickfigureTintTextField.getText().equals("")) {
			tintAmount = 0;
		} else {
			tintAmount = 0;
			try{
				tintAmount = Float.valueOf(_stickfigureTintTextField.getText());
			} catch(NumberFormatException ex) {}
		}
		tintAmount += direction * 0.05f;
		setStickfigureTintAmountTo(tintAmount, true);
	}
	/**
	 * Clamps the tint amount to the range 0 to 1 before it reaches the module.
	 */
	private void setStickfigureTintAmountTo(float tintAmount, boolean correctTextfield) {
		if(tintAmount < 0) {
			tintAmount = 0;
		} else if(tintAmount > 1) {
			tintAmount = 1;
		}
		_animationToolsModuleRef.setStickfigureTintAmountTo(tintAmount);
		if(correctTextfield) {
			_stickfigureTintTextField.setText(String.format(Locale.US, "%.2f", tintAmount));		
		}	
	}
	/**
	 * Sends the glow picker's colour. The redraw is requested by the listener that calls this
	 * method.
	 */
	private void onStickfigureGlowColorSelect() {
		_animationToolsModuleRef.setStickfigureGlowColor(_stickfigureGlowColorPicker.getColor());
	}
	/**
	 * Both an empty field and an unparseable entry give a glow amount of 0.
	 */
	private void onSetStickfigureGlowAmountEnter(boolean correctTextfield) {
		float glowAmount;
		if(_stickfigureGlowTextField.getText().equals("")) {
			glowAmount = 0;
		} else {
			glowAmount = 0;
			try{
				glowAmount = Float.valueOf(_stickfigureGlowTextField.getText());
			} catch(NumberFormatException ex) {}
		}
		setStickfigureGlowAmountTo(glowAmount, correctTextfield);
	}
	/**
	 * For example, "0.50" with direction 1 gives 0.55, shown as "0.55".
	 */
	private void onGlowAmountButtonClick(int direction) {
		float glowAmount;
		if(_stickfigureGlowTextField.getText().equals("")) {
			glowAmount = 0;
		} else {
			glowAmount = 0;
			try{
				glowAmount = Float.valueOf(_stickfigureGlowTextField.getText());
			} catch(NumberFormatException ex) {}
		}
		glowAmount += direction * 0.05f;
		setStickfigureGlowAmountTo(glowAmount, true);
	}
	/**
	 * Clamps the glow amount to the range 0 to 1, then sends it and optionally rewrites the field.
	 */
	private void setStickfigureGlowAmountTo(float glowAmount, boolean correctTextfield) {
		if(glowAmount < 0) {
			glowAmount = 0;
		} else if(glowAmount > 1) {
			glowAmount = 1;
		}
		_animationToolsModuleRef.setStickfigureGlowAmountTo(glowAmount);
		if(correctTextfield) {
			_stickfigureGlowTextField.setText(String.format(Locale.US, "%.2f", glowAmount));		
		}	
	}
	
	/**
	 * The module performs the reset. The fields show the result only after the next update reads
	 * the stickfigure.
	 */
	private void onClearFiltersClick() {
		_animationToolsModuleRef.clearStickfigureFilters();
	}
	/**
	 * The module takes the copy. Once the session holds copied properties, the next update enables
	 * the paste button.
	 */
	private void onCopyFiltersClick() {
		_animationToolsModuleRef.copyStickfigureFilters();
	}
	/**
	 * Paste reaches this handler only while the button is touchable, which update allows only when
	 * copied filter properties exist.
	 */
	private void onPasteFiltersClick() {
		_animationToolsModuleRef.pasteStickfigureFilters();
	}
}
