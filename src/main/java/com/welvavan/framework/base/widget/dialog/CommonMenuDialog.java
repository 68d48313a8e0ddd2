package com.welvavan.framework.base.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.ui.component.R;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom menu dialog with a grid of items, an optional title, one optional special button and a
 * cancel button. The views are inflated again on every show(), so view setters such as
 * setTitleStyle only work after show().
 */
public class CommonMenuDialog {

    public interface CancelListener{
        public void onCancel();
    }
    private Context mContext;
    private DialogWindow dialog;
    protected GridView gridView;
    private View specLine;
    private TextView specButton;
    private TextView cancelButton;
    private TextView titleText;
    private View titleLine;

    private CancelListener cancelListener;

    private CommonMenuDialogAdapter adapter = null;
    private ArrayList<Object> menuItems = new ArrayList<Object>();

    private String specName = null;
    private int specColor;
    private View.OnClickListener specClickListener;

    private boolean nightMode;
    private boolean hasItems = true;
    private int columnNum;

    /**
     * The items are copied into this dialog's own list, so later changes to the caller's list are
     * not seen. A null list marks the dialog as having no items, and show() then hides the grid.
     */
    public CommonMenuDialog(Context context, ArrayList<Object> menuItemList,CommonMenuDialogAdapter.ItemClickListener listener, boolean nightMode, int columnNum) {
        AppMethodBeat.i(44553);
        mContext = context;
        this.columnNum = columnNum;
        this.nightMode = nightMode;
        dialog = new DialogWindow(mContext);

        adapter = new CommonMenuDialogAdapter(mContext,listener, this.nightMode);
        if (menuItemList == null) {
            hasItems = false;
        } else {
            menuItems.addAll(menuItemList);
            adapter.setItems(menuItems);
        }
        AppMethodBeat.o(44553);
    }

    /**
     * Defaults to a single column.
     */
    public CommonMenuDialog(Context context, ArrayList<Object> menuItemList,CommonMenuDialogAdapter.ItemClickListener listener, boolean nightMode) {
        this(context,menuItemList,listener,nightMode,1);
    }

    /**
     * Starts with no items. The grid stays hidden until addMenuItems is given a non-null list.
     */
    public CommonMenuDialog(Context context, CommonMenuDialogAdapter.ItemClickListener listener, boolean nightMode, int columnNum) {
        this(context,null,listener,nightMode,columnNum);
    }


    /**
     * Appends to the items already held. A null list hides the grid but keeps the earlier items.
     * The adapter holds this same list, so appended items reach it without a copy.
     */
    public void addMenuItems(List<Object> list){
        AppMethodBeat.i(44554);
        if (list != null) {
            hasItems = true;
            menuItems.addAll(list);
        } else {
            hasItems = false;
        }
        adapter.setItems(menuItems);
        AppMethodBeat.o(44554);
    }

    /**
     * These values are only stored and apply on the next show(). inColor is a color resource id,
     * resolved through getColor, not an ARGB value.
     */
    public void setSpecItem(String inName, int inColor, View.OnClickListener listener) {
        this.specName = inName;
        this.specColor = inColor;
        this.specClickListener = listener;
    }

    public void setItemClickListener(CommonMenuDialogAdapter.ItemClickListener a) {
        AppMethodBeat.i(44555);
        adapter.setItemClickListener(a);
        AppMethodBeat.o(44555);
    }

    /**
     * The index is compared with MenuItem.index, not the grid position. It applies when rows are
     * next bound.
     */
    public void setFocusIndex(int index) {
        AppMethodBeat.i(44556);
        adapter.setFocusIndex(index);
        AppMethodBeat.o(44556);
    }

