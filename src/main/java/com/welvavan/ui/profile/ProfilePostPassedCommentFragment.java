/*
 * Shows a user's comments in a pull-to-refresh list, fetched page by page through a
 * CommentListTask and deleted one at a time through a CommentDestroyRequest. Both requests report
 * back to this fragment as their listener, and onSuccess and onError tell them apart by request
 * type: 0 for the list, 1 for a deletion. The first load, a retry and a pull all restart the list
 * task at start "0" with PAGE_SIZE; the scroll helper's load-more callback re-executes the same
 * task. Tapping a row opens a menu to copy the text, delete the comment after confirming, or open
 * its topic. The comment being deleted is held in a field until its response arrives.
 */
package com.welvavan.ui.profile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.skin.theme.setter.ListViewSkinSetter;
import com.skin.theme.ThemeUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.res.R;
import com.briveno.api.data.TableList;
import com.welvavan.data.topic.CommentItem;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.dialog.MenuDialog;
import com.welvavan.http.post.CommentDestroyRequest;
import com.welvavan.http.profile.CommentListTask;
import com.welvavan.http.response.ResponseData;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.profile.ProfileCommentItemAdapter;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.framework.AppConfig;
import com.welvavan.data.UserManager;

public class ProfilePostPassedCommentFragment extends BaseLoadingFragment {
    protected PullToRefreshListView pullToRefreshListView;
    protected LoadMoreScrollListener scrollHelper;
    protected View loadingView4;
    protected TextView progressText2;

    protected TableList commentList;
    protected ProfileCommentItemAdapter commentAdapter;
    private Activity activity;
    private CommentListTask commentListTask;
    private CommentDestroyRequest deleteCommentTask;//创建删除回复的task
    private CommentItem pendingDeleteComment;//这个是本页面内,删除回复的回贴item对象
    /**
     * Key used both for the newInstance arguments and for the saved instance state, so userId
     * survives recreation either way.
     */
    public static final String userIdKey = "USER_ID";

    private long userId;
    private TextView noResourceTipView;

    private MenuDialog itemMenuDialog;

    public static final int PAGE_SIZE = 20;


    /**
     * Only the delete request is built here; its request type and listener are set later in
     * setupList, so it cannot report back before onCreateView has run.
     */
    public ProfilePostPassedCommentFragment(){
        deleteCommentTask = new CommentDestroyRequest();
    }

