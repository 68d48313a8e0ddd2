package com.welvavan.ui.itemadapter.profile.edit;

import android.content.Context;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;

/** The tag look shared by the profile edit adapters. */
final class TagViews {
    private TagViews() {
    }

    static TextView create(Context context, String text) {
        TextView view = new TextView(context);
        int padH = (int) (12 * context.getResources().getDisplayMetrics().density);
        int padV = (int) (5 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padH, padV, padH, padV);
        view.setTextSize(13);
        view.setText(text);
        view.setTextColor(ThemeUtils.getColor(context, R.attr.textColorTopicTag));
        view.setBackground(ThemeUtils.getDrawable(context, R.attr.backgroundTopicTag));
        return view;
    }
}
