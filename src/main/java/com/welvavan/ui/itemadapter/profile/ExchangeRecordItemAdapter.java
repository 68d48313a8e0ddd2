/*
 * Binds a list of gift exchange records to list rows, one inflated item_exchange_record layout per
 * row, with its views cached in a holder stored as the row's tag. getView fills each row from one
 * record: the rounded gift icon, the creation time, a status icon chosen from the status text, and
 * a labelled detail picked by the record's cashType entry in ext. setRecords swaps in a new list
 * and appendRecords adds to the current one, and both refresh the list.
 */
package com.welvavan.ui.itemadapter.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.setter.ListViewSkinSetter;
import com.skin.theme.GameItemListener;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.profile.giftconversion.ExchangeRecord;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.utils.FormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ExchangeRecordItemAdapter extends BaseAdapter implements GameItemListener {

    /**
     * After setRecords this is the caller's own list object, so a later appendRecords adds into
     * that same object.
     */
    private List<ExchangeRecord> records = new ArrayList<>();

    /**
     * Formats as year.month.day hour:minute in the device's default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    private LayoutInflater mInflater;

    private Context mContext;

    public ExchangeRecordItemAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExchangeRecordViewHolder holder;
        // Each branch leaves holder pointing at the views of convertView, whether they were just
        // inflated or reused.
        if (convertView == null) {
            holder = new ExchangeRecordViewHolder();
            convertView = mInflater.inflate(R.layout.item_exchange_record, parent, false);
            holder.giftImage = (PaintView) convertView.findViewById(R.id.img_gift);
            holder.giftNameView = (TextView) convertView.findViewById(R.id.tv_gift_name);
            holder.userInfoTypeView = (TextView) convertView.findViewById(R.id.tv_user_info_type);
            holder.userInfoView = (TextView) convertView.findViewById(R.id.tv_user_info);
            holder.recordDateView = (TextView) convertView.findViewById(R.id.tv_record_date);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_handle_status);
            convertView.setTag(holder);
        } else {
            holder = (ExchangeRecordViewHolder) convertView.getTag();
        }

        ExchangeRecord item = records.get(position);
        // The third argument is 3dp converted to pixels for this context.
        ActivityLauncher.loadImageRounded(
                holder.giftImage,
                item.icon,
                ActivityLauncher.dipToPx(mContext, 3));
        // createTime holds epoch milliseconds as text, and Long.parseLong throws if it is null or
        // not numeric.
        holder.recordDateView.setText(dateFormat.format(new Date(Long.parseLong(item.createTime))));
        // Only the two exact status texts get their own icons. Any other value, including null,
        // falls through to the failed icon, and the literal-first equals keeps null from throwing.
        if ("提交中".equals(item.statusDesc)) {
            holder.statusIcon.setImageResource(R.drawable.ic_exchange_commit);
        } else if ("兑换成功".equals(item.statusDesc)) {
            holder.statusIcon.setImageResource(R.drawable.ic_exchange_success);
        } else {
            holder.statusIcon.setImageResource(R.drawable.ic_exchange_failed);
        }
        HashMap<String, String> ext = item.ext;
        // A recycled row still shows the previous record's text, so these fields are cleared
        // before the cashType branch, which may leave them unset.
        holder.giftNameView.setText("");
        holder.userInfoTypeView.setText("");
        holder.userInfoView.setText("");
        // ext must not be null here. A record without cashType shows no gift name or detail.
        if (ext.containsKey("cashType")) {
            String giftName = ext.get("giftName");
            holder.giftNameView.setText(giftName);
            // Throws NumberFormatException if the cashType value is not an integer string.
            int type = Integer.parseInt(ext.get("cashType"));
            // Each type picks its label and the ext key it reads. Types 4 and 5 share a branch, as
            // do 7 to 10. Unlisted types leave both views empty.
            switch (type) {
                case 1:
                    holder.userInfoTypeView.setText("QQ号：");
                    holder.userInfoView.setText(ext.get("QQ"));
                    break;
                case 2:
                    holder.userInfoTypeView.setText("手机号：");
                    holder.userInfoView.setText(ext.get("phone"));
                    break;
                case 3:
                    holder.userInfoTypeView.setText("支付宝帐号：");
                    holder.userInfoView.setText(ext.get("alipayAccount"));
                    break;
                case 4:
                case 5:
                    holder.userInfoTypeView.setText("收货人：");
                    // The recipient is cut to 10 characters before masking, so the masked text has
                    // at most 10 characters too.
                    String name = FormatUtils.truncate(ext.get("recipient"), 10);
                    holder.userInfoView.setText(maskName(name));
                    break;
                case 6:
                    holder.userInfoTypeView.setText("礼包名称：");
                    holder.userInfoView.setText(ext.get("gameGiftBagName"));
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                    holder.userInfoTypeView.setText("绑定的手机号：");
                    holder.userInfoView.setText(ext.get("phone"));
                    break;
                case 11:
                    holder.userInfoTypeView.setText("QQ号：");
                    holder.userInfoView.setText(ext.get("account"));
                    break;
                default:
                    break;
            }
        }

        return convertView;
    }

    /**
     * Keeps the first character and replaces every later one with '*', so "Alice" becomes "A****"
     * and a one-character name is unchanged. Null or empty input gives "".
     */
    private String maskName(String name) {
        String s = "";
        if (!TextUtils.isEmpty(name)) {
            char[] chars = name.toCharArray();
            for (int i = 1; i <chars.length; i++) {
                chars[i] = '*';
            }
            s = String.valueOf(chars);
        }
        return s;
    }

    /**
     * Keeps the passed reference rather than copying it, and a null list would make getCount
     * throw.
     */
    public void setRecords(ArrayList<ExchangeRecord> data) {
        records = data;
        notifyDataSetChanged();
    }

    /**
     * Adds to whatever list is current, and throws if data is null.
     */
    public void appendRecords(ArrayList<ExchangeRecord> data) {
        records.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
        // Maps each row view id to the theme attribute that colours it when the skin changes.
        setter.selectorBackground(R.id.item_container, R.attr.listSelector)
                .background(R.id.item_split, R.attr.splitColor)
                .textColor(R.id.tv_gift_name, R.attr.textColorPrimaryNew)
                .textColor(R.id.tv_user_info_type, R.attr.textColorSecondaryNew)
                .textColor(R.id.tv_user_info, R.attr.textColorSecondaryNew)
                .textColor(R.id.tv_record_date, R.attr.textColorSecondaryNew);
    }

    /**
     * Created once per inflated row and reused through the row's tag.
     */
    class ExchangeRecordViewHolder {
        PaintView giftImage;
        TextView giftNameView;
        TextView userInfoTypeView;
        TextView userInfoView;
        TextView recordDateView;
        ImageView statusIcon;
    }
}
