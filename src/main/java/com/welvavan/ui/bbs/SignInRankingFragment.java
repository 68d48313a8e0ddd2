/*
 * Shows a paged check-in ranking for one category id in a pull-to-refresh list, plus a bottom bar
 * with the logged-in user's own rank. onCreateView registers messageHandler with EventNotifyCenter
 * and calls reload. Pull-to-refresh, load-more and retry also go through TopicRequestManager, and
 * replies are delivered asynchronously to onRecvDarenList. That handler copies the paging cursor
 * into rankingInfo, which loadMore and canLoadMore read back, and it fills both the list adapter
 * and the bottom bar. The handler stays registered until onDestroy removes it.
 */
package com.welvavan.ui.bbs;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.resource.R;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.SignInRanking;
import com.welvavan.module.topic.SignInRankingInfo;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.category.SignInRankItemAdapter;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.UserDisplayHelper;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.textview.EmojiTextView;

public class SignInRankingFragment extends BaseLoadingFragment implements AdapterView.OnItemClickListener {

    /**
     * Number of rows requested per call. It is also the threshold that onRecvDarenList uses to
     * tell a first-page reply from a later one.
     */
    public static final int PAGE_SIZE = 50;
    /**
     * Bundle key for the category id, used both in the fragment arguments and in the saved
     * instance state.
     */
    private static final String CAT_ID_KEY = "CAT_ID";

    /**
     * Scroll listener that triggers loadMore near the end of the list. It is reset after each
     * successful reply and shows a load error when a later page fails.
     */
    protected LoadMoreScrollListener loadMoreHelper;

    private Activity activity;
    private PullToRefreshListView listView;
    private RelativeLayout bottomBar;
    private TextView hintText;
    /**
     * Holds the views of the bottom bar for the user's own rank; they are bound once from the
     * fragment layout, not per list row.
     */
    private ItemViewHolder viewHolder;

