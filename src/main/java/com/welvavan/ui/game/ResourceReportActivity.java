/*
 * Shows a complaint form for a game and submits it. Intent extras supply the app details and a
 * preselected complaint type, and these are shown next to a non-scrolling list of game report
 * types. On submit, the chosen type and an optional note of at most 50 characters go to
 * ProfileApi. The result arrives as an event at ComplaintHandler, registered in onCreate and
 * removed in onDestroy, which dismisses the progress dialog and either closes the page or shows a
 * notice. A keyboard listener resizes the scroll view so the bottom of the form stays visible
 * above the keyboard.
 */
package com.welvavan.ui.game;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.module.ReportInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.game.ReportComplaintAdapter;
import com.welvavan.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 投诉
 */
public class ResourceReportActivity extends HTBaseActivity {

    /**
     * Also used as the submission tag, so ComplaintHandler can match replies to this screen's
     * requests.
     */
    private static final String TAG = "ResourceReportActivity";

    /**
     * Extras read by readIntent; missing numeric extras default to 0.
     */
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_APP_ICON = "app_icon";
    public static final String KEY_APP_NAME = "app_name";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_SYSTEM_VERSION = "system_version";
    public static final String KEY_ITEM_SUBSCRIPT = "item_subscript";

    private ScrollView scrollRoot;

    private RelativeLayout appInfoLayout;
    private PaintView appIconView;
    private TextView appNameView;
    private TextView appVersionView;
    private TextView systemVersionView;
    private ImageView arrowView;
    private RecyclerView typeList;
    private EditText contentInput;
    private Button submitButton;

    private long appId;
    private String appIcon;
    private String appName;
    private String appVersion;
    private String systemVersion;
    /**
     * Index into complaintTypes of the type preselected in the list; defaults to the first entry.
     */
    private int itemSubscript;

    /**
     * A copy of the game report types; the adapter's selected index is used to look up entries in
     * this list when submitting.
     */
    private List<ReportInfo> complaintTypes = new ArrayList<>(ReportInfo.getGameReportTypes());
    private ReportComplaintAdapter typeAdapter = new ReportComplaintAdapter(complaintTypes);

