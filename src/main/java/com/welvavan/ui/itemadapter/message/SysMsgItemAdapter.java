package com.welvavan.ui.itemadapter.message;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.data.message.SysMsgContent;
import com.welvavan.data.message.SysMsgItem;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.res.R;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * System messages: title, text, optional picture and time. A message with a link opens it; a long
 * press copies the message's copy text.
 */
public class SysMsgItemAdapter extends BaseAdapter implements GameItemListener {
    private final Context context;
    private List<SysMsgItem> items = new ArrayList<>();

    public SysMsgItemAdapter(Context context) {
        this.context = context;
    }

    /** Keeps the caller's list, which it extends page by page. */
    public void setData(List<SysMsgItem> data) {
        items = data != null ? data : new ArrayList<SysMsgItem>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_sys_msg_row, parent, false);
        final SysMsgItem item = items.get(position);
        final SysMsgContent content = item.getContent();
        TextView title = (TextView) view.findViewById(R.id.tv_sys_msg_title);
        TextView text = (TextView) view.findViewById(R.id.tv_sys_msg_text);
        PaintView image = (PaintView) view.findViewById(R.id.iv_sys_msg_image);
        ((TextView) view.findViewById(R.id.tv_sys_msg_time)).setText(DateUtils.formatTime(item.getCreateTime()));
        title.setText(content == null || content.title == null ? "系统消息" : content.title);
        text.setText(content == null || content.text == null ? "" : content.text);
        if (content != null && StringUtils.isNotEmpty(content.img)) {
            image.setVisibility(View.VISIBLE);
            image.setUri(Uri.parse(content.img)).loadImage();
        } else {
            image.setVisibility(View.GONE);
        }
        view.setOnClickListener(content == null || StringUtils.isEmpty(content.url) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openUrl(context, content.url);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String copy = StringUtils.isNotEmpty(item.copyContent) ? item.copyContent
                        : (content == null ? null : content.text);
                if (StringUtils.isEmpty(copy)) {
                    return false;
                }
                ClipboardUtils.copyText(copy);
                ToastUtil.show("已复制到粘贴板");
                return true;
            }
        });
        return view;
    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
        setter.textColor(R.id.tv_sys_msg_title, R.attr.textColorPrimaryNew)
                .textColor(R.id.tv_sys_msg_text, R.attr.textColorSecondaryNew)
                .textColor(R.id.tv_sys_msg_time, R.attr.textColorTertiaryNew);
    }
}
