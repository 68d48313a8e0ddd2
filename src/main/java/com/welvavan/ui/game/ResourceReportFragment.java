/*
 * Shows a complaint form for one app. newInstance stores the app's id, icon, name, version and
 * system version as fragment arguments, and onViewCreated reads them back into a header. A
 * non-scrolling list offers the complaint types from ReportInfo.getGameReportTypes(). Tapping the
 * content field opens ReportInputDialog, and the text submitted there is copied back into the
 * field. Submitting shows a progress dialog and sends the selected type and text through
 * ProfileApi tagged with TAG. The reply arrives later as message 600 on complaintHandler, which
 * closes the dialog and, on success, resets the form.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.module.ReportInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.game.dialog.ReportInputDialog;
import com.welvavan.ui.itemadapter.game.ReportComplaintAdapter;
import com.welvavan.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ResourceReportFragment extends BaseThemeFragment {
    private static final String TAG = "ResourceReportFragment";
    /**
     * Argument keys shared by newInstance and loadArguments; both sides must use the same
     * constants or the values read back will be defaults.
     */
    public static final String APP_ID_KEY = "app_id";
    public static final String APP_ICON_KEY = "app_icon";
    public static final String KEY_APP_NAME = "app_name";
    public static final String APP_VERSION_KEY = "app_version";
    public static final String SYSTEM_VERSION_KEY = "system_version";

    private long appId;
    private String appIcon, appName, appVersion, systemVersion;

    private ScrollView scrollView;
    private RelativeLayout appInfoLayout;
    private PaintView appIconView;
    private TextView appNameView, appVersionView, systemVersionView, contentEditText;
    private ImageView arrowView;
    private RecyclerView typeRecyclerView;
    /**
     * The adapter and submitComplaint share this one list, so the adapter's selected index is used
     * directly as a position in it.
     */
    private List<ReportInfo> complaintTypes = new ArrayList<>(ReportInfo.getGameReportTypes());
    private ReportComplaintAdapter typeAdapter = new ReportComplaintAdapter(complaintTypes);
    private Button submitButton;
    /**
     * Set by each submitComplaint call and dismissed by complaintHandler when the reply arrives;
     * stays null until the first submit.
     */
    private AlertDialog progressDialog;

    /**
     * Putting the values in the arguments Bundle rather than fields lets them survive the fragment
     * being re-created; loadArguments reads them back.
     */
    public static ResourceReportFragment newInstance(long appId, String appIcon, String appName, String appVersion,
                                                     String systemVersion) {
        ResourceReportFragment fragment = new ResourceReportFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(APP_ID_KEY, appId);
        bundle.putString(APP_ICON_KEY, appIcon);
        bundle.putString(KEY_APP_NAME, appName);
        bundle.putString(APP_VERSION_KEY, appVersion);
        bundle.putString(SYSTEM_VERSION_KEY, systemVersion);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so the handler outlives view re-creation and
        // still receives a reply sent while the view was being rebuilt.
        EventNotifyCenter.add(TopicEvents.class, complaintHandler);
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resource_report, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: arguments must be loaded before initData writes them into views, and
        // views must be looked up before initData and setupListeners touch them.
        loadArguments();
        initViews(view);
        initData();
        setupListeners();
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        // A missing id falls back to 0; missing strings come back as null, which TextView.setText
        // shows as empty text.
        this.appId = bundle.getLong(APP_ID_KEY, 0L);
        this.appIcon = bundle.getString(APP_ICON_KEY);
        this.appName = bundle.getString(KEY_APP_NAME);
        this.appVersion = bundle.getString(APP_VERSION_KEY);
        this.systemVersion = bundle.getString(SYSTEM_VERSION_KEY);
    }

    private void initViews(View view) {
        scrollView = (ScrollView)view.findViewById(R.id.resrp_sv_root);
        appInfoLayout = (RelativeLayout) view.findViewById(R.id.resrp_rl_app_info);
        appIconView = (PaintView) view.findViewById(R.id.resrp_iv_app_icon);
        appNameView = (TextView) view.findViewById(R.id.resrp_tv_app_name);
        appVersionView = (TextView) view.findViewById(R.id.resrp_tv_app_version);
        systemVersionView = (TextView) view.findViewById(R.id.resrp_tv_system_version);
        arrowView = (ImageView) view.findViewById(R.id.resrp_iv_arrow);
        typeRecyclerView = (RecyclerView) view.findViewById(R.id.resrp_rv_report_types);
        submitButton = (Button) view.findViewById(R.id.resrp_btn_submit);
        // Held as a TextView; text reaches it through ReportInputDialog's submit callback set up
        // in setupListeners.
        contentEditText = (TextView) view.findViewById(R.id.resrp_et_content);
    }

    private void initData() {
        fillAppInfo();
        setupTypeList();
        applyNightTheme();
    }

    private void fillAppInfo() {
        // 3 dp converted to pixels for the current screen density, used as the icon's corner
        // radius.
        float roundingRadius = ActivityLauncher.dipToPx(getContext(), 3);
        ActivityLauncher.loadImageRounded(appIconView, appIcon, roundingRadius);
        appNameView.setText(appName);
        appVersionView.setText(appVersion);
        systemVersionView.setText(systemVersion);
    }

    private void setupTypeList() {
        // With vertical scrolling turned off, the list lays out inside the outer ScrollView and
        // scrolls with the page instead of on its own.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                // 禁止RecyclerView滚动
                return false;
            }
        };
        typeRecyclerView.setLayoutManager(layoutManager);
        typeRecyclerView.setAdapter(typeAdapter);
        // Preselects the first type, so submitComplaint has a valid index as long as the type list
        // is not empty.
        typeAdapter.setSelectedIndex(0);
    }

    private void applyNightTheme() {
        // Only night mode overrides colors here; in day mode the layout's own colors stay as
        // inflated.
        if (!ThemeUtils.isDayMode()) {
            scrollView.setBackgroundColor(Color.parseColor("#323232"));
            appInfoLayout.setBackgroundColor(Color.parseColor("#3e3e3e"));
            arrowView.setImageResource(R.drawable.report_ic_arrow_right_night);
            appNameView.setTextColor(Color.parseColor("#bdbdbd"));
            appVersionView.setTextColor(Color.parseColor("#969696"));
            systemVersionView.setTextColor(Color.parseColor("#969696"));
            typeRecyclerView.setBackgroundColor(Color.parseColor("#3e3e3e"));
            contentEditText.setBackgroundColor(Color.parseColor("#3e3e3e"));
            contentEditText.setHintTextColor(Color.parseColor("#646464"));
            submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.report_btn_submit_bg_night));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        appInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the app header closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComplaint();
            }
        });

        contentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击打开输入对话框
                ReportInputDialog reportInputDialog = new ReportInputDialog(getActivity(),
                        contentEditText.getText().toString());
                // The dialog opens with the field's current text, and its submitted text replaces
                // the field's contents.
                reportInputDialog.setSubmitListener(new ReportInputDialog.OnSubmitListener() {
                    @Override
                    public void onSubmit(String contentStr) {
                        contentEditText.setText(contentStr);
                    }
                });
                reportInputDialog.show();
            }
        });
    }

    private void submitComplaint() {
        String content = contentEditText.getText().toString();
        // The limit counts String.length(); for example 51 characters shows a toast and sends
        // nothing, while exactly 50 goes through.
        if (content.length() > 50) {
            ToastUtil.showShortToast("补充说明最多填写50字");
        } else {
            // Shown before the request so the user waits for the reply; the handler dismisses it
            // whatever the outcome.
            progressDialog = DialogHelper.showProgressDialog(getContext(), "发布中", true, false, null);
            ReportInfo complaint = complaintTypes.get(typeAdapter.getSelectedIndex());
            // The result is not returned here; it comes back as message 600 carrying TAG, which is
            // how complaintHandler recognises its own reply.
            ProfileApi.getInstance().submitComplaint(TAG, appId, 5L, complaint.type, content, appVersion);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the notification center from calling into a destroyed fragment.
        EventNotifyCenter.remove(complaintHandler);
    }

    @SuppressLint("HandlerLeak")
    private final CallbackHandler complaintHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 600)
        public void onComplaint(String tag, boolean isSucc, String message) {
            // Replies tagged for other screens are ignored.
            if ((TAG.equals(tag))) {
                // If the fragment is detached there is no context for notices and the views may be
                // gone, so nothing is touched.
                if (getActivity() == null) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // On success the text is cleared and the first type reselected, leaving the form
                // ready for another complaint.
                if (isSucc) {
                    ActivityLauncher.showError(getContext(), message);
                    contentEditText.setText(null);
                    typeAdapter.setSelectedIndex(0);
                } else {
                    ActivityLauncher.showNotice(getContext(), message);
                }
            }
        }
    };
}