    /**
     * Created on each valid submit and dismissed by the handler when the reply arrives.
     */
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_report);

        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        init();
    }

    private void init() {
        // Must run before setupViews, because bindAppInfo and setupTypeList read the fields it
        // fills.
        readIntent();

        findViews();
        setupViews();

        bindListeners();
    }

    private void readIntent() {
        Intent intent = getIntent();
        appId = intent.getLongExtra(KEY_APP_ID, 0);
        appIcon = intent.getStringExtra(KEY_APP_ICON);
        appName = intent.getStringExtra(KEY_APP_NAME);
        appVersion = intent.getStringExtra(KEY_APP_VERSION);
        systemVersion = intent.getStringExtra(KEY_SYSTEM_VERSION);
        itemSubscript = intent.getIntExtra(KEY_ITEM_SUBSCRIPT, 0);
    }

    private void findViews() {
        scrollRoot = (ScrollView) findViewById(R.id.resrp_sv_root);
        appInfoLayout = (RelativeLayout) findViewById(R.id.resrp_rl_app_info);
        appIconView = (PaintView) findViewById(R.id.resrp_iv_app_icon);
        appNameView = (TextView) findViewById(R.id.resrp_tv_app_name);
        appVersionView = (TextView) findViewById(R.id.resrp_tv_app_version);
        systemVersionView = (TextView) findViewById(R.id.resrp_tv_system_version);
        arrowView = (ImageView) findViewById(R.id.resrp_iv_arrow);
        typeList = (RecyclerView) findViewById(R.id.resrp_rv_report_types);
        submitButton = (Button) findViewById(R.id.resrp_btn_submit);
        contentInput = (EditText) findViewById(R.id.resrp_et_content);
    }

    private void setupViews() {
        initTitle();
        bindAppInfo();
        setupTypeList();
        applyNightMode();
    }

    private void initTitle() {
        setTitleText("投诉");
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
    }

    private void bindAppInfo() {
        ActivityLauncher.loadImageRounded(appIconView, appIcon, ActivityLauncher.dipToPx(this, 3));
        appNameView.setText(appName);
        appVersionView.setText(appVersion);
        systemVersionView.setText(systemVersion);
    }

    private void setupTypeList() {
        // Vertical scrolling is disabled so the list lays out every row and scrolls only with the
        // outer ScrollView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        typeList.setLayoutManager(layoutManager);
        typeList.setAdapter(typeAdapter);
        typeAdapter.setSelectedIndex(itemSubscript);
    }

    private void applyNightMode() {
        // Only night mode overrides colours; day mode keeps the layout's own styling.
        if (!ThemeUtils.isDayMode()) {
            scrollRoot.setBackgroundColor(Color.parseColor("#323232"));
            appInfoLayout.setBackgroundColor(Color.parseColor("#3e3e3e"));
            arrowView.setImageResource(R.drawable.report_ic_arrow_right_night);
            appNameView.setTextColor(Color.parseColor("#bdbdbd"));
            appVersionView.setTextColor(Color.parseColor("#969696"));
            systemVersionView.setTextColor(Color.parseColor("#969696"));
            typeList.setBackgroundColor(Color.parseColor("#3e3e3e"));
            contentInput.setBackgroundColor(Color.parseColor("#3e3e3e"));
            contentInput.setHintTextColor(Color.parseColor("#646464"));
            submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.report_btn_submit_bg_night));
        }
    }

    private void bindListeners() {
        // Tapping the app info block closes the page.
        appInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComplaint();
            }
        });
        setKeyboardListener(new OnKeyboardListener() {
            // Screen and title bar heights are read once when the listener is created and reused
            // for every keyboard change.
            final int screenHeight = DensityUtils.getScreenHeight(ResourceReportActivity.this);
            final int titleBarHeight = (int) getResources().getDimension(R.dimen.title_bar_height);
            int lastKeyboardHeight = 0;

            @Override
            public void onKeyboardVisibilityChanged(boolean visibility, final int height) {
                // Skips repeated reports with an unchanged height, so layout and scrolling happen
                // only when the keyboard size changes.
                if (lastKeyboardHeight != height) {
                    // Example: a 1920 px screen with an 800 px keyboard and a 144 px title bar
                    // gives 976 px; when hidden, -1 is the MATCH_PARENT value.
                    final int nextHeight = visibility ? screenHeight - height - titleBarHeight : -1;
                    scrollRoot.getLayoutParams().height = nextHeight;
                    scrollRoot.requestLayout();
                    // Posted so the scroll to the bottom runs after the layout pass applies the
                    // new height.
                    scrollRoot.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollRoot.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                    lastKeyboardHeight = height;
                }
            }
        });
    }

    /**
     * Input longer than 50 characters only shows a toast and sends nothing; otherwise the progress
     * dialog opens before the request, and the complaint type comes from the adapter's current
     * selection.
     */
    private void submitComplaint() {
        String content = contentInput.getText().toString();
        if (content.length() > 50) {
            ToastUtil.showShortToast("补充说明最多填写50字");
        } else {
            progressDialog = com.welvavan.framework.base.widget.dialog.DialogHelper.showProgressDialog(this, "发布中", true, false, null);
            ReportInfo complaint = complaintTypes.get(typeAdapter.getSelectedIndex());
            ProfileApi.getInstance().submitComplaint(TAG, appId, 5L, complaint.type, content, appVersion);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventNotifyCenter.remove(callbackHandler);
    }

    private CallbackHandler callbackHandler = new ComplaintHandler(this);

    /**
     * Static and holding the activity through a weak reference, so the handler registered with
     * EventNotifyCenter does not keep a destroyed activity alive.
     */
    private static class ComplaintHandler extends CallbackHandler {

        private WeakReference<ResourceReportActivity> activityRef;

        ComplaintHandler(ResourceReportActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @EventNotifyCenter.MessageHandler(message = 600)
        public void onComplaint(String tag, boolean success, String msg) {
            ResourceReportActivity activity = activityRef.get();
            // Drops replies for another tag or arriving after the activity has been collected.
            if (!TAG.equals(tag) || activity == null) {
                return;
            }
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            // On success the server message is shown and the page closes; on failure the form
            // stays open for another try.
            if (success) {
                ActivityLauncher.showError(activity, msg);
                activity.finish();
            } else {
                ActivityLauncher.showNotice(activity, msg);
            }
        }
    }


}
