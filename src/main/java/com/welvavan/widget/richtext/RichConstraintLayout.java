/*
 * A ConstraintLayout that also holds a RecommendGameInfo for a game card; the info is only stored
 * and handed back, and getGameInfo returns null until setGameInfo is called.
 */
package com.welvavan.widget.richtext;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import com.welvavan.data.topic.RecommendGameInfo;

public class RichConstraintLayout extends ConstraintLayout {

    public RichConstraintLayout(Context context) {
        super(context);
    }

    public RichConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    // 游戏资源相关信息
    private RecommendGameInfo gameInfo;

    public RecommendGameInfo getGameInfo() {
        return gameInfo;
    }

    /**
     * Replaces any earlier info; only the getter reads it back.
     */
    public void setGameInfo(@NonNull RecommendGameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }
}
