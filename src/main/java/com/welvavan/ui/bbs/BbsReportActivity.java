/*
 * Free-text report screen that reads the target id and type from the intent and shows a live
 * length counter while the user types a reason. On submit, the text goes to ProfileApi as a custom
 * complaint tagged with TAG. The reply arrives later as EventNotifyCenter message 600. Its handler
 * is added in onCreate and removed in onDestroy, and it ignores replies whose tag is not TAG. On
 * success the screen closes; on failure it stays open so the user can submit again.
 */
package com.welvavan.ui.bbs;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.resources.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.UtilsMenu;

public class BbsReportActivity extends HTBaseActivity{
    private static final String TAG = "BbsReportActivity";
    /**
     * Allowed length range of 5 to 200 as counted by StringUtils.getLength. The same count drives
     * both the live counter and the check in submitReport.
     */
    private static final int MAX_CONTENT_LENGTH = 200;
    private static final int MIN_CONTENT_LENGTH = 5;
    // 要投诉的消息ID
    private long reportId;
    // 要投诉的消息类型
    private int reportType;

    // intent 标准
    public static final String EXTRA_REPORT_ID = "REPORT_ID";
    public static final String EXTRA_REPORT_TYPE = "REPORT_TYPE";

    protected Context mContext;
    protected EditText contentEdit;
    protected TextView lengthText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbs_report);

        mContext = this;
        // Missing extras default to 0 and are sent as they are with the complaint.
        reportId = getIntent().getLongExtra(EXTRA_REPORT_ID, 0);
        reportType = getIntent().getIntExtra(EXTRA_REPORT_TYPE, 0);

        EventNotifyCenter.add(TopicEvents.class,callbackHandler);

        setupTitleBar();
        initViews();
        bindTextWatcher();
        focusContentInput();
    }

    private void setupTitleBar() {
        setTitleText("其他");
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("提交");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport();
                StatisticsManager.getInstance().logEvent("click_topic_detail_custom_report");
            }
        });
    }

    private void initViews() {
        contentEdit = (EditText)findViewById(R.id.edt_report_content);
        lengthText = (TextView)findViewById(R.id.tv_current_length);
    }

    private void bindTextWatcher() {
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing 12 characters shows "12/200". The counter does not block input, so it can
                // read above 200; the limit is enforced only on submit.
                int length = StringUtils.getLength(s);
                lengthText.setText(length + "/" + MAX_CONTENT_LENGTH);
            }
        });
    }

    private void focusContentInput() {
        contentEdit.requestFocus();
        // Shows the soft keyboard after a 500 ms delay, once the focused field is ready.
        DensityUtils.showSoftInput(contentEdit, 500L);
    }

    private CallbackHandler callbackHandler = new CallbackHandler() {
        // Receives the complaint result for message 600. The tag check stops replies meant for
        // other senders from closing this screen.
        @EventNotifyCenter.MessageHandler(message = 600)
        public void onCompliant(String tag,boolean succ,String info){
            if(TAG.equals(tag)){
                if(succ) {
                    ActivityLauncher.showError(mContext, info);
                    BbsReportActivity.this.finish();
                }else{
                    ActivityLauncher.showNotice(mContext, info);
                }
            }
        }
    };

    /**
     * Text of 3 characters shows the "at least 5" message and sends nothing, and so does text
     * above 200. Text of 5 to 200 characters is submitted as a CUSTOM complaint, with TAG so that
     * the reply is routed back to this handler.
     */
    private void submitReport() {
        String content = contentEdit.getText().toString();

        if (StringUtils.getLength(content) < MIN_CONTENT_LENGTH) {
            ActivityLauncher.showMessage(this, String.format("内容不能少于%d个字符", MIN_CONTENT_LENGTH));
        }
        else if (StringUtils.getLength(content) > MAX_CONTENT_LENGTH) {
            ActivityLauncher.showMessage(this, String.format("内容不能多于%d个字符", MAX_CONTENT_LENGTH));
        }
        else {
            ProfileApi.getInstance().submitComplaint(TAG, reportId, reportType,
                    UtilsMenu.COMPLAINT_VALUE.CUSTOM.Value(), content, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the handler so that results arriving after destruction do not reach a finished
        // activity.
        EventNotifyCenter.remove(callbackHandler);
    }
}
