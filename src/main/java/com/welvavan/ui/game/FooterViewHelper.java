package com.welvavan.ui.game;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.welvavan.res.R;

/**
 * The footer of the subscription detail (the game detail's footer layout): applyStyle gives its
 * action button the page's button background and text colour.
 */
public class FooterViewHelper {

    private final TextView actionButton;

    public FooterViewHelper(View footer) {
        actionButton = (TextView) footer.findViewById(R.id.tv_download_action);
    }

    public void applyStyle(Drawable background, int textColor) {
        if (actionButton != null) {
            actionButton.setBackground(background);
            actionButton.setTextColor(textColor);
        }
    }
}
