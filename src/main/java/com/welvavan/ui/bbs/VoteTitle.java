/*
 * Header view for a vote that inflates a layout into this LinearLayout when created.
 */
package com.welvavan.ui.bbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.welvavan.res.R;

public class VoteTitle extends LinearLayout {
    public  VoteTitle(Context context){
        super(context);
        LayoutInflater.from(context).inflate(R.layout.include_vote_top, this);
    }
}
