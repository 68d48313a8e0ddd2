/*
 * Shows a paged ranking list of users for one category, plus a bottom bar describing the logged-in
 * user's own rank. The fragment reads the category id from its arguments or saved state, registers
 * a callback with EventNotifyCenter, and asks TopicRequestManager for the first page. Results
 * arrive later through the handler bound to message 608. The darenInfo field carries the paging
 * cursor (start) and the more flag between responses, and both pull-to-refresh and the load-more
 * scroll listener issue further requests from it. The callback registered in onCreateView is
 * removed in onDestroy.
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
import com.welvavan.bbs.R;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.category.Daren;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.DarenInfo;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.category.DarenItemAdapter;
import com.welvavan.ui.itemadapter.category.SignInRankItemAdapter;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.UserDisplayHelper;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.textview.EmojiTextView;
import com.welvavan.widget.textview.spannable.SpannableUtils;

/**
 * 达人排行榜
 */
public class CategoryDarenFragment extends BaseLoadingFragment implements AdapterView.OnItemClickListener {

    /**
     * Bundle key used both for the factory arguments and for the saved-instance state, so the
     * category id survives recreation.
     */
    public final static String CAT_ID_KEY = "CAT_ID";

    /**
     * Entries requested per page; also the threshold onRecvDarenList uses to decide whether a
     * response is the first page.
     */
    public static final int PAGE_SIZE = 50;

    private Activity activity;
    private PullToRefreshListView listView;
    private RelativeLayout bottomBar;
    private TextView hintText;
    private DarenItemAdapter adapter;
    protected LoadMoreScrollListener loadMoreListener;

    private DarenViewHolder viewHolder;

    /**
     * Holds only paging state (start cursor and more flag); rows reach the adapter through
     * updateData in the callback.
     */
    private DarenInfo darenInfo = new DarenInfo();
    private long catId;

    /**
     * Stores catId in the arguments bundle so the framework can recreate the fragment with the
     * same id.
     */
    public static CategoryDarenFragment newInstance(long catId) {
        CategoryDarenFragment fragment = new CategoryDarenFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(CAT_ID_KEY, catId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the id comes from the arguments; after recreation it comes from the
        // value written in onSaveInstanceState. A missing key yields 0.
        if (savedInstanceState == null) {
            catId = getArguments().getLong(CAT_ID_KEY, 0);
        } else {
            catId = savedInstanceState.getLong(CAT_ID_KEY, 0);
        }

        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_daren, container, false);
        initViews(view);
        setupListView();

        // Registered before the first request is sent, so the response to reload() reaches
        // darenListCallback.
        EventNotifyCenter.add(TopicEvents.class, darenListCallback);
        // The loading view stays up until the callback calls showContent or showError.
        showLoading();
        reload();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(CAT_ID_KEY, catId);
    }

