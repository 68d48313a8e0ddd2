/*
 * Shows a list of game vouchers as fixed-height cards, each with one action button that either
 * claims the voucher or leads to its download. The mode is fixed when the adapter is built and
 * decides the card height, whether the expiry hint is shown, the button label and which listener
 * callback a tap fires. The card backgrounds are built once in the constructor and shared by every
 * row. getView inflates a row only when there is no recycled view to reuse, then bindData fills it
 * from the backing list. setData and remove change that list and ask the list view to redraw.
 */
package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.resource.R;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.module.game.GameVoucherInfo;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.DrawableUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 资源游戏代金券列表的适配器.
 */
public class ResourceGameVoucherAdapter extends BaseAdapter {

    /**
     * 列表对代金券的操作监听器
     */
    public interface OnVoucherActionListener {

        /**
         * 领取
         *
         * @param voucher     代金券
         * @param positionInAdapter 下标
         */
        void onClaim(GameVoucherInfo voucher, int positionInAdapter);

        /**
         * 前往下载
         *
         * @param voucher     代金券
         * @param positionInAdapter 下标
         */
        void onGoToDownload(GameVoucherInfo voucher, int positionInAdapter);
    }

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Backing list for getCount, getItem and bindData; only setData and remove change it, and each
     * of them calls notifyDataSetChanged afterwards.
     */
    private List<GameVoucherInfo> data = new ArrayList<>();
    /**
     * 窄条矩形的高
     */
    private int smallHeight = DensityUtils.dp2px(72);
    /**
     * 宽条矩形的高
     */
    private int largeHeight = DensityUtils.dp2px(84);

    /**
     * One drawable instance is shared by the root of every row, and dotBackground is shared by
     * both dots of every row.
     */
    private Drawable normalBackground;
    private Drawable dotBackground;
    /**
     * Never changes after construction, so a recycled row always already has the right height and
     * hint visibility for this adapter.
     */
    private boolean isMyVoucher;

    private OnVoucherActionListener listener;

