/*
 * Shows a preview of one profile space background style and lets the user apply it, buy it with
 * points, or redeem it with a code. newInstance packs the style and two flags into arguments;
 * onCreate reads them back, or reads saved state on recreation, and onSaveInstanceState writes
 * them out again. onCreateView binds the views, registers the event handler and calls updateViews,
 * which picks the bottom panel and condition text and starts the image load. Image callbacks drive
 * the progress label and onImageLoadResult, which decides whether save is enabled and whether a
 * background tap retries. Button clicks call ProfileApi, and the results come back later as events
 * from EventNotifyCenter.
 */
package com.welvavan.ui.profile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.image.drawee.controller.BaseControllerListener;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.module.profile.ProfileSpaceStyle;
import com.welvavan.module.profile.SpaceStyleEvents;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ActivityLauncher;
import com.welvavan.utils.DraftPrefs;

public class SpaceStyleDetailFragment extends BaseThemeFragment {

    /**
     * These three keys are shared by the arguments bundle and the saved-state bundle, so both
     * paths in onCreate read the same names.
     */
    private static final String KEY_SPACE_STYLE = "EXTRA_SPACE_STYLE";
    private static final String KEY_BACK_THEME_CENTER_ACTIVITY = "EXTRA_BACK_THEME_CENTER_ACTIVITY";
    private static final String KEY_IS_CURRENT_SPACE_STYLE = "EXTRA_IS_CURRENT_SPACE_STYLE";
    private View loadingView;
    private Context mContext;
    private View previewContainer;
    private PaintView backgroundView;
    private ImageView profileImage;
    private TextView conditionText;
    private ViewSwitcher bottomSwitcher;
    private EditText codeInput;
    private TextView exchangeButton;
    private TextView saveButton;
    private TextView progressText;

    /**
     * Set only by onImageLoadResult; while false, a tap on the background starts the load again.
     */
    private boolean imageLoaded = false;
    private ProfileSpaceStyle spaceStyle;
    /**
     * Chooses which screen opens after the style is applied: the theme center when true, otherwise
     * profile detail.
     */
    private boolean backToThemeCenter = false;
    /**
     * When true, save stays disabled: both updateViews and onImageLoadResult skip enabling it.
     */
    private boolean isCurrentStyle = false;

