/*
 * Builds the shared base for the animation screen's UI panels and the static styles those panels
 * draw with. Each Module is a scene2d Group that holds a screen and a frame buffer. Input on any
 * child marks the module dirty, and drawToFrameBuffer repaints the module's rectangle into that
 * frame buffer only when one of two dirty flags is set. createStyles must run before any module is
 * drawn or any style getter is read: it picks text colours from preferences and an optional
 * colours file, registers atlas regions in one Skin, and derives the button, field, list, window
 * and slider styles from a few base styles. disposeStyles drops those references and disposes the
 * Skin, and the nested filters limit what text fields accept.
 */
package org.pelmelix.fentavik.animationscreen.modules;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List.ListStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox.SelectBoxStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import org.pelmelix.framework.Assets;
import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.ImageButtonLongPress;
import org.pelmelix.fentavik.ImageTextButtonLongPress;
import org.pelmelix.fentavik.TextButtonLongPress;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.modules.tooltables.BackgroundColorTable;

/**
 * Abstract base for animation-screen panels. The static fields below belong to the class, not to
 * an instance, so every Module reads the same style objects, and they stay null until createStyles
 * has run.
 */
public abstract class Module extends Group implements Disposable
{
	/**
	 * Set by input and by setNeedsToBeDrawn, and cleared by drawToFrameBuffer; while both this and
	 * _priorityNeedsToBeDrawn are false, the module's pixels in the frame buffer are left as they
	 * are.
	 */
	protected boolean _needsToBeDrawn;
	/**
	 * Starts true so the first call to drawToFrameBuffer always paints, even before any input has
	 * arrived; forceNextDraw sets it again.
	 */
	protected boolean _priorityNeedsToBeDrawn = true;

	/**
	 * Render target for drawToFrameBuffer; dispose only drops this reference and does not dispose
	 * the buffer.
	 */
	protected FrameBuffer _fboRef;
	/**
	 * Returned by getContext; null after dispose.
	 */
	protected AnimationScreen _animationScreenRef;

	/**
	 * Holds the atlas regions and nine-patches registered by createStyles under string keys; the
	 * styles fetch Drawables from it by those keys, and getWhiteBackground and
	 * getTableGrayBackground look them up on each call.
	 */
	private static Skin _skin;

	/**
	 * Built by createStyles and read through the static getters. Many of these styles hold the
	 * same Color, font and Drawable objects by reference, so changing a component of one of those
	 * shared colours at runtime shows up in every style that was given it.
	 */
	private static TextButton.TextButtonStyle shortLargeButtonStyle, normalButtonStyle, largeButtonStyle;
	private static TextButtonLongPress.TextButtonLongPressStyle normalButtonLongPressStyle, largeButtonLongPressStyle;
	private static ImageTextButton.ImageTextButtonStyle normalDeleteButtonStyle, largeDeleteButtonStyle;
	private static ImageTextButtonLongPress.ImageTextButtonLongPressStyle largeDeleteButtonLongPressStyle;
	private static ImageTextButton.ImageTextButtonStyle largeStickfigureButtonStyle, largeMovieclipButtonStyle, largeSpriteButtonStyle;
	private static ImageTextButton.ImageTextButtonStyle largeMagnifierButtonStyle, largeArrowsButtonStyle;
	private static ImageTextButton.ImageTextButtonStyle largeViewNodesAllButtonStyle, largeViewNodesStaticButtonStyle, largeViewNodesNoneButtonStyle;
	private static ImageTextButton.ImageTextButtonStyle shortJumpArrowUpButtonStyle, shortJumpArrowDownButtonStyle;
	private static ImageButton.ImageButtonStyle shortPlaySoundButtonStyle, shortDeleteButtonStyle;
	private static CheckBox.CheckBoxStyle roundLockButtonStyle;
	private static ImageTextButton.ImageTextButtonStyle normalArrowUpButtonStyle, normalArrowRightButtonStyle, normalArrowDownButtonStyle, normalArrowLeftButtonStyle;
	private static TextButton.TextButtonStyle incrementButtonStyle, incrementButtonSmallStyle;
	private static ImageTextButton.ImageTextButtonStyle appSettingsButtonStyle;
	private static ImageTextButton.ImageTextButtonStyle applyButtonStyle, cancelButtonStyle, addButtonStyle;
	private static ImageButton.ImageButtonStyle imageAngleSnapStyle;
	private static TextField.TextFieldStyle textFieldStyle, textAreaAllLocalesStyle, textAreaStyle;
	private static CheckBox.CheckBoxStyle checkBoxStyle, radioCheckboxStyle;
	private static SelectBoxStyle selectBoxStyle;
	private static ListStyle dialogListStyle;
	private static ScrollPane.ScrollPaneStyle dialogScrollPaneStyle, dialogScrollPaneNoKnobStyle;
	private static Window.WindowStyle windowStyle;
	private static Label.LabelStyle windowLabelStyle;
	private static ScrollPane.ScrollPaneStyle framesScrollPaneStyle;
	private static Label.LabelStyle toolsLabelStyle, toolsTitleLabelStyle;
	private static Slider.SliderStyle toolsSliderStyle;
	private static Touchpad.TouchpadStyle toolsTouchpadStyle;
	private static Window.WindowStyle frameContextMenuWindowStyle;
	private static Drawable contextMenuBackgroundDrawable;
	private static ImageButton.ImageButtonStyle soundPreviewImageButtonStyle;
	private static Button.ButtonStyle zoomPlusButtonStyle, zoomMinusButtonStyle;
	private static ImageButton.ImageButtonStyle smallPreviewButtonStyle, smallSpeakerButtonStyle;
	private static ImageTextButton.ImageTextButtonStyle modifyBranchButtonStyle;
	private static ImageTextButton.ImageTextButtonStyle autoCameraButtonStyle, cameraStickfigureLockButtonStyle;
	private static Slider.SliderStyle colorPickerSliderStyle;
	private static ImageButton.ImageButtonStyle addFrameButtonStyle, deleteFrameButtonStyle;
	private static ImageButtonLongPress.ImageButtonLongPressStyle playButtonStyle;
	private static ImageButton.ImageButtonStyle stopButtonStyle, copyButtonStyle, pasteButtonStyle;
	private static CheckBox.CheckBoxStyle modeNormalCheckboxStyle, modePanningCheckboxStyle, modeCameraCheckboxStyle;
	private static TextButton.TextButtonStyle quickMenuTextButtonStyle;
	private static ImageTextButton.ImageTextButtonStyle eyedropperButtonStyle, refreshButtonStyle, unjoinButtonStyle, editButtonStyle;
	private static CheckBox.CheckBoxStyle showHideCheckBoxStyle;
	private static ImageButton.ImageButtonStyle smallDeleteButtonStyle, smallEditButtonStyle;
	private static ImageButton.ImageButtonStyle filterClearButtonStyle;
	private static ImageButton.ImageButtonStyle spriteDeleteButtonStyle, spriteRemoveBackgroundButtonStyle;
	private static CheckBox.CheckBoxStyle spriteLockButtonStyle;
	private static ImageButton.ImageButtonStyle spriteZoomInButtonStyle, spriteZoomOutButtonStyle, spriteExpandButtonStyle;
	private static CheckBox.CheckBoxStyle simpleShowHideCheckboxStyle;
	private static CheckBox.CheckBoxStyle linkCheckboxStyle;
	/**
	 * Clear colour used on each repaint in drawToFrameBuffer; createStyles sets it from the
	 * colours file or the built-in default, and disposeStyles sets it to null.
	 */
	private static Color defaultStageBGColor;
	private static ImageTextButton.ImageTextButtonStyle largeSpriteDragOriginBasedStyle, largeSpriteDragNotOriginBasedStyle;
	private static ImageTextButton.ImageTextButtonStyle largeUrlWebsiteButtonStyle, largeUrlRateButtonStyle, largeUrlProButtonStyle;
	private static ImageTextButtonLongPress.ImageTextButtonLongPressStyle imageTextLongPressButtonLargeSplitStyle;
	private static ImageTextButton.ImageTextButtonStyle imageTextButtonLargeShortViewOptionsStyle, imageTextButtonLargeViewOptionsStyle,
			imageTextButtonLargeDeleteChildrenStyle, imageTextButtonLargeCopyChildrenStyle, imageTextButtonLargeCopyStyle;
	private static ImageTextButtonLongPress.ImageTextButtonLongPressStyle imageTextLongPressButtonLargePasteStyle;
	private static ImageButton.ImageButtonStyle imageButtonNormalUndoStyle, imageButtonNormalRedoStyle;
	private static ImageTextButton.ImageTextButtonStyle imageTextButtonLargeShortShowNodesNoneStyle, imageTextButtonLargeShortShowNodesDynamicStyle,
			imageTextButtonLargeShortShowNodesAllStyle, imageTextButtonLargeShortDrawOrderOnStyle, imageTextButtonLargeShortDrawOrderOffStyle, imageTextButtonLargeShareFilesStyle;
	private static ImageButton.ImageButtonStyle imageButtonNormalDeleteChildrenStyle, imageButtonNormalDeleteStyle,
			imageButtonNormalCopyChildrenStyle, imageButtonNormalCopyStyle;

	/**
	 * Stores the screen and frame buffer and installs the repaint listener; widgets are added by
	 * initialize, which is a separate call.
	 */
	public Module(AnimationScreen animationScreenRef, FrameBuffer fboRef)
	{
		this._animationScreenRef = animationScreenRef;
		this._fboRef = fboRef;

		// The listener sits on the group itself, so input events from any descendant reach it as
		// they bubble up; a key typed into, or a touch released on, any child therefore marks the
		// module for repainting without each child needing its own listener.
		this.addListener(new ClickListener()
		{
			@Override
			public boolean keyTyped(InputEvent event, char character)
			{
				// The super call keeps ClickListener's own state current; its return value is
				// ignored and the event is always reported as handled.
				super.keyTyped(event, character);

				setNeedsToBeDrawn();

				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button)
			{
				// The super call comes first so ClickListener finishes its press bookkeeping
				// before focus changes.
				super.touchUp(event, x, y, pointer, button);
				setNeedsToBeDrawn();
				// Hides the soft keyboard on each touch release inside the module, then gives
				// keyboard focus to the actor that received the touch, so focus moves off a text
				// field when another child is tapped.
				Gdx.input.setOnscreenKeyboardVisible(false);
				// getStage is null whenever the group is not attached to a stage; the check keeps
				// a release delivered in that state from failing.
				if (Module.this.getStage() != null)
					Module.this.getStage().setKeyboardFocus(event.getTarget());
			}
		});
	}

	@Override
	public void dispose()
	{
		// Only the references are dropped; the frame buffer is not disposed and the screen is not
		// touched. clear() then empties the group, and remove() detaches it from its parent, which
		// does nothing when there is no parent.
		this._fboRef = null;
		this._animationScreenRef = null;
		this.clear();
		this.remove();
	}

	public void initialize(Assets assets)
	{
		// childrenOnly lets hits reach children while the group's own empty area is not a hit
		// target, so touches between widgets are not taken by the module itself.
		this.setTouchable(Touchable.childrenOnly);
		// With transform off, Group.draw offsets children by the group's position instead of
		// pushing its own matrix. The batch transform used for the scissor calculation in
		// drawToFrameBuffer is therefore the one the children are drawn with, and any rotation or
		// scale set on the group is ignored.
		this.setTransform(false);
	}

	public void setNeedsToBeDrawn()
	{
		// Only sets a flag; the repaint happens on the next drawToFrameBuffer call, and several
		// calls before it still give a single repaint.
		this._needsToBeDrawn = true;
	}

	public void forceNextDraw()
	{
		// Within this class it has the same effect as setNeedsToBeDrawn, since the next repaint
		// clears both flags together.
		this._priorityNeedsToBeDrawn = true;
	}

