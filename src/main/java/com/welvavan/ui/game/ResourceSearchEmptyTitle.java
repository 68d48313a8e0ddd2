/*
 * Shows a header for an empty search result: it inflates its layout into itself, keeps the tip
 * text view and lets callers show or hide it. buildTheme maps two child views to theme background
 * colors.
 */
package com.welvavan.ui.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.theme.ThemeAware;
import com.skin.theme.ThemeDelegate;
import com.welvavan.res.R;

public class ResourceSearchEmptyTitle extends LinearLayout implements ThemeAware {

    private TextView tipView;

    public ResourceSearchEmptyTitle(Context context) {
        super(context);
        // Using this view as the root attaches the layout's children directly, so init must run
        // after inflation for findViewById to find the tip.
        LayoutInflater.from(context).inflate(R.layout.include_resource_search_no_result, this);
        init();
    }

    private void init() {
        tipView = (TextView) findViewById(R.id.tv_recommend_tip);
    }

    public void setTipVisible(boolean visible) {
        if (visible) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden tip takes no space in the layout.
            tipView.setVisibility(View.GONE);
        }
    }

    @Override
    public ThemeDelegate.ThemeBuilder buildTheme(ThemeDelegate.ThemeBuilder themeBuilder) {
        return themeBuilder.backgroundColor(R.id.ll_no_result, R.attr.backgroundDefault)
                .backgroundColor(R.id.split_item, R.attr.splitColor);
    }

    @Override
    public void onThemeChanged() {

    }
}
