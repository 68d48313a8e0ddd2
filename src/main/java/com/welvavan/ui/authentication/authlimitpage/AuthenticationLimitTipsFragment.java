/*
 * Renders the verification limit notice for one section: the condition title and detail, a themed
 * back button and an optional verification button. The limit data arrives through the arguments
 * set by newInstance and is read in onCreateView before the views are bound, themed and filled.
 * While the fragment exists it listens on the event center for an identity result. It finishes the
 * host activity once a successful, non-null identity arrives, and the listener is removed in
 * onDestroy.
 */
package com.welvavan.ui.authentication.authlimitpage;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.resource.R;
import com.welvavan.data.game.identity.IdentityInfo;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.ui.authentication.authlimitpage.bean.AuthenticationPlateLimitInfo;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.utils.DrawableUtils;

public class AuthenticationLimitTipsFragment extends BaseThemeFragment {
    public static final String TAG = "AuthenticationLimitTipsFragment";

    private AuthenticationPlateLimitInfo limitInfo; // 实名相关信息

    private TextView backButton;
    private TextView authButton;
    private TextView conditionTitleView;
    private TextView conditionDetailView;

    /**
     * Stores the limit data as a parcelable argument under the activity's extra key, so it comes
     * back with the fragment when the system recreates it.
     */
    public static AuthenticationLimitTipsFragment newInstance(AuthenticationPlateLimitInfo info) {
        AuthenticationLimitTipsFragment fragment = new AuthenticationLimitTipsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(AuthenticationLimitTipActivity.EXTRA_AUTHENTICATION_LIMIT_DATA, info);
        fragment.setArguments(bundle);
        return fragment;
    }

    private final CallbackHandler callbackHandler = new CallbackHandler() {
        // Registered for message 4648; a failed result or a null identity leaves the page open.
        @EventNotifyCenter.MessageHandler(message = 4648)
        public void onAttachIdentityInfo(boolean isSucc, IdentityInfo info){
            if (isSucc && info != null) {
                getActivity().finish();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authention_plate_limit, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            limitInfo = bundle.getParcelable(AuthenticationLimitTipActivity.EXTRA_AUTHENTICATION_LIMIT_DATA);
        }

        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        findViews(view);
        applyTheme();
        bindData();
        bindClickListeners();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callbackHandler);
    }

    private void bindClickListeners() {
        authButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Passes the inverse of the needs-verification flag: with the stored flag at 1 the
                // launcher gets false, with any other value it gets true.
                ActivityLauncher.openAuthentication(v.getContext(), !limitInfo.isNeedAuthentication());
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void bindData() {
        conditionTitleView.setText(limitInfo.cateLimitConditionTitle);
        conditionDetailView.setText(limitInfo.cateLimitConditionDetail);

        // INVISIBLE rather than GONE keeps the button's space in the layout when the flag is not
        // 1. The label follows the needs-verification flag, choosing the go-to-verification text
        // when it is 1 and the view-verification text otherwise.
        authButton.setVisibility(limitInfo.isNeedButton() ? View.VISIBLE : View.INVISIBLE);
        authButton.setText(limitInfo.isNeedAuthentication() ? "前往实名" : "查看实名");
    }

    private void applyTheme() {
        // The title turns dark grey in day mode and white otherwise; the detail view keeps its
        // layout colour.
        conditionTitleView.setTextColor(ThemeUtils.isDayMode() ? Color.parseColor("#323232") : Color.parseColor("#FFFFFF"));

        // Builds a green rounded stroke background in code, converting the 0.5dp stroke and the
        // 21dp value to pixels for the current screen density.
        backButton.setBackgroundDrawable(DrawableUtils.createStrokeRoundRectPx(Color.parseColor("#21C85D"),
                DensityUtils.dipToPx(getContext(), 0.5f),
                0, DensityUtils.dipToPxRound(getContext(), 21)));
    }

    private void findViews(View view) {
        backButton = (TextView) view.findViewById(R.id.tv_back_previous);
        authButton = (TextView) view.findViewById(R.id.tv_to_authentication);
        conditionTitleView = (TextView) view.findViewById(R.id.tv_authentication_title);
        conditionDetailView = (TextView) view.findViewById(R.id.tv_authentication_limit_introduce);
    }

}
