/*
 * Collects an account-appeal form (two registration dates, two registration places, recent and
 * usual login places, old phone, email, password, name, identity, two old nicknames and a remark)
 * and sends it with AccountModule. On start the screen registers callbackHandler, asks ProfileApi
 * for the cached profile and shows loading until message 563 arrives. Date fields are filled
 * through a wheel-picker dialog that reads and writes the single shared bornTime. Place fields
 * open the hometown chooser, and onActivityResult stores the returned Hometown by request code.
 * submitAppeal turns the stored places into city ids and the dates into epoch millis, then sends
 * the form only when the old phone number passes validation; message 12882 reports the outcome.
 */
package com.welvavan.ui.profile.safecenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.resource.R;
import com.welvavan.data.UserManager;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.data.profile.UserRegisterInfo;
import com.welvavan.data.profile.edit.BornTime;
import com.welvavan.data.profile.edit.Hometown;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.PhoneUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.logger.Logger;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.TopicEvents;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.Constants;
import com.welvavan.widget.textview.spannable.ScrollSpEditText;
import com.welvavan.widget.wheelpicker.WheelPicker;
import com.skin.theme.ThemeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The screen has to be started with the EXTRA_NEW_PHONE_ACCOUNT extra for the form to carry the
 * new phone; without it the phone sent is null.
 */
public class AccountAppealUserDataActivity extends HTBaseLoadingActivity {

    private static final String TAG = AccountAppealUserDataActivity.class.getSimpleName();

    /**
     * Intent key for the new phone account; readIntentExtras reads it and submitAppeal sends it as
     * the phone field.
     */
    public static final String EXTRA_NEW_PHONE_ACCOUNT = "USER_SUBMIT_NEW_PHONE_ACCOUNT";

    private ProfileInfo profileInfo;
    /**
     * One date holder is used by both registration-time pickers. A second picker therefore opens
     * at the date last chosen in the first one.
     */
    private BornTime bornTime;

    private EditText registerTimeEdit;
    private Button registerTimeSelectBtn;
    private EditText registerTimeEdit2;
    private Button registerTimeSelectBtn2;
    private EditText registerPlaceEdit;
    private Button registerPlaceSelectBtn;
    private EditText registerPlaceEdit2;
    private Button registerPlaceSelectBtn2;
    private EditText oldPhoneEdit;
    private EditText oldEmailEdit;
    private EditText oldPasswordEdit;
    private EditText oldNameEdit;
    private EditText oldIdentityEdit;
    private EditText latelyLoginLandEdit;
    private Button latelyLoginLandBtn;
    private EditText finalLoginLandEdit;
    private Button finalLoginLandBtn;
    private EditText oldNikeEdit;
    private EditText oldNikeEdit2;
    private ScrollSpEditText introduceEdit;
    private TextView submitView;

    /**
     * Places returned by the chooser, one for each place field. Each stays null until a place is
     * chosen, and submitAppeal then sends city id 0 for it.
     */
    private Hometown registerHometown;
    private Hometown registerHometown2;
    private Hometown latelyLoginHometown;
    private Hometown finalLoginHometown;

    private String newPhoneAccount;
    /**
     * The picker writes dates in this padded form, and submitAppeal parses them back with the same
     * format.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Unpadded pattern that matches the "year-month-day" string fillBornTime builds from bornTime.
     */
    private SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyy-M-d", Locale.getDefault());

