/*
 * Shows a user's topic favorite groups in a pull-to-refresh list with paging, and lets the owner
 * select groups and delete them. Loading goes through ProfileApi requests whose results arrive
 * asynchronously at the callbackHandler, which accepts only replies carrying this fragment's
 * userId and mTag. favorGroupList holds the merged pages and feeds the adapter. The selection
 * state is spread over the adapter's check flags, the select-all checkbox and text view,
 * isAllSelected and the footer's visibility, and each path that changes the selection updates them
 * together.
 */
package com.welvavan.ui.profile;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.app.R;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.module.topic.PostFavorGroupInfo;
import com.welvavan.module.topic.PostFavorGroupList;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.profile.TopicFavorGroupAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.widget.dialog.message.ThreeChoiceDialog;

import java.util.Iterator;
import java.util.Set;

/**
 * Hosts the favorite group list, its selection mode and the footer used for deletion, and answers
 * the back key while selecting.
 */
public class TopicFavorFragment extends BaseLoadingFragment implements View.OnClickListener
{
    public static final String TAG = "TopicFavorFragment";

    public final static String FROM_PAGE_ARG_KEY = "TOPIC_FROM_PAGE";

    private static final String USER_ID_ARG_KEY = "ARG_USER_ID";

    /**
     * Number of groups asked for per request. It is also the threshold in onCancelFavor below
     * which the list is reloaded after a deletion.
     */
    private static final int PAGE_SIZE = 10;

    private PullToRefreshListView listView;
    private TextView emptyTipView;
    private TextView cancelFavorView;
    private View mContent;

    private CheckBox selectAllCheckBox;
    private CheckedTextView selectAllTextView;
    private RelativeLayout footerLayout;

    protected LoadMoreScrollListener loadMoreHelper;
    private PostFavorGroupList favorGroupList;
    private TopicFavorGroupAdapter favorAdapter;

    /**
     * Request tag set to the creation time in milliseconds, so list replies meant for other
     * instances can be told apart and ignored.
     */
    private String mTag;

    private long userId;
    /**
     * Compared with FromPageType.state values; with the default 0 neither branch of a normal item
     * click opens anything.
     */
    private int fromPage = 0;
    /**
     * Stays true after one item is unchecked, so the item click handler can turn the select-all
     * boxes back on once every item is checked again.
     */
    private boolean isAllSelected;
    private boolean isOwnProfile;

    /**
     * state is the int stored under FROM_PAGE_ARG_KEY by newInstance, and the listeners compare
     * fromPage with it.
     */
    public enum FromPageType
    {
        CHOOSE_TOPIC_FAVOR(1),
        PROFILE_FAVOR(2);

        public int state = 0;

        FromPageType(int s)
        {
            this.state = s;
        }
    }

    /**
     * Creates the fragment and stores the user id and source page in its arguments, which onCreate
     * reads back.
     */
    public static TopicFavorFragment newInstance(long userId, int fromPage)
    {
        TopicFavorFragment fragment = new TopicFavorFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FROM_PAGE_ARG_KEY,fromPage);
        bundle.putLong(USER_ID_ARG_KEY, userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without arguments, userId and fromPage stay 0.
        if (getArguments() != null) {
            userId = getArguments().getLong(USER_ID_ARG_KEY);
            fromPage = getArguments().getInt(FROM_PAGE_ARG_KEY);
        }

        isOwnProfile = userId == UserManager.getInstance().getUserid();//判断登录是否为用户自身

        mTag = String.valueOf(System.currentTimeMillis());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mContent = inflater.inflate(R.layout.fragment_topic_group, container, false);
        // The handler is registered before reload() sends the first request, so that reply can be
        // received. It is removed again in onDestroyView.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        initViews();
        showLoading();
        reload();
        setTitleBarVisible(false);
        return mContent;
    }

    /**
     * Consumes the back key only on ACTION_DOWN while the footer is visible, that is, in selection
     * mode. It leaves that mode by hiding the footer and clearing every check. In any other case
     * it returns false so the key is handled as usual.
     */
    public boolean handleBackKey(int key, KeyEvent event)
    {
        boolean handled = false;
        if ((KeyEvent.KEYCODE_BACK == key) && (KeyEvent.ACTION_DOWN == event.getAction()))
        {
            if (null != footerLayout)
            {
                if (footerLayout.getVisibility() == View.VISIBLE)
                {
                    footerLayout.setVisibility(View.GONE);
                    isAllSelected = false;
                    selectAllCheckBox.setChecked(false);
                    selectAllTextView.setChecked(false);
                    favorAdapter.setCheckState(false);
                    favorAdapter.uncheckAll();
                    handled = true;
                }
            }
        }
        return handled;
    }

