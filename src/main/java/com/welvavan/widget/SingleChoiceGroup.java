package com.welvavan.widget;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Radio buttons that are not in one RadioGroup but still allow one choice: checking one unchecks
 * the others and tells the listener.
 */
public class SingleChoiceGroup implements CompoundButton.OnCheckedChangeListener
{
	private final List<RadioButton> buttons = new ArrayList<>();
	private final OnChoiceListener listener;

	public SingleChoiceGroup(OnChoiceListener listener)
	{
		this.listener = listener;
	}

	public void setButtons(RadioButton... radios)
	{
		buttons.clear();
		for (RadioButton radio : radios) {
			buttons.add(radio);
			radio.setOnCheckedChangeListener(this);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		if (!isChecked) {
			return;
		}
		for (RadioButton other : buttons) {
			if (other != button) {
				other.setChecked(false);
			}
		}
		if (listener != null) {
			listener.onChoiceChanged(button);
		}
	}

	/** The checked button, or null. */
	public RadioButton getCheckedButton()
	{
		for (RadioButton button : buttons) {
			if (button.isChecked()) {
				return button;
			}
		}
		return null;
	}

	/** Checks the button showing the text; false if none does. */
	public boolean selectByText(String text)
	{
		for (RadioButton button : buttons) {
			if (button.getText().toString().equals(text)) {
				button.setChecked(true);
				return true;
			}
		}
		return false;
	}

	public interface OnChoiceListener
	{
		void onChoiceChanged(View checked);
	}
}
