/*
 * Lets the user pick a home province and city on two linked wheel pickers and hands the choice
 * back to the caller. onCreate reads the starting Hometown and title from the intent, or from the
 * saved state after recreation, then requests the province/city table and shows the loading view.
 * When the table arrives through callbackHandler, updateAddressPickers fills both wheels and moves
 * the Hometown onto entries the wheels can show. After that, onItemSelected keeps the Hometown and
 * the two labels in step with each scroll. Save looks up a city id for the pair and returns the
 * Hometown as the activity result.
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
import com.welvavan.data.profile.edit.ChinaAddress;
import com.welvavan.data.profile.edit.Hometown;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.component.swipebacklayout.SwipeBackLayout;
import com.welvavan.widget.wheelpicker.WheelPicker;

import java.util.List;

/**
 * 选择家乡
 */
public class ChooseHometownActivity extends HTBaseLoadingActivity implements WheelPicker.OnItemSelectedListener {

    /**
     * 外界调用的时候带进来的一个显示用户位置的对象。所谓位置即省和城市
     */
    public static final String EXTRA_USER_HOMETOWN = "USER_HOMETOWN";
    /**
     * 当前页面的标题，从外界传过来
     */
    public static final String EXTRA_BACK_TITLE = "BACK_TITLE";

    private final String TAG = "ChooseHometownActivity";

    /**
     * If the chosen province or city equals this text, save clears that field to an empty string
     * before the city id lookup, so the caller gets an empty name instead.
     */
    private final String noneText = "无";

    /**
     * 显示选中省的TextView
     */
    private TextView provinceTextView;
    /**
     * 显示选中城市的TextView
     */
    private TextView cityTextView;
    /**
     * 选择省份的滑动控件
     */
    private WheelPicker provincePicker;
    /**
     * 选择城市的滑动控件
     */
    private WheelPicker cityPicker;
    /**
     * 一个表示用户位置的对象，所谓位置，即省和城市
     */
    private Hometown hometown;

    /**
     * 外界传过来的标题
     */
    private String backTitle;

    /**
     * Province/city table from the last successful load. It is null until then, and the save
     * button checks for that. onItemSelected also reads it, so the wheels are only filled after it
     * is set.
     */
    private ChinaAddress chinaAddress;

    /**
     * Same object as this activity; used as the Context for theme colour lookups.
     */
    private Context mContext;