    /**
     * @param context    上下文
     * @param isMyGameVoucher 是否为我的代金券列表
     * @param listener 监听器
     */
    public ResourceGameVoucherAdapter(Context context, boolean isMyGameVoucher, OnVoucherActionListener listener) {
        super();

        mContext = context;
        mInflater = LayoutInflater.from(context);
        isMyVoucher = isMyGameVoucher;
        this.listener = listener;

        // The theme is checked only here, so the colours follow the theme in effect when the
        // adapter is built.
        if (ThemeUtils.isDarkTheme()) {
            normalBackground = DrawableUtils.createSolidRoundRect(context, Color.parseColor("#323232"), 6);
            dotBackground = DrawableUtils.createSolidRoundRect(context, Color.parseColor("#3e3e3e"), 6);
        } else {
            normalBackground = DrawableUtils.createSolidRoundRect(context, Color.WHITE, 6);
            dotBackground = DrawableUtils.createSolidRoundRect(context, Color.parseColor("#f0f0f0"), 6);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so after a remove every later row gets a new id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Views are looked up and styled only on first inflation; the ViewHolder stored as the tag
        // lets recycled rows skip this work.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_resource_game_voucher, parent, false);

            holder.root = convertView.findViewById(R.id.cl_root);
            holder.valueContainer = convertView.findViewById(R.id.cl_voucher_value);
            holder.otherInfoContainer = convertView.findViewById(R.id.cl_voucher_other_info);

            holder.valueText = convertView.findViewById(R.id.tv_voucher_value);
            holder.conditionText = convertView.findViewById(R.id.tv_voucher_condition_of_use);
            holder.typeText = convertView.findViewById(R.id.tv_voucher_type);
            holder.expiryText = convertView.findViewById(R.id.tv_voucher_expiry_date);
            holder.gameText = convertView.findViewById(R.id.tv_voucher_for_game);
            holder.limitTimeText = convertView.findViewById(R.id.tv_voucher_limit_time_hint);

            holder.actionText = convertView.findViewById(R.id.tv_action);
            holder.dotTop = convertView.findViewById(R.id.dot_top);
            holder.dotBottom = convertView.findViewById(R.id.dot_bottom);

            holder.root.setBackgroundDrawable(normalBackground);
            holder.dotTop.setBackgroundDrawable(dotBackground);
            holder.dotBottom.setBackgroundDrawable(dotBackground);

            // Fake bold is drawn by the paint, so it works without a bold font file.
            holder.typeText.getPaint().setFakeBoldText(true);

            if (isMyVoucher) {
                holder.limitTimeText.setVisibility(View.VISIBLE);
                setCardHeight(holder, largeHeight);
            } else {
                holder.limitTimeText.setVisibility(View.GONE);
                setCardHeight(holder, smallHeight);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindData(holder, position);
        return convertView;
    }

    /**
     * Changes the height in the root's existing layout params, which it has because the row is
     * inflated against its parent.
     */
    private void setCardHeight(ViewHolder holder, int height) {
        ViewGroup.LayoutParams lp = holder.root.getLayoutParams();
        lp.height = height;
        holder.root.setLayoutParams(lp);
    }

    private void bindData(ViewHolder holder, final int position) {
        final GameVoucherInfo info = data.get(position);

        // The %d format needs decrease to be an integer type, and the default locale may change
        // which digits are used.
        holder.valueText.setText(String.format(Locale.getDefault(), "%d", info.decrease));
        holder.conditionText.setText(info.limit);
        holder.typeText.setText(info.couponTitle);

        holder.expiryText.setText(String.format("有效期: %s ~ %s", info.getStartTimeStr(), info.getEndTimeStr()));
        holder.gameText.setText(info.apkName);

        if (isMyVoucher) {
            // The remaining time is worked out from endTime when the row is bound, so it is only
            // as current as the last bind.
            String expiration = String.format("%s后到期，请及时使用哦~", DateUtils.getRemainingTimeText(info.endTime));
            holder.limitTimeText.setText(expiration);
            holder.actionText.setText("前\n往\n下\n载");
        } else {
            holder.limitTimeText.setText(null);
            holder.actionText.setText("领\n取");
        }

        // A new listener replaces the old one on every bind, so a recycled row reports the voucher
        // and index of the row it now shows.
        holder.actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, a tap does nothing.
                if (listener == null) {
                    return;
                }

                if (isMyVoucher) {
                    listener.onGoToDownload(info, position);
                } else {
                    listener.onClaim(info, position);
                }
            }
        });
    }

    /**
     * 以新的列表来添加/更换adapter中的数据
     *
     * @param newData 更新的数据
     * @param clear   是否先清空原数据
     */
    public void setData(List<GameVoucherInfo> newData, Boolean clear) {
        // true replaces the contents and false appends: 3 items plus 2 new ones gives 3 with false
        // and 2 with true.
        if (clear) {
            data.clear();
        }
        data.addAll(newData);
        notifyDataSetChanged();
    }

    /**
     * 移除某个下标的项
     *
     * @param position 下标
     */
    public void remove(int position) {
        // An index outside the list is ignored; otherwise later items move down one place, so
        // removing index 1 of 3 makes the old index 2 become index 1.
        if (position < 0 || position >= data.size()) {
            return;
        }

        data.remove(position);
        notifyDataSetChanged();
    }

    /**
     * 返回当前持有的代金券列表
     */
    public List<GameVoucherInfo> getData() {
        // Returns the backing list itself, not a copy.
        return data;
    }

    /**
     * 列表项的视图持有者.
     */
    private static final class ViewHolder {
        /**
         * Container views are looked up but not used by bindData.
         */
        ConstraintLayout root;
        ConstraintLayout valueContainer;
        ConstraintLayout otherInfoContainer;

        TextView valueText;
        TextView conditionText;
        TextView typeText;
        TextView expiryText;
        TextView gameText;
        TextView limitTimeText;

        TextView actionText;
        View dotTop;
        View dotBottom;
    }
}
