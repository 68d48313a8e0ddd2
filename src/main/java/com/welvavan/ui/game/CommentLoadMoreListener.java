/*
 * Connects the comment list's load-more helper to its CommentLayout: it fetches the next page and
 * reports whether more remain from the layout's commentData.
 */
package com.welvavan.ui.game;

import com.welvavan.utils.LoadMoreListener;

class CommentLoadMoreListener implements LoadMoreListener{
    
    final CommentLayout commentLayout;
    
    CommentLoadMoreListener(CommentLayout commentLayout){
        this.commentLayout=commentLayout;
    }
    
    @Override
    public void onLoadMore() {
        commentLayout.loadNextPage();
    }

    @Override
    public boolean hasMoreData() {
        // With no data list, marks loading as complete and reports that there are no more pages.
        if (commentLayout.commentData == null) {
            commentLayout.loadMoreHelper.onLoadComplete();
            return false;
        }
        return commentLayout.commentData.isHasMore();
    }

}
