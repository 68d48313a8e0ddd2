/*
 * Turns a pull-down on the comment list into CommentLayout.reload, which refetches the comments
 * from offset 0.
 */
package com.welvavan.ui.game;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class CommentRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView>{

    final CommentLayout commentLayout;
    
    CommentRefreshListener(CommentLayout commentLayout){
        this.commentLayout=commentLayout;
    }
    
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        commentLayout.reload();
    }

}
