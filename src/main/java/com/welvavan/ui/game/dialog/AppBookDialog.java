/*
 * Dialog that books a game for the logged-in user, either with a validated phone number or without
 * one. Construction stamps a time-based request tag, registers a callback handler with
 * EventNotifyCenter and builds the views. Both booking buttons send requestAppBookWithChannel
 * carrying that tag. The handler accepts only result message 4360 with a matching tag, then shows
 * a toast, rebroadcasts success and dismisses. The handler is removed when the dialog detaches
 * from its window, and the static showBookDialog gates creation on login and on the user not
 * having booked yet.
 */
package com.welvavan.ui.game.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.UserManager;
import com.welvavan.data.game.book.AppBookInfo;
import com.welvavan.data.profile.safecenter.AccountSecurityInfo;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.usercenter.UserDataManager;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.textview.IconEditText;
import com.welvavan.widget.textview.SimpleTextWatcher;
import com.welvavan.widget.textview.movement.LinkMovementBinder;
import com.welvavan.widget.textview.movement.LinkSpanBuilder;

import java.util.regex.Pattern;

public class AppBookDialog extends Dialog {

    private long gameId;
    private int bookChannel;
    /**
     * The current time in milliseconds as a string tells this dialog's responses apart from other
     * requests. Two dialogs created in the same millisecond would share a tag.
     */
    private String requestTag;

    private Pattern phonePattern;

    private TextView notifyTip;
    private IconEditText phoneEdit;

    public AppBookDialog(@NonNull Context context, long gameId, int bookChannel) {
        super(context, ThemeUtils.getDialogTheme());
        requestTag = String.valueOf(System.currentTimeMillis());
        // Accepts exactly 11 digits starting with 1, because matches() requires the whole string.
        // For example, "10000000000" passes, while a 10-digit string or one with a leading "+"
        // fails.
        phonePattern = Pattern.compile("1[0-9]{10}");
        this.gameId = gameId;
        this.bookChannel = bookChannel;
        // Runs last, so the tag, pattern and ids are set before the listeners and the event
        // handler can read them.
        init();
    }

    private void init() {
        // Paired with the removal in onDetachedFromWindow.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        setContentView(R.layout.dialog_new_app_book);

        phoneEdit = (IconEditText) findViewById(R.id.edt_phone_number);
        notifyTip = (TextView) findViewById(R.id.tv_notify_tip);

        initListeners();

        AccountSecurityInfo securityInfo = UserDataManager.getInstance().getAccountSecurityInfo();
        phoneEdit.setTextColor(ThemeUtils.getColor(getContext(), R.attr.textColorPrimaryNew));
        // A bound phone is prefilled with the cursor at its end. Otherwise the soft keyboard is
        // opened 500 ms later through the edit view's message queue.
        if (securityInfo != null && securityInfo.hasBindPhone()) {
            phoneEdit.setText(securityInfo.phone);
            phoneEdit.setSelection(StringUtils.length(securityInfo.phone));
        } else {
            phoneEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DensityUtils.showSoftInput(phoneEdit);
                }
            }, 500);
        }

        if (ThemeUtils.isNightTheme()) {
            phoneEdit.setRightIconRes(R.drawable.ic_login_clear_night);
        }

        // The link binder styles the phrase "免费短信" inside notifyTip with the booking colour.
        int tipColor = getContext().getResources().getColor(R.color.home_game_book);
        LinkSpanBuilder link = new LinkSpanBuilder();
        link.setText("免费短信");
        link.setTextColor(tipColor);
        LinkMovementBinder binder = new LinkMovementBinder();
        binder.setTextView(notifyTip).addLink(link).apply();
    }

    private void initListeners() {
        TextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String phoneNumber = phoneEdit.getText().toString();
                // The clear icon is shown only while the field has text.
                phoneEdit.setRightIconVisible(!StringUtils.isEmpty(phoneNumber));
            }
        };
        phoneEdit.addTextChangedListener(watcher);
        phoneEdit.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the watcher above, which then hides the clear icon.
                phoneEdit.setText("");
                phoneEdit.requestFocus();
            }
        });
        findViewById(R.id.tv_not_phone_book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DensityUtils.hideSoftInput(phoneEdit);
                // A null phone sends the booking without a phone number.
                ResourceRequester.getInstance().requestAppBookWithChannel(requestTag, gameId, null, bookChannel);
            }
        });
        findViewById(R.id.tv_phone_book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString();
                // Checks run in order, emptiness first and then format, so only a number matching
                // phonePattern is sent.
                if (StringUtils.isEmpty(phone)) {
                    ToastUtil.showShortToastIn(getContext(), "手机号不能为空");
                } else if (!phonePattern.matcher(phone).matches()) {
                    ToastUtil.showShortToastIn(getContext(), "手机号码格式不合规");
                } else {
                    DensityUtils.hideSoftInput(phoneEdit);
                    ResourceRequester.getInstance().requestAppBookWithChannel(requestTag, gameId, phone, bookChannel);
                }
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventNotifyCenter.remove(callbackHandler);
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {

        /**
         * @param tag request tag
         * @param appId resource id
         * @param data book result
         */
        @EventNotifyCenter.MessageHandler(message = 4360)
        public void onRecvAppBookResult(String tag, long appId, SimpleBaseInfo data) {
            // Results tagged by other requests are ignored, and this dialog stays open for them.
            if (requestTag.equals(tag)) {
                if (data != null && data.isSucc()) {
                    // Success is rebroadcast on the UI thread as TopicEvents message 4363 with the
                    // app id and 1.
                    EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4363, appId, 1);
                    String success = "预约成功";
                    // A non-empty server message replaces the default text on both success and
                    // failure. A null result falls back to the default failure text.
                    if (!StringUtils.isEmpty(data.msg)) {
                        success = data.msg;
                    }
                    ToastUtil.showShortToastIn(getContext(), success);
                } else {
                    String fail = "预约失败";
                    if (data != null && !StringUtils.isEmpty(data.msg)) {
                        fail = data.msg;
                    }
                    ToastUtil.showShortToastIn(getContext(), fail);
                }
                // The dialog closes after any result matching its tag.
                dismiss();
            }
        }
    };

    /**
     * Not logged in opens the login screen. Logged in and not yet booked shows the dialog. Already
     * booked does nothing. A null bookInfo fails in checkNotNull.
     */
    public static void showBookDialog(Context context, long gameId, @NonNull AppBookInfo bookInfo, int bookChannel) {
        Preconditions.checkNotNull(bookInfo);
        if (!UserManager.getInstance().isLogin()) {
            ActivityLauncher.openLogin(context);
        } else if (!bookInfo.isUserBooked()) {
            AppBookDialog dialog = new AppBookDialog(context, gameId, bookChannel);
            dialog.show();
        }
    }
}
