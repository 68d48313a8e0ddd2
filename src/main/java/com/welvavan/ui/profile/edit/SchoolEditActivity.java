/*
 * Lets the user edit a school entry (name plus entrance year) and hands the edited School back to
 * the caller as an activity result. The School comes from the launching intent on first start, or
 * from the saved bundle after recreation, and is never left null while the screen is live. The
 * name is picked in a separate search screen whose answer arrives in onActivityResult. The year
 * comes from a wheel picker that fillData fills with years; the click listener and onItemSelected
 * both write the chosen year into the School. The save button checks that name and year are both
 * set or both empty before it returns the result.
 */
package com.welvavan.ui.profile.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.resources.R;
import com.welvavan.data.profile.edit.School;
import com.welvavan.utils.DateUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.component.swipebacklayout.SwipeBackLayout;
import com.welvavan.widget.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人资料编辑- 学校
 */
public class SchoolEditActivity extends HTBaseActivity implements WheelPicker.OnItemSelectedListener{
    /**
     * One key serves three uses: the incoming School extra, the saved-state entry, and the School
     * put in the result intent on save.
     */
    public static final String EXTRA_ATTEND_SCHOOL = "ATTEND_SCHOOL";
    public static final String CONTENT = "content";
    private Context mContext;
    private TextView tvSchool;
    private School school;
    private String content;
    private final String TAG = "SchoolEditActivity";

    private TextView enterTimeView;
    private LinearLayout timeWheelContainer;
    private WheelPicker timeWheelPicker;

    public final static int REQUEST_SELECT_SCHOOL = 0;
    public static final String EXTRA_REQUEST_SCHOOL_RESULT = "request_school_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_edit);
        mContext = this;

        // A null bundle means a fresh start, so values come from the intent; after recreation the
        // bundle holds the edits made so far, which would otherwise be lost.
        if (savedInstanceState == null) {
            content = getIntent().getStringExtra(CONTENT);
            school = getIntent().getParcelableExtra(EXTRA_ATTEND_SCHOOL);
        } else {
            content = savedInstanceState.getString(CONTENT);
            school = savedInstanceState.getParcelable(EXTRA_ATTEND_SCHOOL);
        }

        // Later code calls getName/getTime and setters on school without null checks, so an empty
        // School stands in when the caller passed none.
        if (school == null) {
            school = new School();
        }

