/*
 * Shows a paged, pull-to-refresh list of comments for one app and fetches each page through a
 * single reused GameCommentRequest that reports back to this layout. Pulling down calls reload,
 * which asks for the first page from offset 0. Scrolling to the end lets the load-more helper call
 * loadNextPage, which asks from the offset stored by the last response. onSuccess and onError end
 * the spinner and the load-more state, and onSuccess merges each page into the shared commentData
 * list that the adapter renders.
 */
package com.welvavan.ui.game;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.briveno.api.data.TableList;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.game.GameCommentRequest;
import com.welvavan.ui.itemadapter.game.CrackCommentItemAdapter;
import com.welvavan.utils.ListLoadMoreHelper;
import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.skin.theme.setter.ListViewSkinSetter;

public class CommentLayout extends LinearLayout implements LoadingCallback
{
    
    /**
     * Number of comments requested per page; onSuccess also uses it as the cutoff that tells a
     * first page from a later one.
     */
    private final static int PAGE_SIZE = 20;
    
    private PullToRefreshListView commentListView;
    private CrackCommentItemAdapter commentAdapter;
    
    Activity activity;
    
    protected ListLoadMoreHelper loadMoreHelper;
    /**
     * Backing list shared with the adapter; its start and hasMore values carry the paging state
     * from one response to the next request.
     */
    TableList commentData;
    
    private GameCommentRequest commentRequest;
    
    long appID;
    String appTitle;
    
    public CommentLayout(Context context,Activity activity,long appID,String appTitle) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.include_game_comment, this);
        this.activity = activity;
        this.appID = appID;
        this.appTitle = appTitle;
        init();
    }
    
    private void init() {
        commentListView = (PullToRefreshListView) findViewById(R.id.list);
        commentData = new TableList();
        commentAdapter = new CrackCommentItemAdapter(activity, commentData, appID, appTitle, String.valueOf(appID));
        commentListView.setAdapter(commentAdapter);
        commentListView.setOnRefreshListener(new CommentRefreshListener(this));
        // Pull-down is wired to reload and end-of-list scrolling to loadNextPage; the helper is
        // installed as the scroll listener so it can see when the last row appears.
        loadMoreHelper = new ListLoadMoreHelper(commentListView.getRefreshableView());
        loadMoreHelper.setLoadMoreListener(new CommentLoadMoreListener(this));
        commentListView.setOnScrollListener(loadMoreHelper);
        
        commentRequest = new GameCommentRequest();
        commentRequest.setResponseListener(this);
        commentRequest.setAppId(appID);
        commentRequest.setStart("0");
        commentRequest.setCount(PAGE_SIZE);
        // Comes after commentRequest is fully configured, because the refresh listener's reload
        // executes that request.
        commentListView.setRefreshing(true);
        
        findViewById(R.id.tv_comment).setOnClickListener(new CommentClickListener(this));
    }
    
    /**
     * Resets both offset and page size before executing, so a pull-down always refetches the first
     * page however far paging had gone.
     */
    final void reload(){
        commentRequest.setStart("0");
        commentRequest.setCount(PAGE_SIZE);
        commentRequest.execute();
    }
    
    @Override
    public void onStart(ResponseData response) {
    }
    
    /**
     * 获取评论失败
     */
    @Override
    public void onError(ResponseData response) {
        ActivityLauncher.showToast(getContext(),"访问错误");
        if (commentListView.isRefreshing()) {
            commentListView.onRefreshComplete();
        }
        // The failure is reported to the load-more helper too, because the failed request may have
        // been a next-page load rather than a refresh.
        loadMoreHelper.onLoadFailed();
    }
    
    /**
     * 获取评论成功
     */
    @Override
    public void onSuccess(ResponseData response) {
        
        // The spinner ends before the status check. A failed status (not 1) therefore still stops it,
        // but returns without calling onLoadComplete.
        if (commentListView.isRefreshing()) {
            commentListView.onRefreshComplete();
        }
        
        if (response.getStatus() != 1) {
            return;
        }
        // Reached only for status 1, so the load-more helper is released before the null-data
        // check below can return.
        loadMoreHelper.onLoadComplete();
        
        TableList commentInfo = (TableList) response.getData();
        
        if (commentInfo == null) {
            return;
        }
        // Paging state is copied before the rows, so loadNextPage and hasMoreData read this
        // response's offset and more-flag.
        commentData.setStart(commentInfo.getStart());
        commentData.setHasMore(commentInfo.getHasMore());
        commentData.setExtData(commentInfo.getExtData());
        
        // Chooses replace or append from the returned offset: reload sends 0, and a response start
        // of 20 is at most PAGE_SIZE, so old rows are cleared; loadNextPage then sends 20, and a
        // response start of 40 appends instead.
        if (commentInfo.getStart() <= PAGE_SIZE) {
            commentData.clear();
        }
        
        commentData.addAll(commentInfo);
        commentAdapter.notifyDataSetChanged();
        
    }
    
    /**
     * Executes with the start last copied from a response. Only reload resets it to "0".
     */
    public void loadNextPage(){
        commentRequest.setStart(String.valueOf(commentData.getStart()));
        commentRequest.execute();
    }
    
    /**
     * Only changes the stored title, which CommentClickListener reads on the next tap; the adapter
     * keeps the title it was given in init.
     */
    public void setTitle(String title){
        appTitle=title;
    }
    
    /**
     * Registers the list, its adapter, the comment button and the footer bar with the theme
     * builder so that skin changes restyle them.
     */
    public void applyTheme(ThemeBuilder builder){
        ListViewSkinSetter listViewThemeSetter = new ListViewSkinSetter(commentListView.getRefreshableView());
        listViewThemeSetter.addAdapter(commentAdapter);
        builder.add(listViewThemeSetter)
            .backgroundDrawable(R.id.tv_comment, R.attr.drawableDownButton)
            .textColor(R.id.tv_comment, android.R.attr.textColorPrimaryInverse)
            .backgroundColor(R.id.rly_footer, R.attr.backgroundDim);
    }
}
