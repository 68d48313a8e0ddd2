/*
 * Binds one topic cell for each GameTopicItem in the list it is given. The logo is loaded into a
 * PaintView sized from the screen width, a shadow image is resized to cover it exactly, and the
 * title is shown shortened. Tapping the photo area opens that topic's detail screen.
 * GameTopicListAdapter creates one of these per row with at most two items, so each instance
 * drives a single grid row.
 */
package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.data.game.GameTopicItem;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.utils.FormatUtils;
import com.skin.theme.ThemeUtils;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.List;

public class GameTopicItemAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    /**
     * Elements must be GameTopicItem instances, because getView casts them without a check.
     */
    private List<Object> items;
    private Context ctx;

    public GameTopicItemAdapter(Context context, List<Object> items) {
        AppMethodBeat.i(32446);
        this.items = items;
        this.mInflater = LayoutInflater.from(context);
        this.ctx = context;
        AppMethodBeat.o(32446);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        AppMethodBeat.i(32447);
        View view = convertView;
        if (view == null) {
            view = this.mInflater.inflate(R.layout.listitem_game_topic, null);
        }

        final GameTopicItem data = (GameTopicItem) getItem(position);

        // Side margin in pixels; the picture width subtracts three of these from half the screen.
        // For example, a 1080 px screen at density 3 gives an 18 px margin, so the picture is 540
        // - 54 = 486 px wide and 243 px tall.
        int mar = DensityUtils.dipToPx(ctx, 6);

        int w_screen = DensityUtils.getScreenWidth(ctx);
        int w_pic = w_screen / 2 - mar * 3;


        PaintView logo = (PaintView) view.findViewById(R.id.photo);


        logo.setUri(UriUtils.parse(data.getTopicLogo()))
            .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
            .loadImage();

        // The logo's parent must be a FrameLayout for this cast to succeed; the height is kept at
        // half the width, giving a 2:1 picture.
        FrameLayout.LayoutParams img_param = (FrameLayout.LayoutParams) logo.getLayoutParams();
        img_param.width = w_pic;
        img_param.height = (int) (w_pic * 0.5);

        // The shadow takes the logo's exact size so the overlay lines up with the picture.
        ImageView img_shadow = (ImageView) view.findViewById(R.id.shadow);
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) img_shadow.getLayoutParams();
        param.width = img_param.width;
        param.height = img_param.height;

        TextView tv_title = (TextView) view.findViewById(R.id.title);
        // The title is cut through FormatUtils.truncate with a limit of 11.
        tv_title.setText(FormatUtils.truncate(data.getTopicTitle(), 11));
        // Visibility is forced on every bind rather than left to the layout's default.
        tv_title.setVisibility(View.VISIBLE);

        // The listener is set again on every bind so a recycled cell opens the topic it now shows,
        // not the one it was first built for.
        view.findViewById(R.id.ly_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMethodBeat.i(32445);
                ActivityLauncher.openResourceTopicDetail(ctx, data.getTopicID(), data.getTopicTitle());
                AppMethodBeat.o(32445);
            }
        });

        AppMethodBeat.o(32447);
        return view;
    }

    @Override
    public int getCount() {
        AppMethodBeat.i(32448);
        int size = this.items.size();
        AppMethodBeat.o(32448);
        return size;
    }

    @Override
    public Object getItem(int position) {
        AppMethodBeat.i(32449);
        Object category = this.items.get(position);
        AppMethodBeat.o(32449);
        return category;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