        // initViews must run before bindEvents and fillData because both use the view fields it
        // assigns.
        initActionBar();
        initViews();
        bindEvents();
        fillData();
    }

    private void initActionBar() {
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);

        setTitleText("学校");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().recordEvent("click_school_edit_back");
                finish();
            }
        });

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.save);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save rule: name and year must be both present or both absent. Example: name set
                // but time 0 shows the missing-year message, and nothing is returned.
                if(StringUtils.isEmpty(school.getName()) && school.getTime() > 0){
                    ActivityLauncher.showMessage(mContext, "还未添加学校");
                }else if(!StringUtils.isEmpty(school.getName()) && school.getTime() <= 0){
                    ActivityLauncher.showMessage(mContext, "还未添加入学时间");
                }else{
                    StatisticsManager.getInstance().recordEvent("click_school_edit_save");
                    // With both fields empty the result carries a null School, so the caller gets
                    // a cleared entry rather than a blank object.
                    if(StringUtils.isEmpty(school.getName()) && school.getTime() <= 0){
                        school = null;
                    }
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_ATTEND_SCHOOL,school);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void initViews() {
        tvSchool = (TextView) findViewById(R.id.tv_school);
        enterTimeView = (TextView) findViewById(R.id.enter_school_time);
        timeWheelContainer = (LinearLayout) findViewById(R.id.ll_wheel_entrance_time);
        timeWheelPicker = (WheelPicker) findViewById(R.id.wheel_picker_entrance_time);

        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeBackListener() {
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
            }

            @Override
            public void onEdgeTouch(int edgeFlag) {
                // Only edge flag value 1 records the back statistic; other edges record nothing
                // here.
                if(edgeFlag == 0x00000001){
                    StatisticsManager.getInstance().recordEvent("click_school_edit_back");
                }
            }

            @Override
            public void onScrollOverThreshold() {
            }
        });

    }

    private void bindEvents() {
        //点击选择学校
        findViewById(R.id.rly_school).setOnClickListener(clickListener);
        //点击入学时间
        findViewById(R.id.rly_enter_school_time).setOnClickListener(clickListener);

        //入学时间选择
        timeWheelPicker.setOnItemSelectedListener(this);
    }

    private void fillData() {
        if (!StringUtils.isEmpty(school.getName())) {
            tvSchool.setText(school.getName());
            tvSchool.setTextColor(ThemeUtils.getColor(mContext, android.R.attr.textColorSecondary));
        } else {
            // A missing name becomes an empty string, so later isEmpty checks and saves see a
            // non-null value.
            school.setName("");
            tvSchool.setTextColor(ThemeUtils.getColor(mContext, R.attr.textColorPrimaryNew));
        }

        // A time of 0 or less counts as no year chosen, and the year view keeps its layout text.
        if (school.getTime() > 0) {
            enterTimeView.setText(String.valueOf(school.getTime()));
        }

        // Years run from 1920 up to the device's current year, but never end before 2017. Example:
        // with the clock in 2024 the list holds 105 entries, 1920 to 2024; with the clock in 2015
        // it still ends at 2017.
        List<String> times = new ArrayList<>();
        int beginYear = 1920;
        int currentYear = DateUtils.getYear(System.currentTimeMillis());
        if(2017 > currentYear){
            for (int i = beginYear; i <= 2017; i++) {
                times.add(String.valueOf(i));
            }
        }else{
            for (int i = beginYear; i <= currentYear; i++) {
                times.add(String.valueOf(i));
            }
        }

        timeWheelPicker.setData(times);
        // The wheel starts on the latest year, but school's time is not changed until the user
        // taps the year row or scrolls the wheel.
        timeWheelPicker.setSelectedItemPosition(times.size() - 1);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.rly_school){
                // The search screen answers with REQUEST_SELECT_SCHOOL, which onActivityResult
                // checks for.
                ActivityLauncher.openProfileSchoolSearch(SchoolEditActivity.this, "添加学校", REQUEST_SELECT_SCHOOL);
            }else if(id == R.id.rly_enter_school_time){
                timeWheelContainer.setVisibility(View.VISIBLE);
                // With a stored year, the wheel is moved to the matching entry by comparing each
                // list string parsed as an int.
                if(school.getTime() > 0){
                    int index = -1;
                    List times = timeWheelPicker.getData();
                    for (int i = 0; i < times.size(); i++) {
                        int result = Integer.valueOf((String) times.get(i));
                        if(school.getTime() == result){
                            index = i;
                            break;
                        }
                    }

                    // A stored year outside the list (for example 1900, before 1920) falls back to
                    // the first entry, and that year overwrites the School's time and the label.
                    if(-1 == index){
                        index = 0;
                        timeWheelPicker.setSelectedItemPosition(index);
                        school.setTime(Integer.valueOf((String) times.get(0)));
                        enterTimeView.setText(String.valueOf(school.getTime()));
                    }else {
                        timeWheelPicker.setSelectedItemPosition(index);
                    }
                }else{
                    // With no year yet, tapping the row adopts the wheel's current item at once,
                    // so a single tap already sets a year, initially the latest one.
                    school.setTime(Integer.valueOf((String) timeWheelPicker.getCurrentItem()));
                    enterTimeView.setText(String.valueOf(school.getTime()));
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful reply to the school search with a non-empty name changes the School;
        // an empty name leaves the previous one in place.
        if(resultCode == RESULT_OK && requestCode == REQUEST_SELECT_SCHOOL){
            String schoolName = data.getStringExtra(EXTRA_REQUEST_SCHOOL_RESULT);
            if(!StringUtils.isEmpty(schoolName)){
                school.setName(schoolName);
                tvSchool.setText(school.getName());
                tvSchool.setTextColor(ThemeUtils.getColor(mContext, android.R.attr.textColorSecondary));
            }
        }
    }

    @Override
    public void onBackPressed() {
        StatisticsManager.getInstance().recordEvent("click_school_edit_back");
        // Back finishes with no result, so edits are dropped; only the save button returns data.
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(CONTENT, content);
        // The current School, edits included, is stored under the same key onCreate reads after
        // recreation.
        outState.putParcelable(EXTRA_ATTEND_SCHOOL, school);
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        int id = picker.getId();
        // The picker id is checked so that only the entrance-year wheel updates the School's time
        // and label.
        if(id == R.id.wheel_picker_entrance_time){
            school.setTime(Integer.valueOf((String) data));
            enterTimeView.setText((String)data);
        }
    }

    @Override
    protected void onThemeApplied(int themeId) {
        super.onThemeApplied(themeId);

        // The wheel's item colors are set in code on each theme change, since configureTheme only
        // maps views by id.
        int normalColor = ThemeUtils.getColor(mContext, android.R.attr.textColorTertiary);
        int selectColor = ThemeUtils.getColor(mContext, android.R.attr.textColorPrimary);
        timeWheelPicker.setItemTextColor(normalColor);
        timeWheelPicker.setSelectedItemTextColor(selectColor);
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);

        // Each view id is paired with a theme attribute, so its background or text color follows
        // the active theme.
        builder.backgroundColor(android.R.id.content, R.attr.backgroundChoosePicture)
                .textColor(R.id.school_tip, R.attr.textColorTertiaryNew)
                .textColor(R.id.tv_school, R.attr.textColorPrimaryNew)

                .textColor(R.id.tv_entrance_time_tip, R.attr.textColorTertiaryNew)
                .textColor(R.id.enter_school_time, R.attr.textColorPrimaryNew)

                .backgroundColor(R.id.ll_wheel_entrance_time, R.attr.backgroundDefault)

        ;
    }
}
