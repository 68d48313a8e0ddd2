/*
 * Lists gift packs for one game zone, each with a themed background, the pack name, a one-line
 * summary of its contents and a receive button. setGifts swaps in new data, and binding fills each
 * row from giftList. Tapping receive sends the user to login when not signed in; otherwise it
 * reports a click record carrying the zone's tencentId and asks TenCentZoneRepository for the gift
 * under a timestamp tag. This adapter does not handle the request's result.
 */
package com.welvavan.tencentgame.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.resources.R;
import com.welvavan.tencentgame.data.ZoneGiftInfoItem;
import com.welvavan.tencentgame.module.TenCentZoneRepository;
import com.welvavan.tencentgame.statistics.TencentZoneStatisticsInfo;
import com.welvavan.tencentgame.statistics.ZoneStatisticsReporter;
import com.welvavan.utils.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 腾讯游戏专区礼包列表适配器
 */
public class ZoneGiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ZoneGiftInfoItem> giftList = new ArrayList<>();
    private final Context mContext;
    /**
     * Zone id passed into every receive-click statistics record; it is fixed for the adapter's
     * lifetime.
     */
    private final String tencentId;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGiftViewHolder(parent, viewType);
    }

    public ZoneGiftAdapter(Context context, String tencentId) {
        this.mContext = context;
        this.tencentId = tencentId;
    }

    /**
     * The list is replaced only when the new data passes the isNotEmpty check; otherwise the old
     * gifts stay, though notifyDataSetChanged runs either way.
     */
    public void setGifts(List<ZoneGiftInfoItem> data) {
        if (StringUtils.isNotEmpty(data)) {
            this.giftList.clear();
            this.giftList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public GiftViewHolder createGiftViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false lets the row keep the layout params
        // from its XML root, while RecyclerView attaches the row itself.
        View giftItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_zone_gift_info_list, parent, false);
        return new GiftViewHolder(giftItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GiftViewHolder) {
            bindGiftItem((GiftViewHolder) holder, position);
        }
    }

    private void bindGiftItem(final GiftViewHolder holder, final int position) {
        final ZoneGiftInfoItem data = giftList.get(position);
        //匹配背景
        Drawable drawable = ThemeUtils.isDayMode() ? holder.itemView.getResources().getDrawable(R.drawable.ic_zone_gift)
                : holder.itemView.getResources().getDrawable(R.drawable.ic_zone_gift_night);
        holder.backgroundImage.setBackgroundDrawable(drawable);

        //设置领取按钮的背景
        int btnTextColor = mContext.getResources().
                getColor(R.color.home_gdown_state_green);
        int btnSketchColor = mContext.getResources().
                getColor(R.color.transparent);
        // A new rounded drawable is built on every bind from the green state color, a transparent
        // color and sizes of 1dp and 11dp.
        Drawable receiveGiftCodeBackground =
                DrawableUtils.createRoundRectDrawable(btnTextColor,
                        DensityUtils.dipToPx(mContext, 1),
                        btnSketchColor, DensityUtils.dipToPx(mContext, 11));
        holder.receiveButton.setBackgroundDrawable(receiveGiftCodeBackground);
        // For a null item the texts are left unchanged, so a recycled row keeps its previous
        // texts, and the click handler below returns at once.
        if (null != data) {
            //游戏ITEM数据匹配
            holder.titleText.setText(data.name);
            holder.infoText.setText(formatContentLog(data.content));
        }
        holder.receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (null == data) {
                    return;
                }
                //判断是否登录,如果没有就吊起登录入口
                if (!UserManager.getInstance().isLogin()) {
                    ActivityLauncher.openLoginGate(v.getContext());
                    return;
                }

                //上报礼包领取点击信息
                TencentZoneStatisticsInfo giftReceiveInfo = new TencentZoneStatisticsInfo(4,
                        201
                        , 303, 16
                        , tencentId, System.currentTimeMillis(), 0, 0);
                ZoneStatisticsReporter.getInstance().reportInfo(giftReceiveInfo);

                //调用获取礼包的接口
                String mUniqueTag = String.valueOf(System.currentTimeMillis());
                TenCentZoneRepository.getInstance().requestGiftResult(mUniqueTag, data.gift_id);
            }
        });
    }

    //内容格式化
    private String formatContentLog(List<ZoneGiftInfoItem.ContentLog> content) {
        SpannableStringBuilder sp = new SpannableStringBuilder();
        // Each entry adds name*count followed by a comma and a space. For entries (coin, 10) and
        // (gem, 2) this builds "coin*10, gem*2, ", which the last step trims to "coin*10, gem*2".
        for (ZoneGiftInfoItem.ContentLog data : content) {
            sp.append(data.name).append("*").append(data.count).append(",").append(" ");
        }
        // An empty list yields an empty string here, which avoids a negative end index in the trim
        // below.
        if (sp.length() < 2) {
            return sp.toString();
        }
        //两位长度的截取
        return sp.subSequence(0, sp.length() - 2).toString();
    }


    @Override
    public int getItemCount() {
        return giftList.size();
    }

    /**
     * 绑定礼包优惠码的ViewHolder
     */
    private class GiftViewHolder extends RecyclerView.ViewHolder {

        private final ImageView backgroundImage;
        private final TextView titleText;
        private final TextView infoText;
        private final Button receiveButton;

        public GiftViewHolder(View item) {
            super(item);
            this.backgroundImage = (ImageView) item.findViewById(R.id.img_zone_gift);
            this.titleText = (TextView) item.findViewById(R.id.tv_gift_game_title);
            this.infoText = (TextView) item.findViewById(R.id.tv_gift_info);
            this.receiveButton = (Button) item.findViewById(R.id.btn_gift_receive);
        }
    }


}
