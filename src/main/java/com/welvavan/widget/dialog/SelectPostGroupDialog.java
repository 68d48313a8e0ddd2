/*
 * Shows a bottom sheet listing the current user's post favorite groups, page by page, and moves
 * one post into the group the user picks. Requests go out through ProfileApi tagged with userId
 * and a per-instance tag. Their replies come back as events to notifyHandler, which builds
 * groupList and feeds the adapter. A pull-to-refresh or a successful group creation restarts from
 * the first page, and scrolling asks for more while more > 0. Tapping a row selects it, complete
 * sends the move, and a successful move reply dismisses the sheet.
 */
package com.welvavan.widget.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.PostFavorGroupInfo;
import com.welvavan.module.topic.PostFavorGroupList;
import com.welvavan.module.topic.PostMoveGroupInfo;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.LoadMoreScrollListener;

public class SelectPostGroupDialog extends DialogFragment {
    /**
     * Argument key under which createForPost stores the post id.
     */
    private static final String POST_ID_KEY = "POST_ID";
    /**
     * Page size sent with every group-list request, for the first page and for load-more alike.
     */
    private static final int PAGE_SIZE = 10;


    private LinearLayout groupLayout;
    private ImageView backButton;
    private TextView createGroupButton;
    private PullToRefreshListView favoritesList;
    private FavoritesListAdapter favoritesAdapter;
    private TextView completeButton;

    private long userId;
    private long postId;
    /**
     * Accumulated group list: a first-page reply replaces it and later pages extend it. It stays
     * null until the first successful reply.
     */
    private PostFavorGroupList groupList;
    private LoadMoreScrollListener listPager;
    /**
     * Group the user last tapped; while it is null, complete just closes the dialog.
     */
    private PostFavorGroupInfo selectedGroup;
    /**
     * Per-instance request tag, set from the clock in findViews; replies that carry another tag
     * are ignored.
     */
    private String mTag;

    private CallbackHandler notifyHandler = new CallbackHandler() {

        // Ignores replies for another user or tag and stops the pull-to-refresh spinner. A good
        // reply either replaces the list (start null or "0") or appends the page and copies its
        // start and more values, so the next load-more asks from there. A failure shows the load
        // error and a notice with the reply's message, or a fallback string when there is no reply
        // object.
        @EventNotifyCenter.MessageHandler(message = 9745)
        public void receivePostGroupListData(boolean success, String start, PostFavorGroupList result, long userId, String tag) {
            if (userId == SelectPostGroupDialog.this.userId && tag.equals(mTag)) {
                favoritesList.onRefreshComplete();
                if (success && favoritesAdapter != null && result != null && result.isSucc()) {
                    listPager.reset();
                    if (start == null || start.equals("0")) {
                        // fullUI
                        groupList = result;
                    } else {
                        // append UI
                        groupList.start = result.start;
                        groupList.more = result.more;
                        groupList.postFavoriteInfos.addAll(result.postFavoriteInfos);
                    }

                    favoritesAdapter.setData(groupList.postFavoriteInfos);
                } else {
                    listPager.showLoadError();
                    String message = result == null ? getResources().getString(R.string.loading_failed_please_retry) : result.msg;
                    ActivityLauncher.showNotice(getActivity(), message);
                }
            }
        }

        // A successful move closes the dialog; submitCollect leaves it open until this reply
        // arrives.
        @EventNotifyCenter.MessageHandler(message = 9749)
        public void onMovePostGroup(boolean success, PostMoveGroupInfo info) {
            if (success) {
                dismiss();
            }
        }

        // A successful group creation refetches the list from the first page.
        @EventNotifyCenter.MessageHandler(message = 9746)
        public void onRecvCratePostGroupData(boolean success, SimpleBaseInfo result) {
            if (success) {
                reload();
            }
        }
    };