    private void initViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.daren_list);
        bottomBar = (RelativeLayout) view.findViewById(R.id.daren_rl_bottom_bar);
        hintText = (TextView) view.findViewById(R.id.daren_tv_hint);
        bindHolderViews(view);
    }

    /**
     * Must run after initViews, because it uses listView, which initViews assigns.
     */
    private void setupListView() {
        titleBar.setVisibility(View.GONE);
        adapter = new DarenItemAdapter(activity, darenInfo.bigShot);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });
        // canLoadMore gates paging on darenInfo.more, so once a response reports more as 0 or
        // less, scrolling to the end sends no further requests.
        loadMoreListener = new LoadMoreScrollListener(listView.getRefreshableView());
        loadMoreListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public boolean canLoadMore() {
                return darenInfo.more > 0;
            }
        });
        listView.setOnScrollListener(loadMoreListener);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(darenListCallback);
    }

    private CallbackHandler darenListCallback = new CallbackHandler() {

        // The annotation binds this method to message 608. The refresh spinner is stopped first,
        // whether or not the request succeeded.
        @EventNotifyCenter.MessageHandler(message = 608)
        public void onRecvDarenList(boolean success, DarenInfo info) {
            listView.onRefreshComplete();
            if (success) {
                // The cursor is copied from every successful response, so the next loadMore asks
                // from where this page ended.
                darenInfo.start = info.start;
                darenInfo.more = info.more;
                // A start of at most PAGE_SIZE marks the first page. For example, a response to
                // reload() reporting start 50 passes 50 <= 50 and takes this branch. A later
                // response reporting start 100 calls updateData with false.
                if (info.start <= PAGE_SIZE) {
                    // An empty first page only shows the hint and disables pull-to-refresh; the
                    // adapter and bottom bar are left as they were, and showContent still runs
                    // below.
                    if (StringUtils.isEmpty(info.bigShot)) {
                        showEmptyHint();
                    } else {
                        adapter.updateData(info.bigShot, true);
                        updateMyself(info.userBigShot);
                    }
                } else {
                    adapter.updateData(info.bigShot, false);
                }
                // Re-arms the load-more listener so the next scroll to the end can trigger another
                // page.
                loadMoreListener.reset();
                showContent();
            } else {
                // When getState() returns 0, the full error view replaces the page. In any other
                // state the list stays visible, and the failure appears on the load-more footer
                // and as a notice.
                if (getState() == 0) {
                    showError();
                } else {
                    loadMoreListener.showLoadError();
                    String msg = getString(R.string.loading_failed_please_retry);
                    // info may be null on failure. The default retry message is replaced only when
                    // the response carries a non-empty msg, which is mapped through
                    // ErrorMessageUtils with its code.
                    if (info != null && StringUtils.isNotEmpty(info.msg)) {
                        msg = ErrorMessageUtils.getErrorMessage(info.code, info.msg);
                    }
                    ActivityLauncher.showNotice(activity, msg);
                }
            }
        }
    };

    /**
     * 绑定底部栏中的当前用户视图
     */
    private void bindHolderViews(View view) {
        // These views sit in the fragment's bottom bar, not in list rows, so one holder serves the
        // single own-rank entry.
        viewHolder = new DarenViewHolder();
        viewHolder.seqText = (TextView) view.findViewById(R.id.daren_tv_seq);
        viewHolder.seqIcon = (ImageView) view.findViewById(R.id.daren_iv_seq);
        viewHolder.nickView = (EmojiTextView) view.findViewById(R.id.daren_nick);
        viewHolder.avatarView = (PaintView) view.findViewById(R.id.daren_avatar);
        viewHolder.ageText = (TextView) view.findViewById(R.id.daren_user_age);
        viewHolder.sexAgeLayout = view.findViewById(R.id.daren_rl_sex_age);
        viewHolder.honorFlag = view.findViewById(R.id.daren_honor_flag);
        viewHolder.roleIcon = (ImageView) view.findViewById(R.id.daren_iv_role);
        viewHolder.weekTotalText = (TextView) view.findViewById(R.id.daren_weektotal);
        viewHolder.genderMark = (ImageView) view.findViewById(R.id.daren_userlist_gender_mark);
        viewHolder.honorText = (TextView) view.findViewById(R.id.daren_tv_honor);
    }

    /**
     * 填充"我自己的信息"
     */
    private void updateMyself(@Nullable Daren myself) {
        // The bar is hidden when no user is logged in or the response has no entry for the user;
        // otherwise it is shown and filled.
        if (!UserManager.getInstance().isLoggedIn() || myself == null) {
            bottomBar.setVisibility(View.GONE);
            return;
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }

        long seq = myself.getSeq();
        setSeq(seq);
        UserBaseInfo user = myself.getDaren();
        updateUserInfo(user);
        updateGender(user);
        updateIdentity(user);
        UserDisplayHelper.setRoleBadge(viewHolder.roleIcon, user.role);

        // Shows the weekly total with the suffix 分, for example 120 becomes "120分". That suffix is
        // passed to SpannableUtils.highlight together with the theme's primary text colour.
        String weekTotal = String.valueOf(myself.getWeektotal());
        viewHolder.weekTotalText.setText(
                SpannableUtils.highlight(weekTotal+"分", "分",
                ThemeUtils.getColor(activity, R.attr.textColorPrimaryNew)));
    }

    /**
     * Ranks 1 to 3 blank the text and show an icon from SignInRankItemAdapter.RANK_BACKGROUNDS at
     * index seq - 1, so rank 2 uses index 1. Ranks of 4 or more show the number. Zero or a
     * negative value shows the no_ranking string. INVISIBLE keeps the icon's space in the layout.
     */
    private void setSeq(long seq) {
        // 设置排名
        if (seq > 0) {
            if (seq <= 3) {
                viewHolder.seqText.setText("");
                viewHolder.seqIcon.setVisibility(View.VISIBLE);
                int imageOffset = (int) (seq - 1);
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

    private void updateUserInfo(UserBaseInfo user) {
        String nickname = FormatUtils.formatNick(user.nick);
        viewHolder.nickView.setText(nickname);
        viewHolder.nickView.setTextColor(UserDisplayHelper.getNickColor(activity, user));
        // The avatar is loaded as a circle in the 80 format; the placeholder is chosen by day or
        // night mode at the moment of binding.
        viewHolder.avatarView.setUriWithFormat(UriUtils.parseUrl(user.avatar), Config.NetFormat.FORMAT_80)
                .setCircle()
                .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .loadImage();
    }

    private void updateGender(UserBaseInfo user) {
        viewHolder.ageText.setText(String.valueOf(user.age));
        // Only gender 1 selects the female background and mark; every other value falls back to
        // the male styling.
        if (user.gender == 1) {
            viewHolder.sexAgeLayout.setBackgroundResource(R.drawable.bg_gender_female);
            viewHolder.genderMark.setImageResource(R.drawable.user_female);
        } else {
            viewHolder.sexAgeLayout.setBackgroundResource(R.drawable.bg_gender_male);
            viewHolder.genderMark.setImageResource(R.drawable.user_male);
        }
    }

    private void updateIdentity(UserBaseInfo user) {
        // An identity colour of 0 hides the honor flag. Otherwise the flag's background is cast to
        // GradientDrawable and recoloured, so the layout must give it a shape drawable.
        if (user.getIdentityColor() != 0) {
            viewHolder.honorText.setText(user.getIdentityTitle());
            viewHolder.honorFlag.setVisibility(View.VISIBLE);

            GradientDrawable bgShape = (GradientDrawable) viewHolder.honorFlag.getBackground();
            bgShape.setColor(user.getIdentityColor());
        } else {
            viewHolder.honorFlag.setVisibility(View.GONE);
        }
    }

    /**
     * reload asks for offset 0 and loadMore asks from darenInfo.start, both with PAGE_SIZE
     * entries; responses arrive through darenListCallback, not as return values.
     */
    public void reload() {
        TopicRequestManager.getInstance().requestDarenList(catId, 0, PAGE_SIZE);
    }

    public void loadMore() {
        TopicRequestManager.getInstance().requestDarenList(catId, darenInfo.start, PAGE_SIZE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Daren data = (Daren) parent.getAdapter().getItem(position);
        // Positions whose adapter item is null are ignored; otherwise the tapped user's profile is
        // opened by user id.
        if (data == null) {
            return;
        } else {
            ActivityLauncher.openProfileDetailById(activity, data.getDaren().getUserID());
        }
    }

    /**
     * Pull-to-refresh is turned off along with showing the hint, so an empty ranking cannot be
     * refreshed from the list.
     */
    private void showEmptyHint() {
        hintText.setVisibility(View.VISIBLE);
        listView.setPullToRefreshEnabled(false);
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);
        // The list and bottom-bar setters are added only once setupListView has created the
        // adapter.
        if (adapter != null) {
            ListViewSkinSetter setter = new ListViewSkinSetter(listView.getRefreshableView());
            setter.setAdapter(adapter);
            builder.addSetter(setter)
                    .backgroundColor(R.id.daren_divider, R.attr.backgroundDarenBottomDivider)
                    .backgroundColor(R.id.daren_rl_bottom_bar, R.attr.backgroundDarenBottomBar)
                    .backgroundDrawable(R.id.daren_rl_bottom_bar, R.attr.listSelector)
                    .textColor(R.id.daren_nick, R.attr.textColorPrimaryNew)
                    .textColor(R.id.daren_tv_seq, R.attr.textColorPrimaryNew)
                    .imageBrightness(R.id.daren_avatar, R.attr.valBrightness);
        }
    }

    @Override
    protected void onThemeApplied(int themeId) {
        super.onThemeApplied(themeId);
        // Rows are redrawn after a theme change so colours set by the adapter follow the new
        // theme.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        reload();
    }

    static class DarenViewHolder {
        TextView seqText;
        ImageView seqIcon;
        EmojiTextView nickView;
        PaintView avatarView;
        TextView ageText;
        View sexAgeLayout;
        View honorFlag;
        ImageView roleIcon;
        TextView weekTotalText;
        ImageView genderMark;
        TextView honorText;
    }

}