    private void initViews()
    {
        listView = (PullToRefreshListView) mContent.findViewById(R.id.list);
        selectAllCheckBox = (CheckBox) mContent.findViewById(R.id.cb_select_all_group);
        selectAllTextView = (CheckedTextView) mContent.findViewById(R.id.ctv_select_all_group);
        footerLayout = (RelativeLayout) mContent.findViewById(R.id.rly_topic_footer_group);
        cancelFavorView = (TextView) mContent.findViewById(R.id.tv_cancel_favor_group);
        emptyTipView = (TextView) mContent.findViewById(R.id.tv_no_resource_tip);
        cancelFavorView.setOnClickListener(this);
        selectAllCheckBox.setOnClickListener(this);

        // Only the owner's own favorites, opened from a page other than the chooser, get an
        // adapter built with deletion allowed. Every other case passes false.
        if(FromPageType.CHOOSE_TOPIC_FAVOR.state != fromPage && isOwnProfile){
            favorAdapter = new TopicFavorGroupAdapter(getActivity(), isOwnProfile);
        }else{//选择话题收藏夹页面不支持删除功能
            favorAdapter = new TopicFavorGroupAdapter(getActivity(), false);
        }
        setListeners();
    }

    @Override
    public String getPagerTag()
    {
        return TAG;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        EventNotifyCenter.remove(callbackHandler);
    }