    /**
     * 请求省市信息的回调
     */
    private CallbackHandler callbackHandler = new CallbackHandler() {

        // Handles the reply to the request from loadProfileData or onRetry. A false flag or an
        // unsuccessful payload shows the error view. Otherwise the table is stored and
        // parseProvinceCityInfo runs before updateAddressPickers reads getProvinceList and
        // getCities from it.
        @EventNotifyCenter.MessageHandler(message = 572)
        public void onRecvProvinceCityInfo(boolean succ, ChinaAddress info) {
            if (!(succ && info.isSucc())) {
                showError();
            } else {
                showContent();

                chinaAddress = info;
                chinaAddress.parseProvinceCityInfo();

                updateAddressPickers();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_hometown);
        mContext = this;
        // Registered before the request is sent so the reply reaches this activity; removed again
        // in onDestroy.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        // A fresh launch takes the hometown and title from the intent. After recreation the copies
        // written by onSaveInstanceState are used, so choices made on the wheels survive the
        // restart.
        if (savedInstanceState == null) {
            hometown = getIntent().getParcelableExtra(EXTRA_USER_HOMETOWN);
            backTitle = getIntent().getStringExtra(EXTRA_BACK_TITLE);
        } else {
            hometown = (Hometown) savedInstanceState.getParcelable(EXTRA_USER_HOMETOWN);
            backTitle = savedInstanceState.getString(EXTRA_BACK_TITLE);
        }
        // Callers may leave out the extra. An empty Hometown makes updateAddressPickers choose the
        // first province and its first city.
        if (hometown == null) {
            hometown = new Hometown();
        }

        initActionBar(backTitle);
        initViews();
        setPickerListeners();

        loadProfileData();

        // The loading view stays up until the callback switches to content or to the error view.
        showLoading();
    }

    private void initActionBar(String title) {
        /* hide the origin body view */
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);

        setTitleText(title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().sendEvent("click_hometown_edit_back");
                finish();
            }
        });

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.save);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the table no city id can be resolved, so taps before the first
                // successful load do nothing.
                if (chinaAddress == null) {
                    return;
                }
                StatisticsManager.getInstance().sendEvent("click_hometown_edit_save");
                Intent data = new Intent();

                if (noneText.equals(hometown.getProvince())) {
                    hometown.setProvince("");
                }
                if (noneText.equals(hometown.getCity())) {
                    hometown.setCity("");
                }
                // The lookup key is province and city joined with no separator, e.g. province "A"
                // and city "B" give "AB". A placeholder city cleared above leaves just the
                // province name as the key.
                hometown.setCityId(
                        chinaAddress.getCityId(hometown.getProvince() + hometown.getCity()));

                // The Hometown, now with its city id, goes back under the same extra key used for
                // input.
                data.putExtra(EXTRA_USER_HOMETOWN, hometown);
                setResult(RESULT_OK, data);
                finish();
            }
        });

    }

    private void initViews() {
        provinceTextView = (TextView) findViewById(R.id.tv_hometown_province);
        cityTextView = (TextView) findViewById(R.id.tv_hometown_city);
        provincePicker = (WheelPicker) findViewById(R.id.wheel_picker_province);
        cityPicker = (WheelPicker) findViewById(R.id.wheel_picker_city);

        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeBackListener() {
            @Override
            public void onScrollStateChange(int id, float percent) {

            }

            // Edge swipes close the activity without going through onBackPressed, so the back
            // event is sent here to count them the same way.
            @Override
            public void onEdgeTouch(int edgePosition) {
                // 从左边缘滑动返回
                if (edgePosition == 1) {
                    StatisticsManager.getInstance().sendEvent("click_hometown_edit_back");
                }
            }

            @Override
            public void onScrollOverThreshold() {
            }
        });
    }

    private void setPickerListeners() {
        provincePicker.setOnItemSelectedListener(this);
        cityPicker.setOnItemSelectedListener(this);
    }

    /**
     * 更新两个省市滚动控件显示的数据
     */
    private void updateAddressPickers() {
        // 初始化省份滚动控件、选中省份和城市
        provincePicker.setData(chinaAddress.getProvinceList());
        // Position of the stored province in the list; stays 0 when no province is stored.
        int provinceIndexInPickerList = 0;
        if (!StringUtils.isEmpty(hometown.getProvince())) {
            // 先假设默认位置在省份滚动控件之外，然后再去省份滚动控件找
            provinceIndexInPickerList = -1;
            // Linear scan with exact string equality; if a name repeats, the first match wins.
            for (int i = 0; i < chinaAddress.getProvinceList().size(); ++i) {
                if (hometown.getProvince().equals(chinaAddress.getProvinceList().get(i))) {
                    provinceIndexInPickerList = i;
                    break;
                }
            }
            // 默认位置原来不在省份控件列表中
            if (-1 == provinceIndexInPickerList) {
                // 将默认省份位置设定为第0个
                provinceIndexInPickerList = 0;
                // A stored province that is not in the table, such as an outdated name, is
                // replaced by the first entry, so the Hometown matches what the wheel shows at
                // position 0.
                hometown.setProvince(chinaAddress.getProvinceList().get(0));
            }
            provincePicker.setSelectedItemPosition(provinceIndexInPickerList);
        } else {
            // With no stored province, the first entry becomes the choice, matching the wheel's
            // position 0.
            hometown.setProvince(chinaAddress.getProvinceList().get(0));

            provincePicker.setSelectedItemPosition(0);
        }
        // 初始化城市滚动控件、选中的城市
        List<String> cities = chinaAddress.getCities(hometown.getProvince());
        // The city list depends on the province settled above, so this step must come after it.
        cityPicker.setData(cities);

        int cityIndexInPickerList = 0;
        // Same matching as for provinces. An exact match keeps its position, an unknown city falls
        // back to that province's first city, and an empty one also takes the first city.
        if (!StringUtils.isEmpty(hometown.getCity())) {
            cityIndexInPickerList = -1;
            for (int i = 0; i < cities.size(); ++i) {
                if (hometown.getCity().equals(cities.get(i))) {
                    cityIndexInPickerList = i;
                    break;
                }
            }
            // 默认位置原来不在城市控件列表中
            if (-1 == cityIndexInPickerList) {
                // 将默认城市位置设定为第0个
                cityIndexInPickerList = 0;
                hometown.setCity(cities.get(0));
            }
            cityPicker.setSelectedItemPosition(cityIndexInPickerList);
        } else {
            hometown.setCity(cities.get(0));
            cityPicker.setSelectedItemPosition(0);
        }

        // The labels are written last, once both province and city are final.
        updateTextViews();
    }

    private void loadProfileData() {
        // The result is not returned here; it comes back through callbackHandler.
        ProfileApi.getInstance().requestProvinceCityInfo();
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Sends the same request again after the error view's retry, and the same callback handles
        // the reply.
        ProfileApi.getInstance().requestProvinceCityInfo();
    }

    private void updateTextViews() {
        provinceTextView.setText(hometown.getProvince());
        cityTextView.setText(hometown.getCity());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the choice in progress, not the original intent value, so the restore branch in
        // onCreate continues the edit.
        outState.putParcelable(EXTRA_USER_HOMETOWN, hometown);
        outState.putString(EXTRA_BACK_TITLE, backTitle);
    }

    @Override
    public void onBackPressed() {
        StatisticsManager.getInstance().sendEvent("click_hometown_edit_back");
        finish();
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // Both wheels share this listener, so the view id tells them apart.
        int wheelId = picker.getId();
        if (wheelId == R.id.wheel_picker_province) {
            String province = (String) data;
            // A province change reloads the city wheel with that province's cities and resets it
            // to the top. The Hometown city is then read from the wheel's current item, so a city
            // from the old province is never kept.
            List<String> cities = chinaAddress.getCities(province);
            cityPicker.setData(cities);
            cityPicker.setSelectedItemPosition(0);
            hometown.setProvince(province);
            hometown.setCity((String) cityPicker.getCurrentItem());
            updateTextViews();
        } else if (wheelId == R.id.wheel_picker_city) {
            // A city change leaves the province as it is.
            String city = (String) data;
            hometown.setCity(city);
            updateTextViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler so a late reply does not reach a destroyed activity.
        EventNotifyCenter.remove(callbackHandler);
    }

    @Override
    protected void onThemeApplied(int themeId) {
        super.onThemeApplied(themeId);

        // Unselected rows use the tertiary text colour and the selected row the primary one. They
        // are read again on each theme change so the wheels follow the active theme.
        final int dimTextColor = ThemeUtils.getColor(mContext, android.R.attr.textColorTertiary);
        final int primaryText = ThemeUtils.getColor(mContext, android.R.attr.textColorPrimary);
        provincePicker.setItemTextColor(dimTextColor);
        provincePicker.setSelectedItemTextColor(primaryText);

        cityPicker.setItemTextColor(dimTextColor);
        cityPicker.setSelectedItemTextColor(primaryText);
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);

        // Binds view ids to theme attributes so the theme delegate can recolour these views when
        // the theme changes.
        builder.backgroundColor(android.R.id.content, R.attr.splitColorDim3)
                .backgroundColor(R.id.rly_hometown_root_view, R.attr.backgroundDefault)
                .textColor(R.id.tv_hometown_tip, android.R.attr.textColorPrimary)
                .textColor(R.id.tv_hometown_province, android.R.attr.textColorTertiary)
                .textColor(R.id.tv_hometown_city, android.R.attr.textColorTertiary)
                .backgroundColor(R.id.ll_hometown_wheel_picker, R.attr.backgroundDefault);
    }
}