	/**
	 * Draws the module's actors into the screen's frame buffer, over the stage background color, if
	 * it needs to be drawn; the screen shows the frame buffer every frame.
	 */
	protected void drawToFrameBuffer(Batch batch, float parentAlpha)
	{
		// With both flags false, the frame buffer still holds this module's last painted image, so
		// nothing is bound, cleared or drawn.
		if (!this._needsToBeDrawn && !this._priorityNeedsToBeDrawn)
			return;
		// The flags are cleared before drawing, so a setNeedsToBeDrawn call made while the
		// children draw schedules one more repaint instead of being lost.
		this._needsToBeDrawn = false;
		this._priorityNeedsToBeDrawn = false;
		Rectangle scissors = new Rectangle();
		// Turns the module's bounds, given in parent coordinates, into a screen-space scissor
		// rectangle through the stage camera and the batch's current transform; the module must be
		// on a stage here, because getStage is dereferenced.
		ScissorStack.calculateScissors(getStage().getCamera(), batch.getTransformMatrix(), new Rectangle(getX(), getY(), getWidth(), getHeight()), scissors);
		// Flushes what earlier actors queued in the batch, so their drawing goes to the target
		// that was bound before and not into this frame buffer.
		batch.flush();
		this._fboRef.bind();
		// Pushing the scissors enables the GL scissor test, which also limits glClear, so only
		// this module's rectangle of the frame buffer is wiped and pixels outside it are kept.
		ScissorStack.pushScissors(scissors);
		// Alpha is fixed at 1 so the cleared area is opaque whatever alpha the configured colour
		// has; defaultStageBGColor must already have been set by createStyles.
		Gdx.gl.glClearColor(defaultStageBGColor.r, defaultStageBGColor.g, defaultStageBGColor.b, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// Group.draw draws the children and multiplies parentAlpha by this group's colour alpha,
		// which is how the 0.5 set by disableAll takes effect.
		super.draw(batch, parentAlpha);
		// The second flush sends the children's vertices while the frame buffer and scissors are
		// still active; without it they would be drawn after unbind, onto the default target.
		batch.flush();
		ScissorStack.popScissors();
		// The scissors are popped before unbinding so the caller gets its scissor state back, and
		// rendering then returns to the default framebuffer.
		FrameBuffer.unbind();
	}

	/** Greys the module out and keeps it from being touched while disabled. */
	public void disableAll(boolean disable)
	{
		// Touchable.disabled stops hits on the group and all its children. Re-enabling always
		// restores childrenOnly, as set in initialize, not whatever touchability the group had
		// before.
		this.setTouchable(disable ? Touchable.disabled : Touchable.childrenOnly);
		// The alpha goes into the group's own colour, which Group.draw multiplies into each child:
		// a child with alpha 0.8 shows at 0.4 while disabled and at 0.8 again afterwards.
		this.getColor().a = disable ? 0.5f : 1f;
		// Requests a repaint so the faded or restored look reaches the frame buffer.
		setNeedsToBeDrawn();
	}

	public AnimationScreen getContext()
	{
		// Null after dispose.
		return this._animationScreenRef;
	}

	public static void createStyles(Assets assets)
	{
		// Must run before any Module is drawn and before any getter below is read, with these
		// atlases and the fonts below already loaded in assets. Each call builds a new Skin and
		// new style objects and replaces the static references, so widgets created earlier keep
		// the style objects they were given.
		TextureAtlas animationAtlas = assets.get(App.animationMenuAtlas, TextureAtlas.class, true);
		TextureAtlas animationAtlas2 = assets.get(App.animationMenuAtlas2, TextureAtlas.class, true);
		TextureAtlas animationAtlas3 = assets.get(App.animationMenuAtlas3, TextureAtlas.class, true);
		TextureAtlas colorPickerAtlas = assets.get(App.colorPickerAtlas, TextureAtlas.class, true);
		// new Color copies each palette constant, so the set() calls below change these working
		// copies and never the App constants. The same instances are then handed to many styles.
		Color skinColorRed = new Color(App.COLOR_RED);
		Color skinColorBlue = new Color(App.COLOR_NODE_ACTIVE);
		Color skinColorGray = new Color(App.COLOR_DARK_GRAY);
		Color skinColorGray2 = new Color(App.COLOR_LIGHT_GRAY);
		// Default placeholder and light input gray, kept unless a colours file overrides
		// inputLightGray.
		Color skinColorGray3 = new Color(0.8f, 0.8f, 0.8f, 1.0f);
		// Default for the list's selected-item text, kept unless a colours file overrides
		// selection.
		Color skinColorWhite = new Color(Color.WHITE);
		// BackgroundColorTable.tableColor is a static field of another class. This default stays
		// when no colours file is read, and a colours file that lacks toolsBGHighlightColor sets
		// it to null.
		BackgroundColorTable.tableColor = Color.valueOf("FFEBEDFF");// DEFAULT HIGHLIGHT COLOR
		// Reset on every call so a colour read during an earlier call does not carry over.
		defaultStageBGColor = Color.valueOf("FFFFFF");
		// customSkinSetting is 1 when the preference is absent, and only 2 and 3 load a colours
		// file, so 1 or any other value keeps the defaults above. Example: 3 with
		// App.isUsingCustomSkin false matches neither branch, because the else-if tests only for
		// 2.
		int customSkinSetting = Gdx.app.getPreferences(App.preferencesString).getInteger("customSkinSetting", 1);
		// Holds the raw hex for the two colours whose fallback differs from the other six.
		String tempColor = null;
		if (customSkinSetting == 3 && App.isUsingCustomSkin)
		{
			// The custom skin is read from an absolute path; if that path, or the colours file
			// inside it, is missing, the defaults above stay untouched.
			if (Gdx.files.absolute(App.skinPath).exists())
			{
				// The file name is joined to App.skinPath by plain string concatenation.
				FileHandle colorsFile = Gdx.files.absolute(App.skinPath + "textColors.txt");
				if (colorsFile.exists())
				{
					//load the colors from the text colors file; one that can't be read counts as empty
					JsonValue config;
					try
					{
						// A file that cannot be parsed is logged and replaced by an empty JSON
						// object, so each lookup below throws and is caught; the six text colours
						// keep their defaults, the table colour becomes null and the stage
						// background falls back to the literal.
						config = new JsonReader().parse(colorsFile);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						config = new JsonValue(JsonValue.ValueType.object);
					}
					try
					{
						// getString throws when the key is absent and Color.valueOf throws on
						// malformed hex; either way the catch leaves this colour at its default.
						// The appended FF supplies full alpha, e.g. an entry of 336699 is parsed
						// as 336699FF.
						skinColorRed.set(Color.valueOf(config.getString("textRed") + "FF"));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					try
					{
						// Each colour has its own try, so one bad or missing entry only affects
						// that colour and the following keys are still read.
						skinColorBlue.set(Color.valueOf(config.getString("textBlue") + "FF"));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					try
					{
						skinColorGray.set(Color.valueOf(config.getString("textGray") + "FF"));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					try
					{
						// inputGray and inputLightGray feed the text-field, select-box and list
						// text colours; selection becomes the colour of the selected list item.
						skinColorGray2.set(Color.valueOf(config.getString("inputGray") + "FF"));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					try
					{
						skinColorGray3.set(Color.valueOf(config.getString("inputLightGray") + "FF"));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					try
					{
						skinColorWhite.set(Color.valueOf(config.getString("selection") + "FF"));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					try
					{
						// Unlike the six colours above, these two do not keep a default on
						// failure: a missing key or invalid hex leaves tempColor null.
						tempColor = config.getString("toolsBGHighlightColor") + "FF";
						Color.valueOf(tempColor); // a value that is no colour counts as missing
					}
					catch (Exception e)
					{
						e.printStackTrace();
						tempColor = null;
					}
					if (tempColor == null)
					{
						// With no usable toolsBGHighlightColor, a custom skin leaves
						// BackgroundColorTable.tableColor null rather than the default set at the
						// top.
						BackgroundColorTable.tableColor = null;
					}
					else
					{
						// Parsed a second time here, because the call inside the try above only
						// checked that the hex is valid.
						BackgroundColorTable.tableColor = Color.valueOf(tempColor);
					}
					try
					{
						tempColor = config.getString("defaultStageBG") + "FF";
						Color.valueOf(tempColor);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						tempColor = null;
					}
					if (tempColor == null)
					{
						// A missing or invalid defaultStageBG falls back to the same literal as
						// the reset at the top, so this branch never leaves defaultStageBGColor
						// null.
						defaultStageBGColor = Color.valueOf("FFFFFF");
					}
					else
					{
						defaultStageBGColor = Color.valueOf(tempColor);
					}
				}
			}
		}
		else if (customSkinSetting == 2)
		{
			// The dark skin's colours file is read from the app's internal files instead of an
			// absolute path.
			FileHandle colorsFile = Gdx.files.internal(App.darkSkinFolder + "textColors.txt");
			if (colorsFile.exists())
			{
				//load the colors from the text colors file
				JsonValue config = new JsonReader().parse(colorsFile);
				try
				{
					skinColorRed.set(Color.valueOf(config.getString("textRed") + "FF"));
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// In this branch each failure is also passed to
					// App.platform.logNonFatalException, not only printed.
					App.platform.logNonFatalException(e);
				}
				try
				{
					skinColorBlue.set(Color.valueOf(config.getString("textBlue") + "FF"));
				}
				catch (Exception e)
				{
					e.printStackTrace();
					App.platform.logNonFatalException(e);
				}
				try
				{
					skinColorGray.set(Color.valueOf(config.getString("textGray") + "FF"));
				}
				catch (Exception e)
				{
					e.printStackTrace();
					App.platform.logNonFatalException(e);
				}
				try
				{
					skinColorGray2.set(Color.valueOf(config.getString("inputGray") + "FF"));
				}
				catch (Exception e)
				{
					e.printStackTrace();
					App.platform.logNonFatalException(e);
				}
				try
				{
					skinColorGray3.set(Color.valueOf(config.getString("inputLightGray") + "FF"));
				}
				catch (Exception e)
				{
					e.printStackTrace();
					App.platform.logNonFatalException(e);
				}
				try
				{
					skinColorWhite.set(Color.valueOf(config.getString("selection") + "FF"));
				}
				catch (Exception e)
				{
					e.printStackTrace();
					App.platform.logNonFatalException(e);
				}
				try
				{
					tempColor = config.getString("toolsBGHighlightColor") + "FF";
				}
				catch (Exception e)
				{
					e.printStackTrace();
					App.platform.logNonFatalException(e);
					tempColor = null;
				}
				if (tempColor == null)
				{
					// As in the custom branch, a missing toolsBGHighlightColor key sets the table
					// colour to null.
					BackgroundColorTable.tableColor = null;
				}
				else
				{
					BackgroundColorTable.tableColor = Color.valueOf(tempColor);
				}
				try
				{
					tempColor = config.getString("defaultStageBG") + "FF";
				}
				catch (Exception e)
				{
					e.printStackTrace();
					App.platform.logNonFatalException(e);
					tempColor = null;
				}
				if (tempColor == null)
				{
					// A missing defaultStageBG key falls back to the same literal as the reset at
					// the top.
					defaultStageBGColor = Color.valueOf("FFFFFF");
				}
				else
				{
					defaultStageBGColor = Color.valueOf(tempColor);
				}
			}
		}

		BitmapFont mainRegularFont;
		BitmapFont mainTitleFont;
		BitmapFont mainInputFont;

		// With the international UI, one font object serves as regular, title and input font, so
		// titles are drawn with the same font as body text; otherwise three separate fonts are
		// used.
		if (!App.isInternationalUI())
		{
			mainRegularFont = assets.get(App.fntDejavuSansCondensed, BitmapFont.class, true);
			mainTitleFont = assets.get(App.fntDejavuSansCondensedBig, BitmapFont.class, true);
			mainInputFont = assets.get(App.fntDejavuSansCondensedInput, BitmapFont.class, true);
		}
		else
		{
			mainRegularFont = assets.get(App.fntMeiryoInternational, BitmapFont.class, true);
			mainTitleFont = assets.get(App.fntMeiryoInternational, BitmapFont.class, true);
			mainInputFont = assets.get(App.fntMeiryoInternational, BitmapFont.class, true);
		}
		// The all-locales text area always uses the international font, whatever isInternationalUI
		// returns.
		BitmapFont massTextAreaFont = assets.get(App.fntMeiryoInternational, BitmapFont.class, true);

		// A new Skin on each call. Entries are keyed by name and later fetched with getDrawable,
		// which turns a TextureRegion into a TextureRegionDrawable and a NinePatch into a
		// NinePatchDrawable. findRegion returns null for a name the atlas lacks, and copying a
		// null region throws, so one missing atlas entry stops createStyles at that line.
		_skin = new Skin();
		// Each atlas region is copied into a new TextureRegion before registration, so the skin
		// holds plain regions rather than the atlas's own region objects.
		_skin.add("smallButtonUp", new TextureRegion(animationAtlas2.findRegion("button_small_up")));
		_skin.add("smallButtonDown", new TextureRegion(animationAtlas2.findRegion("button_small_down")));
		_skin.add("shortButtonUp", new TextureRegion(animationAtlas2.findRegion("button_short_up")));
		_skin.add("shortButtonDown", new TextureRegion(animationAtlas2.findRegion("button_short_down")));
		_skin.add("shortButtonLargeUp", new TextureRegion(animationAtlas2.findRegion("button_short_large_up")));
		_skin.add("shortButtonLargeDown", new TextureRegion(animationAtlas2.findRegion("button_short_large_down")));
		_skin.add("normalButtonUp", new TextureRegion(animationAtlas2.findRegion("button_normal_up")));
		_skin.add("normalButtonDown", new TextureRegion(animationAtlas2.findRegion("button_normal_down")));
		_skin.add("largeButtonUp", new TextureRegion(animationAtlas2.findRegion("button_large_up")));
		_skin.add("largeButtonDown", new TextureRegion(animationAtlas2.findRegion("button_large_down")));
		_skin.add("incrementButtonUp", new TextureRegion(animationAtlas2.findRegion("button_z_increment_up")));
		_skin.add("incrementButtonDown", new TextureRegion(animationAtlas2.findRegion("button_z_increment_down")));
		_skin.add("incrementButtonSmallUp", new TextureRegion(animationAtlas2.findRegion("button_z_increment_small_up")));
		_skin.add("incrementButtonSmallDown", new TextureRegion(animationAtlas2.findRegion("button_z_increment_small_down")));
		// Nine-patch borders scale with App.assetScaling and are truncated to int; the four values
		// are left, right, top and bottom. At a scaling of 0.75 each 10-pixel border becomes 7
		// (7.5 truncated), and at 2 it becomes 20.
		_skin.add("textFieldNinepatch", new NinePatch(animationAtlas.findRegion("input_ninepatch"), (int) (10 * App.assetScaling), (int) (10 * App.assetScaling),
				(int) (10 * App.assetScaling), (int) (10 * App.assetScaling)));
		_skin.add("textFieldCursor", new TextureRegion(animationAtlas.findRegion("input_cursor")));
		_skin.add("textFieldSelection", new TextureRegion(animationAtlas.findRegion("input_selection")));
		_skin.add("checkboxCheckedUp", new TextureRegion(animationAtlas.findRegion("checkbox_checked_up")));
		_skin.add("checkboxUncheckedUp", new TextureRegion(animationAtlas.findRegion("checkbox_unchecked_up")));
		_skin.add("radioOn", new TextureRegion(animationAtlas.findRegion("radio_on")));
		_skin.add("radioOff", new TextureRegion(animationAtlas.findRegion("radio_off")));
		// The select box uses 30-pixel borders: 30 at scaling 1, 45 at 1.5, and 22 at 0.75 (22.5
		// truncated).
		_skin.add("selectBoxBackground", new NinePatch(animationAtlas.findRegion("selectbox_ninepatch"), (int) (30 * App.assetScaling), (int) (30 * App.assetScaling),
				(int) (30 * App.assetScaling), (int) (30 * App.assetScaling)));
		// Same atlas region as textFieldSelection, registered under a second key for the select
		// box list.
		_skin.add("selectBoxListSelection", new TextureRegion(animationAtlas.findRegion("input_selection")));
		// Same input_ninepatch region and borders as textFieldNinepatch, but a separate NinePatch
		// object.
		_skin.add("selectBoxScrollPaneBackground", new NinePatch(animationAtlas.findRegion("input_ninepatch"), (int) (10 * App.assetScaling),
				(int) (10 * App.assetScaling), (int) (10 * App.assetScaling), (int) (10 * App.assetScaling)));
		_skin.add("selectBoxScrollPaneKnob", new NinePatch(animationAtlas.findRegion("selectbox_knob"), (int) (10 * App.assetScaling), (int) (10 * App.assetScaling),
				(int) (10 * App.assetScaling), (int) (10 * App.assetScaling)));
		// Window frame borders are 60 pixels at scaling 1; at 0.5 they become 30.
		_skin.add("windowBackground", new NinePatch(animationAtlas.findRegion("window_ninepatch"), (int) (60 * App.assetScaling), (int) (60 * App.assetScaling),
				(int) (60 * App.assetScaling), (int) (60 * App.assetScaling)));
		_skin.add("framesScrollPaneHScroll", new NinePatch(animationAtlas.findRegion("frames_scrollpane_hscroll"), (int) (10 * App.assetScaling),
				(int) (10 * App.assetScaling), (int) (10 * App.assetScaling), (int) (10 * App.assetScaling)));
		_skin.add("framesScrollPaneHScrollKnob", new NinePatch(animationAtlas.findRegion("frames_scrollpane_hscroll_knob"), (int) (10 * App.assetScaling),
				(int) (10 * App.assetScaling), (int) (10 * App.assetScaling), (int) (10 * App.assetScaling)));
		_skin.add("toolsSliderKnob", new TextureRegion(animationAtlas.findRegion("horizontal_slider_knob")));
		_skin.add("toolsSliderBackground", new TextureRegion(animationAtlas.findRegion("horizontal_slider_bar")));
		_skin.add("touchpadKnob", new TextureRegion(animationAtlas.findRegion("touchpad_knob")));
		_skin.add("touchpadBackground", new TextureRegion(animationAtlas.findRegion("touchpad_background")));
		_skin.add("appSettingsIcon", new TextureRegion(animationAtlas.findRegion("settings")));
		_skin.add("checkIcon", new TextureRegion(animationAtlas.findRegion("check")));
		_skin.add("xIcon", new TextureRegion(animationAtlas.findRegion("x")));
		_skin.add("arrowUp", new TextureRegion(animationAtlas.findRegion("arrow-up")));
		_skin.add("arrowRight", new TextureRegion(animationAtlas.findRegion("arrow-right")));
		_skin.add("arrowDown", new TextureRegion(animationAtlas.findRegion("arrow-down")));
		_skin.add("arrowLeft", new TextureRegion(animationAtlas.findRegion("arrow-left")));
		_skin.add("zoomButtonPlus", new TextureRegion(animationAtlas.findRegion("zoom_button_plus")));
		_skin.add("zoomButtonMinus", new TextureRegion(animationAtlas.findRegion("zoom_button_minus")));
		_skin.add("deleteIcon", new TextureRegion(animationAtlas.findRegion("icon_delete")));
		_skin.add("magnifierIcon", new TextureRegion(animationAtlas.findRegion("icon_magnifier")));
		_skin.add("arrowsIcon", new TextureRegion(animationAtlas.findRegion("icon_arrows")));
		_skin.add("viewNodesAllIcon", new TextureRegion(animationAtlas.findRegion("icon_viewnodes_all")));
		_skin.add("viewNodesStaticIcon", new TextureRegion(animationAtlas.findRegion("icon_viewnodes_static")));
		_skin.add("viewNodesNoneIcon", new TextureRegion(animationAtlas.findRegion("icon_viewnodes_none")));
		_skin.add("smallIconPreview", new TextureRegion(animationAtlas.findRegion("small_icon_preview")));
		_skin.add("smallIconSpeaker", new TextureRegion(animationAtlas.findRegion("small_icon_speaker")));
		_skin.add("modifyBranchIcon", new TextureRegion(animationAtlas.findRegion("icon_modify_branch")));
		_skin.add("autoCameraIcon", new TextureRegion(animationAtlas.findRegion("icon_auto_camera")));
		_skin.add("cameraStickfigureLockIcon", new TextureRegion(animationAtlas.findRegion("icon_camera_stickfigure_lock")));
		// square backs getWhiteBackground and table_gray_background backs getTableGrayBackground;
		// both are looked up in the skin each time those getters run.
		_skin.add("square", new TextureRegion(animationAtlas.findRegion("square")));
		_skin.add("tableGrayBackground", new TextureRegion(animationAtlas.findRegion("table_gray_background")));
		_skin.add("frameContextMenuBackground", new NinePatch(animationAtlas.findRegion("context-menu-bg-ninepatch"), (int) (10 * App.assetScaling),
				(int) (10 * App.assetScaling), (int) (10 * App.assetScaling), (int) (10 * App.assetScaling)));
		// The slider images come from the separate colour picker atlas, as do the eyedropper and
		// refresh icons below.
		_skin.add("sliderBackground", new TextureRegion(colorPickerAtlas.findRegion("colorpicker_brightness_bg")));
		_skin.add("sliderKnob", new TextureRegion(colorPickerAtlas.findRegion("colorpicker_brightness_knob")));
		_skin.add("addFrameIcon", new TextureRegion(animationAtlas.findRegion("icon_add_frame")));
		_skin.add("deleteFrameIcon", new TextureRegion(animationAtlas.findRegion("icon_delete_frame")));
		_skin.add("playIcon", new TextureRegion(animationAtlas.findRegion("icon_play_new")));
		_skin.add("stopIcon", new TextureRegion(animationAtlas.findRegion("icon_stop_new")));
		_skin.add("copyIcon", new TextureRegion(animationAtlas.findRegion("icon_copy")));
		_skin.add("pasteIcon", new TextureRegion(animationAtlas.findRegion("icon_paste")));
		_skin.add("dropdownIcon", new TextureRegion(animationAtlas.findRegion("icon_dropdown")));
		_skin.add("normalUp", new TextureRegion(animationAtlas.findRegion("mode_normal_up")));
		_skin.add("normalDown", new TextureRegion(animationAtlas.findRegion("mode_normal_down")));
		_skin.add("panningUp", new TextureRegion(animationAtlas.findRegion("mode_panning_up")));
		_skin.add("panningDown", new TextureRegion(animationAtlas.findRegion("mode_panning_down")));
		_skin.add("cameraUp", new TextureRegion(animationAtlas.findRegion("mode_camera_up")));
		_skin.add("cameraDown", new TextureRegion(animationAtlas.findRegion("mode_camera_down")));
		_skin.add("eyedropperIcon", new TextureRegion(colorPickerAtlas.findRegion("icon_eyedropper")));
		_skin.add("refreshIcon", new TextureRegion(colorPickerAtlas.findRegion("icon_refresh")));
		// animationAtlas3 supplies the import, sprite, link, URL and newer toolbar icons,
		// animationAtlas2 the button backgrounds, and animationAtlas the remaining entries.
		_skin.add("stickfigureIcon", new TextureRegion(animationAtlas3.findRegion("e_library_import_stickfigure_icon")));
		_skin.add("movieclipIcon", new TextureRegion(animationAtlas3.findRegion("e_library_import_movieclip_icon")));
		_skin.add("spriteIcon", new TextureRegion(animationAtlas3.findRegion("e_library_import_sprite_icon")));
		_skin.add("unjoinIcon", new TextureRegion(animationAtlas.findRegion("icon_unjoin")));
		_skin.add("editIcon", new TextureRegion(animationAtlas.findRegion("icon_edit")));
		_skin.add("visibleIcon", new TextureRegion(animationAtlas.findRegion("icon_visible_on")));
		_skin.add("hiddenIcon", new TextureRegion(animationAtlas.findRegion("icon_visible_off")));
		_skin.add("longPressIndicator", new TextureRegion(animationAtlas.findRegion("long_press_indicator")));
		// longPressIndicatorNew is the drawable handed to the long-press styles created below.
		_skin.add("longPressIndicatorNew", new TextureRegion(animationAtlas3.findRegion("g_button_indicator_context_menu")));
		_skin.add("roundLockButtonLocked", new TextureRegion(animationAtlas3.findRegion("d_round_button_locked")));
		_skin.add("roundLockButtonUnlocked", new TextureRegion(animationAtlas3.findRegion("d_round_button_unlocked")));
		_skin.add("filterClearIcon", new TextureRegion(animationAtlas3.findRegion("e_clear_input")));
		_skin.add("spriteRemoveBackgroundIcon", new TextureRegion(animationAtlas3.findRegion("f_icon_sprite_remove_background")));
		_skin.add("spriteDeleteIcon", new TextureRegion(animationAtlas3.findRegion("e_icon_sprite_delete")));
		_skin.add("spriteLocked", new TextureRegion(animationAtlas3.findRegion("e_icon_sprite_locked")));
		_skin.add("spriteUnlocked", new TextureRegion(animationAtlas3.findRegion("e_icon_sprite_unlocked")));
		_skin.add("spriteZoomInIcon", new TextureRegion(animationAtlas3.findRegion("e_icon_sprite_zoom_in")));
		_skin.add("spriteZoomOutIcon", new TextureRegion(animationAtlas3.findRegion("e_icon_sprite_zoom_out")));
		_skin.add("spriteExpandIcon", new TextureRegion(animationAtlas3.findRegion("e_icon_sprite_expand")));
		_skin.add("linkIcon", new TextureRegion(animationAtlas3.findRegion("e_icon_linked")));
		_skin.add("unlinkIcon", new TextureRegion(animationAtlas3.findRegion("e_icon_unlinked")));
		_skin.add("scaleModeAIcon", new TextureRegion(animationAtlas3.findRegion("e_icon_scale_mode_a")));
		_skin.add("scaleModeBIcon", new TextureRegion(animationAtlas3.findRegion("e_icon_scale_mode_b")));
		_skin.add("urlRateIcon", new TextureRegion(animationAtlas3.findRegion("e_icon_url_rate")));
		_skin.add("urlProIcon", new TextureRegion(animationAtlas3.findRegion("e_icon_url_pro")));
		_skin.add("urlWebsiteIcon", new TextureRegion(animationAtlas3.findRegion("e_icon_url_website")));
		_skin.add("iconCopyChildren", new TextureRegion(animationAtlas3.findRegion("g_icon_copy_children")));
		_skin.add("iconDeleteChildren", new TextureRegion(animationAtlas3.findRegion("g_icon_delete_children")));
		_skin.add("iconDrawOrderOff", new TextureRegion(animationAtlas3.findRegion("g_icon_draw_order_off")));
		_skin.add("iconDrawOrderOn", new TextureRegion(animationAtlas3.findRegion("g_icon_draw_order_on")));
		_skin.add("iconUndo", new TextureRegion(animationAtlas3.findRegion("g_icon_undo")));
		_skin.add("iconRedo", new TextureRegion(animationAtlas3.findRegion("g_icon_redo")));
		_skin.add("iconShowNodesNone", new TextureRegion(animationAtlas3.findRegion("g_icon_show_nodes_none")));
		_skin.add("iconShowNodesDynamic", new TextureRegion(animationAtlas3.findRegion("g_icon_show_nodes_dyanmic")));
		_skin.add("iconShowNodesAll", new TextureRegion(animationAtlas3.findRegion("g_icon_show_nodes_all")));
		_skin.add("iconSplitSegment", new TextureRegion(animationAtlas3.findRegion("g_icon_split_segment")));
		_skin.add("iconViewOptions", new TextureRegion(animationAtlas3.findRegion("g_icon_view_options")));
		_skin.add("iconShareFiles", new TextureRegion(animationAtlas3.findRegion("g_icon_share")));
		_skin.add("iconApplyNew", new TextureRegion(animationAtlas3.findRegion("g_icon_apply")));
		_skin.add("iconCancelNew", new TextureRegion(animationAtlas3.findRegion("g_icon_cancel")));
		_skin.add("iconAddNew", new TextureRegion(animationAtlas3.findRegion("g_icon_add")));
		_skin.add("iconAngleSnap", new TextureRegion(animationAtlas3.findRegion("g_icon_angle_snap")));

		// smallButtonStyle and shortButtonStyle stay local and no getter returns them, but several
		// image and checkbox styles below are built from them.
		TextButton.TextButtonStyle smallButtonStyle = new TextButton.TextButtonStyle();
		smallButtonStyle.up = _skin.getDrawable("smallButtonUp");
		smallButtonStyle.down = _skin.getDrawable("smallButtonDown");
		// A pressedOffsetY of -4 * assetScaling moves the content down while pressed, e.g. -6 at a
		// scaling of 1.5 and -2 at 0.5. Text buttons here use blue text that turns red while held.
		smallButtonStyle.pressedOffsetY = -4 * App.assetScaling;
		smallButtonStyle.font = mainRegularFont;
		smallButtonStyle.fontColor = skinColorBlue;
		smallButtonStyle.downFontColor = skinColorRed;

		TextButton.TextButtonStyle shortButtonStyle = new TextButton.TextButtonStyle();
		shortButtonStyle.up = _skin.getDrawable("shortButtonUp");
		shortButtonStyle.down = _skin.getDrawable("shortButtonDown");
		shortButtonStyle.pressedOffsetY = -4 * App.assetScaling;
		shortButtonStyle.font = mainRegularFont;
		shortButtonStyle.fontColor = skinColorBlue;
		shortButtonStyle.downFontColor = skinColorRed;

		// The three static text-button styles differ only in their background drawables; font,
		// colours and pressed offset are the same.
		shortLargeButtonStyle = new TextButton.TextButtonStyle();
		shortLargeButtonStyle.up = _skin.getDrawable("shortButtonLargeUp");
		shortLargeButtonStyle.down = _skin.getDrawable("shortButtonLargeDown");
		shortLargeButtonStyle.pressedOffsetY = -4 * App.assetScaling;
		shortLargeButtonStyle.font = mainRegularFont;
		shortLargeButtonStyle.fontColor = skinColorBlue;
		shortLargeButtonStyle.downFontColor = skinColorRed;

		normalButtonStyle = new TextButton.TextButtonStyle();
		normalButtonStyle.up = _skin.getDrawable("normalButtonUp");
		normalButtonStyle.down = _skin.getDrawable("normalButtonDown");
		normalButtonStyle.pressedOffsetY = -4 * App.assetScaling;
		normalButtonStyle.font = mainRegularFont;
		normalButtonStyle.fontColor = skinColorBlue;
		normalButtonStyle.downFontColor = skinColorRed;

		largeButtonStyle = new TextButton.TextButtonStyle();
		largeButtonStyle.up = _skin.getDrawable("largeButtonUp");
		largeButtonStyle.down = _skin.getDrawable("largeButtonDown");
		largeButtonStyle.pressedOffsetY = -4 * App.assetScaling;
		largeButtonStyle.font = mainRegularFont;
		largeButtonStyle.fontColor = skinColorBlue;
		largeButtonStyle.downFontColor = skinColorRed;

		// The long-press variants wrap an already finished base style plus the indicator drawable,
		// so the base style must be fully set up before they are built.
		normalButtonLongPressStyle = new TextButtonLongPress.TextButtonLongPressStyle(normalButtonStyle, _skin.getDrawable("longPressIndicatorNew"));
		largeButtonLongPressStyle = new TextButtonLongPress.TextButtonLongPressStyle(largeButtonStyle, _skin.getDrawable("longPressIndicatorNew"));

		// ImageTextButtonStyle(TextButtonStyle) copies the base style's fields, so each variant
		// keeps the backgrounds, font, colours and pressed offset of its base and only adds an
		// icon.
		normalDeleteButtonStyle = new ImageTextButton.ImageTextButtonStyle(normalButtonStyle);
		normalDeleteButtonStyle.imageUp = _skin.getDrawable("deleteIcon");
		largeDeleteButtonStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		largeDeleteButtonStyle.imageUp = _skin.getDrawable("deleteIcon");
		largeDeleteButtonLongPressStyle = new ImageTextButtonLongPress.ImageTextButtonLongPressStyle(largeDeleteButtonStyle, _skin.getDrawable("longPressIndicatorNew"));

		largeStickfigureButtonStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		largeStickfigureButtonStyle.imageUp = _skin.getDrawable("stickfigureIcon");
		largeMovieclipButtonStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		largeMovieclipButtonStyle.imageUp = _skin.getDrawable("movieclipIcon");
		largeSpriteButtonStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		largeSpriteButtonStyle.imageUp = _skin.getDrawable("spriteIcon");
		largeMagnifierButtonStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		largeMagnifierButtonStyle.imageUp = _skin.getDrawable("magnifierIcon");
		largeArrowsButtonStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		largeArrowsButtonStyle.imageUp = _skin.getDrawable("arrowsIcon");

		largeViewNodesAllButtonStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		largeViewNodesAllButtonStyle.imageUp = _skin.getDrawable("viewNodesAllIcon");
		largeViewNodesStaticButtonStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		largeViewNodesStaticButtonStyle.imageUp = _skin.getDrawable("viewNodesStaticIcon");
		largeViewNodesNoneButtonStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		largeViewNodesNoneButtonStyle.imageUp = _skin.getDrawable("viewNodesNoneIcon");

		shortJumpArrowUpButtonStyle = new ImageTextButton.ImageTextButtonStyle(shortButtonStyle);
		shortJumpArrowUpButtonStyle.imageUp = _skin.getDrawable("arrowUp");
		shortJumpArrowDownButtonStyle = new ImageTextButton.ImageTextButtonStyle(shortButtonStyle);
		shortJumpArrowDownButtonStyle.imageUp = _skin.getDrawable("arrowDown");

		// ImageButtonStyle takes shortButtonStyle as a plain ButtonStyle, so only its backgrounds
		// and pressed offset carry over; font and text colours do not apply to an image button.
		shortPlaySoundButtonStyle = new ImageButton.ImageButtonStyle(shortButtonStyle);
		shortPlaySoundButtonStyle.imageUp = _skin.getDrawable("smallIconSpeaker");
		shortDeleteButtonStyle = new ImageButton.ImageButtonStyle(shortButtonStyle);
		shortDeleteButtonStyle.imageUp = _skin.getDrawable("deleteIcon");

		// Round lock toggle: checked shows the locked image and unchecked the unlocked one, with
		// no button background.
		roundLockButtonStyle = new CheckBox.CheckBoxStyle();
		roundLockButtonStyle.checkboxOn = _skin.getDrawable("roundLockButtonLocked");
		roundLockButtonStyle.checkboxOff = _skin.getDrawable("roundLockButtonUnlocked");
		roundLockButtonStyle.pressedOffsetY = -4 * App.assetScaling;
		roundLockButtonStyle.font = mainRegularFont;
		roundLockButtonStyle.fontColor = skinColorGray;

		normalArrowUpButtonStyle = new ImageTextButton.ImageTextButtonStyle(normalButtonStyle);
		normalArrowUpButtonStyle.imageUp = _skin.getDrawable("arrowUp");
		normalArrowRightButtonStyle = new ImageTextButton.ImageTextButtonStyle(normalButtonStyle);
		normalArrowRightButtonStyle.imageUp = _skin.getDrawable("arrowRight");
		normalArrowDownButtonStyle = new ImageTextButton.ImageTextButtonStyle(normalButtonStyle);
		normalArrowDownButtonStyle.imageUp = _skin.getDrawable("arrowDown");
		normalArrowLeftButtonStyle = new ImageTextButton.ImageTextButtonStyle(normalButtonStyle);
		normalArrowLeftButtonStyle.imageUp = _skin.getDrawable("arrowLeft");

		// The increment styles use the same text colours and pressed offset as the other text
		// buttons, with their own two sizes of background.
		incrementButtonStyle = new TextButton.TextButtonStyle();
		incrementButtonStyle.up = _skin.getDrawable("incrementButtonUp");
		incrementButtonStyle.down = _skin.getDrawable("incrementButtonDown");
		incrementButtonStyle.pressedOffsetY = -4 * App.assetScaling;
		incrementButtonStyle.font = mainRegularFont;
		incrementButtonStyle.fontColor = skinColorBlue;
		incrementButtonStyle.downFontColor = skinColorRed;

		incrementButtonSmallStyle = new TextButton.TextButtonStyle();
		incrementButtonSmallStyle.up = _skin.getDrawable("incrementButtonSmallUp");
		incrementButtonSmallStyle.down = _skin.getDrawable("incrementButtonSmallDown");
		incrementButtonSmallStyle.pressedOffsetY = -4 * App.assetScaling;
		incrementButtonSmallStyle.font = mainRegularFont;
		incrementButtonSmallStyle.fontColor = skinColorBlue;
		incrementButtonSmallStyle.downFontColor = skinColorRed;

		appSettingsButtonStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		appSettingsButtonStyle.imageUp = _skin.getDrawable("appSettingsIcon");
		applyButtonStyle = new ImageTextButton.ImageTextButtonStyle(normalButtonStyle);
		applyButtonStyle.imageUp = _skin.getDrawable("iconApplyNew");
		cancelButtonStyle = new ImageTextButton.ImageTextButtonStyle(normalButtonStyle);
		cancelButtonStyle.imageUp = _skin.getDrawable("iconCancelNew");
		addButtonStyle = new ImageTextButton.ImageTextButtonStyle(normalButtonStyle);
		addButtonStyle.imageUp = _skin.getDrawable("iconAddNew");
		// imageAngleSnapStyle is an ImageButtonStyle, so from normalButtonStyle only the
		// backgrounds and pressed offset apply.
		imageAngleSnapStyle = new ImageButton.ImageButtonStyle(normalButtonStyle);
		imageAngleSnapStyle.imageUp = _skin.getDrawable("iconAngleSnap");

		// The three field styles share background, cursor and selection drawables and colours.
		// textFieldStyle and textAreaStyle are set up identically as separate objects, while
		// textAreaAllLocalesStyle swaps in the international font.
		textFieldStyle = new TextField.TextFieldStyle();
		textFieldStyle.background = _skin.getDrawable("textFieldNinepatch");
		textFieldStyle.cursor = _skin.getDrawable("textFieldCursor");
		textFieldStyle.selection = _skin.getDrawable("textFieldSelection");
		textFieldStyle.font = mainInputFont;
		textFieldStyle.fontColor = skinColorGray2;
		// messageFontColor tints the placeholder message shown while a field is empty.
		textFieldStyle.messageFontColor = skinColorGray3;

		textAreaAllLocalesStyle = new TextField.TextFieldStyle();
		textAreaAllLocalesStyle.background = _skin.getDrawable("textFieldNinepatch");
		textAreaAllLocalesStyle.cursor = _skin.getDrawable("textFieldCursor");
		textAreaAllLocalesStyle.selection = _skin.getDrawable("textFieldSelection");
		textAreaAllLocalesStyle.font = massTextAreaFont;
		textAreaAllLocalesStyle.fontColor = skinColorGray2;
		textAreaAllLocalesStyle.messageFontColor = skinColorGray3;

		textAreaStyle = new TextField.TextFieldStyle();
		textAreaStyle.background = _skin.getDrawable("textFieldNinepatch");
		textAreaStyle.cursor = _skin.getDrawable("textFieldCursor");
		textAreaStyle.selection = _skin.getDrawable("textFieldSelection");
		textAreaStyle.font = mainInputFont;
		textAreaStyle.fontColor = skinColorGray2;
		textAreaStyle.messageFontColor = skinColorGray3;

		// Checkbox and radio styles differ only in their on and off images; their labels use the
		// gray text colour.
		checkBoxStyle = new CheckBox.CheckBoxStyle();
		checkBoxStyle.checkboxOn = _skin.getDrawable("checkboxCheckedUp");
		checkBoxStyle.checkboxOff = _skin.getDrawable("checkboxUncheckedUp");
		checkBoxStyle.pressedOffsetY = -4 * App.assetScaling;
		checkBoxStyle.font = mainRegularFont;
		checkBoxStyle.fontColor = skinColorGray;

		radioCheckboxStyle = new CheckBox.CheckBoxStyle();
		radioCheckboxStyle.checkboxOn = _skin.getDrawable("radioOn");
		radioCheckboxStyle.checkboxOff = _skin.getDrawable("radioOff");
		radioCheckboxStyle.pressedOffsetY = -4 * App.assetScaling;
		radioCheckboxStyle.font = mainRegularFont;
		radioCheckboxStyle.fontColor = skinColorGray;

		selectBoxStyle = new SelectBoxStyle();
		selectBoxStyle.background = _skin.getDrawable("selectBoxBackground");
		selectBoxStyle.font = mainInputFont;
		selectBoxStyle.fontColor = skinColorGray2;
		// Disabled select boxes use the input gray at alpha 0.5. This is a new Color built from
		// the current components, so later changes to skinColorGray2 do not reach it.
		selectBoxStyle.disabledFontColor = new Color(skinColorGray2.r, skinColorGray2.g, skinColorGray2.b, 0.5f);

		// The dropdown list: unselected items in the input gray, the selected item in the
		// selection colour over the selection drawable.
		ListStyle listStyle = new ListStyle();
		listStyle.selection = _skin.getDrawable("selectBoxListSelection");
		listStyle.font = mainInputFont;
		listStyle.fontColorUnselected = skinColorGray2;
		listStyle.fontColorSelected = skinColorWhite;
		selectBoxStyle.listStyle = listStyle;

		// Scroll style for the select box dropdown: input background and a vertical knob, with no
		// track drawable.
		ScrollPane.ScrollPaneStyle scrollPanelStyle = new ScrollPane.ScrollPaneStyle();
		scrollPanelStyle.background = _skin.getDrawable("selectBoxScrollPaneBackground");
		scrollPanelStyle.vScrollKnob = _skin.getDrawable("selectBoxScrollPaneKnob");
		selectBoxStyle.scrollStyle = scrollPanelStyle;

		// Dialog lists scroll vertically using the frames pane's horizontal scroll drawables as
		// track and knob.
		dialogScrollPaneStyle = new ScrollPane.ScrollPaneStyle();
		dialogScrollPaneStyle.background = _skin.getDrawable("selectBoxScrollPaneBackground");
		dialogScrollPaneStyle.vScrollKnob = _skin.getDrawable("framesScrollPaneHScrollKnob");
		dialogScrollPaneStyle.vScroll = _skin.getDrawable("framesScrollPaneHScroll");

		// The copy constructor copies every field, then both scroll drawables are set to null so
		// no vertical bar is drawn; the background is set to the same skin entry it already
		// copied.
		dialogScrollPaneNoKnobStyle = new ScrollPane.ScrollPaneStyle(dialogScrollPaneStyle);
		dialogScrollPaneNoKnobStyle.background = _skin.getDrawable("selectBoxScrollPaneBackground");
		dialogScrollPaneNoKnobStyle.vScrollKnob = null;
		dialogScrollPaneNoKnobStyle.vScroll = null;

		// Set up like the select box's list style, but as a separate object.
		dialogListStyle = new ListStyle();
		dialogListStyle.font = mainInputFont;
		dialogListStyle.fontColorUnselected = skinColorGray2;
		dialogListStyle.fontColorSelected = skinColorWhite;
		dialogListStyle.selection = _skin.getDrawable("selectBoxListSelection");

		// Windows: title in the title font and red text colour over the 60-pixel-border window
		// frame.
		windowStyle = new Window.WindowStyle();
		windowStyle.titleFont = mainTitleFont;
		windowStyle.titleFontColor = skinColorRed;
		windowStyle.background = _skin.getDrawable("windowBackground");

		windowLabelStyle = new Label.LabelStyle();
		windowLabelStyle.font = mainRegularFont;
		windowLabelStyle.fontColor = skinColorGray;

		// A horizontal-only scroll style with no background.
		framesScrollPaneStyle = new ScrollPane.ScrollPaneStyle();
		framesScrollPaneStyle.hScroll = _skin.getDrawable("framesScrollPaneHScroll");
		framesScrollPaneStyle.hScrollKnob = _skin.getDrawable("framesScrollPaneHScrollKnob");

		toolsLabelStyle = new Label.LabelStyle();
		toolsLabelStyle.font = mainRegularFont;
		toolsLabelStyle.fontColor = skinColorGray;

		toolsTitleLabelStyle = new Label.LabelStyle();
		toolsTitleLabelStyle.font = mainTitleFont;
		toolsTitleLabelStyle.fontColor = skinColorRed;

		toolsSliderStyle = new Slider.SliderStyle();
		toolsSliderStyle.knob = _skin.getDrawable("toolsSliderKnob");
		toolsSliderStyle.background = _skin.getDrawable("toolsSliderBackground");

		toolsTouchpadStyle = new Touchpad.TouchpadStyle();
		toolsTouchpadStyle.knob = _skin.getDrawable("touchpadKnob");
		toolsTouchpadStyle.background = _skin.getDrawable("touchpadBackground");

		// Same title font and colour as windowStyle but with the context-menu frame;
		// contextMenuBackgroundDrawable is fetched from the same skin key.
		frameContextMenuWindowStyle = new Window.WindowStyle();
		frameContextMenuWindowStyle.titleFont = mainTitleFont;
		frameContextMenuWindowStyle.titleFontColor = skinColorRed;
		frameContextMenuWindowStyle.background = _skin.getDrawable("frameContextMenuBackground");
		contextMenuBackgroundDrawable = _skin.getDrawable("frameContextMenuBackground");
		// Only up drawables are set here and for the zoom buttons below, so these buttons look the
		// same while pressed.
		soundPreviewImageButtonStyle = new ImageButton.ImageButtonStyle();
		soundPreviewImageButtonStyle.up = _skin.getDrawable("normalButtonUp");
		soundPreviewImageButtonStyle.imageUp = _skin.getDrawable("arrowUp");

		zoomPlusButtonStyle = new Button.ButtonStyle();
		zoomPlusButtonStyle.up = _skin.getDrawable("zoomButtonPlus");

		zoomMinusButtonStyle = new Button.ButtonStyle();
		zoomMinusButtonStyle.up = _skin.getDrawable("zoomButtonMinus");

		// The small image buttons take their backgrounds and pressed offset from smallButtonStyle.
		smallSpeakerButtonStyle = new ImageButton.ImageButtonStyle(smallButtonStyle);
		smallSpeakerButtonStyle.imageUp = _skin.getDrawable("smallIconSpeaker");
		smallPreviewButtonStyle = new ImageButton.ImageButtonStyle(smallButtonStyle);
		smallPreviewButtonStyle.imageUp = _skin.getDrawable("smallIconPreview");

		modifyBranchButtonStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		modifyBranchButtonStyle.imageUp = _skin.getDrawable("modifyBranchIcon");

		autoCameraButtonStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		autoCameraButtonStyle.imageUp = _skin.getDrawable("autoCameraIcon");
		cameraStickfigureLockButtonStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		cameraStickfigureLockButtonStyle.imageUp = _skin.getDrawable("cameraStickfigureLockIcon");

		colorPickerSliderStyle = new Slider.SliderStyle();
		colorPickerSliderStyle.background = _skin.getDrawable("sliderBackground");
		colorPickerSliderStyle.knob = _skin.getDrawable("sliderKnob");

		// pressedOffsetY was already copied from normalButtonStyle; setting it again gives the
		// same value.
		addFrameButtonStyle = new ImageButton.ImageButtonStyle(normalButtonStyle);
		addFrameButtonStyle.imageUp = _skin.getDrawable("addFrameIcon");
		addFrameButtonStyle.pressedOffsetY = -4 * App.assetScaling;

		deleteFrameButtonStyle = new ImageButton.ImageButtonStyle(normalButtonStyle);
		deleteFrameButtonStyle.imageUp = _skin.getDrawable("deleteFrameIcon");
		deleteFrameButtonStyle.pressedOffsetY = -4 * App.assetScaling;

		// Built from normalButtonStyle with the long-press indicator and
		// normalButtonStyle.fontColor, which is the shared skinColorBlue object.
		playButtonStyle = new ImageButtonLongPress.ImageButtonLongPressStyle(normalButtonStyle, _skin.getDrawable("longPressIndicatorNew"), normalButtonStyle.fontColor);
		playButtonStyle.imageUp = _skin.getDrawable("playIcon");
		playButtonStyle.pressedOffsetY = -4 * App.assetScaling;

		// getNormalButtonStyle returns the normalButtonStyle field assigned above, so these lines
		// depend on that assignment coming first.
		stopButtonStyle = new ImageButton.ImageButtonStyle(getNormalButtonStyle());
		stopButtonStyle.imageUp = _skin.getDrawable("stopIcon");
		stopButtonStyle.pressedOffsetY = -4 * App.assetScaling;

		copyButtonStyle = new ImageButton.ImageButtonStyle(normalButtonStyle);
		copyButtonStyle.imageUp = _skin.getDrawable("copyIcon");
		copyButtonStyle.pressedOffsetY = -4 * App.assetScaling;

		pasteButtonStyle = new ImageButton.ImageButtonStyle(getNormalButtonStyle());
		pasteButtonStyle.imageUp = _skin.getDrawable("pasteIcon");
		pasteButtonStyle.pressedOffsetY = -4 * App.assetScaling;
		// The mode toggles are image-only: unchecked shows the up image, and both checked and
		// hover show the down image. Their font comes from toolsLabelStyle, which has to be
		// assigned earlier in this method.
		modeNormalCheckboxStyle = new CheckBox.CheckBoxStyle();
		modeNormalCheckboxStyle.font = getToolsLabelStyle().font;
		modeNormalCheckboxStyle.checkboxOff = _skin.getDrawable("normalUp");
		modeNormalCheckboxStyle.checkboxOn = _skin.getDrawable("normalDown");
		modeNormalCheckboxStyle.checkboxOver = _skin.getDrawable("normalDown");

		modePanningCheckboxStyle = new CheckBox.CheckBoxStyle();
		modePanningCheckboxStyle.font = getToolsLabelStyle().font;
		modePanningCheckboxStyle.checkboxOff = _skin.getDrawable("panningUp");
		modePanningCheckboxStyle.checkboxOn = _skin.getDrawable("panningDown");
		modePanningCheckboxStyle.checkboxOver = _skin.getDrawable("panningDown");

		modeCameraCheckboxStyle = new CheckBox.CheckBoxStyle();
		modeCameraCheckboxStyle.font = getToolsLabelStyle().font;
		modeCameraCheckboxStyle.checkboxOff = _skin.getDrawable("cameraUp");
		modeCameraCheckboxStyle.checkboxOn = _skin.getDrawable("cameraDown");
		modeCameraCheckboxStyle.checkboxOver = _skin.getDrawable("cameraDown");
		// A text-only button with no backgrounds, whose colours are swapped relative to the other
		// buttons: red at rest, gray while pressed.
		quickMenuTextButtonStyle = new TextButton.TextButtonStyle();
		quickMenuTextButtonStyle.font = mainRegularFont;
		quickMenuTextButtonStyle.fontColor = skinColorRed;
		quickMenuTextButtonStyle.downFontColor = skinColorGray;

		eyedropperButtonStyle = new ImageTextButton.ImageTextButtonStyle(normalButtonStyle);
		eyedropperButtonStyle.imageUp = _skin.getDrawable("eyedropperIcon");
		refreshButtonStyle = new ImageTextButton.ImageTextButtonStyle(normalButtonStyle);
		refreshButtonStyle.imageUp = _skin.getDrawable("refreshIcon");
		unjoinButtonStyle = new ImageTextButton.ImageTextButtonStyle(normalButtonStyle);
		unjoinButtonStyle.imageUp = _skin.getDrawable("unjoinIcon");
		editButtonStyle = new ImageTextButton.ImageTextButtonStyle(normalButtonStyle);
		editButtonStyle.imageUp = _skin.getDrawable("editIcon");
		// The small delete and edit image buttons reuse the icons of the larger variants on the
		// small backgrounds.
		smallDeleteButtonStyle = new ImageButton.ImageButtonStyle(smallButtonStyle);
		smallDeleteButtonStyle.imageUp = _skin.getDrawable("deleteIcon");
		smallEditButtonStyle = new ImageButton.ImageButtonStyle(smallButtonStyle);
		smallEditButtonStyle.imageUp = _skin.getDrawable("editIcon");

		// Visibility toggle on the small button background: checked shows the visible icon,
		// unchecked the hidden icon.
		showHideCheckBoxStyle = new CheckBox.CheckBoxStyle();
		showHideCheckBoxStyle.up = _skin.getDrawable("smallButtonUp");
		showHideCheckBoxStyle.down = _skin.getDrawable("smallButtonDown");
		showHideCheckBoxStyle.font = getToolsLabelStyle().font;
		showHideCheckBoxStyle.pressedOffsetY = -4 * App.assetScaling;
		showHideCheckBoxStyle.checkboxOff = _skin.getDrawable("hiddenIcon");
		showHideCheckBoxStyle.checkboxOn = _skin.getDrawable("visibleIcon");

		// A copy of the toggle with background and press offset removed, leaving only the icon.
		simpleShowHideCheckboxStyle = new CheckBox.CheckBoxStyle(showHideCheckBoxStyle);
		simpleShowHideCheckboxStyle.up = null;
		simpleShowHideCheckboxStyle.down = null;
		simpleShowHideCheckboxStyle.pressedOffsetY = 0;

		// No background at all, so only the clear icon is drawn.
		filterClearButtonStyle = new ImageButton.ImageButtonStyle();
		filterClearButtonStyle.imageUp = _skin.getDrawable("filterClearIcon");
		spriteDeleteButtonStyle = new ImageButton.ImageButtonStyle(smallButtonStyle);
		spriteDeleteButtonStyle.imageUp = _skin.getDrawable("spriteDeleteIcon");
		spriteRemoveBackgroundButtonStyle = new ImageButton.ImageButtonStyle(smallButtonStyle);
		spriteRemoveBackgroundButtonStyle.imageUp = _skin.getDrawable("spriteRemoveBackgroundIcon");

		// Lock toggle without press movement; hovering shows the locked image, the same as the
		// checked state.
		spriteLockButtonStyle = new CheckBox.CheckBoxStyle();
		spriteLockButtonStyle.font = getToolsLabelStyle().font;
		spriteLockButtonStyle.pressedOffsetY = 0;
		spriteLockButtonStyle.checkboxOff = _skin.getDrawable("spriteUnlocked");
		spriteLockButtonStyle.checkboxOn = _skin.getDrawable("spriteLocked");
		spriteLockButtonStyle.checkboxOver= _skin.getDrawable("spriteLocked");
		spriteZoomInButtonStyle = new ImageButton.ImageButtonStyle(smallButtonStyle);
		spriteZoomInButtonStyle.imageUp = _skin.getDrawable("spriteZoomInIcon");
		spriteZoomOutButtonStyle = new ImageButton.ImageButtonStyle(smallButtonStyle);
		spriteZoomOutButtonStyle.imageUp = _skin.getDrawable("spriteZoomOutIcon");
		spriteExpandButtonStyle = new ImageButton.ImageButtonStyle(smallButtonStyle);
		spriteExpandButtonStyle.imageUp = _skin.getDrawable("spriteExpandIcon");
		// up and down are already null in a new style, so setting them keeps the toggle icon-only;
		// checked shows the link icon and unchecked the unlink icon.
		linkCheckboxStyle = new CheckBox.CheckBoxStyle();
		linkCheckboxStyle.up = null;
		linkCheckboxStyle.down = null;
		linkCheckboxStyle.font = getToolsLabelStyle().font;
		linkCheckboxStyle.pressedOffsetY = 0;
		linkCheckboxStyle.checkboxOn = _skin.getDrawable("linkIcon");
		linkCheckboxStyle.checkboxOff = _skin.getDrawable("unlinkIcon");
		// The origin-based drag style uses the scale-mode B icon, and the other mode uses the A
		// icon.
		largeSpriteDragOriginBasedStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		largeSpriteDragOriginBasedStyle.imageUp = _skin.getDrawable("scaleModeBIcon");
		largeSpriteDragNotOriginBasedStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		largeSpriteDragNotOriginBasedStyle.imageUp = _skin.getDrawable("scaleModeAIcon");
		largeUrlWebsiteButtonStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		largeUrlWebsiteButtonStyle.imageUp = _skin.getDrawable("urlWebsiteIcon");
		largeUrlRateButtonStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		largeUrlRateButtonStyle.imageUp = _skin.getDrawable("urlRateIcon");
		largeUrlProButtonStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		largeUrlProButtonStyle.imageUp = _skin.getDrawable("urlProIcon");
		// iSplitTextButtonStyle and iPasteTextButtonStyle are local intermediate styles that are
		// only wrapped as long-press styles.
		ImageTextButton.ImageTextButtonStyle iSplitTextButtonStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		iSplitTextButtonStyle.imageUp = _skin.getDrawable("iconSplitSegment");
		imageTextLongPressButtonLargeSplitStyle = new ImageTextButtonLongPress.ImageTextButtonLongPressStyle(iSplitTextButtonStyle, _skin.getDrawable("longPressIndicatorNew"));
		// Only this view-options variant starts from shortLargeButtonStyle; the other styles named
		// LargeShort below start from largeButtonStyle.
		imageTextButtonLargeShortViewOptionsStyle = new ImageTextButton.ImageTextButtonStyle(shortLargeButtonStyle);
		imageTextButtonLargeShortViewOptionsStyle.imageUp = _skin.getDrawable("iconViewOptions");
		imageTextButtonLargeViewOptionsStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		imageTextButtonLargeViewOptionsStyle.imageUp = _skin.getDrawable("iconViewOptions");
		imageTextButtonLargeCopyStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		imageTextButtonLargeCopyStyle.imageUp = _skin.getDrawable("copyIcon");
		imageTextButtonLargeCopyChildrenStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		imageTextButtonLargeCopyChildrenStyle.imageUp = _skin.getDrawable("iconCopyChildren");

		ImageTextButton.ImageTextButtonStyle iPasteTextButtonStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		iPasteTextButtonStyle.imageUp = _skin.getDrawable("pasteIcon");
		imageTextLongPressButtonLargePasteStyle = new ImageTextButtonLongPress.ImageTextButtonLongPressStyle(iPasteTextButtonStyle, _skin.getDrawable("longPressIndicatorNew"));
		// Undo and redo are image-only buttons on the normal background.
		imageButtonNormalUndoStyle = new ImageButton.ImageButtonStyle(normalButtonStyle);
		imageButtonNormalUndoStyle.imageUp = _skin.getDrawable("iconUndo");
		imageButtonNormalRedoStyle = new ImageButton.ImageButtonStyle(normalButtonStyle);
		imageButtonNormalRedoStyle.imageUp = _skin.getDrawable("iconRedo");
		imageTextButtonLargeShortShowNodesNoneStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		imageTextButtonLargeShortShowNodesNoneStyle.imageUp = _skin.getDrawable("iconShowNodesNone");
		imageTextButtonLargeShortShowNodesDynamicStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		imageTextButtonLargeShortShowNodesDynamicStyle.imageUp = _skin.getDrawable("iconShowNodesDynamic");
		imageTextButtonLargeShortShowNodesAllStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		imageTextButtonLargeShortShowNodesAllStyle.imageUp = _skin.getDrawable("iconShowNodesAll");
		imageTextButtonLargeShortDrawOrderOnStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		imageTextButtonLargeShortDrawOrderOnStyle.imageUp = _skin.getDrawable("iconDrawOrderOn");
		imageTextButtonLargeShortDrawOrderOffStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		imageTextButtonLargeShortDrawOrderOffStyle.imageUp = _skin.getDrawable("iconDrawOrderOff");
		imageTextButtonLargeShareFilesStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		imageTextButtonLargeShareFilesStyle.imageUp = _skin.getDrawable("iconShareFiles");
		imageTextButtonLargeDeleteChildrenStyle = new ImageTextButton.ImageTextButtonStyle(largeButtonStyle);
		imageTextButtonLargeDeleteChildrenStyle.imageUp = _skin.getDrawable("iconDeleteChildren");
		// The normal-size delete and copy image buttons use the same icons as the large image-text
		// variants above.
		imageButtonNormalDeleteStyle = new ImageButton.ImageButtonStyle(normalButtonStyle);
		imageButtonNormalDeleteStyle.imageUp = _skin.getDrawable("deleteIcon");
		imageButtonNormalDeleteChildrenStyle = new ImageButton.ImageButtonStyle(normalButtonStyle);
		imageButtonNormalDeleteChildrenStyle.imageUp = _skin.getDrawable("iconDeleteChildren");
		imageButtonNormalCopyStyle = new ImageButton.ImageButtonStyle(normalButtonStyle);
		imageButtonNormalCopyStyle.imageUp = _skin.getDrawable("copyIcon");
		imageButtonNormalCopyChildrenStyle = new ImageButton.ImageButtonStyle(normalButtonStyle);
		imageButtonNormalCopyChildrenStyle.imageUp = _skin.getDrawable("iconCopyChildren");
	}

	public static void disposeStyles()
	{
		// Setting these static references to null makes the getters return null until createStyles
		// runs again; widgets that already hold a style keep their own reference.
		shortLargeButtonStyle = null;
		normalButtonStyle = null;
		largeButtonStyle = null;

		normalButtonLongPressStyle = null;
		largeButtonLongPressStyle = null;

		normalDeleteButtonStyle = null;
		largeDeleteButtonStyle = null;
		largeDeleteButtonLongPressStyle = null;

		largeStickfigureButtonStyle = null;
		largeMovieclipButtonStyle = null;
		largeSpriteButtonStyle = null;
		largeMagnifierButtonStyle = null;
		largeArrowsButtonStyle = null;

		largeViewNodesAllButtonStyle = null;
		largeViewNodesStaticButtonStyle = null;
		largeViewNodesNoneButtonStyle = null;

		shortJumpArrowUpButtonStyle = null;
		shortJumpArrowDownButtonStyle = null;

		shortPlaySoundButtonStyle = null;
		shortDeleteButtonStyle = null;

		normalArrowUpButtonStyle = null;
		normalArrowRightButtonStyle = null;
		normalArrowDownButtonStyle = null;
		normalArrowLeftButtonStyle = null;

		incrementButtonStyle = null;
		incrementButtonSmallStyle = null;

		appSettingsButtonStyle = null;
		applyButtonStyle = null;
		cancelButtonStyle = null;
		addButtonStyle = null;
		imageAngleSnapStyle = null;

		textFieldStyle = null;
		textAreaAllLocalesStyle = null;
		textAreaStyle = null;
		checkBoxStyle = null;
		radioCheckboxStyle = null;
		selectBoxStyle = null;
		dialogListStyle = null;
		dialogScrollPaneStyle = null;
		dialogScrollPaneNoKnobStyle = null;
		windowStyle = null;
		windowLabelStyle = null;
		framesScrollPaneStyle = null;

		toolsLabelStyle = null;
		toolsTitleLabelStyle = null;
		toolsSliderStyle = null;
		toolsTouchpadStyle = null;

		frameContextMenuWindowStyle = null;
		contextMenuBackgroundDrawable = null;
		soundPreviewImageButtonStyle = null;
		zoomPlusButtonStyle = null;
		zoomMinusButtonStyle = null;
		smallPreviewButtonStyle = null;
		smallSpeakerButtonStyle = null;
		modifyBranchButtonStyle = null;

		autoCameraButtonStyle = null;
		cameraStickfigureLockButtonStyle = null;

		colorPickerSliderStyle = null;

		addFrameButtonStyle = null;
		deleteFrameButtonStyle = null;

		playButtonStyle = null;
		stopButtonStyle = null;
		copyButtonStyle = null;
		pasteButtonStyle = null;

		modeNormalCheckboxStyle = null;
		modePanningCheckboxStyle = null;
		modeCameraCheckboxStyle = null;

		quickMenuTextButtonStyle = null;

		eyedropperButtonStyle = null;
		refreshButtonStyle = null;
		unjoinButtonStyle = null;
		editButtonStyle = null;

		showHideCheckBoxStyle = null;

		smallDeleteButtonStyle = null;
		smallEditButtonStyle = null;

		filterClearButtonStyle = null;

		spriteDeleteButtonStyle = null;
		spriteRemoveBackgroundButtonStyle = null;

		spriteLockButtonStyle = null;

		spriteZoomInButtonStyle = null;
		spriteZoomOutButtonStyle = null;
		spriteExpandButtonStyle = null;

		simpleShowHideCheckboxStyle = null;
		linkCheckboxStyle = null;

		// drawToFrameBuffer reads this colour, so modules should not be drawn after disposeStyles
		// until createStyles has run again.
		defaultStageBGColor = null;

		largeSpriteDragOriginBasedStyle = null;
		largeSpriteDragNotOriginBasedStyle = null;

		largeUrlWebsiteButtonStyle = null;
		largeUrlRateButtonStyle = null;
		largeUrlProButtonStyle = null;

		imageTextLongPressButtonLargeSplitStyle = null;
		imageTextButtonLargeShortViewOptionsStyle = null;
		imageTextButtonLargeViewOptionsStyle = null;
		imageTextButtonLargeDeleteChildrenStyle = null;
		imageTextButtonLargeCopyChildrenStyle = null;
		imageTextButtonLargeCopyStyle = null;
		imageTextLongPressButtonLargePasteStyle = null;

		imageButtonNormalUndoStyle = null;
		imageButtonNormalRedoStyle = null;
		imageTextButtonLargeShortShowNodesNoneStyle = null;
		imageTextButtonLargeShortShowNodesDynamicStyle = null;
		imageTextButtonLargeShortShowNodesAllStyle = null;
		imageTextButtonLargeShortDrawOrderOnStyle = null;
		imageTextButtonLargeShortDrawOrderOffStyle = null;
		imageTextButtonLargeShareFilesStyle = null;

		imageButtonNormalDeleteChildrenStyle = null;
		imageButtonNormalDeleteStyle = null;

		imageButtonNormalCopyChildrenStyle = null;
		imageButtonNormalCopyStyle = null;

		// The guard covers a call made before createStyles ever ran. Skin.dispose disposes only
		// entries that are Disposable, and the TextureRegion and NinePatch entries registered here
		// are not, so the atlases loaded through assets are not freed by this call.
		if (_skin != null)
		{
			_skin.dispose();
		}
	}

	public static TextButton.TextButtonStyle getShortLargeButtonStyle()
	{
		// Like the other style getters, returns null before createStyles and after disposeStyles.
		return shortLargeButtonStyle;
	}

	public static TextButton.TextButtonStyle getNormalButtonStyle()
	{
		return normalButtonStyle;
	}

	public static TextButton.TextButtonStyle getLargeButtonStyle()
	{
		return largeButtonStyle;
	}

	public static TextButtonLongPress.TextButtonLongPressStyle getNormalButtonLongPressStyle()
	{
		return normalButtonLongPressStyle;
	}

	public static TextButtonLongPress.TextButtonLongPressStyle getLargeButtonLongPressStyle()
	{
		return largeButtonLongPressStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getLargeDeleteButtonStyle()
	{
		return largeDeleteButtonStyle;
	}

	public static ImageTextButtonLongPress.ImageTextButtonLongPressStyle getLargeDeleteButtonLongPressStyle()
	{
		return largeDeleteButtonLongPressStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getLargeStickfigureButtonStyle()
	{
		return largeStickfigureButtonStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getLargeMovieclipButtonStyle()
	{
		return largeMovieclipButtonStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getLargeSpriteButtonStyle()
	{
		return largeSpriteButtonStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getLargeMagnifierButtonStyle()
	{
		return largeMagnifierButtonStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getLargeArrowsButtonStyle()
	{
		return largeArrowsButtonStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getLargeViewNodesAllButtonStyle()
	{
		return largeViewNodesAllButtonStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getLargeViewNodesNoneButtonStyle()
	{
		return largeViewNodesNoneButtonStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getShortJumpArrowUpButtonStyle()
	{
		return shortJumpArrowUpButtonStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getShortJumpArrowDownButtonStyle()
	{
		return shortJumpArrowDownButtonStyle;
	}

	public static ImageButton.ImageButtonStyle getShortPlaySoundButtonStyle()
	{
		return shortPlaySoundButtonStyle;
	}

	public static ImageButton.ImageButtonStyle getShortDeleteButtonStyle()
	{
		return shortDeleteButtonStyle;
	}

	public static CheckBox.CheckBoxStyle getRoundLockButtonStyle()
	{
		return roundLockButtonStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getNormalArrowUpButtonStyle()
	{
		return normalArrowUpButtonStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getNormalArrowRightButtonStyle()
	{
		return normalArrowRightButtonStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getNormalArrowDownButtonStyle()
	{
		return normalArrowDownButtonStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getNormalArrowLeftButtonStyle()
	{
		return normalArrowLeftButtonStyle;
	}

	public static TextButton.TextButtonStyle getIncrementButtonStyle()
	{
		return incrementButtonStyle;
	}

	public static TextButton.TextButtonStyle getIncrementButtonSmallStyle()
	{
		return incrementButtonSmallStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getAppSettingsButtonStyle()
	{
		return appSettingsButtonStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getApplyButtonStyle()
	{
		return applyButtonStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getCancelButtonStyle()
	{
		return cancelButtonStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getAddButtonStyle()
	{
		return addButtonStyle;
	}

	public static ImageButton.ImageButtonStyle getImageAngleSnapStyle()
	{
		return imageAngleSnapStyle;
	}

	public static TextField.TextFieldStyle getTextFieldStyle()
	{
		return textFieldStyle;
	}

	public static TextField.TextFieldStyle getTextAreaAllLocalesStyle()
	{
		return textAreaAllLocalesStyle;
	}

	public static TextField.TextFieldStyle getTextAreaStyle()
	{
		return textAreaStyle;
	}

	public static CheckBox.CheckBoxStyle getCheckBoxStyle()
	{
		return checkBoxStyle;
	}

	public static CheckBox.CheckBoxStyle getRadioCheckboxStyle()
	{
		return radioCheckboxStyle;
	}

	public static SelectBoxStyle getSelectBoxStyle()
	{
		return selectBoxStyle;
	}

	public static ListStyle getDialogListStyle()
	{
		return dialogListStyle;
	}

	public static ScrollPane.ScrollPaneStyle getDialogScrollPaneStyle()
	{
		return dialogScrollPaneStyle;
	}

	public static ScrollPane.ScrollPaneStyle getDialogScrollPaneNoKnobStyle()
	{
		return dialogScrollPaneNoKnobStyle;
	}

	public static Window.WindowStyle getWindowStyle()
	{
		return windowStyle;
	}

	public static Label.LabelStyle getWindowLabelStyle()
	{
		return windowLabelStyle;
	}

	public static ScrollPane.ScrollPaneStyle getFramesScrollPaneStyle()
	{
		return framesScrollPaneStyle;
	}

	public static Label.LabelStyle getToolsLabelStyle()
	{
		return toolsLabelStyle;
	}

	public static Label.LabelStyle getToolsTitleLabelStyle()
	{
		return toolsTitleLabelStyle;
	}

	public static Slider.SliderStyle getToolsSliderStyle()
	{
		return toolsSliderStyle;
	}

	public static Touchpad.TouchpadStyle getToolsTouchpadStyle()
	{
		return toolsTouchpadStyle;
	}

	public static Window.WindowStyle getFrameContextMenuWindowStyle()
	{
		return frameContextMenuWindowStyle;
	}

	public static Drawable getContextMenuBackgroundDrawable()
	{
		return contextMenuBackgroundDrawable;
	}

	public static Button.ButtonStyle getZoomPlusButtonStyle()
	{
		return zoomPlusButtonStyle;
	}

	public static Button.ButtonStyle getZoomMinusButtonStyle()
	{
		return zoomMinusButtonStyle;
	}

	public static ImageButton.ImageButtonStyle getSmallPreviewImageButtonStyle()
	{
		// Returns smallPreviewButtonStyle, built on the small button background.
		return smallPreviewButtonStyle;
	}

	public static ImageButton.ImageButtonStyle getSmallSpeakerImageButtonStyle()
	{
		return smallSpeakerButtonStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getModifyBranchButtonStyle()
	{
		return modifyBranchButtonStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getAutoCameraButtonStyle()
	{
		return autoCameraButtonStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getCameraStickfigureLockButtonStyle()
	{
		return cameraStickfigureLockButtonStyle;
	}

	public static Slider.SliderStyle getColorPickerSliderStyle()
	{
		return colorPickerSliderStyle;
	}

	public static ImageButtonLongPress.ImageButtonLongPressStyle getPlayButtonLongPressStyle()
	{
		// Returns playButtonStyle, the long-press style built in createStyles.
		return playButtonStyle;
	}

	public static ImageButton.ImageButtonStyle getStopButtonStyle()
	{
		return stopButtonStyle;
	}

	public static ImageButton.ImageButtonStyle getAddFrameButtonStyle()
	{
		return addFrameButtonStyle;
	}

	public static ImageButton.ImageButtonStyle getDeleteFrameButtonStyle()
	{
		return deleteFrameButtonStyle;
	}

	public static ImageButton.ImageButtonStyle getCopyButtonStyle()
	{
		return copyButtonStyle;
	}

	public static ImageButton.ImageButtonStyle getPasteButtonStyle()
	{
		return pasteButtonStyle;
	}

	public static CheckBox.CheckBoxStyle getModeNormalCheckboxStyle()
	{
		return modeNormalCheckboxStyle;
	}

	public static CheckBox.CheckBoxStyle getModePanningCheckboxStyle()
	{
		return modePanningCheckboxStyle;
	}

	public static CheckBox.CheckBoxStyle getModeCameraCheckboxStyle()
	{
		return modeCameraCheckboxStyle;
	}

	public static TextButton.TextButtonStyle getQuickMenuTextButtonStyle()
	{
		return quickMenuTextButtonStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getEyedropperButtonStyle()
	{
		return eyedropperButtonStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getRefreshButtonStyle()
	{
		return refreshButtonStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getUnjoinButtonStyle()
	{
		return unjoinButtonStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getEditButtonStyle()
	{
		return editButtonStyle;
	}

	public static CheckBox.CheckBoxStyle getSmallShowHideCheckBoxStyle()
	{
		// Returns showHideCheckBoxStyle, the visibility toggle drawn on the small button
		// background.
		return showHideCheckBoxStyle;
	}

	public static ImageButton.ImageButtonStyle getSmallDeleteButtonStyle()
	{
		return smallDeleteButtonStyle;
	}

	public static ImageButton.ImageButtonStyle getSmallEditButtonStyle()
	{
		return smallEditButtonStyle;
	}

	public static ImageButton.ImageButtonStyle getFilterClearButtonStyle()
	{
		return filterClearButtonStyle;
	}

	public static ImageButton.ImageButtonStyle getSpriteDeleteButtonStyle()
	{
		return spriteDeleteButtonStyle;
	}

	public static ImageButton.ImageButtonStyle getSpriteRemoveBackgroundButtonStyle()
	{
		return spriteRemoveBackgroundButtonStyle;
	}

	public static ImageButton.ImageButtonStyle getSpriteZoomInButtonStyle()
	{
		return spriteZoomInButtonStyle;
	}

	public static ImageButton.ImageButtonStyle getSpriteZoomOutButtonStyle()
	{
		return spriteZoomOutButtonStyle;
	}

	public static ImageButton.ImageButtonStyle getSpriteExpandButtonStyle()
	{
		return spriteExpandButtonStyle;
	}

	public static CheckBox.CheckBoxStyle getSpriteLockButtonStyle()
	{
		return spriteLockButtonStyle;
	}

	public static CheckBox.CheckBoxStyle getSimpleShowHideCheckboxStyle()
	{
		return simpleShowHideCheckboxStyle;
	}

	public static CheckBox.CheckBoxStyle getLinkCheckboxStyle()
	{
		return linkCheckboxStyle;
	}

	public static Drawable getWhiteBackground()
	{
		// Looks the drawable up in the skin on every call, so _skin must already have been set by
		// createStyles.
		return _skin.getDrawable("square");
	}

	public static Drawable getTableGrayBackground()
	{
		return _skin.getDrawable("tableGrayBackground");
	}

	public static Color getDefaultStageBGColor()
	{
		// The colour set by the last createStyles call, or null after disposeStyles.
		return defaultStageBGColor;
	}

	public static ImageTextButton.ImageTextButtonStyle getLargeSpriteDragOriginBasedStyle()
	{
		return largeSpriteDragOriginBasedStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getLargeSpriteDragNotOriginBasedStyle()
	{
		return largeSpriteDragNotOriginBasedStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getLargeUrlWebsiteButtonStyle()
	{
		return largeUrlWebsiteButtonStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getLargeUrlRateButtonStyle()
	{
		return largeUrlRateButtonStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getLargeUrlProButtonStyle()
	{
		return largeUrlProButtonStyle;
	}

	public static ImageTextButtonLongPress.ImageTextButtonLongPressStyle getImageTextLongPressButtonLargeSplitStyle()
	{
		return imageTextLongPressButtonLargeSplitStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getImageTextButtonLargeShortViewOptionsStyle()
	{
		return imageTextButtonLargeShortViewOptionsStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getImageTextButtonLargeViewOptionsStyle()
	{
		return imageTextButtonLargeViewOptionsStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getImageTextButtonLargeDeleteChildrenStyle()
	{
		return imageTextButtonLargeDeleteChildrenStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getImageTextButtonLargeCopyChildrenStyle()
	{
		return imageTextButtonLargeCopyChildrenStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getImageTextButtonLargeCopyStyle()
	{
		return imageTextButtonLargeCopyStyle;
	}

	public static ImageTextButtonLongPress.ImageTextButtonLongPressStyle getImageTextLongPressButtonLargePasteStyle()
	{
		return imageTextLongPressButtonLargePasteStyle;
	}

	public static ImageButton.ImageButtonStyle getImageTextButtonNormalUndoStyle()
	{
		// The field is an ImageButtonStyle, so only its backgrounds, pressed offset and icon
		// apply.
		return imageButtonNormalUndoStyle;
	}

	public static ImageButton.ImageButtonStyle getImageTextButtonNormalRedoStyle()
	{
		return imageButtonNormalRedoStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getImageTextButtonLargeShortShowNodesNoneStyle()
	{
		return imageTextButtonLargeShortShowNodesNoneStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getImageTextButtonLargeShortShowNodesDynamicStyle()
	{
		return imageTextButtonLargeShortShowNodesDynamicStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getImageTextButtonLargeShowNodesAllStyle()
	{
		// Returns imageTextButtonLargeShortShowNodesAllStyle, which starts from largeButtonStyle.
		return imageTextButtonLargeShortShowNodesAllStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getImageTextButtonLargeShortDrawOrderOnStyle()
	{
		return imageTextButtonLargeShortDrawOrderOnStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getImageTextButtonLargeDrawOrderOffStyle()
	{
		return imageTextButtonLargeShortDrawOrderOffStyle;
	}

	public static ImageTextButton.ImageTextButtonStyle getImageTextButtonLargeShareFilesStyle()
	{
		return imageTextButtonLargeShareFilesStyle;
	}

	public static ImageButton.ImageButtonStyle getImageButtonNormalDeleteChildrenStyle()
	{
		return imageButtonNormalDeleteChildrenStyle;
	}

	public static ImageButton.ImageButtonStyle getImageButtonNormalDeleteStyle()
	{
		return imageButtonNormalDeleteStyle;
	}

	public static ImageButton.ImageButtonStyle getImageButtonNormalCopyChildrenStyle()
	{
		return imageButtonNormalCopyChildrenStyle;
	}

	public static ImageButton.ImageButtonStyle getImageButtonNormalCopyStyle()
	{
		return imageButtonNormalCopyStyle;
	}

	/**
	 * Filter for file name fields: letters and digits plus space, underscore, hyphen and
	 * parentheses, so characters such as a slash or a dot are refused.
	 */
	public static class FileNameFilter implements TextField.TextFieldFilter
	{
		public boolean acceptChar(TextField textField, char c)
		{
			// The length is checked before the character is added, so a field holding 127
			// characters accepts one more and typing stops at 128.
			if (textField.getText().length() >= 128) return false;
			// Character.isLetterOrDigit accepts letters and digits from any script, e.g. é as well
			// as 5, not only ASCII.
			if (Character.isLetterOrDigit(c)) return true;
			switch (c)
			{
				case ' ':
				case '_':
				case '-':
				case '(':
				case ')':
					return true;
			}
			return false;
		}
	}

	/**
	 * Hashtag input: letters and digits, with a # only as the first character. For example, #tag1
	 * is accepted, while typing tag#1 refuses the #.
	 */
	public static class HashtagFilter implements TextField.TextFieldFilter
	{
		public boolean acceptChar(TextField textField, char c)
		{
			// Counted before insertion, so typed input stops at 20 characters, a leading #
			// included.
			if(textField.getText().length() >= 20) return false;
			if (Character.isLetterOrDigit(c)) return true;
			// The # is accepted only while the field is empty, so by typing it can only appear at
			// the start.
			if (c == '#' && textField.getText().length() == 0) return true;
			return false;
		}
	}

	/**
	 * Hex colour input: digits, A to F in either case, and #; there is no length limit and # is
	 * accepted at any position.
	 */
	public static class HexFilter implements TextField.TextFieldFilter
	{
		public boolean acceptChar(TextField textField, char c)
		{
			// Character.isDigit also accepts non-ASCII decimal digits.
			if (Character.isDigit(c)) return true;
			// accept hex letters in either case
			c = Character.toUpperCase(c);
			// Upper-casing only changes this local copy; the field inserts the character as typed,
			// so a lowercase a stays lowercase in the text.
			switch (c)
			{
				case '#':
				case 'A':
				case 'B':
				case 'C':
				case 'D':
				case 'E':
				case 'F':
					return true;
			}
			return false;
		}
	}
}