    /**
     * Wires up refresh, item click, long click and paging. It needs favorAdapter, which initViews
     * creates just before calling it.
     */
    private void setListeners()
    {
        listView.setAdapter(favorAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                reload();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // In selection mode a tap toggles the item and keeps the select-all boxes in step.
                // Otherwise it opens the group in a screen chosen by fromPage.
                if (favorAdapter.getCheckState() && favorAdapter.isCheckable())
                {
                    boolean flag = favorAdapter.toggleItem(position);//点击选择状态
                    // toggleItem returns the item's new checked state. Unchecking any item clears
                    // select-all; when none are left unchecked after a select-all, it is checked
                    // again.
                    if(selectAllCheckBox.isChecked()&&!flag){
                        selectAllCheckBox.setChecked(false);
                        selectAllTextView.setChecked(false);
                    }else if(favorAdapter.getUncheckedIds().size() == 0 && isAllSelected){
                        selectAllCheckBox.setChecked(true);
                        selectAllTextView.setChecked(true);
                    }
                }else{
                    PostFavorGroupInfo postFavorGroupInfo = (PostFavorGroupInfo) parent.getAdapter().getItem(position);//普通点击
                    if (postFavorGroupInfo != null)
                    {
                        if (fromPage == FromPageType.CHOOSE_TOPIC_FAVOR.state)
                        {
                            ActivityLauncher.openChooseTopicFavor(TopicFavorFragment.this.getActivity(), postFavorGroupInfo.id,postFavorGroupInfo.title);
                        }
                        else if(fromPage == FromPageType.PROFILE_FAVOR.state)
                        {
                            ActivityLauncher.openTopicFavor(getActivity(), userId, postFavorGroupInfo.id, postFavorGroupInfo.title);//打开收藏夹话题列表
                        }
                    }
                }
            }
        });

        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
                // A long press can only enter selection mode, and it checks the pressed item on
                // the way in. Returning true when checkable consumes the press, so no normal item
                // click follows.
                if(favorAdapter.isCheckable()){ //长按只能进入选择状态，不能退出。
                    if(!favorAdapter.getCheckState()){
                        footerLayout.setVisibility(View.VISIBLE);
                        favorAdapter.toggleItem(position);
                        favorAdapter.setCheckState(true);
                    }
                    return true;
                }
                return false;
            }
        });

        loadMoreHelper = new LoadMoreScrollListener(listView.getRefreshableView());
        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                loadMore();
            }

            // Paging is allowed only after a first page has loaded and its more value is positive.
            // Before that the helper is reset and false is returned.
            @Override
            public boolean canLoadMore()
            {
                if (favorGroupList == null)
                {
                    loadMoreHelper.reset();
                    return false;
                }

                if (favorGroupList.more > 0)
                    return true;
                return false;
            }
        });
        listView.setOnScrollListener(loadMoreHelper);
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler()
    {
        @SuppressWarnings("unused")
        @EventNotifyCenter.MessageHandler(message = 9745)
        public void receivePostGroupListData(boolean flag, String start, PostFavorGroupList data, long uid, String tag)
        {
            if ((uid != userId) || (!tag.equals(mTag)))
            {
                return;
            }
            listView.onRefreshComplete();
            if (flag && favorAdapter != null && data != null && data.isSucc())
            {
                showContent();
                loadMoreHelper.reset();
                if (null == start || start.equals("0"))
                {
                    favorGroupList = data;
                }
                else
                {
                    favorGroupList.start = data.start;
                    favorGroupList.more = data.more;
                    favorGroupList.postFavoriteInfos.addAll(data.postFavoriteInfos);
                }
                // The adapter is given the full merged list each time, not just the new page.
                favorAdapter.setGroups(favorGroupList.postFavoriteInfos);

                if (StringUtils.isEmptyList(favorGroupList.postFavoriteInfos))
                {
                    emptyTipView.setVisibility(View.VISIBLE);
                    Drawable drawable = ThemeUtils.getDrawable(getActivity(), R.attr.drawable_no_favor_info);
                    emptyTipView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    // The empty message depends on whether the viewed user is the signed-in user.
                    if (userId == UserManager.getInstance().getUserid()){
                        emptyTipView.setText(R.string.my_topic_favor_list_empty);
                    }else{
                        emptyTipView.setText(R.string.ta_topic_favor_list_empty);
                    }
                }
                else
                {
                    emptyTipView.setVisibility(View.GONE);
                }

                // When select-all is on and a later page arrives, checkAll is called again so the
                // newly appended groups are checked too.
                if(isAllSelected && !"0".equals(start)){
                    favorAdapter.checkAll();
                }
            }
            else
            {
                // A state of 0 brings up the full error view. Any other state keeps the current
                // list, marks load-more as failed and shows the reply's msg, or a default text
                // when data is null.
                if (getState() == 0)
                {
                    showError();
                }
                else
                {
                    loadMoreHelper.showLoadError();
                    String text = data == null ? getResources().getString(R.string.loading_failed_please_retry) : data.msg;
                    ActivityLauncher.showNotice(getActivity(), text);
                }
            }
        }

        // Only acts on the owner's own profile. On success the checked items are removed locally
        // and selection mode is closed. For example, 10 groups shown with 2 deleted leaves 8,
        // fewer than PAGE_SIZE, so the first page is fetched again to fill the list.
        @EventNotifyCenter.MessageHandler(message = 9752)
        public void onCancelFavor(boolean isSuccess, SimpleBaseInfo cancelInfo)
        {
            if(isOwnProfile)
            {
                if (isSuccess)
                {
                    favorAdapter.removeCheckedItems();
                    if (favorAdapter.getCount() < PAGE_SIZE)
                    {
                        reload();
                    }
                    footerLayout.setVisibility(View.GONE);
                    selectAllCheckBox.setChecked(false);
                    selectAllTextView.setChecked(false);
                    isAllSelected = false;
                }
                else
                {
                    String tip = getString(R.string.cancel_favor_failed);
                    if (cancelInfo != null && StringUtils.isNotEmpty(cancelInfo.msg))
                    {
                        tip = cancelInfo.msg;
                    }
                    ActivityLauncher.showNotice(getActivity(), tip);
                }
                // Makes the cancel button usable again on success and on failure; onLeftChoice
                // turned it off when the delete request was sent.
                cancelFavorView.setClickable(true);
            }
        }

        @SuppressWarnings("unused")
        @EventNotifyCenter.MessageHandler(message = 9746)
        public void onRecvCratePostGroupData(boolean flag, SimpleBaseInfo baseInfo)
        {
            // Creating, deleting or defaulting a group elsewhere triggers a reload from the first
            // page when the reported flag is true.
            if (flag) reload();
        }

        @SuppressWarnings("unused")
        @EventNotifyCenter.MessageHandler(message = 9747)
        public void onDeleteFavorGroup(boolean flag, SimpleBaseInfo baseInfo)
        {
            if (flag) reload();
        }

        @SuppressWarnings("unused")
        @EventNotifyCenter.MessageHandler(message = 9748)
        public void onDefaultFavorGroup(boolean flag, SimpleBaseInfo baseInfo)
        {
            if (flag) reload();
        }
    };

    /**
     * Asks for the page after favorGroupList.start. It relies on favorGroupList being non-null,
     * which canLoadMore ensures before paging runs.
     */
    private void loadMore()
    {
        ProfileApi.getInstance().requestFavorGroupList(String.valueOf(favorGroupList.start), PAGE_SIZE, userId, mTag);
    }

    /**
     * Always asks for the first page, and the reply then replaces the whole list.
     */
    private void reload()
    {
        ProfileApi.getInstance().requestFavorGroupList("0", PAGE_SIZE, userId, mTag);
    }

    @Override
    protected void onRetry()
    {
        super.onRetry();
        reload();
    }

    @Override
    public void onClick(View v)
    {
        // The cancel button picks a deletion type and asks for confirmation. The select-all
        // checkbox toggles the check of every item.
        if (v.getId() == R.id.tv_cancel_favor_group)
        {
            int type = 0;
            // Type 2 (delete every group) is chosen only while the select-all box is checked. If
            // select-all was used but an item was unchecked afterwards, the checked ids are
            // handled like any other selection. With the box unchecked and no checked ids, a
            // message is shown and nothing is sent.
            if (selectAllCheckBox.isChecked())
            {
                if (selectAllCheckBox.isChecked())
                {
                    type = 2;
                }
            }
            else if (favorAdapter.getCheckedIds().size() == 0)
            {
                ActivityLauncher.showMessage(getActivity(), getString(R.string.my_topic_collect_empty));
                return;
            }
            else
            {
                type = 1;
            }

            // Copied into a final local so the anonymous dialog callback can read it.
            final int finalHandleType = type;
            final ThreeChoiceDialog dialog = new ThreeChoiceDialog(getActivity());
            dialog.setTitleVisible(false);
            // The left choice confirms and the right choice cancels.
            dialog.setRightChoiceText(getActivity().getString(R.string.cancel));
            dialog.setLeftChoiceText(getActivity().getString(R.string.confirm));
            dialog.setMessage(getActivity().getString(R.string.favor_delete_group_msg));
            dialog.setRightChoiceColor(ThemeUtils.getColor(getActivity(), R.attr.textColorDialogTitle));
            dialog.setLeftChoiceColor(ThemeUtils.getColor(getActivity(), R.attr.textColorTertiaryNew));
            dialog.setCallback(new ThreeChoiceDialog.ChoiceCallback()
            {
                @Override
                public void onLeftChoice()
                {
                    // Type 2 sends String.valueOf(-1) in place of an id list. Any other type sends
                    // the checked ids joined by joinIds.
                    switch (finalHandleType)
                    {
                        case 2:
                            ProfileApi.getInstance().deleteFavorGroups(String.valueOf(-1));
                            break;
                        default:
                            Set<Long> set = favorAdapter.getCheckedIds();
                            String ids = joinIds(set);
                            ProfileApi.getInstance().deleteFavorGroups(ids);
                    }
                    // Stays unclickable until onCancelFavor handles the result.
                    cancelFavorView.setClickable(false);
                    dialog.dismiss();
                }

                @Override
                public void onCenterChoice()
                {

                }

                @Override
                public void onRightChoice()
                {
                    dialog.dismiss();
                }
            });
            dialog.showDialog();
        }
        else if (v.getId() == R.id.cb_select_all_group)
        {
            // The checkbox has already switched state when this click runs, so its new value
            // decides between checking and unchecking all items.
            if (selectAllCheckBox.isChecked())
            {
                isAllSelected = true;
                favorAdapter.checkAll();
                selectAllTextView.setChecked(true);
            }
            else
            {
                isAllSelected = false;
                favorAdapter.uncheckAll();
                selectAllTextView.setChecked(false);
            }
            // Redraws the rows so the new check marks appear.
            favorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Joins the ids with commas in the set's iteration order. For example {3, 7} gives "3,7", and
     * an empty set gives null instead of an empty string.
     */
    public String joinIds(Set<Long> sets){
        Iterator<Long> iterator = sets.iterator();
        StringBuilder postIds = new StringBuilder();
        while (iterator.hasNext())
        {
            postIds.append(iterator.next()).append(",");
        }
        // Drops the trailing comma added by the loop.
        return postIds.toString().length() == 0 ? null : postIds.toString().substring(0, postIds.toString().length() - 1);
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);
        // The list skin setter is added only once the adapter exists; the remaining theme bindings
        // are set up in every case.
        if(favorAdapter != null){
            ListViewSkinSetter skinSetter = new ListViewSkinSetter(listView.getRefreshableView());
            skinSetter.bindAdapter(favorAdapter);
            builder.addViewSetter(skinSetter);
        }
        builder.textColor(R.id.tv_no_resource_tip, android.R.attr.textColorTertiary)
                .compoundDrawable(R.id.tv_no_resource_tip, R.attr.drawable_no_favor_info, 0)
                .textColor(R.id.tv_cancel_favor_group, R.attr.textColorFavorFooter)
                .background(R.id.tv_cancel_favor_group, R.attr.bg_topic_favor_footer_text)
                .background(R.id.rly_topic_footer_group, R.attr.bg_topic_favor_footer);
    }
}
