/*
 * Adapter that shows each item as a rounded icon with a title beneath it. Only
 * GameDetail.GameSimilarInfo items supply an image URL, a title and exposure data; items of other
 * types render with a null URL and title. getView stores each item as the tag of its icon view,
 * and one shared touch listener reads that tag back. On press it darkens the icon, on release it
 * opens that app's resource detail page and logs a click, and on release or cancel it clears the
 * tint. The icon height is fixed once from the screen width, and setColorPrimary turns on a custom
 * title color for every row.
 */
package com.welvavan.ui.game;

import com.skin.theme.GameItemListener;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.module.area.GameDetail;
import com.welvavan.resource.R;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.statistics.gameexposure.ExposureInfo;

import java.util.List;

public class AvatarAdapter<T> extends BaseAdapter implements GameItemListener {
    private int itemHeight;

    private Context mContext;
    private LayoutInflater mInflater;
    private List<T> items;

    private int textColor;
    private boolean useCustomTextColor = false;
    private long gameId;
    
    /**
     * One listener is shared by every icon and depends on getView having set the item as the
     * view's tag. It returns true for every event so the view keeps receiving the gesture through
     * ACTION_UP, even for items that are not GameSimilarInfo, where the listener does nothing
     * else.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener(){
        @SuppressWarnings("unchecked")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            ImageView iv = (ImageView)view;
            T entry = (T) iv.getTag();
            
            // The "0" default remains only for entries that are not GameSimilarInfo, and for those
            // the switch below is skipped.
            String appid = "0";
            if(entry instanceof GameDetail.GameSimilarInfo) {
                appid = ((GameDetail.GameSimilarInfo)entry).appid;
            }
            
            if (entry instanceof GameDetail.GameSimilarInfo) {
            	switch (event.getAction() & MotionEvent.ACTION_MASK) {
	                case MotionEvent.ACTION_DOWN:
	                    // The drawable keeps this filter while pressed; the UP and CANCEL cases
	                    // clear it.
	                    iv.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
	                    iv.invalidate();
	                    break;
	                case MotionEvent.ACTION_UP:
	                    // Any exception while building the parameters or launching, for example
	                    // parseLong on a non-numeric appid, is swallowed. Control then reaches the
	                    // CANCEL case so the highlight is still cleared.
	                    try {
	                    	// appid identifies the recommended app being opened, while this
	                    	// adapter's gameId, the page that shows the recommendations, goes out
	                    	// as the download statistic tag.
	                    	ResourceActivityParameter.ResourceActivityParameterBuilder builder = ResourceActivityParameter.ResourceActivityParameterBuilder.create()
	                    			.setGameId(Long.parseLong(appid))
	                    			.setAstrictTeenagers(((GameDetail.GameSimilarInfo)entry).isTeenagers)
	                    			.setTongjiPage("recommend_0")
	                    			.setDownloadStatisticPage("page_game_detail")
	                    			.setDownloadStatisticPagepath("猜你喜欢")
	                    			.setDownloadStatisticTag(String.valueOf(gameId))
	                    			.setDownloadStatisticFrom("relevant");
	                    	ActivityLauncher.openResourceDetail(mContext, builder.build());
	                    	StatisticsManager.getInstance().logEvent("click_app_detail_reference_apps");
	                    }
	                    catch(Exception e) {
	                    }
	                    // fall through to clear the press highlight
	                case MotionEvent.ACTION_CANCEL:
	                    iv.getDrawable().clearColorFilter();
	                    iv.invalidate();
	            }
            }

            
            return true;
        }
    };

    public AvatarAdapter(Context context, long gameId) {
        mContext = context;
        this.gameId = gameId;
        mInflater = LayoutInflater.from(mContext);

        // Example: if the screen is 1080 px wide and dipToPx(12) gives 36 px, statusWidth is 1044
        // and itemHeight is 1044 / 4 - 36 = 225 px.
        int statusWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dipToPx(context, 12);
        itemHeight = (statusWidth / 4) -  DensityUtils.dipToPx(context, 12);
    }

    /**
     * Stores the given list reference and redraws. A null list is allowed and shows zero rows.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AvatarViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_app_recommend, parent, false);
            vh = new AvatarViewHolder();
            vh.avatar = (PaintView) convertView.findViewById(R.id.avatar);
            vh.nick = (TextView) convertView.findViewById(R.id.nick);
            convertView.setTag(vh);
        } else {
            vh = (AvatarViewHolder) convertView.getTag();
        }
        // A recycled row keeps its earlier tags. The exposure data tag is overwritten only for
        // GameSimilarInfo items.
        T item = (T) getItem(position);
        String url = null;
        String title = null;

        if(item instanceof GameDetail.GameSimilarInfo) {
            url = ((GameDetail.GameSimilarInfo)item).applogo;
            title = ((GameDetail.GameSimilarInfo)item).getAppTitle();

            // Needs a numeric appid. parseLong here has no try, so a bad value throws out of
            // getView.
            ExposureInfo savedInfo = new ExposureInfo(Long.parseLong(((GameDetail.GameSimilarInfo) item).appid),
                    title);
            convertView.setTag(R.id.game_exposure_save_data, savedInfo);
        }
        ActivityLauncher.loadImageRounded(vh.avatar, url, ActivityLauncher.dipToPx(mContext, 5));
        vh.nick.setText(title);
        vh.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Expects the avatar's parent in fragment_app_recommend to be a FrameLayout. The height
        // computed in the constructor replaces the layout's own height.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vh.avatar.getLayoutParams();
        params.height = itemHeight;
        vh.avatar.setLayoutParams(params);
        vh.avatar.setTag(item);
        vh.avatar.setOnTouchListener(mTouchListener);

        // After setColorPrimary has been called, every later row uses that color. Before that, the
        // skin's textColor attribute from applySkin applies.
        if(useCustomTextColor) {
            vh.nick.setTextColor(textColor);
        }

        // Titles shorter than six characters are centred; longer titles and null titles align
        // left. For example, a 4-character title is centred and an 8-character title is
        // left-aligned.
        final int maxLen = 6;
        if (title != null && title.length() < maxLen) {
            vh.nick.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        } else {
            vh.nick.setGravity(Gravity.LEFT);
        }

        return convertView;
    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
        // Skin hook: a brightness attribute for the icon and a text colour attribute for the
        // title, applied through the list's skin setter.
        setter.brightness(R.id.avatar, R.attr.valBrightness)
            .textColor(R.id.nick, R.attr.textColorNinthNew);
    }

    public void setColorPrimary(int primary) {
        useCustomTextColor = true;
        textColor = primary;

        notifyDataSetChanged();
    }

    static class AvatarViewHolder {
        PaintView avatar;
        TextView nick;
    }
}