    /**
     * One listener serves every clickable field and the submit view, choosing the action by view
     * id.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.et_register_time) {
                showBornTimePicker(registerTimeEdit);
            } else if (id == R.id.et_register_time_2) {
                showBornTimePicker(registerTimeEdit2);
            } else if (id == R.id.et_register_place) {
                // Each place field opens the chooser with its own request code. onActivityResult
                // compares against the same expressions to tell which field the result belongs to.
                ActivityLauncher.openChooseHometown(AccountAppealUserDataActivity.this, "注册地点",
                        profileInfo.hometown, Constants.ProfileEditType.Place.Value());
            } else if (id == R.id.et_register_place_2) {
                ActivityLauncher.openChooseHometown(AccountAppealUserDataActivity.this, "注册地点",
                        profileInfo.hometown, Constants.ProfileEditType.Place.Value() & 0x9643);
            } else if(id == R.id.et_lately_login_land){
                ActivityLauncher.openChooseHometown(AccountAppealUserDataActivity.this, "最近一次登录地",
                        profileInfo.hometown, Constants.ProfileEditType.Place.Value() & 0x9644);
            } else if(id == R.id.et_final_login_land){
                ActivityLauncher.openChooseHometown(AccountAppealUserDataActivity.this, "常用登录地",
                        profileInfo.hometown, Constants.ProfileEditType.Place.Value() & 0x9645);
            } else if (id == R.id.tv_submit) {
                submitAppeal();
            }
        }
    };

    /**
     * Registered with EventNotifyCenter in bindClickListeners and removed in onDestroy. It
     * receives the profile reply and the appeal result.
     */
    private final CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 563)
        public void onRecvProfileInfo(String identity, boolean success, ProfileInfo info, long userID) {
            // Only replies to this screen's own request are handled, since reload passes TAG as
            // the request identity.
            if (!TAG.equals(identity)) {
                return;
            }
            // The reply is dropped if the user has logged out or a different user is logged in
            // since the request was made.
            if (!UserManager.getInstance().isLogin() || UserManager.getInstance().getUserid() != userID) {
                return;
            }
            // On success the loading state ends and the profile is kept. Its hometown is passed as
            // the starting value of every place chooser.
            if (success && info != null) {
                showContent();
                AccountAppealUserDataActivity.this.profileInfo = info;

            } else if (getState() == 0) {
                showError();
            } else {
                ActivityLauncher.showNotice(AccountAppealUserDataActivity.this, getResources()
                        .getString(R.string.refresh_profile_failed));
            }
        }

        // This handler does not filter by request tag, so any appeal result posted on TopicEvents
        // reaches this screen while it is registered.
        @EventNotifyCenter.MessageHandler(message = 12882)
        public void onRecvAccountAppealBind(boolean success, SimpleBaseInfo info) {
            if (success && info != null) {
                StatisticsManager.getInstance().trackEvent("click_form_menu_submit_success");
                ActivityLauncher.showError(AccountAppealUserDataActivity.this, "表单提交成功，审核中请耐性等待");
                // Broadcasts 12883 on the UI thread before the screen closes.
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 12883);
                finish();
            } else if (getState() == 0) {
                showError();
            } else {
                ActivityLauncher.showNotice(AccountAppealUserDataActivity.this,
                        info != null ? info.msg : "表单提交失败，请稍后重试");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_appeal_user_info);
        init();
    }

    /**
     * Each branch stores the returned Hometown so submitAppeal can read its city id, then shows
     * "province city" in the matching field. For example, province "A" and city "B" show "A B". If
     * either part is empty, the default choose-hometown text is shown instead. If no Hometown
     * comes back, the stored value becomes null and the field text is left as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constants.ProfileEditType.Place.Value()) {
                registerHometown = data.getParcelableExtra("USER_HOMETOWN");
                String text = "";
                if (registerHometown != null) {
                    if (!StringUtils.isEmpty(registerHometown.getProvince()) && !StringUtils.isEmpty(registerHometown.getCity())) {
                        text = String.format("%s %s", registerHometown.getProvince(), registerHometown.getCity());
                        setTextOrDefault(registerPlaceEdit, getResources().getString(R.string.choose_hometown), text);
                    } else {
                        setTextOrDefault(registerPlaceEdit, getResources().getString(R.string.choose_hometown), "");
                    }
                }
            }else if (requestCode == (Constants.ProfileEditType.Place.Value() & 0x9643)) {
                registerHometown2 = data.getParcelableExtra("USER_HOMETOWN");
                String text = "";
                if (registerHometown2 != null) {
                    if (!StringUtils.isEmpty(registerHometown2.getProvince()) && !StringUtils.isEmpty(registerHometown2.getCity())) {
                        text = String.format("%s %s", registerHometown2.getProvince(), registerHometown2.getCity());
                        setTextOrDefault(registerPlaceEdit2, getResources().getString(R.string.choose_hometown), text);
                    } else {
                        setTextOrDefault(registerPlaceEdit2, getResources().getString(R.string.choose_hometown), "");
                    }
                }
            }else if (requestCode == (Constants.ProfileEditType.Place.Value() & 0x9644)) {
                latelyLoginHometown = data.getParcelableExtra("USER_HOMETOWN");
                String text = "";
                if (latelyLoginHometown != null) {
                    if (!StringUtils.isEmpty(latelyLoginHometown.getProvince()) && !StringUtils.isEmpty(latelyLoginHometown.getCity())) {
                        text = String.format("%s %s", latelyLoginHometown.getProvince(), latelyLoginHometown.getCity());
                        setTextOrDefault(latelyLoginLandEdit, getResources().getString(R.string.choose_hometown), text);
                    } else {
                        setTextOrDefault(latelyLoginLandEdit, getResources().getString(R.string.choose_hometown), "");
                    }
                }
            }else if (requestCode == (Constants.ProfileEditType.Place.Value() & 0x9645)) {
                finalLoginHometown = data.getParcelableExtra("USER_HOMETOWN");
                String text = "";
                if (finalLoginHometown != null) {
                    if (!StringUtils.isEmpty(finalLoginHometown.getProvince()) && !StringUtils.isEmpty(finalLoginHometown.getCity())) {
                        text = String.format("%s %s", finalLoginHometown.getProvince(), finalLoginHometown.getCity());
                        setTextOrDefault(finalLoginLandEdit, getResources().getString(R.string.choose_hometown), text);
                    } else {
                        setTextOrDefault(finalLoginLandEdit, getResources().getString(R.string.choose_hometown), "");
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in bindClickListeners.
        EventNotifyCenter.remove(callbackHandler);
    }

    /**
     * @see #readIntentExtras()
     * @see #setupTitleBar()
     * @see #findViews()
     * @see #bindClickListeners()
     */
    private void init() {
        // findViews has to run before initIntroduceBackground and bindClickListeners, which use
        // the views. The handler is registered before reload() sends the profile request, so the
        // reply has a handler to reach.
        readIntentExtras();
        setupTitleBar();
        findViews();
        initIntroduceBackground();
        bindClickListeners();
        reload();
        showLoading();
    }

    private void readIntentExtras() {
        newPhoneAccount = getIntent().getStringExtra(EXTRA_NEW_PHONE_ACCOUNT);
    }

    private void initIntroduceBackground() {
        final Drawable strokeRectIntroduce = DrawableUtils.createTransparentStrokeDrawable(
                ThemeUtils.isDayMode() ? Color.parseColor("#BDBDBD") : Color.parseColor("#969696"),
                DensityUtils.dipToPx(1),
                Color.TRANSPARENT);
        introduceEdit.setBackground(strokeRectIntroduce);
    }

    /**
     * Nothing is requested when logged out. The result comes back as message 563, tagged with TAG.
     */
    private void reload() {
        if (UserManager.getInstance().isLogin()) {
            com.welvavan.module.profile.ProfileApi.getInstance().requestProfileInfoCached(TAG, UserManager.getInstance().getUserid());
        }
    }


    /**
     * @see #onClickListener
     */
    private void bindClickListeners() {
        // Registers the event handler together with the click listeners. The select buttons found
        // in findViews get no listener here; only the fields and the submit view do.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        registerTimeEdit.setOnClickListener(onClickListener);
        registerTimeEdit2.setOnClickListener(onClickListener);
        registerPlaceEdit.setOnClickListener(onClickListener);
        registerPlaceEdit2.setOnClickListener(onClickListener);
        latelyLoginLandEdit.setOnClickListener(onClickListener);
        finalLoginLandEdit.setOnClickListener(onClickListener);
        submitView.setOnClickListener(onClickListener);
    }

    private void findViews() {
        registerTimeEdit = (EditText) findViewById(R.id.et_register_time);
        registerTimeSelectBtn = (Button) findViewById(R.id.btn_register_time_select);
        registerTimeEdit2 = (EditText) findViewById(R.id.et_register_time_2);
        registerTimeSelectBtn2 = (Button) findViewById(R.id.btn_register_time_select_2);
        registerPlaceEdit = (EditText) findViewById(R.id.et_register_place);
        registerPlaceSelectBtn = (Button) findViewById(R.id.btn_register_place_select);
        registerPlaceEdit2 = (EditText) findViewById(R.id.et_register_place_2);
        registerPlaceSelectBtn2 = (Button) findViewById(R.id.btn_register_place_select_2);
        oldPhoneEdit = (EditText) findViewById(R.id.edt_old_phone);
        oldEmailEdit = (EditText) findViewById(R.id.edt_old_email);
        oldPasswordEdit = (EditText) findViewById(R.id.edt_old_password);
        oldNameEdit = (EditText) findViewById(R.id.edt_old_name);
        oldIdentityEdit = (EditText) findViewById(R.id.edt_old_identity);
        latelyLoginLandEdit = (EditText) findViewById(R.id.et_lately_login_land);
        latelyLoginLandBtn = (Button) findViewById(R.id.btn_lately_login_land_select);
        finalLoginLandEdit = (EditText) findViewById(R.id.et_final_login_land);
        finalLoginLandBtn = (Button) findViewById(R.id.btn_final_login_land_select);
        oldNikeEdit = (EditText) findViewById(R.id.edt_old_nike);
        oldNikeEdit2 = (EditText) findViewById(R.id.edt_old_nike2);
        introduceEdit = (ScrollSpEditText) findViewById(R.id.edt_account_introduce);
        submitView = (TextView) findViewById(R.id.tv_submit);


        // Created here so the date picker always has a non-null holder. Its zero parts make the
        // first picker open at today's date.
        bornTime = new BornTime();
    }

    private void setupTitleBar() {
        setTitleText("账号申诉");
        // Hides the body and download views inherited from the base activity.
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
    }

    /**
     * 提交表单信息 (检查账号合法性)
     *
     * @see #validatePhoneNumber(String)
     */
    private void submitAppeal() {
        String historyPhone = oldPhoneEdit.getText().toString();
        String historyMail = oldEmailEdit.getText().toString();
        String historyPassword = oldPasswordEdit.getText().toString();
        String idCard = oldIdentityEdit.getText().toString();
        String realName = oldNameEdit.getText().toString();
        String historyNike = oldNikeEdit.getText().toString();
        String historyNike2 = oldNikeEdit2.getText().toString();
        String remark = introduceEdit.getText().toString();
        // A stamp stays 0 when its date field cannot be parsed.
        long registerTimeStamp_1 = 0;
        long registerTimeStamp_2 = 0;
        // An empty field throws ParseException and leaves its own stamp at 0. Each field is
        // parsed in its own block, so a failure on one does not affect the other.
        try {
            Date date = dateFormat.parse(registerTimeEdit.getText().toString());
            if (date != null) {
                registerTimeStamp_1 = date.getTime();
            } else {
                registerTimeStamp_1 = 0;
            }
        } catch (ParseException e) {
            Logger.error(TAG, "Couldn't parse date, save birthday error: ", e);
        }
        try {
            Date date2 = dateFormat.parse(registerTimeEdit2.getText().toString());
            if (date2 != null) {
                registerTimeStamp_2 = date2.getTime();
            } else {
                registerTimeStamp_2 = 0;
            }
        } catch (ParseException e) {
            Logger.error(TAG, "Couldn't parse date, save birthday error: ", e);
        }

        // validatePhoneNumber returns true on an invalid number, so the form is built and sent
        // only for a valid old phone. Each unchosen place is sent as "0", and each time as a
        // millisecond string.
        if (!validatePhoneNumber(historyPhone)) {
            UserRegisterInfo build = UserRegisterInfo.Builder.newBuilder()
                    .setRegisterTime1(Long.toString(registerTimeStamp_1))
                    .setRegisterTime2(Long.toString(registerTimeStamp_2))
                    .setRegisterLocale1(Integer.toString(registerHometown != null ? registerHometown.getCityId() : 0))
                    .setRegisterLocale2(Integer.toString(registerHometown2 != null ? registerHometown2.getCityId() : 0))
                    .setRecentLoginLocal(Integer.toString(latelyLoginHometown != null ? latelyLoginHometown.getCityId() : 0))
                    .setUsualLoginLocal(Integer.toString(finalLoginHometown != null ? finalLoginHometown.getCityId() : 0))
                    .setPhone(newPhoneAccount)
                    .setHistoryPhone(historyPhone)
                    .setHistoryMail(historyMail)
                    .setHistoryPasswd(historyPassword)
                    .setIdCard(idCard)
                    .setRealName(realName)
                    .setHistoryNick1(historyNike)
                    .setHistoryNick2(historyNike2)
                    .setRemark(remark)
                    .build();
            AccountModule.getInstance().requestAccountAppeal(build);
        }
    }

    /**
     * 检测手机号是否合法，不合法时返回 true
     */
    private boolean validatePhoneNumber(String phoneNumber) {
        // Returns true when the number is invalid, after showing a toast. The inverted result is
        // why submitAppeal negates it.
        boolean error = false;//如果发生错误……
        if (!PhoneUtils.isMobileNumber(phoneNumber)) {
            ToastUtil.showShortToastIn(this, "请输入合法的手机号");
            error = true;
        }
        return error;
    }

    /**
     * 选择日期并填入输入框
     *
     * @see #bornTime
     */
    private void showBornTimePicker(final EditText etRegisterTime) {
        final List<Integer> yearData = new ArrayList<>();
        final List<Integer> monthData = new ArrayList<>();
        // The year wheel covers 1970 through the current year, for example 1970–2024 gives 55
        // entries.
        int currentYear = com.welvavan.utils.DateUtils.getYear(System.currentTimeMillis());
        for (int i = 1970; i <= currentYear; i++) {
            yearData.add(i);
        }
        for (int i = 1; i <= 12; i++) {
            monthData.add(i);
        }

        Calendar calendar = Calendar.getInstance();
        // If any part of bornTime is still 0, the picker starts at today. One is added because
        // Calendar.MONTH counts from 0.
        if (bornTime.getYear() == 0 || bornTime.getMonth() == 0 || bornTime.getDay() == 0) {
            bornTime.setYear(calendar.get(Calendar.YEAR));
            bornTime.setMonth(calendar.get(Calendar.MONTH) + 1);
            bornTime.setDay(calendar.get(Calendar.DATE));
        }

        View dialogRegisterView = LayoutInflater.from(this)
                .inflate(R.layout.profile_edit_time_choose, null);
        TextView confirm = (TextView) dialogRegisterView.findViewById(R.id.tv_confirm);

        final WheelPicker wheelYear = dialogRegisterView.findViewById(R.id.wheel_picker_year);
        final WheelPicker wheelMonth = dialogRegisterView.findViewById(R.id.wheel_picker_month);
        final WheelPicker wheelDay = dialogRegisterView.findViewById(R.id.wheel_picker_day);
        // Finds the wheel index of the held year. A year outside the 1970–current range falls back
        // to index 0, which is 1970.
        int positionYear = -1;
        for (int i = 0; i < yearData.size(); i++) {
            int year = yearData.get(i);
            if (bornTime.getYear() == year) {
                positionYear = i;
                break;
            }
        }
        if (-1 == positionYear) {
            positionYear = 0;
        }
        wheelYear.setData(yearData);
        wheelYear.setSelectedItemPosition(positionYear);
        wheelMonth.setData(monthData);
        // The month and day lists start at 1, so value minus 1 gives the index, for example month
        // 3 is index 2.
        wheelMonth.setSelectedItemPosition(bornTime.getMonth() - 1);
        // buildDayList runs before the day index is set, so a day past the month's end has already
        // been clamped.
        wheelDay.setData(buildDayList());
        wheelDay.setSelectedItemPosition(bornTime.getDay() - 1);

        WheelPicker.OnItemSelectedListener itemSelectedListener = new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                int id = picker.getId();
                if (id == R.id.wheel_picker_year) {
                    // Changing the year or month rebuilds the day list, since the month length can
                    // change. This also clamps bornTime's day.
                    bornTime.setYear((int) data);
                    wheelDay.setData(buildDayList());
                } else if (id == R.id.wheel_picker_month) {
                    bornTime.setMonth((int) data);
                    wheelDay.setData(buildDayList());
                } else if (id == R.id.wheel_picker_day) {
                    bornTime.setDay((int) data);
                }
            }
        };

        wheelYear.setOnItemSelectedListener(itemSelectedListener);
        wheelMonth.setOnItemSelectedListener(itemSelectedListener);
        wheelDay.setOnItemSelectedListener(itemSelectedListener);

        final Dialog dialog = DialogHelper.showCustomView(dialogRegisterView);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the chosen date into the field that opened this picker.
                fillBornTime(etRegisterTime);
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds 1..N for the held year and month and clamps the held day to N. For example, if
     * getDaysOfMonth returns 30 and the day is 31, the day becomes 30.
     */
    private List<Integer> buildDayList() {
        int days = com.welvavan.utils.DateUtils.getDaysOfMonth(bornTime.getYear(), bornTime.getMonth());
        if (bornTime.getDay() > days) {
            bornTime.setDay(days);
        }
        List<Integer> list = new ArrayList<>();
        for (int i = 1; i <= days; i++) {
            list.add(i);
        }
        return list;
    }

    private void fillBornTime(EditText etRegisterTime) {
        // Builds an unpadded string such as "2021-3-5". The reparse turns it into "2021-03-05",
        // the form submitAppeal parses. On failure the unpadded text is shown as it is.
        String bornTime = this.bornTime.getYear() + "-" +
                this.bornTime.getMonth() + "-" +
                this.bornTime.getDay();
        try {
            bornTime = dateFormat.format(compactDateFormat.parse(bornTime));
        } catch (Exception e) {
            Logger.errorFormat(TAG, "parse date error : %s", bornTime);
        }
        etRegisterTime.setText(bornTime);
    }

    /**
     * Shows defaultStr when result is null or empty, and result otherwise.
     */
    private void setTextOrDefault(TextView textView, String defaultStr, String result) {
        if (StringUtils.isEmpty(result)) {
            textView.setText(defaultStr);
        } else {
            textView.setText(result);
        }
    }

}
