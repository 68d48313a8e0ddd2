package com.welvavan.framework.base.widget.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.ui.component.R;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

/**
 * Share picker with a grid of icon items and a cancel button. It has no title, no special button
 * and no cancel listener.
 */
public class CommonShareDialog {

    private Context mContext;
    private DialogWindow dialog;
    protected GridView gridView;
    private TextView cancelButton;

    private CommonShareDialogAdapter adapter = null;
    private ArrayList<Object> menuItems = new ArrayList<Object>();

    private boolean nightMode;
    private int columnNum;

    /**
     * menuItemList must not be null, because addAll would throw. The items are copied, so later
     * changes to the caller's list are not seen.
     */
    public CommonShareDialog(Context context, ArrayList<Object> menuItemList,CommonShareDialogAdapter.ShareItemClickListener listener, boolean nightMode, int columnNum) {
        AppMethodBeat.i(44575);
        mContext = context;
        this.columnNum = columnNum;
        this.nightMode = nightMode;
        dialog = new DialogWindow(mContext);
        // The adapter holds this dialog's list, not the caller's.
        adapter = new CommonShareDialogAdapter(mContext,listener, this.nightMode);

        menuItems.addAll(menuItemList);
        adapter.setItems(menuItems);
        AppMethodBeat.o(44575);
    }

    /**
     * Each call inflates a fresh layout. dataItem and extraParam are stored on the adapter and are
     * passed to the listener on every share click.
     */
    public void show(Object dataItem, String extraParam) {
        AppMethodBeat.i(44576);
        View customView = LayoutInflater.from(mContext).inflate(R.layout.layout_common_share_dialog, null, false);

        gridView = (GridView) customView.findViewById(R.id.lvSharePopDlgItemList);
        adapter.setDataItem(dataItem);
        adapter.setExtraParam(extraParam);
        gridView.setNumColumns(columnNum);
        gridView.setAdapter(adapter);
        cancelButton = (TextView) customView.findViewById(R.id.tvSharePopDlgBtnCancel);

        if (nightMode) {
            gridView.setBackgroundColor(mContext.getResources().getColor(R.color.common_menu_dialog_divide_line_color_night));
            cancelButton.setBackgroundResource(R.drawable.bg_btn_common_menu_night);
            cancelButton.setTextColor(mContext.getResources().getColor(R.color.common_menu_dialog_unfocus_text_color_night));
            customView.findViewById(R.id.tvSharePopDlgBtnCancelLine).setBackgroundResource(R.color.common_menu_dialog_divide_line_color_night);
        } else {
            gridView.setBackgroundColor(mContext.getResources().getColor(R.color.common_menu_dialog_divide_line_color));
            cancelButton.setBackgroundResource(R.drawable.bg_btn_common_menu_day);
            cancelButton.setTextColor(mContext.getResources().getColor(R.color.common_menu_dialog_unfocus_text_color_day));
            customView.findViewById(R.id.tvSharePopDlgBtnCancelLine).setBackgroundResource(R.color.common_menu_dialog_divide_line_color);
        }

        // Cancel only dismisses and notifies no one.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppMethodBeat.i(44569);
                dialog.dismiss();
                AppMethodBeat.o(44569);
            }
        });

        dialog.show(customView);
        AppMethodBeat.o(44576);
    }


    public void dismiss() {
        AppMethodBeat.i(44577);
        dialog.dismiss();
        AppMethodBeat.o(44577);
    }


    /**
     * Every item must be a ShareItem, because getView casts each one.
     */
    public static class CommonShareDialogAdapter extends BaseAdapter {

        static class ViewHolder {
            LinearLayout itemLayout;
            ImageView iconView;
            TextView nameText;
        }

        public static class ShareItem {
            public ShareItem(String inName, int inIndex, Drawable inBackground, int inTextColor) {
                this.name = inName;
                this.index = inIndex;
                this.textColor = inTextColor;
                this.icon = inBackground;
            }
            public String name;
            public int index;
            public Drawable icon;
            public int textColor;
        }

        public interface ShareItemClickListener {
            void onShareItemClick(int index, Object dataItem,Object extraParam);
        }

        private Context context;
        private List<Object> items;
        private ShareItemClickListener listener;
        private boolean nightMode;
        private Object dataItem;
        private Object extraParam;

        public CommonShareDialogAdapter(Context c, ShareItemClickListener itemClickListener, boolean nightMode) {
            context = c;
            this.nightMode = nightMode;
            listener = itemClickListener;
        }

        public void setItems(List<Object> objects) {
            items = objects;
        }

        public void setDataItem(Object inItem) {
            dataItem = inItem;
        }
        public void setExtraParam(Object inParam){
            extraParam = inParam;
        }

        @Override
        public int getCount() {
            AppMethodBeat.i(44571);
            int count = items == null ? 0 : items.size();
            AppMethodBeat.o(44571);
            return count;
        }

        @Override
        public Object getItem(int position) {
            AppMethodBeat.i(44572);
            Object item = items.get(position);
            AppMethodBeat.o(44572);
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppMethodBeat.i(44573);
            View view;
            ViewHolder holder;

            if (null == convertView) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.layout_common_share_dialog_item, parent, false);

                holder = new ViewHolder();
                holder.itemLayout = (LinearLayout) view.findViewById(R.id.rlySharePopDlgItem);
                holder.iconView = (ImageView) view.findViewById(R.id.ivSharePopDlgItemImage);
                holder.nameText = (TextView) view.findViewById(R.id.tvSharePopDlgItemName);

                // Backgrounds are set only at inflate, because nightMode is fixed for the adapter.
                // Recycled rows reuse them.
                holder.itemLayout.setBackgroundResource(nightMode ? R.drawable.bg_btn_common_menu_night : R.drawable.bg_btn_common_menu_day);
                holder.nameText.setBackgroundResource(nightMode ? R.drawable.bg_btn_common_menu_night : R.drawable.bg_btn_common_menu_day);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            bindView(view, holder, (ShareItem) getItem(position));
            AppMethodBeat.o(44573);
            return view;
        }

        public void bindView(View view, ViewHolder holder, ShareItem item) {
            AppMethodBeat.i(44574);
            holder.nameText.setText(item.name);
            // The item is tagged on the icon view because only the icon takes clicks. Tapping the
            // name text does nothing.
            holder.iconView.setTag(item);

            // The default color is reset on every bind so a recycled row does not keep the
            // previous item's custom color.
            if (nightMode) {
                holder.nameText.setTextColor(view.getResources().getColor(R.color.common_menu_dialog_unfocus_text_color_night));
            } else {
                holder.nameText.setTextColor(view.getResources().getColor(R.color.common_menu_dialog_unfocus_text_color_day));
            }

            // a custom item color overrides the default text color
            if (item.textColor != 0) {
                holder.nameText.setTextColor(view.getResources().getColor(item.textColor));
            }

            holder.iconView.setImageDrawable(item.icon);
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppMethodBeat.i(44570);
                    ShareItem clickedItem = (ShareItem)v.getTag();
                    if (listener != null) {
                        // This reports ShareItem.index, not the grid position, along with the
                        // values from the latest show().
                        listener.onShareItemClick(clickedItem.index, dataItem,extraParam);
                    }
                    AppMethodBeat.o(44570);
                }
            });
            AppMethodBeat.o(44574);
        }
    }

}
