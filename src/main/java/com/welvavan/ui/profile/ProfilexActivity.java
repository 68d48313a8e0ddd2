/*
 * Shows one user's profile as a pull-to-refresh list with an animated header, and when the profile
 * belongs to someone else, adds follow/unfollow and avatar-report actions. onCreate takes the user
 * id from the intent and decides whether the profile is another user's by comparing that id with
 * the logged-in id. It then configures the request objects with this activity as their listener
 * and starts a profile load, plus a follow-status check for other users. Network replies come back
 * through onSuccess and onError, which branch on the request type and update the shared fields
 * following and profileInfo. The click and refresh listeners are static nested classes that hold a
 * reference to the activity and call its package-private methods and fields.
 */
package com.welvavan.ui.profile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.data.UserManager;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.profile.FollowCheckRequest;
import com.welvavan.http.profile.FollowRequest;
import com.welvavan.http.profile.ProfileInfoRequest;
import com.welvavan.module.profile.ProfileModule;
import com.welvavan.service.DownloadService;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.bbs.ProfileHeaderxAnimationLayout;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;

public class ProfilexActivity extends HTBaseActivity implements LoadingCallback {

    /**
     * Comes from the "userid" intent extra in onCreate and is 0 when the extra is absent. It is
     * also the id sent by every request this screen makes.
     */
    long userid = 0; //用户的id
    /**
     * Overwritten by the type-1 check and flipped on each successful type-2 reply. It picks the
     * button text, the error wording, and whether a click follows at once or asks for confirmation
     * first.
     */
    boolean following = false; //自己的登陆帐号是否已关注该用户
    /**
     * Set once in onCreate and passed to the header and the adapter. When it is false, the follow
     * container is hidden.
     */
    private boolean isOtherUser = false; //查看的是否是其他用户
    private Activity activity;
    private ProfileHeaderxAnimationLayout headerLayout = null;
    private PullToRefreshListView listView = null;
    private ProfileAdapter adapter = null;
    /**
     * Stays null until the first successful profile reply, so initListView hands the adapter a
     * null value.
     */
    private ProfileInfo profileInfo = null;

    //网络访问类
    private ProfileInfoRequest profileRequest = new ProfileInfoRequest();
    /**
     * Configured and run only for other users, so a type-1 reply never arrives on the user's own
     * profile.
     */
    private FollowCheckRequest followCheckTask = new FollowCheckRequest(); //检查关注
    /**
     * Package-private so the static listeners can reach it. It is set up once in onCreate, and
     * only its follow flag changes between clicks.
     */
    FollowRequest followTask = new FollowRequest();

