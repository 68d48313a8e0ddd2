/*
 * Shows one checkbox for the stored individuation push flag and writes every change straight back
 * to AppPreferences.
 */
package com.welvavan.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welvavan.resources.R;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.AppPreferences;

public class IndividuationActivity extends HTBaseActivity
{
	private CheckBox individuationCheckBox;
	private TextView explainTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		downloadLayout.setVisibility(View.GONE);
		bodyView.setVisibility(View.GONE);
		setTitleText("个性化推荐内容管理");
		setContentView(R.layout.activity_individuation_manager);

		initViews();
		bindListeners();
	}

	private void initViews()
	{
		individuationCheckBox = (CheckBox) findViewById(R.id.cb_individuation);
		explainTextView = (TextView) findViewById(R.id.tv_individuation_explain);

		// The stored value is applied here, before bindListeners attaches the listener, so loading
		// it does not write it back.
		individuationCheckBox.setChecked(AppPreferences.getInstance().isIndividuationPush());
		explainTextView.setText(getResources().getString(R.string.individuation_explain));
	}

	private void bindListeners()
	{
		individuationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// No confirmation or network step; every toggle updates the preference at once.
				AppPreferences.getInstance().setIndividuationPush(isChecked);
			}
		});
	}
}
