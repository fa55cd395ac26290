/*
 * A compact variant of LabelInputIncrementField that stacks the label, the number field and a row
 * of two narrow minus and plus repeating buttons. While a button is held, its repeatFunction steps
 * the value by the button's normalized speed, negated for minus. Each button's ClickListener
 * starts the press count on an accepted touch down. On touch up it stops the count and, for a
 * first-pointer tap, either does a single step of one or calls updateValue with a small increment
 * if the press had been repeating. buildField stores the buttons' cell but leaves it empty.
 */
package org.pelmelix.framework;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import org.pelmelix.fentavik.App;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.animationscreen.modules.Module;
import org.pelmelix.fentavik.animationscreen.modules.tooltables.ToolTable;

public class LabelInputIncrementSmallField extends LabelInputIncrementField
{
	public LabelInputIncrementSmallField(AnimationScreen screen, String inputLabelText, String unitText, int decimalPlaces, float min, float max, boolean positive)
	{
		super(screen, inputLabelText, unitText, decimalPlaces, min, max, positive);
	}

	@Override
	protected Table createButtonsTable()
	{
		mButtonsTable = new Table();
		mButtonsTable.pad(0.0f).align(Align.topLeft);
		// uniform(true, false) gives both button cells the same width; spacing is scaled by
		// App.assetScaling like the rest of the layout.
		mButtonsTable.defaults().pad(0.0f).space(0.0f).spaceRight(10.0f * App.assetScaling).spaceBottom(10.0f * App.assetScaling).align(Align.center).uniform(true, false).expandX();
		// The speed is negated, so holding minus moves the value down at the rate the button
		// reports.
		mMinusButton = new RepeatingTextButton("-", Module.getIncrementButtonStyle(), 0.2f)
		{
			@Override
			protected void repeatFunction()
			{
				doIncrement(-mMinusButton.getNormalizedSpeed());
			}
		};
		mMinusButton.getLabel().setWrap(true);
		mMinusButton.getCell(mMinusButton.getLabel()).pad(0.0f, 4.0f * App.assetScaling, 0.0f, 4.0f * App.assetScaling);
		mMinusButton.addListener(new ClickListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				// The count only starts when the base listener accepted the touch; a rejected
				// touch down leaves the button idle.
				boolean returnValue = super.touchDown(event, x, y, pointer, button);
				if (returnValue)
				{
					mMinusButton.beginPressCount();
				}
				return(returnValue);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button)
			{
				super.touchUp(event, x, y, pointer, button);
				// Read before stopPressCount is called, so the branch below sees the state of the
				// press that just ended.
				boolean wasRepeating = mMinusButton.isRepeating();
				mMinusButton.stopPressCount();
				// Ignore touches with a very large negative position.
				if (x > -(1 << 30))
				{
					// Only pointer 0 counts, and only if the release stays within tap distance of
					// the touch down; a drag away does nothing.
					if (pointer == 0 && ToolTable.tapDelta(getTouchDownX(), getTouchDownY(), x, y))
					{
						if (!wasRepeating)
						{
							doSimpleIncrement(-1);
						}
						else
						{
							// Smaller step for values below 10.
							float value = getTextFieldValue();
							// For example, a value of 8 gives 0.01 and a value of 12 gives 0.05.
							float increment = 0.05f;
							if (value < 10.0f)
							{
								increment = 0.01f;
							}
							updateValue(value, increment, true);
						}
					}
				}
			}
		});
		// The cell is 45% of the button's own width, which keeps the pair narrow.
		mButtonsTable.add(mMinusButton).align(Align.right).width(mMinusButton.getWidth() * 0.45f);
		// Mirrors the minus button with a positive speed and a step of +1.
		mPlusButton = new RepeatingTextButton("+", Module.getIncrementButtonStyle(), 0.2f)
		{
			@Override
			protected void repeatFunction()
			{
				doIncrement(mPlusButton.getNormalizedSpeed());
			}
		};
		mPlusButton.getLabel().setWrap(true);
		mPlusButton.getCell(mPlusButton.getLabel()).pad(0.0f, 4.0f * App.assetScaling, 0.0f, 4.0f * App.assetScaling);
		mPlusButton.addListener(new ClickListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				boolean returnValue = super.touchDown(event, x, y, pointer, button);
				if (returnValue)
				{
					mPlusButton.beginPressCount();
				}
				return(returnValue);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button)
			{
				// Same release handling as minus, using the plus button's press state.
				super.touchUp(event, x, y, pointer, button);
				boolean wasRepeating = mPlusButton.isRepeating();
				mPlusButton.stopPressCount();
				// Ignore touches with a very large negative position.
				if (x > -(1 << 30))
				{
					if (pointer == 0 && ToolTable.tapDelta(getTouchDownX(), getTouchDownY(), x, y))
					{
						if (!wasRepeating)
						{
							doSimpleIncrement(1);

						}
						else
						{
							// Smaller step for values below 10.
							float value = getTextFieldValue();
							float increment = 0.05f;
							if (value < 10.0f)
							{
								increment = 0.01f;
							}
							updateValue(value, increment, true);
						}
					}
				}
			}
		});
		// Left-aligned so the two buttons sit together at the centre of the row.
		mButtonsTable.add(mPlusButton).align(Align.left).width(mPlusButton.getWidth() * 0.45f);

		return(mButtonsTable);
	}

	@Override
	protected void buildField(Actor inputLabel, TextField numberField, Table buttonsTable)
	{
		// Three rows: label, fixed-size number field, then the buttons.
		add(inputLabel).fill();
		row();
		add(numberField).size(ToolTable.getInputWidth(), ToolTable.getInputHeight()).align(Align.center);
		row();
		// The cell is kept in mButtonsCell; setActor(null) then removes the buttons table from it,
		// so the layout's last row starts empty.
		mButtonsCell = add(buttonsTable).fillX().align(Align.center);
		mButtonsCell.setActor(null);
	}
}
