/*
 * Handles taps on the comment button by opening the game comment screen for the owning layout's
 * app ID and its current title, with null as the last argument.
 */
package com.welvavan.ui.game;

import android.view.View;

import com.welvavan.ActivityLauncher;

class CommentClickListener implements View.OnClickListener{
    
    final CommentLayout commentLayout;
    
    CommentClickListener(CommentLayout commentLayout){
        this.commentLayout=commentLayout;
    }

    @Override
    public void onClick(View v) {
        ActivityLauncher.openGameComment(commentLayout.activity, commentLayout.appID, commentLayout.appTitle, null);
    }

}