    public static SpaceStyleDetailFragment newInstance(ProfileSpaceStyle spaceStyle, boolean backToThemeCenter,
            boolean isCurrentStyle) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_SPACE_STYLE, spaceStyle);
        args.putBoolean(KEY_BACK_THEME_CENTER_ACTIVITY, backToThemeCenter);
        args.putBoolean(KEY_IS_CURRENT_SPACE_STYLE, isCurrentStyle);
        SpaceStyleDetailFragment fragment = new SpaceStyleDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments on recreation, because the event handlers change
        // fields of spaceStyle such as isuse and model, and those changes must survive.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            spaceStyle = args.getParcelable(KEY_SPACE_STYLE);
            backToThemeCenter = args.getBoolean(KEY_BACK_THEME_CENTER_ACTIVITY, false);
            isCurrentStyle = args.getBoolean(KEY_IS_CURRENT_SPACE_STYLE, false);
        } else {
            spaceStyle = savedInstanceState.getParcelable(KEY_SPACE_STYLE);
            backToThemeCenter = savedInstanceState.getBoolean(KEY_BACK_THEME_CENTER_ACTIVITY, false);
            isCurrentStyle = savedInstanceState.getBoolean(KEY_IS_CURRENT_SPACE_STYLE, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_SPACE_STYLE, spaceStyle);
        outState.putBoolean(KEY_BACK_THEME_CENTER_ACTIVITY, backToThemeCenter);
        outState.putBoolean(KEY_IS_CURRENT_SPACE_STYLE, isCurrentStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_space_style_detail, container, false);
        mContext = getActivity();
        loadingView = view.findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
        backgroundView = (PaintView) view.findViewById(R.id.iv_space_background);
        backgroundView.setClickable(false);
        backgroundView.setOnClickListener(clickListener);
        previewContainer = view.findViewById(R.id.container_preview);
        profileImage = (ImageView) view.findViewById(R.id.iv_space_profile);
        conditionText = (TextView) view.findViewById(R.id.condition);
        bottomSwitcher = (ViewSwitcher) view.findViewById(R.id.switcher_bottom);
        codeInput = (EditText) bottomSwitcher.findViewById(R.id.code);

        exchangeButton = (TextView) bottomSwitcher.findViewById(R.id.tv_exchanged);
        exchangeButton.setOnClickListener(clickListener);
        saveButton = (TextView) bottomSwitcher.findViewById(R.id.save);
        saveButton.setOnClickListener(clickListener);
        // Starts disabled; updateViews enables it again when a style is present and it is not the
        // current one.
        saveButton.setEnabled(false);

        progressText = (TextView) view.findViewById(R.id.tv_progress);
        progressText.setVisibility(View.GONE);
        profileImage.setVisibility(View.GONE);

        // Registered here and removed in onDestroyView, so results are only handled while the
        // views they touch exist.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        // Runs once after the first layout and sets the preview width to 0.561 times its measured
        // height. For example, a height of 1000 px gives a width of 561 px. The listener removes
        // itself so the relayout caused by setLayoutParams does not run it again.
        previewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                int height = previewContainer.getHeight();
                int profileWidth = (int) (height * 0.561);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
                lp.width = profileWidth;
                previewContainer.setLayoutParams(lp);
                previewContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        updateViews();
        return view;
    }

    /**
     * Called at the start of every load so taps on the background cannot start a second load while
     * one is running.
     */
    private void showProgress() {
        backgroundView.setClickable(false);
        progressText.setVisibility(View.VISIBLE);
    }

    /**
     * The percent comes from onProgress as an integer from 0 to 100 and is inserted into a format
     * string resource.
     */
    private void updateProgress(int percent) {
        progressText.setText(AppConfig.getInstance().getAppContext().getResources()
                .getString(R.string.format_photo_progress, percent));
    }

    /**
     * On success the profile overlay is shown, save is enabled unless this is the current style,
     * and imageLoaded is set. On failure imageLoaded stays false and a notice is shown. Both
     * branches make the background tappable again, so a failed load can be retried by tapping.
     */
    private void onImageLoadResult(boolean isSucc) {
        if (isSucc) {
            progressText.setVisibility(View.GONE);
            profileImage.setVisibility(View.VISIBLE);
            if (!isCurrentStyle) {
                saveButton.setEnabled(true);
            }
            imageLoaded = true;
            backgroundView.setClickable(true);
        } else {
            imageLoaded = false;
            progressText.setVisibility(View.GONE);
            // Skips the notice when no context was captured in onCreateView.
            if (mContext != null) {
                ActivityLauncher.showNotice(mContext, getString(R.string.load_image_failed));
            }
            backgroundView.setClickable(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventNotifyCenter.remove(callbackHandler);
    }

    /**
     * Does nothing when spaceStyle is null. For the current style, panel 0 shows save in its
     * disabled colour with the in-use text. Otherwise save is enabled, and panel 1 (the code
     * entry) is shown only when isuse is not 1 and model is 2; for example, model 2 with isuse 0
     * shows panel 1. The condition text follows model: 0 is free, 1 shows integralNick and price,
     * and any other value shows desc.
     */
    private void updateViews() {
        if (spaceStyle != null) {
            loadBackground();
            if (isCurrentStyle) {
                bottomSwitcher.setDisplayedChild(0);
                saveButton.setEnabled(false);
                saveButton.setTextColor(ThemeUtils.getColor(mContext, R.attr.colorThemeConfirmDisable));
                saveButton.setText(R.string.theme_current_use);
            } else {
                saveButton.setEnabled(true);
                saveButton.setTextColor(ThemeUtils.getColor(mContext, R.attr.textColorThemeConfirm));
                saveButton.setText(R.string.save_now);

                if (spaceStyle.isuse == 1 || spaceStyle.model != 2) {
                    bottomSwitcher.setDisplayedChild(0);
                } else {
                    bottomSwitcher.setDisplayedChild(1);
                }
            }

            if (spaceStyle.model == 0) {
                conditionText.setText(R.string.space_style_free);
            } else if (spaceStyle.model == 1) {
                conditionText.setText(
                        getActivity().getString(R.string.space_style_integral, spaceStyle.integralNick,
                                spaceStyle.price));
            } else {
                conditionText.setText(getString(R.string.space_style_cost, spaceStyle.desc));
            }
        }
    }

    /**
     * Loads imgurl into the background with 3 dp rounded corners; the listener feeds progress and
     * the final result to the methods above.
     */
    private void loadBackground() {
        if (spaceStyle != null) {
            showProgress();
            backgroundView
                    .setUri(UriUtils.parseUrl(spaceStyle.imgurl))
                    .setRadius(DensityUtils.dipToPx(mContext, 3))
                    .setControllerListener(new BaseControllerListener() {
                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            onImageLoadResult(false);
                        }

                        @Override
                        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                            // A final image with null info reports nothing, so the progress label
                            // stays up and taps stay blocked.
                            if (imageInfo != null) {
                                onImageLoadResult(true);
                            }
                        }

                        @Override
                        public void onProgress(String id, float progress) {
                            // The float progress is scaled and truncated, so 0.457 becomes 45.
                            updateProgress((int) (100 * progress));
                        }
                    })
                    .loadImage();
        }
    }

    @Override
    public void onUnSelected(int pos) {
        super.onUnSelected(pos);
    }

    @Override
    public void onSelected(int pos) {
        super.onSelected(pos);
    }

    /**
     * One listener for the background, save and exchange views, chosen by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_space_background) {
                // A tap only retries while no image has loaded yet; after a successful load it
                // does nothing.
                if (!imageLoaded) {
                    loadBackground();
                }
            } else if (id == R.id.save) {
                // An owned style (isuse 1) is applied straight away, with loading shown and save
                // disabled until the apply result arrives. An unowned style with model 1 opens the
                // purchase dialog. Other unowned models do nothing here, because model 2 uses the
                // code panel. The click is logged in every case.
                if (spaceStyle.isuse == 1) {
                    setLoadingVisible(true);
                    saveButton.setEnabled(false);
                    ProfileApi.getInstance().joinSpace(spaceStyle.id, getActivity());
                } else {
                    if (spaceStyle.model == 1) {
                        showBuyDialog();
                    }
                }
                StatisticsManager.getInstance().onEvent("click_background_preview_save");
            } else if (id == R.id.tv_exchanged) {
                String code = codeInput.getText().toString();
                // An empty code is ignored. Otherwise the exchange button stays disabled until the
                // exchange result re-enables it on failure.
                if (!StringUtils.isEmpty(code)) {
                    setLoadingVisible(true);
                    exchangeButton.setEnabled(false);
                    DensityUtils.hideKeyboard(codeInput);
                    ProfileApi.getInstance().joinSpaceByCode(spaceStyle.id, code, getActivity());
                }
            }
        }
    };

    /**
     * Each handler first checks the style id and that the result belongs to this activity, so
     * results meant for other previews or screens are ignored.
     */
    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 629)
        public void onRecvUseSpaceStyle(boolean isSucc, SimpleBaseInfo info, int styleId, Context context) {
            if (styleId == spaceStyle.id && context == getActivity()) {
                setLoadingVisible(false);
                saveButton.setEnabled(true);
                if (isSucc) {
                    ActivityLauncher.showMessage(getActivity(),
                            context.getString(R.string.apply_space_style_succ));
                    spaceStyle.model = 1;
                    // Stores the applied style id in draft prefs so it is kept after this screen
                    // closes.
                    DraftPrefs.getInstance().putInt("space_style_background_picture_id", spaceStyle.id);

                    if (backToThemeCenter) {
                        ActivityLauncher.openThemeCenterClearTop(mContext);
                    } else {
                        ActivityLauncher.openProfileDetailClearTop(getActivity());
                    }

                    // Passes the updated style to other listeners after navigation has started.
                    EventNotifyCenter.notifyEvent(SpaceStyleEvents.class, 1, spaceStyle);
                } else {
                    // Uses the server message when info exists; otherwise a local failure string.
                    String msg = info == null ? context.getString(R.string.apply_space_style_failed)
                            : info.msg;
                    ActivityLauncher.showNotice(getActivity(), msg);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 630)
        public void onRecvBuySpaceStyle(boolean isSucc, SimpleBaseInfo info, int styleId, Context context) {
            if (styleId == spaceStyle.id && context == getActivity()) {
                setLoadingVisible(false);
                saveButton.setEnabled(true);
                if (isSucc) {
                    ActivityLauncher.showMessage(getActivity(),
                            context.getString(R.string.buy_space_style_succ));
                    // After a successful purchase, the style is marked as owned and applied at
                    // once. Loading is shown again because it was hidden just above, and the apply
                    // result then arrives through onRecvUseSpaceStyle.
                    spaceStyle.isuse = 1;
                    setLoadingVisible(true);
                    ProfileApi.getInstance().joinSpace(spaceStyle.id, getActivity());
                } else {
                    String msg = info == null ? context.getString(R.string.buy_space_style_failed)
                            : info.msg;
                    ActivityLauncher.showNotice(getActivity(), msg);
                    // The tip event is logged only when the server sent a non-empty message.
                    if (info != null && !StringUtils.isEmpty(info.msg)) {
                        StatisticsManager.getInstance().onEvent("click_background_preview_bug_dialog_confirm_hulu_tip");
                    }
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 631)
        public void onRecvExchangedSpaceStyle(boolean isSucc, SimpleBaseInfo info, int styleId, Context context) {
            if (styleId != spaceStyle.id || context != getActivity()) {
                return;
            }

            setLoadingVisible(false);
            saveButton.setEnabled(true);
            if (isSucc) {
                // Switches to panel 0 and marks the style as owned, so the next save applies it
                // directly. The exchange button stays disabled after a success.
                bottomSwitcher.setDisplayedChild(0);
                spaceStyle.isuse = 1;
                ActivityLauncher.showMessage(getActivity(),
                        context.getString(R.string.exchanged_space_style_succ));
            } else {
                exchangeButton.setEnabled(true);
                String msg = info == null ? context.getString(R.string.exchanged_space_style_failed)
                        : info.msg;
                ActivityLauncher.showNotice(getActivity(), msg);
            }
        }
    };

    /**
     * Builds a two-choice dialog from a shared layout, with the title and both buttons in the
     * dialog title colour and the message showing integralNick and price. Cancel only dismisses
     * the dialog and logs the click. Confirm dismisses it, shows loading, disables save and calls
     * leaveSpace with the style id, so save stays off until a result event re-enables it.
     */
    private void showBuyDialog() {

        final int colorGreen =
                ThemeUtils.getColor(getActivity(), R.attr.textColorDialogTitle);

        StatisticsManager.getInstance().onEvent("click_background_preview_show_buy_dialog");
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_type_secondary, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.tv_title);
        titleTextView.setText("温馨提示");
        titleTextView.setTextColor(colorGreen);
        TextView messageTextView = (TextView) view.findViewById(R.id.tv_msg);
        messageTextView.setText(getActivity().getString(R.string.sure_to_buy_space_style, spaceStyle.integralNick,
                spaceStyle.price));
        TextView cancelTextView = (TextView) view.findViewById(R.id.tv_left_choice);
        cancelTextView.setText("取消");
        cancelTextView.setTextColor(colorGreen);
        TextView confirmTextView = (TextView) view.findViewById(R.id.tv_right_choice);
        confirmTextView.setText("确定");
        confirmTextView.setTextColor(colorGreen);
        final Dialog dialog = DialogHelper.showDefaultCustomView(view);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StatisticsManager.getInstance().onEvent("click_background_preview_bug_dialog_cancel");
            }
        });
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setLoadingVisible(true);
                saveButton.setEnabled(false);
                ProfileApi.getInstance().leaveSpace(spaceStyle.id, getActivity());
                StatisticsManager.getInstance().onEvent("click_background_preview_bug_dialog_confirm");
            }
        });
    }

    /**
     * Public so the event handlers and the dialog can share one loading overlay; it just switches
     * it between visible and gone.
     */
    public void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
