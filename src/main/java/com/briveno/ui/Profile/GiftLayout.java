/*
 * Shows a grid of gifts from a ProductList and, when one is tapped, a dialog saying whether the
 * user's credit balance covers that gift's cost. setGift must run before any tap: it stores the
 * balance and the shortened nickname that onItemClick reads, and it installs GiftAdapter.
 * GiftAdapter tags each cell with its GiftInfo so the click handler can recover the gift from the
 * tapped view.
 */
package com.briveno.ui.Profile;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.R;
import com.welvavan.data.profile.GiftInfo;
import com.welvavan.data.profile.ProductList;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.widget.NetImageView;

import java.util.List;

public class GiftLayout extends LinearLayout implements AdapterView.OnItemClickListener {
    private long myCredits = 0;
    private String nick;

    public GiftLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.include_video_detail_drama, this);
    }

    public void setGift(ProductList data) {
        // With no user in the data, the balance falls to 0 and the nickname to an empty string, so
        // any gift costing more than 0 gets the shortfall message.
        myCredits = data.getUser() == null ? 0 : data.getUser().getCredits();
        nick = data.getUser() == null ? "" : data.getUser().getNick();
        nick = StringUtils.getLimitString(nick, 10);
        List<GiftInfo> ls = data.getGifts();
        GridView gift = (GridView) findViewById(R.id.drama);
        gift.setAdapter(new GiftAdapter(ls));
        gift.setOnItemClickListener(this);
        
        Drawable sel = getContext().getResources().getDrawable(R.drawable.bglistitem_selector_topic);
        gift.setSelector(sel);
        gift.setBackgroundColor(getContext().getResources().getColor(R.color.white));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GiftInfo data = (GiftInfo) view.getTag();
        if (data != null) {
            String title = "亲爱的 " + nick;
            String msg = "";
            // Equal counts as enough: 80 credits against an 80-credit gift gets the success text,
            // while 50 against 80 puts both numbers into the shortfall text.
            if (myCredits >= data.getCredits()) {
                msg = "恭喜你已经拥有足够葫芦换取该礼物。请加QQ(12345678)联系葫芦哥兑换哦。";
            } else {
                msg = "该礼品需要(" + data.getCredits() + ")葫芦。" + "很遗憾你的葫芦只有(" + myCredits + ")。请继续努力哦~";
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(title);
            builder.setCancelable(true);
            builder.setMessage(msg);
            // Both buttons have null listeners, so either one only closes the dialog.
            builder.setPositiveButton("确定", null);
            builder.setNeutralButton("取消", null);
            builder.show();
        }
    }

    private class GiftAdapter extends BaseAdapter {
        private List<GiftInfo> objs;

        public GiftAdapter(List<GiftInfo> objs) {
            this.objs = objs;
        }

        public int getCount() {
            return objs.size();
        }

        public Object getItem(int position) {
            return objs.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as it is, and only a new one inflates the item layout; the
            // image, title and credits below are rewritten either way.
            RelativeLayout ly = (RelativeLayout) convertView;
            if (ly == null) {
                ly = new RelativeLayout(parent.getContext());
                LayoutInflater.from(parent.getContext()).inflate(R.layout.include_gift_item, ly);
            }

            GiftInfo info = (GiftInfo) getItem(position);
            NetImageView image = (NetImageView) ly.findViewById(R.id.imgGift);
            image.load160X160Image(info.getIcon());

            TextView title = (TextView) ly.findViewById(R.id.title);
            title.setText(info.getName());

            TextView credits = (TextView) ly.findViewById(R.id.credits);
            credits.setText(Html.fromHtml("<font color='#D62841'>" + info.getCredits() + "</font>葫芦"));

            // onItemClick reads this tag back, so a tapped cell without it produces no dialog.
            ly.setTag(info);
            return ly;
        }

    }

}