    /**
     * Passes the post id through fragment arguments, which the framework restores if the fragment
     * is recreated; onCreate reads it back.
     */
    public static SelectPostGroupDialog createForPost(long postId) {
        SelectPostGroupDialog dialog = new SelectPostGroupDialog();
        Bundle bundle = new Bundle();
        bundle.putLong(POST_ID_KEY, postId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, ThemeUtils.getDialogStyle());
        // Registers notifyHandler for topic events; it is removed again in onDestroyView.
        EventNotifyCenter.add(TopicEvents.class, notifyHandler);

        Bundle args = getArguments();
        // Without arguments, postId keeps its default of 0.
        if (args != null) {
            postId = args.getLong(POST_ID_KEY);
        }

        userId = UserManager.getInstance().getUserid();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Order matters: findViews creates listPager, the adapter and mTag, which bindListeners
        // and reload both use.
        View view = inflater.inflate(R.layout.dialog_select_post_group, container);
        findViews(view);
        applyTheme();
        bindListeners();
        reload();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // A full-width sheet anchored to the bottom and half the screen tall, for example 960 px
        // on a 1920 px screen.
        params.height = DensityUtils.getScreenHeight(getContext())/2;
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
        getDialog().setCanceledOnTouchOutside(true);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        createGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectGroupingDialog dialog = CollectGroupingDialog.newInstance(CollectGroupingDialog.CreateEditorType.CREATE, 0);
                dialog.show(getFragmentManager(), "CollectGroupingDialog");
            }
        });

        favoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // clearDefaultFavorites runs first, then only the tapped group gets
                // defaultFavorite = 1 and the list redraws. The item is read through parent's
                // adapter, which for a list with header views wraps the data adapter so that
                // positions include the headers.
                favoritesAdapter.clearDefaultFavorites();
                selectedGroup = (PostFavorGroupInfo) parent.getAdapter().getItem(position);
                if (selectedGroup != null) {
                    selectedGroup.defaultFavorite = 1;
                    favoritesAdapter.notifyDataSetChanged();
                }
            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCollect();
            }
        });

        favoritesList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });

        listPager.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page starts at the start value from the last reply, or at 0 before any
                // reply.
                int start = groupList == null ? 0 : groupList.start;
                ProfileApi.getInstance().requestFavorGroupList(String.valueOf(start), PAGE_SIZE, userId, mTag);
            }

            @Override
            public boolean canLoadMore() {
                boolean canLoad = false;
                // With no list yet, the pager is reset and nothing loads; otherwise, more > 0
                // allows another page.
                if (groupList == null) {
                    listPager.reset();
                } else {
                    if (groupList.more > 0) {
                        canLoad = true;
                    }
                }
                return canLoad;
            }
        });

        favoritesList.setOnScrollListener(listPager);
    }

    /**
     * With a group chosen, sends the move request and leaves closing to onMovePostGroup; with
     * none, it just closes.
     */
    private void submitCollect() {
        if (selectedGroup != null) {
            ProfileApi.getInstance().movePostToGroup(postId, selectedGroup.id);
        } else {
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventNotifyCenter.remove(notifyHandler);
    }

    private void reload() {
        // Always asks for the first page, so its reply replaces groupList instead of appending to
        // it.
        ProfileApi.getInstance().requestFavorGroupList("0", PAGE_SIZE, userId, mTag);
    }

    private void applyTheme() {
        // The eight values are x,y radius pairs in Android's corner-radii order (top-left,
        // top-right, bottom-right, bottom-left), so only the top two corners are rounded by 5 dp.
        Drawable drawable = DrawableUtils.createCornerRadiiDrawable(
                ThemeUtils.getColor(getContext(), R.attr.bgEditText),
                new float[] {dipToPx(5), dipToPx(5), dipToPx(5), dipToPx(5), 0, 0, 0, 0});
        groupLayout.setBackgroundDrawable(drawable);
        // The back arrow is tinted dark in day mode and white otherwise.
        backButton.setImageDrawable(DrawableUtils.tintDrawable(backButton.getDrawable(), Color.parseColor(ThemeUtils.isDayMode()? "#282828":"#ffffff")));
    }

    private int dipToPx(int dip) {
        return DensityUtils.dipToPx(getContext(), dip);
    }

    private void findViews(View root) {
        backButton = (ImageView) root.findViewById(R.id.iv_back);
        createGroupButton = (TextView) root.findViewById(R.id.tv_create_group);
        favoritesList = (PullToRefreshListView) root.findViewById(R.id.rv_favorites_list);
        groupLayout = (LinearLayout) root.findViewById(R.id.ll_group_layout);
        completeButton = (TextView) root.findViewById(R.id.tv_complete_collection);

        // listPager wraps the inner ListView of the pull-to-refresh view, and mTag takes the
        // current time in milliseconds as this instance's tag for matching replies.
        listPager = new LoadMoreScrollListener(favoritesList.getRefreshableView());
        mTag = String.valueOf(System.currentTimeMillis());
        favoritesAdapter = new FavoritesListAdapter(getContext());
        favoritesList.setAdapter(favoritesAdapter);
    }

}
