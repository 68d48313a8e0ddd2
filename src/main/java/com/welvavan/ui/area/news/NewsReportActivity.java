/*
 * Provides a complaint form for one news item: the user picks a report type and may add a short
 * note. The news id and app version come from intent extras. Submitting checks the note length,
 * shows a progress dialog and calls ProfileApi.submitComplaint tagged with TAG. The result comes
 * back through the notify center to a handler that holds the activity only weakly. A keyboard
 * listener shrinks the scroll view so the input and button stay visible.
 */
package com.welvavan.ui.area.news;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.resource.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.module.ReportInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.news.ComplaintAdapter;
import com.welvavan.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewsReportActivity extends HTBaseActivity {
    private static final String TAG = "NewsReportActivity";

    public static final String NEWS_ID_EXTRA = "news_id";
    public static final String APP_VERSION_EXTRA = "app_version";

    private ScrollView scrollView;
    private RecyclerView typeRecyclerView;
    private Button submitButton;
    private EditText contentEdit;

    /**
     * The adapter is built over this same list, so its selected position indexes straight into it
     * when submitting.
     */
    private List<ReportInfo> reportTypes = new ArrayList<>(ReportInfo.getUserReportTypes());
    private ComplaintAdapter typeAdapter = new ComplaintAdapter(reportTypes);

    /**
     * Registered in onCreate and removed in onDestroy. The weak reference means the handler does
     * not keep a finished activity alive.
     */
    private CallbackHandler callbackHandler = new ComplaintResultHandler(this);

    /**
     * Stays 0 if the intent has no news id extra.
     */
    private long newsId = 0;
    private String appVersion;

    private AlertDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_report);

        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        init();
    }

    /**
     * Extras are read before the views are set up, and views are found before setupViews and
     * bindListeners use them.
     */
    private void init() {
        getExtra();
        findViews();
        setupViews();
        bindListeners();
    }

    private void getExtra() {
        newsId = getIntent().getLongExtra(NEWS_ID_EXTRA, 0);
        appVersion = getIntent().getStringExtra(APP_VERSION_EXTRA);
    }

    private void findViews() {
        scrollView = (ScrollView) findViewById(R.id.newrp_sv_root);
        typeRecyclerView = (RecyclerView) findViewById(R.id.newrp_rv_report_types);
        submitButton = (Button) findViewById(R.id.newrp_btn_submit);
        contentEdit = (EditText) findViewById(R.id.newrp_et_content);
    }

    private void setupViews() {
        initTitle();
        setupTypeList();
        applyNightTheme();
    }

    private void initTitle() {
        setTitleText("投诉");
        // Hides title-bar parts inherited from the base activity that this form does not use.
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
    }

    private void setupTypeList() {
        // Turning off vertical scrolling lets the list lay out all its rows inside the outer
        // ScrollView, which does all the scrolling.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        typeRecyclerView.setLayoutManager(layoutManager);
        typeRecyclerView.setAdapter(typeAdapter);
    }

    private void applyNightTheme() {
        // Colours are overridden only in night mode; day mode keeps the layout's own styling.
        if (!ThemeUtils.isDayMode()) {
            scrollView.setBackgroundColor(Color.parseColor("#323232"));
            contentEdit.setBackgroundColor(Color.parseColor("#3e3e3e"));
            contentEdit.setHintTextColor(Color.parseColor("#646464"));
            typeRecyclerView.setBackgroundColor(Color.parseColor("#3e3e3e"));
            submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.report_btn_submit_bg_night));
        }
    }

    private void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport();
            }
        });

        setKeyboardListener(new OnKeyboardListener() {
            // These values are taken once, when the listener is created, not on each keyboard
            // change.
            int screenHeight = DensityUtils.getScreenHeight(NewsReportActivity.this);
            int titleBarHeight = (int )getResources().getDimension(R.dimen.title_bar_height);
            int lastKeyboardHeight = 0;

            @Override
            public void onKeyboardVisibilityChanged(boolean keyboardVisible, int keyboardHeight) {
                // Skips repeated callbacks with the same height, so the scroll view is not laid
                // out again for nothing.
                if (lastKeyboardHeight == keyboardHeight)
                    return;

                // Example: a screen of 1920, a keyboard of 800 and a title bar of 144 leave 976
                // for the scroll view while the keyboard is shown.
                int svHeight = screenHeight - keyboardHeight - titleBarHeight;
                scrollView.getLayoutParams().height = keyboardVisible ? svHeight : ViewGroup.LayoutParams.MATCH_PARENT;
                scrollView.requestLayout();
                // Posting lets the scroll run after the new height has been laid out, so the
                // bottom of the form stays in view.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });

                lastKeyboardHeight = keyboardHeight;
            }
        });
    }


    private void submitReport() {
        String content = contentEdit.getText().toString();
        // Counts UTF-16 chars; a note longer than 50 is rejected before any request is sent.
        if (content.length() > 50) {
            ToastUtil.showShortToast("补充说明最多填写50字");
            return;
        }

        // Kept in a field so the result handler can dismiss it.
        loadingDialog = DialogHelper.showProgressDialog(this, "发布中", true, false, null);

        // The complaint type is read from whichever row the adapter reports as selected.
        ReportInfo complaint = reportTypes.get(typeAdapter.getSelectedPosition());
        // TAG is passed so the result handler can tell this screen's response from others.
        ProfileApi.getInstance().submitComplaint(TAG, newsId, 6L, complaint.type, content, appVersion);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callbackHandler);
    }

    private static class ComplaintResultHandler extends CallbackHandler {
        private WeakReference<NewsReportActivity> activityRef;

        ComplaintResultHandler(NewsReportActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @EventNotifyCenter.MessageHandler(message = 600)
        public void onComplaint(String tag, boolean succ, String msg) {
            NewsReportActivity activity = activityRef.get();
            // Responses with another tag are dropped, as are responses that arrive after the
            // activity has been collected.
            if (!TAG.equals(tag) || activity == null)
                return;

            if (activity.loadingDialog != null)
                activity.loadingDialog.dismiss();

            // On success, the server message is shown and the form closes; on failure, it stays
            // open so the user can try again.
            if (succ) {
                ActivityLauncher.showError(activity, msg);
                activity.finish();
            } else {
                ActivityLauncher.showNotice(activity, msg);
            }
        }

    }

}