    /**
     * Passes userId through the arguments bundle rather than a constructor, so the value is still
     * there when the system recreates the fragment through the no-argument constructor.
     */
    public static ProfilePostPassedCommentFragment newInstance(long userId){
        ProfilePostPassedCommentFragment fragment = new ProfilePostPassedCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(userIdKey, userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        // On first creation userId comes from the arguments; after recreation it comes from what
        // onSaveInstanceState stored. A missing key yields 0.
        if (savedInstanceState == null) {
            userId = getArguments().getLong(userIdKey,0);
        } else {
            userId = savedInstanceState.getLong(userIdKey,0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.activity_topic_list,container,false);
        // Order matters: setupList uses the views found by initViews, and loadData needs the
        // commentListTask that setupList creates.
        initViews(view);
        setupList();
        loadData();
        setTitleBarVisible(false);
        showLoading();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(userIdKey, userId);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // A retry from the error page reloads from the first page, just like a pull.
        loadData();
    }

    private void initViews(View view){
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
        scrollHelper = new LoadMoreScrollListener(pullToRefreshListView.getRefreshableView());
        loadingView4 = view.findViewById(R.id.loading);
        progressText2 = (TextView) view.findViewById(R.id.progressTxt);
        // The shared topic-list layout is reused, so its publish and back-to-top buttons are
        // hidden here.
        view.findViewById(R.id.btn_start_publish_topic).setVisibility(View.GONE);
        view.findViewById(R.id.btn_top).setVisibility(View.GONE);
        noResourceTipView = (TextView) view.findViewById(R.id.tv_no_resource_tip);
    }


    private void setupList(){
        commentList = new TableList();
        commentAdapter = new ProfileCommentItemAdapter(activity, commentList,false);
        pullToRefreshListView.setAdapter(commentAdapter);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                CommentItem data = (CommentItem) adapterView.getAdapter().getItem(position);
                if (data != null) {
                    showItemMenu(data);
                    StatisticsManager.getInstance().trackEvent("click_personal_comment_tab_topic_item");
                }
            }
        });
        scrollHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public boolean canLoadMore() {
                // Paging is allowed only while the last merged page said more data exists. A null
                // list resets the helper and refuses.
                if (commentList == null) {
                    scrollHelper.reset();
                    return false;
                } else {
                    return commentList.isHasMore();
                }
            }
        });
        pullToRefreshListView.setOnScrollListener(scrollHelper);
        progressText2.setText(R.string.profile_progressing);
        commentListTask = new CommentListTask();
        commentListTask.setUserId(userId);
        commentListTask.setListener(this);
        // Request type 0 marks list responses in onSuccess and onError. The delete request below
        // uses 1.
        commentListTask.setRequestType(0);

        //删除回复是时用的一个task
        deleteCommentTask.setRequestType(1);
        deleteCommentTask.setListener(this);
    }



    private void loadData() {
        reload();
    }


    private void reload() {
        // Always restarts at start "0" with count PAGE_SIZE (20). Whether the returned page
        // replaces or extends the list is decided in onSuccess by isRefreshing().
        commentListTask.setStart("0");
        commentListTask.setCount(PAGE_SIZE);
        commentListTask.execute();
    }

    private void loadMore() {
        // Re-executes the list task with whatever start and count it currently holds; this method
        // sets neither.
        commentListTask.execute();
    }

    private void showItemMenu(final CommentItem item) {

        MenuDialog.OnItemSelectedListener mMenuListener = new MenuDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {
                // The listener is built before itemMenuDialog is assigned in the lines below, so
                // it checks for null before dismissing.
                if (null == itemMenuDialog){
                    return;
                }

                itemMenuDialog.dismiss();//先关闭弹框后,在进行操作.
                // Menu choices arrive as positions and are compared against the ordinals of
                // UtilsMenu.MENU_VALUE.
                if (i == UtilsMenu.MENU_VALUE.COPY_TEXT.ordinal()) {
                    ClipboardUtils.copyText(item.getText());
                    ToastUtil.show(R.string.copy_success);
                } else if (i == UtilsMenu.MENU_VALUE.REMOVE_COMMENT.ordinal()) {
                    confirmDeleteComment(item);
                } else if(i == UtilsMenu.MENU_VALUE.VIEW_TOPIC.ordinal()){
                    //view the topic which the comment belong to!
                    TopicItem topic = item.getTopicItem();
                    if (topic != null) {
                        // Copies the comment's category title onto the topic before opening it. A
                        // topic with a non-empty voice field is opened as a video topic.
                        topic.setCategoryName(item.getTopicCategory().getTitle());
                        boolean isVideoTopic = !StringUtils.isEmpty(topic.getVoice());
                        ActivityLauncher.openTopicDetail(activity, topic.getPostID(), isVideoTopic);
                        // Category ID 0 is tracked when the topic has no category.
                        if (topic.getCategory() != null) {
                            StatisticsManager.getInstance().trackTopicCategory(topic.getCategory().getCategoryID());
                        } else {
                            StatisticsManager.getInstance().trackTopicCategory(0);
                        }
                    }
                }
            }
        };

        // A fresh menu is built on each tap and kept in itemMenuDialog so the selection listener
        // can dismiss it.
        itemMenuDialog = UtilsMenu.createCommentMenu(userId, activity, 201, mMenuListener);
        itemMenuDialog.createDialog(null);

    }

    private void confirmDeleteComment(final CommentItem commentItem) {
        final Dialog dialog = new Dialog(activity, ThemeUtils.getDialogTheme());
        View layout = LayoutInflater.from(activity).inflate(R.layout.include_dialog_two, null);
        TextView tvMsg = (TextView) layout.findViewById(R.id.tv_msg);
        tvMsg.setText(R.string.confirm_to_delete_topic);
        dialog.setContentView(layout);

        // The dialog is not shown once the activity is finishing, but the button listeners are
        // still attached.
        if (!activity.isFinishing()) {
            dialog.show();
        }

        layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        layout.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loadingView4.setVisibility(View.VISIBLE);
                // The item is stored before the request runs so onSuccess knows which row to
                // remove. Only one item is held, so starting another delete before the response
                // arrives replaces it.
                ProfilePostPassedCommentFragment.this.pendingDeleteComment = commentItem;
                deleteCommentTask.setCommentId(commentItem.getCommentID());//设置评论的ID
                deleteCommentTask.execute();
            }
        });
    }

    @Override
    public void onStart(ResponseData response) {

    }

    @Override
    public void onError(ResponseData response) {
        // A detached fragment ignores the response entirely. Otherwise the loading state is
        // cleared first for both request types.
        if (isDetached())
            return;
        setLoadingVisible(false);//关闭loading.

            if (pullToRefreshListView != null) {
                pullToRefreshListView.onRefreshComplete();
            }
            if (response.getRequestType() == 0) {
                //get request failed!
                if(getState() == 0){
                    showError();
                }else{
                    if (scrollHelper != null) {
                        scrollHelper.showLoadError();
                    }
                    if (isAdded()) {
                        ActivityLauncher.showNotice(getActivity(), getResources().getString(R.string.load_failed_please_retry));
                    }
                }
            } else if (response.getRequestType() == 1) {//这个是删除请求失败!

                loadingView4.setVisibility(View.GONE);
                // Prefers the server-derived message and falls back to a fixed network-failure
                // text when it is empty. Clearing pendingDeleteComment afterwards lets the next
                // delete start fresh.
                String text = ErrorMessageUtils.getErrorMessage(response.getCode(), response.getMsg());
                if (StringUtils.isEmpty(text)) {
                    text = "删除回复失败\n网络问题";
                }
                ToastUtil.showShortToast(text);//提示错误
                pendingDeleteComment = null;//删除完成时候改为空.可以删下一个评论.
            }
    }

    @Override
    public void onSuccess(ResponseData response) {
        if (isDetached())
            return;
        setLoadingVisible(false);
            if (response.getRequestType() == 0) {
                if (response.getStatus() == 1) {
                    showContent();
                    // A null page stops the refresh spinner, resets the scroll helper and returns,
                    // so the list and the empty tip are left untouched.
                    TableList tableList = (TableList) response.getData();
                    if (tableList == null) {
                        if (pullToRefreshListView != null) {
                            pullToRefreshListView.onRefreshComplete();
                        }
                        if (scrollHelper != null) {
                            scrollHelper.reset();
                        }
                        return;
                    }
                    if (commentList == null) {
                        commentList = new TableList();
                    }
                    // The latest page's start, hasMore and extra data are copied onto the
                    // accumulated list, and canLoadMore later reads hasMore from it.
                    commentList.setStart(tableList.getStart());
                    commentList.setHasMore(tableList.getHasMore());
                    commentList.setExtData(tableList.getExtData());
                    // During a pull the old rows are dropped before appending, so the list is
                    // replaced rather than grown. For example, 40 rows after one load-more become
                    // 20 after a pull, but 20 rows become 40 after another load-more.
                    if (pullToRefreshListView != null && pullToRefreshListView.isRefreshing()) {
                        commentList.clear();
                    }
                    commentList.addAll(tableList);

                    if (StringUtils.isEmptyList(commentList)) {
                        noResourceTipView.setVisibility(View.VISIBLE);
                        // The empty text differs depending on whether the profile belongs to the
                        // signed-in user.
                        if(userId == UserManager.getInstance().getUserid()){
                            noResourceTipView.setText(R.string.my_topic_comment_list_empty);
                        }else{
                            noResourceTipView.setText(R.string.ta_topic_comment_list_empty);
                        }
                    } else {
                        noResourceTipView.setVisibility(View.GONE);
                    }

                    commentAdapter.notifyDataSetChanged();
                } else {
                    // A failed status shows the full-page error only in state 0; otherwise a
                    // notice is shown using the application context.
                    if(getState() == 0){
                        showError();
                    }else{
                        ActivityLauncher.showNotice(AppConfig.getInstance().getAppContext(), ErrorMessageUtils.getErrorMessage(response.getErrorCode(), response.getErrorMsg()));
                    }
                }
                // Reached for both successful and failed list statuses, so the spinner and scroll
                // helper are always settled.
                if (pullToRefreshListView != null) {
                    pullToRefreshListView.onRefreshComplete();
                }
                if (scrollHelper != null) {
                    scrollHelper.reset();
                }
            } else if (response.getRequestType() == 1) {//结果是delete comment!

                loadingView4.setVisibility(View.GONE);
                if(response.getStatus() == 1){
                    ToastUtil.showShortToast("删除回复成功");

                    // Removes the held item by list equality, and the adapter is refreshed only if
                    // a row was actually removed.
                    boolean succ = commentList.remove(pendingDeleteComment);
                    if(succ){
                        commentAdapter.notifyDataSetChanged();
                    }

                }else{
                    String text = ErrorMessageUtils.getErrorMessage(response.getCode(), response.getMsg());
                    if (StringUtils.isEmpty(text)) {
                        text = "删除回复失败\n网络问题";
                    }
                    ToastUtil.showShortToast(text);
                }
                pendingDeleteComment = null;//删除完成时候改为空.可以删下一个评论.
         }
    }

    @Override
    protected void configureThemer(ThemeBuilder builder) {
        super.configureThemer(builder);
        if (commentAdapter != null) {
            ListViewSkinSetter setter = new ListViewSkinSetter(pullToRefreshListView.getRefreshableView());
            setter.bindAdapter(commentAdapter);
            builder.addSetter(setter);
        }
        builder.backgroundColor(android.R.id.content, R.attr.backgroundDefault)
                .textColor(R.id.tv_no_resource_tip, R.attr.textColorTertiaryNew)
                .compoundDrawable(R.id.tv_no_resource_tip, R.attr.drawable_no_reply_info, 0);
    }
}
