/*
 * Collects an account appeal form (nickname, job, city, an optional abnormal period, an
 * abnormal-reason choice and a free-text reason), validates it and submits it through
 * LogReportModule. On creation it registers an event handler and requests the province/city list,
 * and the screen stays in its loading state until that list arrives; the list then feeds the city
 * picker dialog. Taps on the city, date and reason fields open picker dialogs that write their
 * choice back into the tapped field. Validation paints failing labels red, text watchers restore
 * the theme colour once the user types again, and the submit result arrives as an event that shows
 * a toast and closes the screen on success.
 */
package com.welvavan.ui.other;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.resource.R;
import com.welvavan.data.profile.edit.ChinaAddress;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.dialog.MenuDialog;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.log.LogReportModule;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.usercenter.UserDataManager;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.KeyboardResizeWorkaround;
import com.welvavan.widget.textview.ScrollEditText;
import com.welvavan.widget.wheelpicker.module.Province;
import com.welvavan.widget.wheelpicker.widgets.WheelAreaPicker;
import com.welvavan.widget.wheelpicker.widgets.WheelDatePicker;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class UserAppealActivity extends HTBaseLoadingActivity implements View.OnClickListener {

    private static final String TAG = "UserAppealActivity";

    /**
     * These limits drive both the reason counter display and the checks in submitAppeal; lengths
     * are counted in Java chars.
     */
    private static final int MAX_REASON_LENGTH = 500;
    private static final int MIN_REASON_LENGTH = 10;
    private static final int MAX_NAME_LENGTH = 30;

    public static final String USER_ID_EXTRA = "PARAM_USER_ID";

    private Context mContext;
    private long userId;

    private EditText nickEdit;
    private EditText jobEdit;
    private EditText cityEdit;
    private EditText exceptionStartEdit;
    private EditText exceptionEndEdit;
    private EditText exceptionReasonEdit;
    private ScrollEditText reasonEdit;
    private TextView inputCountText;

    private TextView nickLabel;
    private TextView jobLabel;
    private TextView cityLabel;
    private TextView exceptionTimeLabel;
    private TextView exceptionReasonLabel;

    private List<ChinaAddress.HometownProvinceItem> hometownProvinces;
    private MenuDialog reasonMenu;
    /**
     * -1 means nothing chosen yet; it is passed to the menu as the preselected index.
     */
    private int selectedReasonIndex = -1;

    /**
     * Registered with EventNotifyCenter in onCreate and removed in onDestroy; its annotated
     * methods receive the appeal result and the province list.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1797)
        public void onReceAppealResult(boolean succ, SimpleBaseInfo info) {
            // Success needs both the delivery flag and the server-side isSucc; an empty server
            // message falls back to a fixed success text.
            if(succ && info != null && info.isSucc()) {
                String msg = StringUtils.isEmpty(info.msg) ? "提交成功" : info.msg;
                ActivityLauncher.showSuccessToast(mContext, msg);
                // Account security info is requested again before the screen closes.
                UserDataManager.getInstance().fetchAccountSecurityInfo();
                finish();
            }
            else {
                // If a response object came back, its message is shown as is; only a missing
                // object gets the fixed retry text.
                if(info != null){
                    ActivityLauncher.showErrorToast(mContext, info.msg);
                }
                else {
                    ActivityLauncher.showErrorToast(mContext, "提交失败，请重试");
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 572)
        public void onRecvProvinceCityInfo(boolean succ, ChinaAddress info){
            // Only a non-empty list reveals the content; any other outcome shows the error view,
            // from which onRetry asks again.
            if(succ && info.isSucc() && info.homeTown.size() > 0){
                showContent();
                // drop the leading "无" (none) entry from the province list
                Iterator iterator = info.homeTown.iterator();
                // Only the first entry is checked, so a list like [无, 北京, 上海] becomes [北京, 上海] and
                // a list without that entry stays unchanged.
                ChinaAddress.HometownProvinceItem first = (ChinaAddress.HometownProvinceItem) iterator.next();
                if("无".equals(first.province)) {
                    iterator.remove();
                }
                // Kept by reference and converted for the wheel each time the city picker opens.
                hometownProvinces = info.homeTown;
            }
            else {
                showError();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_appeal);

        // Falls back to 0 when the extra is absent; the value goes unchanged into the submit call.
        userId = getIntent().getLongExtra(USER_ID_EXTRA, 0);
        mContext = this;
        // Registration happens before reloadProfile sends its request, so the reply has a handler
        // to reach.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        initTitleBar();
        initViews();
        bindListeners();
        resetInputCount();

        reloadProfile();
        showLoading();
    }

    private void initTitleBar(){
        // Hides views inherited from the base activity; the title bar's right button becomes the
        // submit trigger.
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);

        setTitleText(mContext.getString(R.string.appeal));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.submit);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAppeal();
            }
        });
    }

    private void initViews(){
        nickEdit = (EditText)findViewById(R.id.edt_nick);
        jobEdit = (EditText)findViewById(R.id.edt_job);
        cityEdit = (EditText)findViewById(R.id.et_city);
        exceptionStartEdit = (EditText)findViewById(R.id.et_exception_time_start);
        exceptionEndEdit = (EditText)findViewById(R.id.et_exception_time_end);
        exceptionReasonEdit = (EditText)findViewById(R.id.et_exception_reason);
        reasonEdit = (ScrollEditText)findViewById(R.id.edt_reason);
        inputCountText = (TextView)findViewById(R.id.tv_left_input_count);
        nickLabel = (TextView)findViewById(R.id.tv_nick);
        jobLabel = (TextView)findViewById(R.id.tv_job);
        cityLabel = (TextView)findViewById(R.id.tv_text_city);
        exceptionTimeLabel = (TextView)findViewById(R.id.tv_text_exception_time);
        exceptionReasonLabel = (TextView)findViewById(R.id.tv_text_exception_reason);
    }

    private void bindListeners(){
        cityEdit.setOnClickListener(this);
        exceptionStartEdit.setOnClickListener(this);
        exceptionEndEdit.setOnClickListener(this);
        exceptionReasonEdit.setOnClickListener(this);

        // Each watcher restores only its own label; both date fields share exceptionTimeLabel, so
        // typing in either one clears its red state.
        nickEdit.addTextChangedListener(new TextColorWatcher(nickLabel));
        jobEdit.addTextChangedListener(new TextColorWatcher(jobLabel));
        cityEdit.addTextChangedListener(new TextColorWatcher(cityLabel));
        exceptionStartEdit.addTextChangedListener(new TextColorWatcher(exceptionTimeLabel));
        exceptionEndEdit.addTextChangedListener(new TextColorWatcher(exceptionTimeLabel));
        exceptionReasonEdit.addTextChangedListener(new TextColorWatcher(exceptionReasonLabel));
        reasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, 12 characters display as "12/500"; the counter does not cap input,
                // and over-long text is rejected only at submit.
                String textTemplate = String.valueOf(s.length()) + "/" + String.valueOf(MAX_REASON_LENGTH);
                inputCountText.setText(textTemplate);
                // Undoes the alert colours that submitAppeal may have set on the hint or the text.
                if(StringUtils.isNotEmpty(s)){
                    reasonEdit.setHintTextColor(ThemeUtils.getColor(mContext,
                        R.attr.appeal_edt_hint_color));
                    reasonEdit.setTextColor(ThemeUtils.getColor(mContext,
                        R.attr.appeal_edt_text_color));
                }
            }
        });

        KeyboardResizeWorkaround.assistActivity(this);
    }

    private void showCityPicker(){
        final View dialogChooseCity = LayoutInflater.from(mContext)
                .inflate(R.layout.dialog_appeal_city_choose,null);
        final TextView cancel = (TextView)dialogChooseCity.findViewById(R.id.tv_cancel);
        final TextView confirm = (TextView)dialogChooseCity.findViewById(R.id.tv_confirm);
        final WheelAreaPicker areaPicker = (WheelAreaPicker) dialogChooseCity.
                findViewById(R.id.wheel_picker_area);
        // Depends on hometownProvinces having been set by onRecvProvinceCityInfo; the list is
        // converted again on every opening.
        areaPicker.setData(Province.convertFormHomeTowns(hometownProvinces));
        final Dialog dialog = DialogHelper.showCustomView(dialogChooseCity);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if(id == R.id.tv_confirm){
                    String chooseProvince = areaPicker.getProvince();
                    String chooseCity = areaPicker.getCity();
                    // The choice is stored as "province-city", for example "广东-广州".
                    cityEdit.setText(String.format("%s-%s", chooseProvince, chooseCity));
                    dialog.dismiss();
                }
                else if(id == R.id.tv_cancel){
                    dialog.dismiss();
                }
            }
        };
        cancel.setOnClickListener(listener);
        confirm.setOnClickListener(listener);
    }

    private void showTimePicker(final TextView tv){
        final View dialogChooseTime = LayoutInflater.from(mContext)
                .inflate(R.layout.dialog_appeal_time_choose,null);
        final TextView cancel = (TextView)dialogChooseTime.findViewById(R.id.tv_cancel);
        final TextView confirm = (TextView)dialogChooseTime.findViewById(R.id.tv_confirm);
        final WheelDatePicker datePicker = (WheelDatePicker) dialogChooseTime.
                findViewById(R.id.wheel_date_picker);
        // Years run from 2014 up to getDefaultYear(), and every opening starts at January 1, 2014,
        // whatever the field already holds.
        datePicker.setYearRange(2014, getDefaultYear());
        datePicker.setSelectedDate(2014,1,1);
        final Dialog dialog = DialogHelper.showCustomView(dialogChooseTime);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if(id == R.id.tv_confirm){
                    // This display pattern must match the one submitAppeal parses, or submission
                    // reports a time error.
                    tv.setText(datePicker.getFormattedDate("yyyy年MM月dd日"));
                    dialog.dismiss();
                }
                else if(id == R.id.tv_cancel){
                    dialog.dismiss();
                }
            }
        };
        cancel.setOnClickListener(listener);
        confirm.setOnClickListener(listener);
    }

    private void showReasonMenu(){
        // A new menu is built only when none is showing, so repeated taps do not stack dialogs.
        if(reasonMenu == null || !reasonMenu.isShowing()) {
            MenuDialog.OnItemSelectedListener listener = new MenuDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int inIndex) {
                    selectReason(inIndex);
                    // The listener reads the reasonMenu field, which is assigned below before the
                    // user can pick an item.
                    reasonMenu.dismiss();
                }
            };
            reasonMenu = UtilsMenu.createReasonMenu(this, listener, selectedReasonIndex);
            reasonMenu.createDialog(null);
        }
    }

    private void selectReason(int index){
        // Stored so that the next menu opens with this entry preselected.
        selectedReasonIndex = index;
        // An index that matches no enum ordinal leaves the field empty, and the cause check then
        // fails at submit.
        String reason = "";
        if(index == UtilsMenu.APPEAL_VALUE.ACCOUNT_STOLEN.ordinal()){
            reason = getString(R.string.appeal_account_stolen);
        }
        else if(index == UtilsMenu.APPEAL_VALUE.ABOUT_BBS.ordinal()){
            reason = getString(R.string.appeal_about_bbs);
        }
        else if(index == UtilsMenu.APPEAL_VALUE.PROMOTION_CHEAT.ordinal()){
            reason = getString(R.string.appeal_promotion_cheat);
        }
         else if(index == UtilsMenu.APPEAL_VALUE.PORNOGRAPHIC.ordinal()){
            reason = getString(R.string.appeal_pornographic);
        }
        else if(index == UtilsMenu.APPEAL_VALUE.OTHER.ordinal()){
            reason = getString(R.string.appeal_other);
        }
        exceptionReasonEdit.setText(reason);
    }

    private int getDefaultYear(){
        // The upper year bound is never below 2020: a current year of 2018 gives 2020, while 2025
        // stays 2025.
        int currentYear = DateUtils.getYear(System.currentTimeMillis());
        if(2020 > currentYear){
            currentYear = 2020;
        }
        return currentYear;
    }

    private void resetInputCount(){
        // Shows "0/500" before the reason watcher has fired for the first time.
        String textTemplate = String.valueOf(0) + "/" + String.valueOf(MAX_REASON_LENGTH);
        inputCountText.setText(textTemplate);
    }

    private void reloadProfile(){
        ProfileApi.getInstance().requestProvinceCityInfo();
    }

    @Override
    protected void onRetry() {
        // Asks for the province list again after the error view's retry; a successful reply shows
        // the content again.
        super.onRetry();
        ProfileApi.getInstance().requestProvinceCityInfo();
    }

    private void submitAppeal(){
        String nick = nickEdit.getText().toString();
        String job = jobEdit.getText().toString();
        String city = cityEdit.getText().toString();
        String exStartTime = exceptionStartEdit.getText().toString();
        String exEndTime = exceptionEndEdit.getText().toString();
        String cause = exceptionReasonEdit.getText().toString();
        String reason = reasonEdit.getText().toString();

        // Every check runs, so each invalid field gets marked red, though the toast shows only the
        // first message collected.
        boolean isPass = true;
        List<String> errorTip = new ArrayList<>();
        int alertColor = getResources().getColor(R.color.alert_red);
        if(StringUtils.isEmpty(nick)){
            isPass = false;
            nickLabel.setTextColor(alertColor);
            errorTip.add("昵称不能为空");
        }
        else if(nick.length() > MAX_NAME_LENGTH){
            isPass = false;
            nickLabel.setTextColor(alertColor);
            errorTip.add("昵称长度不能超过30个字");
        }
        if(StringUtils.isEmpty(job)){
            isPass = false;
            jobLabel.setTextColor(alertColor);
            errorTip.add("职务不能为空");
        }
        else if(job.length() > MAX_NAME_LENGTH){
            isPass = false;
            jobLabel.setTextColor(alertColor);
            errorTip.add("职务长度不能超过30个字");
        }
        if(StringUtils.isEmpty(city)){
            isPass = false;
            cityLabel.setTextColor(alertColor);
            errorTip.add("城市不能为空");
        }

        // The abnormal period is optional: if both fields are empty, empty strings are submitted.
        // If either has text, both are parsed with the display pattern, and a parse failure marks
        // the time label.
        if(StringUtils.isNotEmpty(exStartTime) || StringUtils.isNotEmpty(exEndTime)){
            try{
                Date startDate = DateUtils.parseDate("yyyy年MM月dd日", exStartTime);
                Date endDate = DateUtils.parseDate("yyyy年MM月dd日", exEndTime);
                // Equal start and end dates pass; only a start later than the end is rejected.
                if(startDate.getTime() > endDate.getTime()){
                    isPass = false;
                    exceptionTimeLabel.setTextColor(alertColor);
                    errorTip.add("异常的开始时间大于结束时间，请重新选择");
                }
                else {
                    // Converted for submission only when valid, for example "2015年03月07日" becomes
                    // "2015-03-07".
                    exStartTime = DateUtils.formatDate("yyyy-MM-dd", startDate);
                    exEndTime = DateUtils.formatDate("yyyy-MM-dd", endDate);
                }
            }
            catch (ParseException e){
                isPass = false;
                exceptionTimeLabel.setTextColor(alertColor);
                errorTip.add("时间选择异常，请重新选择");
            }

        }

        if(StringUtils.isEmpty(cause)){
            isPass = false;
            exceptionReasonLabel.setTextColor(alertColor);
            errorTip.add("账号异常原因不能为空");
        }

        // An empty reason recolours the hint, because there is no text to colour; a too-short or
        // too-long reason recolours the text. Empty and too short share the same message.
        if(StringUtils.isEmpty(reason)){
            isPass = false;
            reasonEdit.setHintTextColor(alertColor);
            errorTip.add("理由不能少于10个字");
        }
        else if(reason.length() < MIN_REASON_LENGTH){
            isPass = false;
            reasonEdit.setTextColor(alertColor);
            errorTip.add("理由不能少于10个字");
        }
        else if(reason.length() > MAX_REASON_LENGTH){
            isPass = false;
            reasonEdit.setTextColor(alertColor);
            errorTip.add("理由不能多于500个字");
        }

        // Only the first collected message is shown, in the order the fields were checked.
        if(!isPass){
            if(!StringUtils.isEmptyList(errorTip)){
                ActivityLauncher.showErrorToast(mContext, errorTip.get(0));
            }
        }
        else {
            // Nothing is returned here; the outcome arrives later through onReceAppealResult.
            LogReportModule.getInstance().submitUserAppeal(
                    userId, nick, job, city, cause, exStartTime, exEndTime, reason
            );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the handler stops receiving events for a destroyed activity.
        EventNotifyCenter.remove(callbackHandler);
    }

    @Override
    public void onClick(View v) {
        // Sends taps on the four picker-backed fields to their dialogs; the date picker writes
        // into whichever field was tapped.
        int id = v.getId();
        if(id == R.id.et_city){
            showCityPicker();
        }
        else if(id == R.id.et_exception_time_start){
            showTimePicker(exceptionStartEdit);
        }
        else if(id == R.id.et_exception_time_end){
            showTimePicker(exceptionEndEdit);
        }
        else if(id == R.id.et_exception_reason){
            showReasonMenu();
        }
    }

    /**
     * Restores a label's theme colour after validation marked it with the alert colour.
     */
    private class TextColorWatcher implements TextWatcher{

        private TextView label;

        TextColorWatcher(TextView textView){
            label = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only non-empty text restores the colour; clearing a field leaves the label's current
            // colour as it is.
            if(s.length() > 0){
                label.setTextColor(ThemeUtils.getColor(mContext,
                        R.attr.appeal_edt_text_color));
            }
        }
    }
}
