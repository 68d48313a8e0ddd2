/*
 * Lets the user pick a birth date on three wheel pickers, shows the age it gives, and returns the
 * date as the result when Save is tapped. The year and month lists are built in an instance
 * initializer before onCreate runs. The date comes from the intent or from the saved state, and
 * initAdapter moves it into the pickers' ranges. Each wheel selection parses its label back into a
 * number and writes it into bornTime. A change of year or month rebuilds the day list so the
 * chosen day never exceeds the length of the month.
 */
package com.welvavan.ui.profile.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.data.profile.edit.BornTime;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.DateUtils;
import com.welvavan.widget.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

/***
 * 选择年龄
 */
public class ChooseAgeActivity extends HTBaseActivity implements WheelPicker.OnItemSelectedListener {

	private Context mContext;

	private final String TAG = "ChooseAgeActivity";

	public static final String EXTRA_BORN_TIME = "BORN_TIME";
	public static final String EXTRA_BACK_TITLE = "BACK_TITLE";

	/**
	 * Used as the screen title and saved with the state so it survives recreation.
	 */
	private String backTitle;
	private TextView ageText;
	private WheelPicker yearPicker;
	private WheelPicker monthPicker;
	private WheelPicker dayPicker;

	/**
	 * The single piece of mutable state: every picker writes into it, and it is what Save returns.
	 */
	private BornTime bornTime;
	private List<String> years = new ArrayList<>();
	private List<String> months = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_age);
		mContext = this;

		if (savedInstanceState == null) {
			bornTime = getIntent().getParcelableExtra(EXTRA_BORN_TIME);
			backTitle = getIntent().getStringExtra(EXTRA_BACK_TITLE);
		} else {
			bornTime = savedInstanceState.getParcelable(EXTRA_BORN_TIME);
			backTitle = savedInstanceState.getString(EXTRA_BACK_TITLE);
		}
		// A missing date becomes a fresh BornTime, which initAdapter then fills with defaults.
		if (bornTime == null) {
			bornTime = new BornTime();
		}

		initTitleBar(backTitle);
		initViews();
		initListeners();
		// initAdapter needs the pickers found in initViews.
		initAdapter();
	}

	private void initTitleBar(String title) {
		bodyView.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);
		setTitleText(title);

		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.save);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns the whole BornTime with RESULT_OK; leaving by back sets no result here.
				intent.putExtra(EXTRA_BORN_TIME, bornTime);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void initViews() {
		ageText = (TextView) findViewById(R.id.tv_age);
		yearPicker = (WheelPicker) findViewById(R.id.wheel_picker_year);
		monthPicker = (WheelPicker) findViewById(R.id.wheel_picker_month);
		dayPicker = (WheelPicker) findViewById(R.id.wheel_picker_day);
	}

	private void initListeners() {
		yearPicker.setOnItemSelectedListener(this);
		monthPicker.setOnItemSelectedListener(this);
		dayPicker.setOnItemSelectedListener(this);
	}

	private void initAdapter() {
		// A year of 0 becomes 2002, and a month outside 1 to 12 becomes 1; only a day of exactly 0
		// is replaced.
		if (bornTime.getYear() == 0) {
			bornTime.setYear(2002);
		}
		if (bornTime.getMonth() <= 0 || bornTime.getMonth() >= 13) {
			bornTime.setMonth(1);
		}
		if (bornTime.getDay() == 0) {
			bornTime.setDay(1);
		}
		int positionYear = -1;
		for (int i = 0; i < years.size(); i++) {
			// Labels such as "1990年" are parsed back to 1990 to find the matching position.
			int year = Integer.valueOf(years.get(i).replace("年", ""));
			if (bornTime.getYear() == year) {
				positionYear = i;
				break;
			}
		}
		// A year not in the list falls back to the first entry; for example, 1900 becomes 1920 at
		// position 0.
		if (-1 == positionYear) {
			positionYear = 0;
			bornTime.setYear(Integer.valueOf(years.get(0).replace("年", "")));
		}

		yearPicker.setData(years);
		yearPicker.setSelectedItemPosition(positionYear);
		monthPicker.setData(months);
		// Positions are the value minus one because the month and day lists start at 1.
		monthPicker.setSelectedItemPosition(bornTime.getMonth() - 1);
		dayPicker.setData(getDaysList());
		dayPicker.setSelectedItemPosition(bornTime.getDay() - 1);
		refreshAge();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putParcelable(EXTRA_BORN_TIME, bornTime);
		outState.putString(EXTRA_BACK_TITLE, backTitle);
	}

	@Override
	public void onItemSelected(WheelPicker picker, Object data, int position) {
		final int id = picker.getId();
		if (id == R.id.wheel_picker_year) {
			Integer year = Integer.valueOf(((String) data).replace("年", ""));
			bornTime.setYear(year);
			// Days are rebuilt before the age is computed, so the age uses the clamped day.
			refreshDays();
			refreshAge();
		} else if (id == R.id.wheel_picker_month) {
			Integer month = Integer.valueOf(((String) data).replace("月", ""));
			bornTime.setMonth(month);
			refreshDays();
			refreshAge();
		} else if (id == R.id.wheel_picker_day) {
			bornTime.setDay(Integer.valueOf(((String) data).replace("日", "")));
			refreshAge();
		}

	}

	private void refreshAge() {
		int age = DateUtils.calculateAge(bornTime.getYear(), bornTime.getMonth(), bornTime.getDay());
		ageText.setText(age + "岁");
	}

	private void refreshDays() {
		List list = getDaysList();
		dayPicker.setData(list);
		// For example, day 31 followed by a switch to a 30-day month resets the selection to day
		// 1, not to the last day.
		if (bornTime.getDay() > list.size()) {
			dayPicker.setSelectedItemPosition(0);
			bornTime.setDay(1);
		}
	}

	private List getDaysList() {
		// The number of days comes from DateUtils for the currently chosen year and month.
		int days = DateUtils.getDaysInMonth(bornTime.getYear(), bornTime.getMonth());
		List<String> list = new ArrayList<>();
		for (int i = 1; i <= days; i++) {
			list.add(i + "日");
		}
		return list;
	}

	@Override
	protected void onThemeApplied(int themeId) {
		super.onThemeApplied(themeId);

		// Unselected items use the tertiary text color and the selected item uses the primary one,
		// on all three wheels.
		int textColor = ThemeUtils.getColor(mContext, android.R.attr.textColorTertiary);
		int selectedTextColor = ThemeUtils.getColor(mContext, android.R.attr.textColorPrimary);
		yearPicker.setItemTextColor(textColor);
		yearPicker.setSelectedItemTextColor(selectedTextColor);

		monthPicker.setItemTextColor(textColor);
		monthPicker.setSelectedItemTextColor(selectedTextColor);

		dayPicker.setItemTextColor(textColor);
		dayPicker.setSelectedItemTextColor(selectedTextColor);
	}

	@Override
	protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
		super.configureTheme(builder);
		builder.background(android.R.id.content, R.attr.splitColorDim3)
				.background(R.id.rly_age_root_view, R.attr.backgroundDefault)
				.textColor(R.id.tv_age_tip, android.R.attr.textColorPrimary)
				.textColor(R.id.tv_age, android.R.attr.textColorTertiary)
				.background(R.id.ll_age_wheel_picker, R.attr.backgroundDefault);
	}

	// 年份列表从 1920 年开始，月份列表为 1 至 12 月
	{
		// The instance initializer runs before the constructor body, so both lists are filled by
		// the time onCreate runs.
		int currentYear = DateUtils.getYear(System.currentTimeMillis());
		// Before 2017 the list is fixed at 1920 to 2010; otherwise it ends at the current year
		// minus seven, because the loop bound is exclusive.
		if (2017 > currentYear) {
			for (int i = 1920; i <= 2010; i++) {
				years.add(i + "年");
			}
		} else {
			for (int i = 1920; i < currentYear - 6; i++) {
				years.add(i + "年");
			}
		}
		
		for (int i = 1; i <= 12; i++) {
			months.add(i + "月");
		}
	}

}
