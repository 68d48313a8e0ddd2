/*
 * Header view for a topic detail page that inflates a fixed layout and fills it from either a
 * GameTopicItem or a ResourceTopicDetail. Both setters show the header block, size the cover photo
 * to half the screen width and load the logo with a day or night placeholder. They show the
 * description block, rendered from HTML, only when the description has non-space text.
 */
package com.welvavan.ui.game;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.skin.theme.ThemeUtils;
import com.welvavan.resource.R;
import com.welvavan.data.game.GameTopicItem;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.topic.ResourceTopicDetail;
import com.welvavan.widget.textview.EmojiTextView;

public class GameTopicDetailTitle extends LinearLayout {
    public GameTopicDetailTitle(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.include_crack_topic_detail_top, this);
    }

    public void setTopicItem(GameTopicItem item) {
        findViewById(R.id.topic_top).setVisibility(VISIBLE);

        int w_screen = DensityUtils.getScreenWidth(getContext());
        double ratio = 0.5;
        // The height is half the screen width, truncated: a screen 1080 px wide gives a photo 540
        // px tall. The cast below resolves to LinearLayout.LayoutParams, so the photo's parent
        // must be a LinearLayout.
        int height = (int) (w_screen * ratio);

        PaintView photo = (PaintView) findViewById(R.id.photo);
        LayoutParams lp = (LayoutParams) photo.getLayoutParams();
        lp.height = height;
        photo.setUri(UriUtils.parseUrl(item.getTopicLogo()))
                .setPlaceHolderResId(ThemeUtils.isDayMode() ?
                        R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .loadImage();

        // A blank description leaves the brief block's visibility untouched. The description must
        // not be null, because trim is called on it.
        if (item.getTopicDesc().trim().length() > 0) {
            findViewById(R.id.rly_brief).setVisibility(View.VISIBLE);

            EmojiTextView content = (EmojiTextView) findViewById(R.id.content);
            content.setText(Html.fromHtml(item.getTopicDesc()));
        }
    }

    public void setTopicDetail(ResourceTopicDetail item) {
        View v = findViewById(R.id.topic_top);
        v.setVisibility(VISIBLE);
        // This variant also removes any click listener from the header block and, further down,
        // from the brief block.
        v.setOnClickListener(null);

        int w_screen = DensityUtils.getScreenWidth(getContext());
        double ratio = 0.5;
        int height = (int) (w_screen * ratio);

        PaintView photo = (PaintView) findViewById(R.id.photo);
        LayoutParams lp = (LayoutParams) photo.getLayoutParams();
        lp.height = height;
        photo.setUri(UriUtils.parseUrl(item.topiclogo))
                .setPlaceHolderResId(ThemeUtils.isDayMode() ?
                        R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .loadImage();

        if (item.topicdesc.trim().length() > 0) {
            v = findViewById(R.id.rly_brief);
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(null);

            EmojiTextView content = (EmojiTextView) findViewById(R.id.content);
            content.setText(Html.fromHtml(item.topicdesc));
        }
    }
}