    /**
     * Each call inflates a fresh layout and rebinds the view fields to it. dataItem is handed back
     * with every item click. A null title hides the title row and its divider.
     */
    public void show(Object dataItem, String title) {
        AppMethodBeat.i(44557);
        View customView = LayoutInflater.from(mContext).inflate(R.layout.layout_common_menu_dialog, null, false);

        gridView = (GridView) customView.findViewById(R.id.lvComPopDlgItemList);
        specLine = customView.findViewById(R.id.tvComPopDlgBtnSpecItemLine);
        specButton = (TextView) customView.findViewById(R.id.tvComPopDlgBtnSpecItem);
        titleText = (TextView) customView.findViewById(R.id.tvComPopDlgResName);
        titleLine = customView.findViewById(R.id.tvComPopDlgResNameLine);
        cancelButton = (TextView) customView.findViewById(R.id.tvComPopDlgBtnCancel);

        // Without items the grid is hidden, but the theme code below still touches it, so it must
        // exist in the layout.
        if (!hasItems) {
            gridView.setVisibility(View.GONE);
        } else {
            adapter.setDataItem(dataItem);
            gridView.setNumColumns(columnNum);
            gridView.setAdapter(adapter);
        }

        if (nightMode) {
            gridView.setBackgroundColor(mContext.getResources().getColor(
                    R.color.common_menu_dialog_divide_line_color_night));
            cancelButton.setBackgroundResource(R.drawable.bg_btn_common_menu_night);
            cancelButton.setTextColor(mContext.getResources().getColor(
                    R.color.common_menu_dialog_unfocus_text_color_night));
            titleText.setBackgroundResource(R.drawable.bg_btn_common_menu_night);
            titleText.setTextColor(mContext.getResources().getColor(
                    R.color.common_menu_dialog_focus_text_color_night));
            customView.findViewById(R.id.tvComPopDlgResNameLine).setBackgroundResource(
                    R.color.common_menu_dialog_divide_line_color_night);
            customView.findViewById(R.id.tvComPopDlgBtnCancelLine).setBackgroundResource(
                    R.color.common_menu_dialog_divide_line_color_night);
        } else {
            gridView.setBackgroundColor(mContext.getResources().getColor(R.color.common_menu_dialog_divide_line_color));
            cancelButton.setBackgroundResource(R.drawable.bg_btn_common_menu_day);
            cancelButton.setTextColor(mContext.getResources().getColor(
                    R.color.common_menu_dialog_unfocus_text_color_day));
            titleText.setBackgroundResource(R.drawable.bg_btn_common_menu_day);
            titleText.setTextColor(mContext.getResources().getColor(R.color.common_menu_dialog_focus_text_color_day));
            customView.findViewById(R.id.tvComPopDlgResNameLine).setBackgroundResource(
                    R.color.common_menu_dialog_divide_line_color);
            customView.findViewById(R.id.tvComPopDlgBtnCancelLine).setBackgroundResource(
                    R.color.common_menu_dialog_divide_line_color);
        }

        if (title == null) {
            titleText.setVisibility(View.GONE);
            titleLine.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }

        if (specName != null) {
            // The divider above the special button appears only when the grid is shown, so an
            // item-less dialog has no stray line.
            if (hasItems) {
                specLine.setVisibility(View.VISIBLE);
            }
            specButton.setVisibility(View.VISIBLE);
            specButton.setOnClickListener(specClickListener);
            specButton.setText(specName);
            specButton.setTextColor(mContext.getResources().getColor(specColor));
            int bgRes = nightMode ? R.drawable.bg_btn_common_menu_night : R.drawable.bg_btn_common_menu_day;
            specButton.setBackgroundResource(bgRes);

            int dividerColor = nightMode ? R.color.common_menu_dialog_divide_line_color_night
                    : R.color.common_menu_dialog_divide_line_color;
            specLine.setBackgroundColor(mContext.getResources().getColor(dividerColor));
        }

        // Cancel dismisses first and then notifies. The listener is not called when dismiss() is
        // used directly.
        cancelButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                AppMethodBeat.i(44547);
                dialog.dismiss();
                if (cancelListener != null){
                    cancelListener.onCancel();
                }
                AppMethodBeat.o(44547);
            }
        });

        dialog.show(customView);
        AppMethodBeat.o(44557);
    }

    /**
     * Call only after show(), because titleText is assigned there. A color of 0 keeps the theme
     * color, so fully transparent black cannot be set.
     */
    public void setTitleStyle(int textSize, int color) {
        AppMethodBeat.i(44558);
        titleText.setTextSize(textSize);
        if (color != 0) {
            titleText.setTextColor(color);
        }
        AppMethodBeat.o(44558);
    }

    public void dismiss() {
        AppMethodBeat.i(44559);
        dialog.dismiss();
        AppMethodBeat.o(44559);
    }

    public boolean isShowing() {
        AppMethodBeat.i(44560);
        if (dialog != null) {
            boolean showing = dialog.isShowing();
            AppMethodBeat.o(44560);
            return showing;
        }
        AppMethodBeat.o(44560);
        return false;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Every item must be a MenuItem, because getView casts each one.
     */
    public static class CommonMenuDialogAdapter extends BaseAdapter {
        static class ViewHolder {
            TextView nameText;
            RelativeLayout itemLayout;
        }

        public static class MenuItem {
            public MenuItem(String inName, int inIndex, int inColor) {
                this.name = inName;
                this.index = inIndex;
                this.color = inColor;
            }
            public String name;
            public int index;
            public int color;
        }

        public interface ItemClickListener {
            public void onItemClick(int index, Object dataItem);
        }

        private Context context;
        private List<Object> items;
        private ItemClickListener listener;
        private boolean nightMode;
        private Object dataItem;
        private int focusIndex;

        public CommonMenuDialogAdapter(Context c, ItemClickListener itemClickListener, boolean nightMode) {
            context = c;
            this.nightMode = nightMode;
            listener = itemClickListener;
            // -1 means no item is focused, unless some MenuItem uses -1 as its index.
            focusIndex = -1;
        }

        /**
         * Keeps the reference, not a copy.
         */
        public void setItems(List<Object> objects) {
            items = objects;
        }

        public void setFocusIndex(int index) {
            focusIndex = index;
        }

        public void setDataItem(Object inItem) {
            dataItem = inItem;
        }

        @Override
        public int getCount() {
            AppMethodBeat.i(44549);
            // A null list yields an empty grid.
            int count = items == null ? 0 : items.size();
            AppMethodBeat.o(44549);
            return count;
        }

        @Override
        public Object getItem(int position) {
            AppMethodBeat.i(44550);
            Object item = items.get(position);
            AppMethodBeat.o(44550);
            return item;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppMethodBeat.i(44551);
            View view;
            ViewHolder holder;

            // Recycled rows keep their holder in the tag. The background is set only at inflate,
            // because nightMode is fixed for the adapter.
            if (null == convertView) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.layout_common_menu_dialog_item, parent, false);

                holder = new ViewHolder();
                holder.itemLayout = (RelativeLayout) view.findViewById(R.id.rlyComPopDlgItem);
                holder.nameText = (TextView) view.findViewById(R.id.tvComPopDlgItemItemName);

                holder.nameText.setBackgroundResource(nightMode ? R.drawable.bg_btn_common_menu_night
                        : R.drawable.bg_btn_common_menu_day);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            bindView(view, holder, (MenuItem) getItem(position));
            AppMethodBeat.o(44551);
            return view;
        }

        public void bindView(View view, ViewHolder holder, MenuItem item) {
            AppMethodBeat.i(44552);
            holder.nameText.setText(item.name);
            // The item is kept on the view so the click handler reads the item of the current
            // binding, even when the row has been recycled.
            holder.nameText.setTag(item);
            // Every branch sets a text color, so a recycled row never keeps a previous row's focus
            // or custom color.
            if (focusIndex == item.index) {
                if (nightMode) {
                    holder.nameText.setTextColor(view.getResources().getColor(
                            R.color.common_menu_dialog_focus_text_color_night));
                } else {
                    holder.nameText.setTextColor(view.getResources().getColor(
                            R.color.common_menu_dialog_focus_text_color_day));
                }
            } else {
                if (nightMode) {
                    holder.nameText.setTextColor(view.getResources().getColor(
                            R.color.common_menu_dialog_unfocus_text_color_night));
                } else {
                    holder.nameText.setTextColor(view.getResources().getColor(
                            R.color.common_menu_dialog_unfocus_text_color_day));
                }

                // a custom item color overrides the default unfocused color
                if (item.color != 0) {
                    holder.nameText.setTextColor(view.getResources().getColor(item.color));
                }
            }

            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppMethodBeat.i(44548);
                    MenuItem clickedItem = (MenuItem) v.getTag();
                    if (listener != null) {
                        // This reports the item's own index, not its grid position, along with the
                        // dataItem from the latest show().
                        listener.onItemClick(clickedItem.index, dataItem);
                    }
                    AppMethodBeat.o(44548);
                }
            });
            AppMethodBeat.o(44552);
        }

        public void setItemClickListener(ItemClickListener commonMenuDialogListener) {
            listener = commonMenuDialogListener;
        }
    }

}