    private TextView complainButton; //举报
    private View followContainer; //关注
    /**
     * Package-private because UnfollowConfirmClickListener changes it directly.
     */
    CheckedTextView followButton; //关注

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_profile);
        this.setTitleBarVisible(false);

        activity = this;

        userid = getIntent().getLongExtra("userid", 0);
        // Any id other than the logged-in one counts as another user, including the default 0 when
        // the extra is missing.
        isOtherUser = (userid != UserManager.getInstance().getUserid());

        followTask.setUserId(userid);
        // Type 2 is the code that onSuccess and onError switch on to recognise follow replies, so
        // these values must stay in step with those cases.
        followTask.setRequestType(2);
        followTask.setListener(this);

        // Must run after isOtherUser is set, because the header and adapter receive it. It must
        // also run before reload, because onSuccess uses listView, headerLayout and adapter.
        initListView();

        if (isOtherUser) {
            //检查一下是否已经关注
            followCheckTask.setUserId(userid);
            followCheckTask.setRequestType(1);
            followCheckTask.setListener(this);
            // The answer arrives in onSuccess as request type 1 and sets the initial button state.
            followCheckTask.execute();
        }

        // 关注
        followContainer = findViewById(R.id.container_follow);
        followButton = (CheckedTextView) findViewById(R.id.tv_follow);

        // 举报

        complainButton = (TextView) findViewById(R.id.tv_complain);
        complainButton.setOnClickListener(new ComplainClickListener(this));

        // Relies on followContainer having been looked up just above.
        updateFollowVisibility();

        //设置监听
        final View backButton = findViewById(R.id.profile_back);
        backButton.setOnClickListener(new BackClickListener(this));

        DownloadService.addCallback(new ProfileCallback(this));

        // The first profile load. The reply comes back as type 0 through the same path a
        // pull-to-refresh uses.
        reload();
    }

    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.list);
        listView.getRefreshableView().setSelector(R.color.transparent);

        headerLayout = new ProfileHeaderxAnimationLayout(this, isOtherUser);
        // The header is added before the adapter is set, which older Android ListView versions
        // require.
        listView.getRefreshableView().addHeaderView(headerLayout);

        adapter = new ProfileAdapter(this, isOtherUser);
        listView.setAdapter(adapter);
        // profileInfo is still null at this point. Real data reaches the adapter only in
        // onSuccess.
        adapter.setProfileInfo(profileInfo);

        listView.setOnRefreshListener(new ProfileRefreshListener(this));

    }

    private void onProfileLoaded() {
    }

    /**
     * 重新加载数据
     */
    final void reload() {
        // The same request object is reused for the first load and for every pull-to-refresh.
        profileRequest.setUserId(userid);
        profileRequest.setListener(this);
        profileRequest.execute();
    }

    //***************************    网络  ************************************/

    @Override
    public void onStart(ResponseData response) {
    }

    @Override
    public void onError(ResponseData response) {
        // 请求类型: 0 资料, 2 关注, 3 举报
        switch (response.getRequestType()) {
            case 0:
                // Ends the pull-to-refresh animation, so a failed load does not leave the list
                // stuck in the refreshing state.
                listView.onRefreshComplete();
                String defMsg = "访问错误";
                ActivityLauncher.showErrorTip(activity, defMsg);
                break;
            case 2:
                // following is toggled only on success, so it still holds the state before the
                // failed request. For example, true means an unfollow attempt just failed.
                if (following) {
                    ActivityLauncher.showErrorTip(activity, "取消关注失败，请稍后重试");
                } else {
                    ActivityLauncher.showErrorTip(activity, "关注失败，请稍后重试");
                }
                break;
            case 3:
                ActivityLauncher.showErrorTip(activity, "举报失败，请稍后重试");
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(ResponseData response) {
        // Replies whose status is not 1 are ignored for every request type; a profile reply still ends the refresh.
        if (response.getStatus() != 1) {
            // Without this, a failed profile reply would leave the refresh indicator spinning.
            if (response.getRequestType() == 0) {
                listView.onRefreshComplete();
            }
            return;
        }
        // 请求类型: 0 资料, 1 检查关注, 2 关注, 3 举报
        switch (response.getRequestType()) {
            case 0:
                listView.onRefreshComplete();
                // Assumes the data of a type-0 reply is a ProfileInfo.
                profileInfo = (ProfileInfo) response.getData();
                headerLayout.bindProfile(profileInfo);
                // Hides the nickname-change icon on every load, whoever's profile this is.
                headerLayout.findViewById(R.id.iv_nickname_change).setVisibility(View.GONE);
                adapter.setProfileInfo(profileInfo);
                onProfileLoaded();
                break;
            case 1:
                following = followCheckTask.isFollowed();
                updateFollowButton();
                break;
            case 2:
                // The new state is derived by toggling rather than read from the reply. For
                // example, false becomes true after a successful follow. This relies on the
                // request having been sent with setFollow(!following).
                following = !following;
                if (following) {
                    ActivityLauncher.showSuccessToast(this, "关注成功");
                } else {
                    ActivityLauncher.showSuccessToast(this, "取消关注成功");
                }
                updateFollowButton();
                break;
            case 3:
                ActivityLauncher.showSuccessToast(this, "举报成功，等待处理");
            default:
                break;
        }
    }

    /**
     * Keeps the checked state, text and icon in line with following. Null drawables need no
     * bounds. The add icon uses its intrinsic bounds so it appears left of the text.
     */
    private void updateFollowButton() {
        followButton.setChecked(following);
        if (following) {
            followButton.setText(R.string.unfollow);
            followButton.setCompoundDrawables(null, null, null, null);
        } else {
            followButton.setText(R.string.follow);
            followButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_profile_follow_add), null, null, null);
        }
    }

    /**
     * Only attaches the follow click listener when viewing another user, so the own-profile
     * container has no handler.
     */
    public void updateFollowVisibility() {
        if (isOtherUser) {
            followContainer.setVisibility(View.VISIBLE);

            followContainer.setOnClickListener(new FollowClickListener(this));
        } else {
            followContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 显示取消关注对话框
     */
    final void showUnfollowDialog() {
        // The dialog is not cancelable, so only its two buttons dismiss it.
        final Dialog dialog = new Dialog(this, com.skin.theme.ThemeUtils.getDialogTheme());
        View view = LayoutInflater.from(this).inflate(R.layout.include_dialog_two, null);
        TextView labelTxt = (TextView) view.findViewById(R.id.tv_msg);
        labelTxt.setText("您是否要取消关注该用户?");
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();

        TextView cancelBtn = (TextView) view.findViewById(R.id.tv_cancel);
        cancelBtn.setText("继续关注");
        // The left button keeps the current follow and just closes the dialog.
        cancelBtn.setOnClickListener(new KeepFollowingClickListener(this, dialog));

        TextView confirmBtn = (TextView) view.findViewById(R.id.tv_confirm);
        confirmBtn.setText("取消关注");
        confirmBtn.setOnClickListener(new UnfollowConfirmClickListener(this, dialog));
    }

    /**
     * userId is passed through to the confirm listener, which reports that id.
     */
    final void showReportDialog(final long userId) {
        final Dialog dialog = new Dialog(this, com.skin.theme.ThemeUtils.getDialogTheme());
        View view = LayoutInflater.from(this).inflate(R.layout.include_dialog_two, null);
        TextView labelTxt = (TextView) view.findViewById(R.id.tv_msg);
        labelTxt.setText("是否举报该用户头像违规");
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();

        TextView cancelBtn = (TextView) view.findViewById(R.id.tv_cancel);
        // The cancel button keeps the layout's default text, unlike the unfollow dialog.
        cancelBtn.setOnClickListener(new ReportCancelClickListener(this, dialog));

        TextView confirmBtn = (TextView) view.findViewById(R.id.tv_confirm);
        confirmBtn.setOnClickListener(new ReportConfirmClickListener(this, dialog, userId));
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);

        // Skips the list skin setter while the adapter or list has not been created yet.
        if (adapter != null && listView != null) {
            ListViewSkinSetter setter = new ListViewSkinSetter(listView.getRefreshableView());
            setter.bindAdapter(adapter);
            builder.add(setter);
        }

        // Maps view ids and views to theme attributes. The header layout is added as its own
        // themed element.
        builder.
                background(R.id.root_view, R.attr.backgroundDefault).
                background(R.id.split_footer, R.attr.backgroundDefault).
                background(R.id.ll_footer, R.attr.backgroundDim).
                imageDrawable(R.id.profile_back, R.attr.drawableTitleBack).
                backgroundDrawable(complainButton, R.attr.backgroundComplaint).
                backgroundDrawable(followContainer, R.attr.backgroundFollow).
                textColor(complainButton, R.attr.textColorComplaint).
                textColor(followButton, android.R.attr.textColorPrimaryInverse).
                add(headerLayout);
    }

    @Override
    protected void onThemeApplied(int mode) {
        super.onThemeApplied(mode);
        // Lets the header refresh its own themed drawing after a theme change.
        headerLayout.onThemeChanged();
    }

    /**
     * Each nested listener is static and keeps an explicit activity reference instead of using an
     * implicit outer reference.
     */
    private static class ComplainClickListener implements View.OnClickListener {

        final ProfilexActivity activity;

        ComplainClickListener(ProfilexActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Always reports the user whose profile is open.
            activity.showReportDialog(activity.userid);
        }
    }

    private static class BackClickListener implements View.OnClickListener {

        final ProfilexActivity activity;

        BackClickListener(ProfilexActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    private static class ProfileRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

        final ProfilexActivity activity;

        ProfileRefreshListener(ProfilexActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshview) {
            // A pull triggers the same profile request, and its reply ends the refresh in
            // onSuccess or onError.
            activity.reload();
        }
    }

    private static class FollowClickListener implements View.OnClickListener {

        final ProfilexActivity activity;

        FollowClickListener(ProfilexActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.followTask == null) {
                return;
            }
            // follow is the reverse of the current state. Following starts right away, while
            // unfollowing first asks for confirmation.
            boolean follow = activity.following ? false : true;
            if (follow) {
                activity.followTask.setFollow(follow);
                activity.followTask.execute();
            } else {
                activity.showUnfollowDialog();
            }
        }
    }

    private static class KeepFollowingClickListener implements View.OnClickListener {

        final ProfilexActivity activity;
        final Dialog dialog;

        KeepFollowingClickListener(ProfilexActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    private static class UnfollowConfirmClickListener implements View.OnClickListener {

        final ProfilexActivity activity;
        final Dialog dialog;

        UnfollowConfirmClickListener(ProfilexActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            activity.followButton.setClickable(false);
            // This dialog only opens while following is true, so this sends setFollow(false). On
            // success, onSuccess flips following to false.
            activity.followTask.setFollow(!activity.following);
            activity.followTask.execute();
        }
    }

    private static class ReportCancelClickListener implements View.OnClickListener {

        final ProfilexActivity activity;
        final Dialog dialog;

        ReportCancelClickListener(ProfilexActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    private static class ReportConfirmClickListener implements View.OnClickListener {

        final ProfilexActivity activity;
        final Dialog dialog;
        final long userId;

        ReportConfirmClickListener(ProfilexActivity activity, Dialog dialog, long userId) {
            this.activity = activity;
            this.dialog = dialog;
            this.userId = userId;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // The report goes through ProfileModule, not through this activity's request objects.
            ProfileModule.getInstance().reportAvatar(userId);
        }
    }
}