    private long catId;
    private SignInRankItemAdapter adapter;
    /**
     * Paging state: start is the offset the next loadMore sends, and more gates canLoadMore. Both
     * are overwritten on every successful reply, while the sign list is handed to the adapter only
     * once, when it is constructed.
     */
    private SignInRankingInfo rankingInfo = new SignInRankingInfo();
    private CallbackHandler messageHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 1552)
        public void onRecvDarenList(boolean succ, SignInRankingInfo info) {
            // Ends the pull-to-refresh spinner first, so it stops whether the reply succeeded or
            // failed.
            listView.onRefreshComplete();
            if (succ) {
                rankingInfo.start = info.start;
                rankingInfo.more = info.more;

                // info.start becomes the offset of the next request, so a value of at most
                // PAGE_SIZE marks the first page. For example, a reply to reload with start 50
                // passes 50 <= 50 and takes this branch, while a later reply with start 100 takes
                // the else branch.
                if (info.start <= PAGE_SIZE) {
                    // An empty first page shows the hint and leaves the bottom bar untouched; the
                    // user's own rank is shown only when the first page has entries.
                    if (StringUtils.isEmpty(info.sign)) {
                        showEmptyHint();
                    } else {
                        adapter.setData(info.sign, true);
                        // 显示自己的排名
                        showMyself(info.userDaren);
                    }
                } else {
                    // Later pages pass false as the second argument instead of true, and they
                    // never touch the bottom bar or the empty hint.
                    adapter.setData(info.sign, false);
                }

                loadMoreHelper.reset();
                showContent();

            } else if (getState() == 0) {
                showError();
            } else {
                loadMoreHelper.showLoadError();

                // Falls back to the generic retry message when the reply is null or carries no
                // message text.
                String msg = getString(R.string.loading_failed_please_retry);
                if (info != null && StringUtils.isNotEmpty(info.msg)) {
                    msg = ErrorMessageUtils.getErrorMessage(info.code, info.msg);
                }

                ToastUtil.showShortToast(msg);
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the adapter, the nick colour lookup and the profile launcher used later.
        activity = getActivity();

        // A fresh start reads the id from the arguments set by newInstance; after recreation it
        // uses the value saved in onSaveInstanceState instead.
        if (savedInstanceState == null) {
            Bundle data = getArguments();
            catId = data.getLong(CAT_ID_KEY);

        } else {
            catId = savedInstanceState.getLong(CAT_ID_KEY);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in_ranking, container, false);
        bindViews(view);
        // initList needs listView from bindViews, and it creates the adapter that configureThemer
        // and onThemeApplied check for null.
        initList();

        // Registered before reload so the reply to the first request has a receiver.
        EventNotifyCenter.add(TopicEvents.class, messageHandler);

        // The loading view stays until onRecvDarenList calls showContent or showError.
        showLoading();
        reload();

        return view;
    }

    private void bindViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.sign_in_list);
        bottomBar = (RelativeLayout) view.findViewById(R.id.sign_in_rl_bottom_bar);
        hintText = (TextView) view.findViewById(R.id.sign_in_tv_hint);
        bindItemViews(view);
    }

    private void initList() {
        // Hides the title bar inherited from the base fragment.
        titleBar.setVisibility(View.GONE);
        adapter = new SignInRankItemAdapter(activity, rankingInfo.sign);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });

        // Built on the inner ListView and also installed below as the list's scroll listener, so
        // it sees scroll events.
        loadMoreHelper = new LoadMoreScrollListener(listView.getRefreshableView());
        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public boolean canLoadMore() {
                // Further pages are requested only while the last successful reply's more value is
                // positive.
                return rankingInfo.more > 0;
            }
        });
        listView.setOnScrollListener(loadMoreHelper);
        listView.setOnItemClickListener(this);
    }

    /**
     * Factory that stores the category id in the arguments bundle so onCreate can read it back.
     */
    public static SignInRankingFragment newInstance(long catId) {
        Bundle data = new Bundle();
        data.putLong(CAT_ID_KEY, catId);
        SignInRankingFragment fragment = new SignInRankingFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(CAT_ID_KEY, catId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the add in onCreateView, so the handler stops receiving replies once the
        // fragment is destroyed.
        EventNotifyCenter.remove(messageHandler);
    }

    private void bindItemViews(View view) {
        viewHolder = new ItemViewHolder();
        viewHolder.seqText = (TextView) view.findViewById(R.id.sign_in_tv_seq);
        viewHolder.seqIcon = (ImageView) view.findViewById(R.id.sign_in_iv_seq);
        viewHolder.nickView = (EmojiTextView) view.findViewById(R.id.sign_in_nick);
        viewHolder.avatarView = (PaintView) view.findViewById(R.id.sign_in_avatar);
        viewHolder.ageText = (TextView) view.findViewById(R.id.sign_in_user_age);
        viewHolder.sexAgeLayout = view.findViewById(R.id.sign_in_rl_sex_age);
        viewHolder.honorFlagView = view.findViewById(R.id.sign_in_honor_flag);
        viewHolder.roleIcon = (ImageView) view.findViewById(R.id.sign_in_iv_role);
        viewHolder.weekTotalText = (TextView) view.findViewById(R.id.tv_sign_in_weektotal);
        viewHolder.genderMark = (ImageView) view.findViewById(R.id.sign_in_userlist_gender_mark);
        viewHolder.honorText = (TextView) view.findViewById(R.id.sign_in_tv_honor);
    }

    /**
     * Called only for a non-empty first page. It hides the bar when no user is logged in or the
     * reply has no entry for the user; otherwise it fills every part of the bar from that entry
     * and its user.
     */
    private void showMyself(@Nullable SignInRanking myself) {
        if (!UserManager.getInstance().isLoggedIn() || myself == null) {
            bottomBar.setVisibility(View.GONE);
            return;
        }
        bottomBar.setVisibility(View.VISIBLE);
        setSeq(myself.seq);

        UserBaseInfo user = myself.user;
        showUserCard(user);
        showGender(user);
        showHonor(user);
        UserDisplayHelper.setRoleBadge(viewHolder.roleIcon, user.role);
        showWeekTotal(myself.weektotal);
    }

    /**
     * Ranks 1 to 3 show an image instead of a number; rank 2, for example, clears the text and
     * uses RANK_BACKGROUNDS[1]. Larger ranks show the number with the icon made invisible, which
     * keeps its space in the layout, and zero or negative ranks show the no-ranking text.
     */
    private void setSeq(long seq) {
        if (seq > 0) {
            if (seq <= 3) {
                viewHolder.seqText.setText("");
                viewHolder.seqIcon.setVisibility(View.VISIBLE);
                int imageOffset = (int) seq - 1;
                viewHolder.seqIcon.setImageResource(SignInRankItemAdapter.RANK_BACKGROUNDS[imageOffset]);
            } else {
                viewHolder.seqText.setText(String.valueOf(seq));
                viewHolder.seqIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.seqText.setText(getString(R.string.no_ranking));
            viewHolder.seqIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void showUserCard(UserBaseInfo user) {
        String nickname = FormatUtils.formatNick(user.nick);
        viewHolder.nickView.setText(nickname);
        viewHolder.nickView.setTextColor(UserDisplayHelper.getNickColor(activity, user));
        // Loads the avatar in the FORMAT_80 network format, cropped to a circle, with a
        // placeholder that matches day or night mode.
        viewHolder.avatarView.setUriWithFormat(UriUtils.parseUrl(user.avatar), Config.NetFormat.FORMAT_80)
                .setCircle()
                .setPlaceHolderResId(ThemeUtils.isDayMode() ?
                        R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .loadImage();
    }

    private void showWeekTotal(long value) {
        // Zero and negative totals are shown as "0", so -3 displays as 0.
        viewHolder.weekTotalText.setText(value <= 0 ? "0" : String.valueOf(value));
    }

    private void showGender(UserBaseInfo user) {
        viewHolder.ageText.setText(String.valueOf(user.age));

        // Gender 1 uses the female background and mark; every other value, including 0, falls back
        // to the male ones.
        if (user.gender == 1) {
            viewHolder.sexAgeLayout.setBackgroundResource(R.drawable.bg_gender_female);
            viewHolder.genderMark.setImageResource(R.drawable.user_female);
        } else {
            viewHolder.sexAgeLayout.setBackgroundResource(R.drawable.bg_gender_male);
            viewHolder.genderMark.setImageResource(R.drawable.user_male);
        }
    }

    private void showHonor(UserBaseInfo user) {
        // An identity colour of 0 hides the honour badge. Any other value tints the badge
        // background, which must be a GradientDrawable for the cast to succeed.
        if (user.getIdentityColor() != 0) {
            viewHolder.honorText.setText(user.getIdentityTitle());
            viewHolder.honorFlagView.setVisibility(View.VISIBLE);
            GradientDrawable bgShape = (GradientDrawable) viewHolder.honorFlagView.getBackground();
            bgShape.setColor(user.getIdentityColor());
        } else {
            viewHolder.honorFlagView.setVisibility(View.GONE);
        }
    }

    private void showEmptyHint() {
        hintText.setVisibility(View.VISIBLE);
        // Pull-to-refresh is turned off together with showing the hint, so an empty ranking cannot
        // be refreshed by pulling.
        listView.setPullToRefreshEnabled(false);
    }

    public void reload() {
        // Always asks from offset 0; the reply then sets the paging cursor through
        // onRecvDarenList.
        TopicRequestManager.getInstance().requestSignInRanking(catId, 0, PAGE_SIZE);
    }

    public void loadMore() {
        // Continues from the offset stored by the last successful reply.
        TopicRequestManager.getInstance().requestSignInRanking(catId, rankingInfo.start, PAGE_SIZE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item through the parent's adapter, which may wrap the field adapter with
        // header views, so the position matches the rows the list shows. Null items are ignored.
        SignInRanking data = (SignInRanking) parent.getAdapter().getItem(position);
        if (data != null) {
            ActivityLauncher.openProfileDetailById(activity, data.user.getUserID());
        }
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);
        // Skin rules are added only once initList has created the adapter. The ListView setter
        // also passes theme changes on to the adapter as a child setter.
        if (adapter != null) {
            ListViewSkinSetter setter = new ListViewSkinSetter(listView.getRefreshableView());
            setter.addChildSetter(adapter);

            builder.addSkinSetter(setter)
                    .backgroundColor(R.id.sign_in_divider, R.attr.backgroundDarenBottomDivider)
                    .backgroundColor(R.id.sign_in_rl_bottom_bar, R.attr.backgroundDarenBottomBar)
                    .backgroundDrawable(R.id.sign_in_rl_bottom_bar, R.attr.listSelector)
                    .textColor(R.id.tv_sign_in_weektotal_prefix, R.attr.backgroundRankTitle)
                    .textColor(R.id.tv_sign_in_weektotal_suffix, R.attr.backgroundRankTitle)
                    .textColor(R.id.sign_in_tv_seq, R.attr.textColorPrimaryNew)
                    .textColor(R.id.sign_in_nick, R.attr.textColorPrimaryNew)
                    .imageBrightness(R.id.sign_in_avatar, R.attr.valBrightness);
        }
    }

    @Override
    protected void onThemeApplied(int themeId) {
        super.onThemeApplied(themeId);
        if (adapter != null) {
            // Redraws the rows so they pick up the colours of the new theme.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRetry() {
        // A retry repeats the first-page request, not the page that failed.
        super.onRetry();
        reload();
    }

    /**
     * Views of the user's own ranking row in the bottom bar, filled by showMyself and its helpers.
     */
    class ItemViewHolder {
        TextView seqText;
        ImageView seqIcon;
        EmojiTextView nickView;
        PaintView avatarView;
        TextView ageText;
        View sexAgeLayout;
        View honorFlagView;
        TextView honorText;
        ImageView roleIcon;
        TextView weekTotalText;
        ImageView genderMark;
    }

}
